package de.cysalix.bioinformatik.ca;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.SingularValueDecomposition;
import cern.jet.math.Functions;

import java.io.Serializable;

import javax.swing.SwingWorker;

/**
 * Creates a correspondence analysis graph model.
 */
public class CorrespondenceAnalysis extends SwingWorker<CADataModel, Void>
		implements Serializable {

	private static final long serialVersionUID = 1623928104529950183L;

	/**
	 * Transient, so a deserialized instance keeps only the computed results and not the provider.
	 */
	private transient CADataProvider dataProvider;

	private DoubleMatrix2D GG;

	private DoubleMatrix2D FF;

	private DoubleMatrix1D singularValues;

	private DoubleMatrix1D information;

	/**
	 * True when the input had fewer rows than columns. Colt's SingularValueDecomposition needs
	 * rows >= columns, so the matrix is transposed, and FF and GG are swapped back at the end.
	 */
	boolean transposed = false;

	public CorrespondenceAnalysis(CADataProvider provider) {
		this.dataProvider = provider;
	}

	public DoubleMatrix2D getFF() {
		return FF;
	}

	public DoubleMatrix2D getGG() {
		return GG;
	}

	public DoubleMatrix1D getSingularValues() {
		return singularValues;
	}

	public DoubleMatrix1D getInformation() {
		return information;
	}

	/**
	 * Gets all first values for a specified components.
	 * 
	 * @param comp
	 * @return
	 */
	public DoubleMatrix1D getFirstValuesForComponent(int comp) {
		// Returns column comp of FF, one value per row of FF.
		double[] row = new double[FF.rows()];

		for (int i = 0; i < FF.rows(); i++) {
			row[i] = FF.getQuick(i, comp);
		}

		return new DenseDoubleMatrix1D(row);
	}

	public DoubleMatrix1D getSecondValuesForComponent(int comp) {
		double[] row = new double[GG.rows()];

		for (int i = 0; i < GG.rows(); i++) {
			row[i] = GG.getQuick(i, comp);
		}

		return new DenseDoubleMatrix1D(row);
	}

	@Override
	protected CADataModel doInBackground() throws Exception {
		setProgress(0);

		DoubleMatrix2D data = this.dataProvider.getDataMatrix();
		Algebra alg = new Algebra();

		if (data.rows() < data.columns()) {
			transposed = true;
			data = alg.transpose(data);
		}

		// the underlying matrix p
		DoubleMatrix2D p = data.copy();

		// Starting at 0 means only negative entries change the shift.
		double min = 0;

		for (int i = 0; i < p.rows(); i++) {
			for (int j = 0; j < p.columns(); j++) {
				double tmp = p.getQuick(i, j);

				if (tmp < min) {
					min = tmp;
				}
			}
		}

		// make the scores positive
		min = Math.abs(min);
		// Adds |min| + 1 to every entry, so all entries are at least 1 and the later sums and
		// square roots stay positive. For example, entries {-3, 2} become {1, 6}; without
		// negatives every entry still gains 1.
		for (int i = 0; i < p.rows(); i++) {
			for (int j = 0; j < p.columns(); j++) {
				p.setQuick(i, j, p.getQuick(i, j) + min + 1.0);
			}
		}

		setProgress(1);

		// exec the algebra on the corresponding matrices
		double sum = p.zSum();

		// Scales p so that it sums to 1. For example, an entry of 5 in a total of 20 becomes 0.25.
		for (int i = 0; i < p.rows(); i++) {
			for (int j = 0; j < p.columns(); j++) {
				p.setQuick(i, j, p.getQuick(i, j) / sum);
			}
		}
		setProgress(2);

		// Row masses r(i) and column masses c(j) of the normalised p.
		DoubleMatrix1D rowSums = new DenseDoubleMatrix1D(data.rows());
		DoubleMatrix1D columnSums = new DenseDoubleMatrix1D(data.columns());

		for (int i = 0; i < p.rows(); i++) {
			rowSums.setQuick(i, p.viewRow(i).zSum());
		}

		for (int i = 0; i < p.columns(); i++) {
			columnSums.setQuick(i, p.viewColumn(i).zSum());
		}
		setProgress(3);

		DoubleMatrix2D q = new DenseDoubleMatrix2D(rowSums.size(), columnSums
				.size());

		// q(i,j) = r(i)c(j), the proportions expected if rows and columns were independent.
		q = alg.multOuter(rowSums, columnSums, q);

		DoubleMatrix2D qSqrt = q.copy();
		qSqrt.assign(Functions.sqrt);

		// f(i,j) = {p(i,j) - r(i)c(j)}/sqrt{r(i)c(j)}
		DoubleMatrix2D f = p.copy();

		f = f.assign(q, Functions.minus);
		f.assign(qSqrt, Functions.div);
		// Drops these references so the matrices can be collected during the decomposition.
		p = null;
		q = null;
		qSqrt = null;
		data = null;

		setProgress(4);

		SingularValueDecomposition svd = new SingularValueDecomposition(f);

		setProgress(5);

		double[] singularValues = svd.getSingularValues();
		DoubleMatrix1D sv = new DenseDoubleMatrix1D(singularValues);

		double svSum = sv.zDotProduct(sv);
		double[] info = new double[singularValues.length];

		this.singularValues = sv;

		// Each component's share is its inertia, the squared singular value, over the total
		// inertia. For example, 0.6, 0.3 and 0.1 give 0.36, 0.09 and 0.01 of 0.46, about 0.78,
		// 0.2 and 0.02.
		for (int i = 0; i < info.length; i++) {
			info[i] = sv.getQuick(i) * sv.getQuick(i) / svSum;
		}

		information = new DenseDoubleMatrix1D(info);

		// coordinates for reference, scaled by 1/sqrt{r(i)}, i = 1, .. i
		// coordinates for entities, scaled by 1/sqrt{c(j)}, j = 1, .. j

		// transform the reference coordinates
		// FF is U itself and is scaled in place. Row i is divided by sqrt(r(i)), so r = 0.25
		// doubles the row.
		FF = svd.getU();

		for (int i = 0; i < FF.rows(); i++) {

			for (int j = 0; j < FF.columns(); j++) {

				FF.setQuick(i, j, FF.getQuick(i, j)
						/ Math.sqrt(rowSums.getQuick(i)));
			}
		}

		setProgress(6);

		// GG is V itself and is scaled in place. Row i is divided by sqrt(c(i)).
		GG = svd.getV();

		for (int i = 0; i < GG.rows(); i++) {

			for (int j = 0; j < GG.columns(); j++) {

				GG.setQuick(i, j, GG.getQuick(i, j)
						/ Math.sqrt(columnSums.getQuick(i)));
			}
		}

		setProgress(7);
		// Swaps the results so that FF again refers to the rows of the provider's matrix.
		if (transposed) {
			DoubleMatrix2D tmp = FF;
			FF = GG;
			GG = tmp;
		}
		
		// The model is created only after FF, GG, singularValues and information are all set.
		return new CADefaultModel(this);
	}

	@Override
	public void done() {

		// SwingWorker runs done on the event dispatch thread after doInBackground ends, even on
		// exception or cancellation, so 8 marks that the run is over.
		setProgress(8);
	}
}
