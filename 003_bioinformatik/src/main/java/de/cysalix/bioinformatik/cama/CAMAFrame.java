/*
 * Shows one analysed alignment in an internal frame, with the correspondence analysis plot above
 * the alignment, and keeps the two selections in step. The constructor only builds the three
 * actions. createGUI must run before the frame is shown, because chartPanel, alignmentPanel and
 * positionMap stay null until then. Plot selections reach the alignment through showSelection,
 * which is called on model events. Row selections reach the model through valueChanged. Two flags
 * stop each direction from echoing the other.
 */
package de.cysalix.bioinformatik.cama;

import de.cysalix.bioinformatik.alignment.MultipleAlignmentPanel;
import de.cysalix.bioinformatik.alignment.MultipleAlignmentView;
import de.cysalix.bioinformatik.ca.CAData;
import de.cysalix.bioinformatik.ca.CADataChangedEvent;
import de.cysalix.bioinformatik.ca.CADataListener;
import de.cysalix.bioinformatik.ca.CADataModel;
import de.cysalix.bioinformatik.ca.ext.alignment.MAHMMPositionMap;
import de.cysalix.bioinformatik.ca.ext.plot.CAChartPanel;
import de.cysalix.bioinformatik.ca.ext.plot.CAPlotToolbar;
import de.cysalix.bioinformatik.ca.io.MatrixWriter;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;

/**
 * The window of one analysed alignment: the correspondence analysis plot above the alignment.
 * Selected sequence points select their alignment rows and selected site points their alignment
 * columns; rows selected in the alignment select their sequence points.
 */
public class CAMAFrame extends JInternalFrame implements CADataListener,
		ListSelectionListener {

	/**
	 * Maps HMM columns (from 1) to alignment columns (from 0) by the column mask of the profile.
	 */
	private static class ColumnMaskMap implements MAHMMPositionMap, Serializable {

		private static final long serialVersionUID = -3355270413858270398L;

		/**
		 * Shared with the configuration, not copied; true marks a match column.
		 */
		private boolean[] mask;

		public ColumnMaskMap(boolean[] mask) {
			this.mask = mask;
		}

		/**
		 * Walks the mask and counts down one per true entry. For mask {true, false, true, true}
		 * and position 2: column 0 is true (1 left), column 1 is skipped, column 2 is true (0
		 * left), so it returns 2. Position 0 returns -1. A position above the number of true
		 * entries runs past the array end.
		 */
		public int getMAColumn(int hmmPosition) {
			int column = -1;
			while (hmmPosition > 0)
				if (mask[++column])
					hmmPosition--;
			return column;
		}

		/**
		 * Counts the true entries up to and including maColumn. With mask {true, false, true,
		 * true}, column 1 gives 1, so an insert column takes the number of the match column before
		 * it, and column 2 gives 2. For match columns this undoes getMAColumn.
		 */
		public int getHMMPosition(int maColumn) {
			int position = 0;
			for (int i = 0; i <= maColumn; i++)
				if (mask[i])
					position++;
			return position;
		}
	}

	private CAMAConfiguration configuration;

	private CADataModel model;

	private CAChartPanel chartPanel;

	private MultipleAlignmentPanel alignmentPanel;

	private MAHMMPositionMap positionMap;

	/**
	 * inTransaction puts off showSelection until commit, so one transaction redraws once.
	 * showingSelection makes valueChanged ignore the row changes that showSelection makes itself.
	 */
	private boolean inTransaction, showingSelection;

	private Action action, fisherExportAction, svgExportAction;

	public CAMAFrame(CAMAConfiguration configuration) {
		super(configuration.getName(), true, true, true, true);
		this.configuration = configuration;
		this.model = configuration.getDataModel();

		// Restores the frame from its icon and selects it; a veto is ignored and leaves the frame
		// as it was.
		action = new AbstractAction(configuration.getName()) {
			public void actionPerformed(ActionEvent e) {
				try {
					setIcon(false);
					setSelected(true);
				} catch (PropertyVetoException ex) {
				}
			}
		};
		fisherExportAction = new AbstractAction("Fisher Scores") {
			public void actionPerformed(ActionEvent e) {
				// chooseFile returns null on cancel, and then nothing is written.
				File file = chooseFile();
				try {
					if (file != null)
						new MatrixWriter(file.getPath()).writeMatrix(CAMAFrame.this.configuration
								.getFisherScores());
				} catch (IOException ex) {
					showError(file, ex);
				}
			}
		};
		svgExportAction = new AbstractAction("Plot") {
			public void actionPerformed(ActionEvent e) {
				File file = chooseFile();
				try {
					if (file != null) {
						// Builds an empty SVG document through Batik's generic DOM implementation
						// and draws the chart into it at the panel's current on-screen size.
						SVGGraphics2D svg = new SVGGraphics2D(GenericDOMImplementation
								.getDOMImplementation().createDocument(
										"http://www.w3.org/2000/svg", "svg", null));
						svg.setSVGCanvasSize(chartPanel.getSize());
						chartPanel.getChart().draw(svg, new Rectangle(chartPanel.getSize()));
						Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
						// The true flag has Batik write style as CSS style attributes.
						svg.stream(out, true);
						out.close();
					}
				} catch (IOException ex) {
					showError(file, ex);
				}
			}
		};
	}

	/**
	 * Builds the plot with its toolbar and the alignment panel.
	 */
	public void createGUI() {
		// The same map serves the data provider and showSelection, which converts site positions
		// to alignment columns with it.
		positionMap = new ColumnMaskMap(configuration.getColumnMask());
		configuration.getDataProvider().setPositionMap(positionMap);

		chartPanel = new CAChartPanel(model);
		CAPlotToolbar toolbar = new CAPlotToolbar(chartPanel);
		toolbar.setModel(model);
		JPanel plot = new JPanel(new BorderLayout());
		plot.add(toolbar, BorderLayout.NORTH);
		plot.add(chartPanel, BorderLayout.CENTER);

		alignmentPanel = new MultipleAlignmentPanel();
		alignmentPanel.setAlignment(configuration.getMultipleAlignment());
		// Row selections made in the alignment reach the model through valueChanged.
		alignmentPanel.getAlignmentView().getSequenceSelectionModel().addListSelectionListener(
				this);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, plot, alignmentPanel);
		// The plot gets 70% of any extra height and the alignment 30%.
		split.setResizeWeight(0.7);
		getContentPane().add(split);
		// The frame listens only once the panels exist; the showSelection call that follows copies
		// any selection the model already holds.
		model.addCADataListener(this);
		showSelection();
	}

	public CAMAConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @return the action of this frame's item in the Window menu, named like the frame.
	 */
	public Action getAction() {
		return action;
	}

	public Action getFisherExportAction() {
		return fisherExportAction;
	}

	public Action getSVGExportAction() {
		return svgExportAction;
	}

	public boolean showsSelectedItemLabels() {
		return chartPanel.showsSelectedItemLabels();
	}

	public void setShowsSelectedItemLabels(boolean show) {
		chartPanel.setShowsSelectedItemLabels(show);
	}

	public void selectionChanged(CADataChangedEvent e) {
		// Changes inside a transaction are skipped here and shown once at commit.
		if (!inTransaction)
			showSelection();
	}

	public void selectionTransactionWillBegin() {
		inTransaction = true;
	}

	public void selectionTransactionDidCommit() {
		inTransaction = false;
		showSelection();
	}

	/**
	 * Selects the sequence points of the rows selected in the alignment.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Skips row changes made by showSelection, and intermediate events while a drag is still
		// adjusting.
		if (showingSelection || e.getValueIsAdjusting())
			return;
		ListSelectionModel rows = (ListSelectionModel) e.getSource();
		// The whole first-set selection is replaced in one transaction, so this frame and other
		// listeners redraw once at commit. Rows past the data set's size are ignored.
		model.beginSelectionTransaction();
		model.removeSelection(model.getSelectedData(CADataModel.FIRST_DATA_SET));
		for (int i = 0; i < model.sizeOfDataSet(CADataModel.FIRST_DATA_SET); i++)
			if (rows.isSelectedIndex(i))
				model.select(CADataModel.FIRST_DATA_SET, i);
		model.commitSelectionTransaction();
	}

	/**
	 * Shows the selection of the plot in the alignment.
	 */
	private void showSelection() {
		showingSelection = true;
		MultipleAlignmentView view = alignmentPanel.getAlignmentView();
		ListSelectionModel rows = view.getSequenceSelectionModel();
		// Rows are rebuilt from scratch: each selected sequence point selects the row at its
		// position.
		rows.clearSelection();
		for (CAData data : model.getSelectedData(CADataModel.FIRST_DATA_SET))
			rows.addSelectionInterval(data.getPosition(), data.getPosition());
		view.getSelectionModel().deselectAll();
		// A site point's position packs column and symbol. Dividing by the alphabet size and
		// adding 1 gives the HMM column; with 4 symbols, position 9 gives 9 / 4 + 1 = 3. The map
		// then turns that into an alignment column, and the rectangle spans every sequence row of
		// that column.
		int symbols = configuration.getAlphabetIndex().getAlphabet().size();
		for (CAData data : model.getSelectedData(CADataModel.SECOND_DATA_SET))
			view.getSelectionModel().select(new Rectangle(positionMap.getMAColumn(data
					.getPosition()
					/ symbols + 1), 0, 1, model.sizeOfDataSet(CADataModel.FIRST_DATA_SET)), false);
		// Cleared only after all rows and columns are set, so valueChanged stays silent for the
		// whole update.
		showingSelection = false;
	}

	private File chooseFile() {
		JFileChooser fileChooser = new JFileChooser(CAMA.currentDirectory);
		int returnVal = fileChooser.showSaveDialog(this);
		// The directory is remembered even when the dialog is cancelled.
		CAMA.currentDirectory = fileChooser.getCurrentDirectory();
		return (returnVal == JFileChooser.APPROVE_OPTION) ? fileChooser.getSelectedFile() : null;
	}

	private void showError(File file, IOException e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(this, "Unable to write " + file + ":\n"
				+ e.getLocalizedMessage(), "Export Error", JOptionPane.ERROR_MESSAGE);
	}
}
