/*
 * Runs the main desktop window that opens alignments, builds their analyses and shows each result
 * in its own internal frame, with menus to open and save sessions, export and get help. Opening an
 * alignment starts a chain: openAlignmentFile picks the file, format and sequence type, and
 * CAMAAlignmentProcessing builds the alphabet and SAX parser. ReadAlignmentTask,
 * HMMConstructionTask and FisherCalculationTask then run as SwingWorkers, each started from the
 * previous one's done(). The last stage runs a CorrespondenceAnalysis and calls openCamaFrame once
 * it reports progress 8. All stages fill one shared CAMAConfiguration and take turns with one
 * ProgressMonitor field, while setCurrentFrame keeps the menus bound to whichever internal frame
 * is active.
 */
package de.cysalix.bioinformatik.cama;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.ca.CorrespondenceAnalysis;
import de.cysalix.bioinformatik.ca.ext.alignment.CAMADataProvider;
import de.cysalix.bioinformatik.ca.ext.alignment.io.AlignmentReader;
import de.cysalix.bioinformatik.cama.hmm.FisherScoring;
import de.cysalix.bioinformatik.cama.hmm.ProfileHMMTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.biojava.bio.BioException;
import org.biojava.bio.dp.ProfileHMM;
import org.biojava.bio.program.sax.ClustalWAlignmentSAXParser;
import org.biojava.bio.program.sax.FastaSequenceSAXParser;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.ProteinTools;
import org.biojava.bio.seq.RNATools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.io.CharacterTokenization;
import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.symbol.AlphabetManager;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.SimpleAlphabet;
import org.biojava.bio.symbol.SimpleSymbolList;
import org.biojava.bio.symbol.Symbol;
import org.biojava.bio.symbol.SymbolList;
import org.xml.sax.XMLReader;

/**
 * The main application window which is shown on startup.
 */
public class CAMA extends JFrame {
	private static final long serialVersionUID = 3906649721656587832L;

	/**
	 * Input format of an alignment file; openAlignmentFile picks it from the file filter that is
	 * active when the user confirms, and processFile maps it to a SAX parser.
	 */
	enum AlignmentFormat {
		FASTA, CLUSTAL;
	};

	/**
	 * Sequence kind chosen in the type dialog; Custom makes processFile read the alphabet from a
	 * second, user-chosen file instead of using a BioJava built-in one.
	 */
	enum AlignmentType {
		DNA, RNA, AminoAcid, Custom;
	};

	/**
	 * One run of opening an alignment file. Its three worker stages start each other from their
	 * done() methods, which run on the event thread, so the shared fields below are written in
	 * that fixed order: read, then HMM, then Fisher scores, then correspondence analysis.
	 */
	class CAMAAlignmentProcessing {
		/**
		 * Collects every result of the run and is finally handed to openCamaFrame; a new instance
		 * per run keeps runs apart.
		 */
		private CAMAConfiguration config;
		private AlignmentFormat format;
		private File file;
		private HMMConstructionTask hmmConstructionTask;
		private FisherCalculationTask fisherTask;
		private ReadAlignmentTask readAlignmentTask;
		private CorrespondenceAnalysis correspondenceAnalysis;
		/**
		 * Replaced at each stage with a new range: 0..2 for reading and HMM construction, 0..100
		 * for Fisher scores, and 0..8 for the correspondence analysis.
		 */
		private ProgressMonitor progressMonitor;

		public CAMAAlignmentProcessing(File file, AlignmentFormat format,
				AlignmentType type) {
			this.format = format;
			this.file = file;
			config = new CAMAConfiguration();
			config.setAlignmentType(type);
		}

		/**
		 * Returns as soon as the read task has been started; failures in later stages are reported
		 * by the tasks' done() methods as dialogs, not thrown from here.
		 */
		public void processFile() throws IOException,
				CustomAlphabetAbortedException, NoSuchElementException,
				BioException {

			FiniteAlphabet alph = null;
			switch (config.getAlignmentType()) {
			case DNA:
				alph = DNATools.getDNA();
				break;

			case RNA:
				alph = RNATools.getRNA();
				break;

			case AminoAcid:
				alph = ProteinTools.getAlphabet();
				break;

			// Each non-empty line of the alphabet file defines one symbol: its first character is
			// the token, and if the line is longer than two characters the text from index 2 on
			// names the symbol. For example "A Adenine" gives token 'A' named "Adenine", while
			// "AB" (length 2) gives token 'A' named "A".
			case Custom:
				JFileChooser fileChooser = new JFileChooser(currentDirectory);
				int returnVal = fileChooser.showOpenDialog(CAMA.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fileChooser.getSelectedFile();
					BufferedReader breader = new BufferedReader(
							new FileReader(f));
					String line = breader.readLine();
					Map<Character, Symbol> map = new HashMap<Character, Symbol>();
					Set<Symbol> symbols = new HashSet<Symbol>();
					// The shared directory is updated only when the user approves a file here.
					currentDirectory = fileChooser.getCurrentDirectory();
					Symbol gap = AlphabetManager.getGapSymbol();
					// The '-' character is bound to the gap symbol before the file is read, so
					// gapped sequences can be tokenized; a file line starting with '-' replaces
					// this entry, because put overwrites.
					map.put('-', gap);
					while (line != null) {
						if (line.length() > 0) {
							String s = line.substring(0, 1);
							String name = null;
							if (line.length() > 2)
								name = line.substring(2);
							Symbol sym = null;
							if (name != null)
								sym = AlphabetManager.createSymbol(name);
							else
								sym = AlphabetManager.createSymbol(s);
							// If two lines share a first character, the later line wins the token,
							// while the earlier symbol still stays in the symbols set.
							map.put(s.charAt(0), sym);
							symbols.add(sym);
						}
						line = breader.readLine();
					}
					alph = new SimpleAlphabet(symbols);
					// The tokenization is registered under the name "token", which
					// FisherVectorCalculation and guessAlphabet look up by that name.
					CharacterTokenization tokenization = new CharacterTokenization(alph,
							true);
					((SimpleAlphabet) alph).putTokenization("token",
							tokenization);

					// Symbols are bound only after the tokenization is attached to the alphabet,
					// one character per map entry.
					for (Map.Entry<Character, Symbol> entry : map.entrySet()) {
						tokenization.bindSymbol(entry.getValue(), entry
								.getKey().charValue());
					}
				} else
					throw new CustomAlphabetAbortedException();
				break;
			}

			// The index is built for every alignment type; FisherScoring and CAMADataProvider
			// later read it back from config.
			config.setAlphabetIndex(BioJavaHelper
					.createNonatomicAlphabetIndex(alph));

			XMLReader parser = null;
			switch (format) {
			case FASTA:
				parser = new FastaSequenceSAXParser();
				break;
			case CLUSTAL:
				parser = new ClustalWAlignmentSAXParser();
				break;
			}

			openAlignment(alph, parser);
		}

		/**
		 * Sets up the first progress monitor with a range of 0..2: ReadAlignmentTask sets 1 and
		 * HMMConstructionTask sets 2. Both popup delays are zero, so it appears at once.
		 */
		public void openAlignment(FiniteAlphabet alphabet, XMLReader parser)
				throws IOException, NoSuchElementException, BioException {
			progressMonitor = new ProgressMonitor(CAMA.this, "Initializing...",
					null, 0, 2);
			progressMonitor.setNote("Reading file...");
			progressMonitor.setMillisToPopup(0);
			progressMonitor.setMillisToDecideToPopup(0);
			readAlignmentTask = new ReadAlignmentTask(alphabet, parser);
			readAlignmentTask.execute();

		}

		/**
		 * Computes one Fisher score vector per sequence, each on its own thread, and writes it
		 * into row i of one shared matrix. New threads are held back while more than maxThreads
		 * are active, and the background thread polls the done flag until every calculation has
		 * reported back.
		 */
		class FisherCalculationTask extends
				SwingWorker<DoubleMatrix2D, Void> implements
				Thread.UncaughtExceptionHandler {
			/**
			 * Row i of the result matrix belongs to sequenceOrder[i], the same order
			 * ReadAlignmentTask used for the alignment labels.
			 */
			private Sequence[] sequenceOrder;
			private ProfileHMM profileHMM;
			private Sequence currentSequence;
			/**
			 * Lock for changes to activeCalculations, which the background loop increments and the
			 * calculation threads decrement.
			 */
			private Object activeMutex;
			/**
			 * Becomes true when the last calculation reports back; it is volatile so the polling
			 * loop in doInBackground sees the change.
			 */
			private volatile boolean done;
			/**
			 * Counts threads started but not yet reported back; the throttle loop reads it.
			 */
			private volatile int activeCalculations;
			/**
			 * Number of sequences still without a result; reportFinished counts it down to zero.
			 */
			private volatile int calculationsToPerform;
			private DoubleMatrix1D[] vectors;
			/**
			 * Thread limit taken from the parameter dialog in HMMConstructionTask.done().
			 */
			private int maxThreads;
			private FisherScoring.FisherScoringParameters parameters;

			/**
			 * Work item for a single sequence: it scores the sequence against the shared
			 * FisherScoring and fills row index of the shared result matrix.
			 */
			private class FisherVectorCalculation implements Runnable {
				private Sequence sequence;
				private FisherScoring scoring;

				private int index;
				private DoubleMatrix2D result;

				public FisherVectorCalculation(int index, FisherScoring scoring,
						Sequence sequence, DoubleMatrix2D result) {
					this.index = index;
					this.sequence = sequence;
					this.scoring = scoring;
					this.result = result;
				}

				@Override
				public void run() {
					try {
						// Gaps are stripped before scoring: "AC-G" is tokenized again as "ACG"
						// with the alphabet's "token" tokenization, so only the ungapped residues
						// reach matchFisherVector.
						SymbolList[] symbolList = new SymbolList[] { new SimpleSymbolList(
								sequence
										.getAlphabet()
										.getTokenization(
												"token"),
								sequence.seqString().replaceAll("-", "")) };
						scoring.matchFisherVector(symbolList, result, index);
					} catch (Exception e) {
						// A failed calculation still reports itself finished; without that,
						// calculationsToPerform would never reach zero and the wait loop in
						// doInBackground would never end.
						reportException(this, e);
						reportFinished(index);
						return;
					}

					reportFinished(index);
				}
			}

			public FisherCalculationTask(Sequence[] sequenceOrder,
					ProfileHMM profileHMM, int maxThreads,
					FisherScoring.FisherScoringParameters parameters)  {
				this.sequenceOrder = sequenceOrder;
				this.profileHMM = profileHMM;
				this.activeMutex = new Object();
				this.maxThreads = maxThreads;
				this.parameters = parameters;
				this.done = false;
				// Makes this task the JVM-wide default handler, so a throwable that escapes any
				// thread, including the calculation threads, reaches uncaughtException. Nothing
				// shown here resets it, so it stays in place until a later task replaces it.
				Thread.setDefaultUncaughtExceptionHandler(this);
			}

			private synchronized void reportException(
					FisherVectorCalculation calc, Exception e) {
				presentException(e);
			}

			/**
			 * Both counters drop by one per finished sequence, and done flips exactly when the
			 * remaining count hits zero. The method is synchronized on the task, so concurrent
			 * finishes cannot interleave their updates to calculationsToPerform.
			 */
			private synchronized void reportFinished(int index) {

				synchronized (activeMutex) {
					activeCalculations--;
				}
				calculationsToPerform--;
				done = calculationsToPerform == 0;
			}

			/**
			 * Matches the 0..100 range of the value passed to setProgress.
			 */
			public int getTotalProgress() {
				return 100;
			}

			@Override
			protected DoubleMatrix2D doInBackground() throws Exception {
				DoubleFactory2D F2D = DoubleFactory2D.dense;
				currentSequence = sequenceOrder[0];
				setProgress(1);
				// The counter is set before any thread starts, so done cannot become true until
				// every sequence has reported back.
				calculationsToPerform = sequenceOrder.length;
				activeCalculations = 0;

				
				FisherScoring fs = new FisherScoring(profileHMM,
						config.getAlphabetIndex(), parameters);

				// Dense matrix with one row per sequence and one column per Fisher score
				// dimension, shared by all calculation threads.
				DoubleMatrix2D fsv = F2D.make(sequenceOrder.length,
						fs.getFisherScoreDimensions());

				for (int i = 0; i < sequenceOrder.length; i++) {
					Sequence sequence = sequenceOrder[i];
					FisherVectorCalculation fc = new FisherVectorCalculation(i,
							fs, sequence, fsv);
					Thread t = new Thread(fc);
					synchronized (activeMutex) {
						activeCalculations++;
					}
					t.start();
					// Cancelling stops the launching of further threads and returns null; threads
					// that are already started keep running.
					if (isCancelled()) {
						return null;
					}

					updateProgress();
					// Busy-waits in 10 ms steps until no more than maxThreads calculations are
					// active before launching the next sequence.
					while (activeCalculations > maxThreads) {
						Thread.sleep(10);
					}
				}

				// Polls every 3 ms, updating progress until the last calculation sets done.
				while (!done) {
					updateProgress();
					Thread.sleep(3);
				}

				return fsv;
			}

			/**
			 * Maps finished work to a percentage, with one extra step so the start is above zero.
			 * For n = 4 sequences it gives ceil(1/5*100) = 20 with 4 remaining and ceil(5/5*100) =
			 * 100 with none remaining. The cast to double keeps the division from truncating.
			 */
			public void updateProgress() {
				setProgress((int) Math.ceil(((double) sequenceOrder.length
						- calculationsToPerform + 1)
						/ (sequenceOrder.length + 1) * 100));
			}

			/**
			 * Runs on the event thread after doInBackground. It stores the score matrix, wraps it
			 * with the alignment and alphabet index in a CAMADataProvider, and starts the
			 * correspondence analysis with a fresh 0..8 monitor.
			 */
			@Override
			public void done() {
				try {
					progressMonitor.close();
					progressMonitor = new ProgressMonitor(CAMA.this,
							"Correspondence analysis...", null, 0, 8);
					progressMonitor.setMillisToPopup(0);
					progressMonitor.setMillisToDecideToPopup(0);
					config.setFisherScores(get());

					config.setDataProvider(new CAMADataProvider(config
							.getFisherScores(), readAlignmentTask
							.getMultipleAlignment(), config.getAlphabetIndex()));

					correspondenceAnalysis = new CorrespondenceAnalysis(config
							.getDataProvider());

					correspondenceAnalysis
							.addPropertyChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(PropertyChangeEvent evt) {
									// Progress 8 is taken as completion: the analysis result is
									// fetched and annotated, components 0 and 1 are selected, the
									// alignment file's name is used, and the frame is opened.
									if ("progress" == evt.getPropertyName()) {
										Integer progress = (Integer) evt
												.getNewValue();
										progressMonitor.setProgress(progress);
										if (progress == 8) {
											try {
												config
														.setCorrespondenceAnalysis(correspondenceAnalysis);
												config
														.setDataModel(correspondenceAnalysis
																.get());
											} catch (InterruptedException e) {
												e.printStackTrace();
											} catch (ExecutionException e) {
												e.printStackTrace();
											}

											config.getDataModel().setAnnotation(
													config.getDataProvider());
											config.getDataModel().setComponents(new int[] {
													0, 1 });
											config
													.setName(CAMAAlignmentProcessing.this.file
															.getName());

											openCamaFrame(config);
										}
									}
								}
							});
					correspondenceAnalysis.execute();
				} catch (InterruptedException e) {
					presentException(e);
				} catch (ExecutionException e) {
					presentException(e);
				}
			}

			/**
			 * Ensures that only the first uncaught throwable shows the dialog, even if several
			 * calculation threads fail.
			 */
			boolean showMessage = true;

			/**
			 * Reports any uncaught throwable with the out-of-memory dialog, whatever its type.
			 * cancel(true) then interrupts the background thread, so its sleep calls throw and it
			 * stops launching threads.
			 */
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if (showMessage) {
					e.printStackTrace();
					JOptionPane
							.showMessageDialog(
									CAMA.this,
									"CAMA run out of memory.\nTo open this file please allow CAMA to take more memory.\nTo allow CAMA to take for example 100 to 500 megabyte,\nplease start CAMA like this: 'java -Xms100M -Xmx500M -jar CAMA.jar'",
									"Out of memory", JOptionPane.ERROR_MESSAGE);
					showMessage = false;
				}
				cancel(true);
			}
		}

		/**
		 * Second stage of a run: it builds the profile HMM and the column mask off the event
		 * thread. Its done() asks for the Fisher scoring parameters and starts the third stage.
		 */
		class HMMConstructionTask extends SwingWorker<ProfileHMM, Void> {
			private Alignment alignment;
			private boolean[] columnMask;
			CAMADataProvider provider;

			/**
			 * Creates a task which constructs the profile HMM and the column
			 * mask of the given alignment.
			 * 
			 * @param alignment
			 *            the alignment used for construction of the profile
			 *            HMM.
			 */
			public HMMConstructionTask(Alignment alignment) {
				this.alignment = alignment;
			}

			@Override
			protected ProfileHMM doInBackground() throws Exception {
				// The same 0.51 value is passed to both calls, so the HMM and the column mask are
				// built with one setting.
				ProfileHMM profileHMM = ProfileHMMTools.createProfile(
						alignment, 0.51, 1);
				columnMask = ProfileHMMTools.profileColumnMask(alignment, 0.51);
				return profileHMM;
			}

			public boolean[] getColumnMask() {
				return columnMask;
			}

			/**
			 * Completes the 0..2 monitor and opens the parameter dialog. If the user does not
			 * confirm, no further task starts and the run ends without a frame.
			 */
			@Override
			public void done() {
				try {
					progressMonitor.setProgress(2);
					progressMonitor.close();
					// fisher parameter dialog

					FisherScoringParameterDialog dialog = new FisherScoringParameterDialog(
							CAMA.this);
					if (dialog.showModal() == FisherScoringParameterDialog.CONFIRMED_OPTION) {

						// get() here returns the profile HMM that doInBackground built; the
						// sequence order comes from the read stage, so rows match labels.
						fisherTask = new FisherCalculationTask(
								readAlignmentTask.getSequenceOrder(),
								get(), dialog
										.getNumberOfThreads(), dialog
										.getFisherScoringParameters());

						progressMonitor = new ProgressMonitor(CAMA.this,
								"Calculating fisher scores", "", 0, fisherTask
										.getTotalProgress());

						progressMonitor.setMillisToPopup(0);
						progressMonitor.setMillisToDecideToPopup(0);
						// The column mask is stored before the Fisher task starts, so the
						// configuration holds it by the time the frame opens.
						config.setColumnMask(getColumnMask());

						fisherTask
								.addPropertyChangeListener(new PropertyChangeListener() {
									@Override
									public void propertyChange(
											PropertyChangeEvent evt) {
										if ("progress" == evt.getPropertyName()) {
											Integer progress = (Integer) evt
													.getNewValue();
											progressMonitor
													.setProgress(progress);
										}
									}
								});
						fisherTask.execute();
					}

				} catch (InterruptedException e) {
					presentException(e);
				} catch (ExecutionException e) {
					presentException(e);
				}
			}
		}

		/**
		 * First stage of a run: it parses the file with the chosen alphabet and parser, and also
		 * builds a MultipleAlignment whose labels follow the reader's sequence order.
		 */
		class ReadAlignmentTask extends SwingWorker<Alignment, Void> {
			private FiniteAlphabet alphabet;
			private XMLReader parser;
			private Sequence[] sequenceOrder;
			private MultipleAlignment multipleAlignment;

			public ReadAlignmentTask(FiniteAlphabet alphabet, XMLReader parser) {
				this.alphabet = alphabet;
				this.parser = parser;
			}

			@Override
			protected Alignment doInBackground() throws Exception {
				AlignmentReader reader = new AlignmentReader(
						CAMAAlignmentProcessing.this.file, alphabet, parser);
				Alignment alignment = reader.readAlignment();

				// This order decides both the label order here and the row order of the Fisher
				// score matrix later, which keeps the two consistent.
				sequenceOrder = reader.getSequenceOrder();

				Object[] labelOrder = new Object[sequenceOrder.length];
				for (int i = 0; i < sequenceOrder.length; i++)
					labelOrder[i] = sequenceOrder[i].getName();

				multipleAlignment = BioJavaHelper.convertAlignment(alignment,
						labelOrder);
				return alignment;
			}

			public Sequence[] getSequenceOrder() {
				return sequenceOrder;
			}

			public MultipleAlignment getMultipleAlignment() {
				return multipleAlignment;
			}

			/**
			 * Copies the read results into config on the event thread, advances the monitor to 1,
			 * and starts HMM construction on the same alignment.
			 */
			@Override
			public void done() {
				try {
					config.setMultipleAlignment(getMultipleAlignment());
					config.setAlphabetIndex(config.getAlphabetIndex());
					config.setAlphabet(config.getAlphabetIndex().getAlphabet());
					config.setAlignment(get());
					config.setSequenceOrder(getSequenceOrder());
					progressMonitor.setProgress(1);
					hmmConstructionTask = new HMMConstructionTask(get());
					progressMonitor.setNote("HMM processing...");
					hmmConstructionTask.execute();
				} catch (InterruptedException e) {
					String title = "Invalid file format";
					String message = "Could not open Alignment file.";
					JOptionPane.showMessageDialog(CAMA.this, message, title,
							JOptionPane.ERROR_MESSAGE);
				} catch (ExecutionException e) {
					String title = "Reading Error";
					String message = "Could not open Alignment file.";
					e.printStackTrace();
				
					
					if (e.getCause() != null && e.getCause().getMessage() != null &&e.getCause()
							.getMessage().startsWith(
									"All SymbolLists must be the same length")) {
						message = "Sequences must have equal lengths.";
					} else {
						message = "Alignment could not be opened.\n Please check if you selected the right format\nand selected/provided the corresponding alphabet.";
					}
					JOptionPane.showMessageDialog(CAMA.this, message, title,
							JOptionPane.ERROR_MESSAGE);
				}
			}

		}
	}

	/**
	 * Accepts files whose text after the last dot exactly matches one of the extensions, with case
	 * counting. A null extension list accepts every file, and directories are always accepted so
	 * the user can browse.
	 */
	class GenericFileFilter extends FileFilter {
		private Set<String> extensions;
		private String description;

		public GenericFileFilter(String description, Collection<String> extensions) {
			this.description = description;
			if (extensions != null) {
				this.extensions = new HashSet<String>(extensions);
			}
		}

		/**
		 * Example: "seq.v2.fasta" gives "fasta"; a name without a dot gives null, which the set
		 * does not contain, so such files are rejected when extensions are set.
		 */
		private String getExtension(File f) {
			int index = f.getName().lastIndexOf('.');
			if (index < 0)
				return null;
			return f.getName().substring(index + 1);

		}

		@Override
		public boolean accept(File f) {
			if (!f.isDirectory() && extensions != null) {
				return extensions.contains(getExtension(f));
			}
			// accept all if no extension is selected
			return true;

		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Created in createMenuBar; setCurrentFrame uses them, so the menu bar must exist before it is
	 * first called.
	 */
	JMenuItem saveItem = null;
	JMenuItem openItem = null;
	JMenuItem fisherExportItem = null;
	JMenuItem svgExportItem = null;
	JCheckBoxMenuItem toggleSelectionLabelsItem = null;

	/**
	 * The active internal frame, or null; save, export and the label toggle act on it and are
	 * disabled while it is null.
	 */
	CAMAFrame currentFrame;
	/**
	 * Kept parallel to windowMenu: entry i of this list is menu item i, and the frame listener
	 * always adds and removes at the same index in both.
	 */
	List<CAMAFrame> windows;
	JMenu windowMenu;
	JDesktopPane desktopPane = new JDesktopPane();
	JMenu exportMenu;

	/**
	 * Builds the menu before setCurrentFrame(null), because that call uses the menu items to
	 * disable them.
	 */
	public CAMA() {
		super("CAMA");
		setContentPane(desktopPane);
		windows = new ArrayList<CAMAFrame>();
		setJMenuBar(createMenuBar());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setCurrentFrame(null);
	}

	/**
	 * The export items take the active frame's own actions, so one menu entry serves whichever
	 * frame is selected; null clears them and unchecks the toggle.
	 */
	public void setCurrentFrame(CAMAFrame frame) {
		this.currentFrame = frame;
		saveItem.setEnabled(currentFrame != null);
		exportMenu.setEnabled(currentFrame != null);
		toggleSelectionLabelsItem.setEnabled(currentFrame != null);
		
		if (currentFrame != null) {
			fisherExportItem.setAction(currentFrame.getFisherExportAction());
			svgExportItem.setAction(currentFrame.getSVGExportAction());
			toggleSelectionLabelsItem.setSelected(currentFrame.showsSelectedItemLabels());
		} else {
			fisherExportItem.setAction(null);
			svgExportItem.setAction(null);
			toggleSelectionLabelsItem.setSelected(false);
		}
	}

	/**
	 * Shared by every file chooser and updated after each dialog; while it is null, JFileChooser
	 * starts in its default directory.
	 */
	static File currentDirectory;

	/**
	 * Wraps a finished configuration in a new internal frame, keeps the Window menu and
	 * currentFrame in step through frame events, and shows it maximized and selected.
	 */
	public void openCamaFrame(CAMAConfiguration config) {
		final CAMAFrame doc = new CAMAFrame(config);

		doc.addInternalFrameListener(new InternalFrameListener() {
			@Override
			public void internalFrameOpened(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {
			}

			// Unchecks the frame's menu item and, if it was current, clears currentFrame so the
			// frame-specific menus are disabled until another frame is activated.
			@Override
			public void internalFrameDeactivated(InternalFrameEvent e) {
				CAMAFrame f = (CAMAFrame) e.getInternalFrame();
				int index = windows.indexOf(f);
				((JCheckBoxMenuItem) windowMenu.getItem(index)).setState(false);
				if (currentFrame == f)
					setCurrentFrame(null);
			}

			@Override
			public void internalFrameClosing(InternalFrameEvent e) {

			}

			// Removes the same index from the menu and the list so they stay parallel.
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				CAMAFrame f = (CAMAFrame) e.getInternalFrame();
				int index = windows.indexOf(f);
				windowMenu.remove(index);
				windows.remove(index);
			}

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				// A frame joins windows and the Window menu on its first activation, not on
				// creation; later activations only check its item and make it current.
				CAMAFrame f = (CAMAFrame) e.getInternalFrame();
				int index = windows.indexOf(f);
				if (index < 0) {
					windows.add(f);
					windowMenu.add(new JCheckBoxMenuItem(f.getAction()));
					index = windows.size() - 1;
				}
				setCurrentFrame(f);
				((JCheckBoxMenuItem) windowMenu.getItem(index)).setState(true);
			}
		});

		// Selecting the frame fires internalFrameActivated, which registers it in the Window menu;
		// a veto on selection is ignored.
		desktopPane.add(doc);
		doc.createGUI();
		doc.setVisible(true);
		try {
			doc.setMaximum(true);
		} catch (PropertyVetoException e1) {
			e1.printStackTrace();
		}
		try {
			doc.setSelected(true);
		} catch (PropertyVetoException e2) {
		}

	}

	/**
	 * Serializes the current frame's CAMAConfiguration to the chosen path, adding ".cama" when
	 * missing. For example "run1" becomes "run1.cama", and since endsWith counts case, "run1.CAMA"
	 * becomes "run1.CAMA.cama". The directory is stored even if the user cancels.
	 */
	public void saveFile() {
		JFileChooser fileChooser = new JFileChooser(currentDirectory);
		fileChooser.setAcceptAllFileFilterUsed(false);

		ArrayList<String> camaList = new ArrayList<String>();
		camaList.add("cama");
		FileFilter camaFilter = new GenericFileFilter("CAMA", camaList);
		fileChooser.addChoosableFileFilter(camaFilter);
		fileChooser.setFileFilter(camaFilter);

		int returnVal = fileChooser.showSaveDialog(this);
		currentDirectory = fileChooser.getCurrentDirectory();
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				String file = fileChooser.getSelectedFile().getAbsolutePath();
				if (!file.endsWith(".cama"))
					file += ".cama";
				fos = new FileOutputStream(file);
				out = new ObjectOutputStream(fos);
				out.writeObject(currentFrame.getConfiguration());
				fos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this,
						"Unable to save this CAMA-Session.", "Unknown Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Lets OpenSessionDialog load the chosen session file. Any exception thrown while building a
	 * frame from its configuration is shown as a not-a-session-file message.
	 */
	public void openFile() {
		JFileChooser fileChooser = new JFileChooser(currentDirectory);
		fileChooser.setAcceptAllFileFilterUsed(false);

		ArrayList<String> camaList = new ArrayList<String>();
		camaList.add("cama");
		FileFilter camaFilter = new GenericFileFilter("CAMA", camaList);
		fileChooser.addChoosableFileFilter(camaFilter);
		fileChooser.setFileFilter(camaFilter);

		int returnVal = fileChooser.showOpenDialog(this);
		currentDirectory = fileChooser.getCurrentDirectory();
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			OpenSessionDialog dialog = new OpenSessionDialog(this, fileChooser
					.getSelectedFile());
			dialog.showModal();

			try {
				openCamaFrame(dialog.getConfiguration());
			} catch (Exception e) {
				JOptionPane
						.showMessageDialog(
								this,
								"Unable to open file.\nPlease check if the file is a CAMA-Session file.",
								"Unknown Error", JOptionPane.ERROR_MESSAGE);
			}

		}
	}

	/**
	 * Asks for an alignment file, a format and a sequence type, then starts a
	 * CAMAAlignmentProcessing run. The Fasta filter gets a null extension list, so it shows every
	 * file, and the format is decided only by which filter is active.
	 */
	public void openAlignmentFile() {
		JFileChooser fileChooser = new JFileChooser(currentDirectory);
		fileChooser.setAcceptAllFileFilterUsed(false);

		ArrayList<String> fastaList = new ArrayList<String>();
		fastaList.add("fas");
		fastaList.add("fasta");
		fastaList.add("txt");

		ArrayList<String> clustalList = new ArrayList<String>();
		clustalList.add("aln");
		clustalList.add("txt");

		FileFilter biojavaFastaFilter = new GenericFileFilter(
				"Fasta Alignment", null);
		FileFilter biojavaClustalFilter = new GenericFileFilter(
				"Clustal Alignment", clustalList);

		fileChooser.addChoosableFileFilter(biojavaFastaFilter);
		fileChooser.addChoosableFileFilter(biojavaClustalFilter);
		fileChooser.setFileFilter(biojavaFastaFilter);

		int returnVal = fileChooser.showOpenDialog(this);
		currentDirectory = fileChooser.getCurrentDirectory();
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			CAMA.AlignmentFormat format;
			if (fileChooser.getFileFilter().equals(biojavaFastaFilter))
				format = CAMA.AlignmentFormat.FASTA;
			else
				format = CAMA.AlignmentFormat.CLUSTAL;

			// Amino Acid is preselected unless guessAlphabet returns the RNA or DNA alphabet. It
			// returns one of the objects it got from these same RNATools and DNATools calls, so ==
			// identifies them.
			Object[] possibilities = { "DNA", "RNA", "Amino Acid", "From File" };
			Object option = possibilities[2];

			try {
				FiniteAlphabet alphabet = guessAlphabet(fileChooser
						.getSelectedFile());
				if (alphabet != null) {
					if (alphabet == RNATools.getRNA()) {
						option = possibilities[1];
					}
					if (alphabet == DNATools.getDNA()) {
						option = possibilities[0];
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			String s = (String) JOptionPane.showInputDialog(this,
					"Choose sequence type", "Sequence type",
					JOptionPane.PLAIN_MESSAGE, null, possibilities, option);

			CAMA.AlignmentType type = AlignmentType.DNA;

			// Closing the type dialog returns null, which skips processing altogether.
			if ((s != null) && (s.length() > 0)) {
				if (s.equals("DNA"))
					type = AlignmentType.DNA;
				else if (s.equals("RNA"))
					type = AlignmentType.RNA;
				else if (s.equals("Amino Acid"))
					type = AlignmentType.AminoAcid;
				else if (s.equals("From File"))
					type = AlignmentType.Custom;

				try {
					CAMA.CAMAAlignmentProcessing processing = this.new CAMAAlignmentProcessing(
							fileChooser.getSelectedFile(), format, type);
					processing.processFile();
				} catch (NoSuchElementException e) {
					presentException(e);
				} catch (IOException e) {
					presentException(e);
				} catch (CustomAlphabetAbortedException e) {
					JOptionPane
							.showMessageDialog(
									this,
									"Could not read alphabet file.\nPlease provide the alphabet in the following format:\nA A-Annotation\nB B-Annotation\n....",
									"Wrong alphabet format",
									JOptionPane.ERROR_MESSAGE);
				} catch (BioException e) {
					presentException(e);
				}
			}
		}
	}

	/**
	 * Thrown when the user cancels the chooser for a custom alphabet file.
	 */
	public class CustomAlphabetAbortedException extends Exception {
	}

	/**
	 * Prints the stack trace and shows the exception's localized message in an error dialog over
	 * the main window.
	 */
	public void presentException(Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reads a classpath resource fully into a string in 1024-character chunks; the help windows
	 * use it for their HTML.
	 */
	private String readFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				this.getClass().getClassLoader().getResourceAsStream(filePath)));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			fileData.append(String.valueOf(buf, 0, numRead));
			buf = new char[1024];
		}
		reader.close();
		return fileData.toString();
	}

	/**
	 * Orders characters by descending count in the given map, for example A=5 before C=2;
	 * comparing anything other than two Characters gives 0.
	 */
	class CharComparator implements Comparator {
		private Map<Character, Integer> counts;

		public CharComparator(Map<Character, Integer> counts) {
			super();
			this.counts = counts;
		}

		public int compare(Object o1, Object o2) {
			if (o1 instanceof Character && o2 instanceof Character) {
				Character c1 = (Character) o1;
				Character c2 = (Character) o2;
				// descending by count
				return Integer.compare(counts.get(c2), counts.get(c1));
			}
			return 0;
		}
	}

	/**
	 * Counts every character of the file except space, tab and newline, upper-cased, header lines
	 * included. It sorts them by count and tests the most frequent ones that together stay under
	 * half of all characters. Each tested character must parse in a candidate's "token"
	 * tokenization, and the first survivor in the order RNA, DNA, protein is returned, or null if
	 * none survives. If the single most frequent character already makes half or more, nothing is
	 * tested and RNA is returned.
	 */
	private FiniteAlphabet guessAlphabet(File f) throws IOException {
		Reader r = new FileReader(f);
		Map<Character, Integer> counts = new HashMap<Character, Integer>();
		int chars = 0;
		int c = r.read();
		List<Character> characters = new ArrayList<Character>();
		while (c != -1) {
			Character character = (char) c;
			if (character != ' ' && character != '\t' && character != '\n') {
				character = String.valueOf(character).toUpperCase().charAt(0);
				if (!characters.contains(character))
					characters.add(character);
				chars++;

				if (!counts.containsKey(character)) {
					counts.put(character, 1);
				} else {
					counts.put(character, counts.get(character) + 1);
				}
				c = r.read();
			} else {
				c = r.read();
			}
		}

		List<FiniteAlphabet> alphabets = new ArrayList<FiniteAlphabet>();
		alphabets.add(RNATools.getRNA());
		alphabets.add(DNATools.getDNA());
		alphabets.add(ProteinTools.getAlphabet());

		List<FiniteAlphabet> temp = new ArrayList<FiniteAlphabet>();

		Collections.sort(characters, new CharComparator(counts));

		List<Character> tested = new ArrayList<Character>();
		double share = 0;
		for (Character character : characters) {
			// The character that brings the running share to 0.5 or more is not tested. With 100
			// characters, A=30 and C=25, only A is tested, since adding C reaches 0.55.
			share += (double) counts.get(character).intValue() / chars;
			if (share < 0.5)
				tested.add(character);
			else
				break;
		}

		// Each tested character narrows the candidates while keeping their order; for example a
		// frequent T drops RNA, so DNA is chosen before protein.
		for (Character character : tested) {

			for (FiniteAlphabet a : alphabets) {

				try {
					a.getTokenization("token").parseToken(
							String.valueOf(character));
					temp.add(a);
				} catch (IllegalSymbolException e) {

				} catch (BioException e) {

				}
			}
			alphabets = temp;
			temp = new ArrayList<FiniteAlphabet>();
			if (alphabets.size() == 0)
				break;
		}

		if (alphabets.size() > 0)
			return alphabets.get(0);
		return null;
	}

	/**
	 * Builds the File, View, Window and Help menus and stores the items in fields that
	 * setCurrentFrame uses. The two export items get no listener here; their actions come from the
	 * active frame.
	 */
	public JMenuBar createMenuBar() {

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");

		JMenuItem openFile = new JMenuItem("Open CAMA session ...");
		fileMenu.add(openFile);
		openFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		});

		JMenuItem openAlignmentFile = new JMenuItem("Open alignment ...");
		fileMenu.add(openAlignmentFile);
		openAlignmentFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openAlignmentFile();
			}
		});

		fileMenu.addSeparator();
		saveItem = new JMenuItem("Save CAMA session ...");
		fileMenu.add(saveItem);
		saveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveFile();
			}
		});

		fileMenu.addSeparator();
		exportMenu = new JMenu("Export ...");
		fileMenu.add(exportMenu);

		svgExportItem = new JMenuItem("Plot");
		exportMenu.add(svgExportItem);

		fisherExportItem = new JMenuItem("Fisher Scores");
		exportMenu.add(fisherExportItem);

		fileMenu.addSeparator();
		JMenuItem exitFile = new JMenuItem("Exit");
		fileMenu.add(exitFile);
		exitFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		menuBar.add(fileMenu);
		
		JMenu viewMenu = new JMenu("View");
		
		toggleSelectionLabelsItem = new JCheckBoxMenuItem("Show/hide selected item labels");
		toggleSelectionLabelsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK));
		// Flips label display on the current frame and syncs the checkbox; the item is disabled
		// while no frame is current.
		toggleSelectionLabelsItem.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				currentFrame.setShowsSelectedItemLabels(!currentFrame.showsSelectedItemLabels());
				toggleSelectionLabelsItem.setSelected(currentFrame.showsSelectedItemLabels());
			}
		});
		viewMenu.add(toggleSelectionLabelsItem);
		menuBar.add(viewMenu);

		windowMenu = new JMenu("Window");
		menuBar.add(windowMenu);

		JMenu helpMenu = new JMenu("Help");
		JMenuItem usageItem = new JMenuItem("Usage");
		helpMenu.add(usageItem);
		usageItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Builds the usage window on the event thread. If reading the resource fails, the
				// stack trace is printed and the pane is given null text.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						JEditorPane jEditorPane = new JEditorPane();
						jEditorPane.setEditable(false);

						JScrollPane scrollPane = new JScrollPane(jEditorPane);

						HTMLEditorKit kit = new HTMLEditorKit();
						jEditorPane.setEditorKit(kit);

						// Add some styles to the html
						StyleSheet styleSheet = kit.getStyleSheet();
						styleSheet
								.addRule("body {color:#000; font-family:helvetica; margin: 4px; font-size: 12pt;}");
						styleSheet
								.addRule("pre {font : 10px monaco; color : black; background-color : #fafafa; }");

						String htmlString = null;
						try {
							htmlString = readFileAsString("de/cysalix/bioinformatik/cama/usage.html");
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Create an empty HTML document
						Document doc = kit.createDefaultDocument();
						jEditorPane.setDocument(doc);

						JFrame j = new JFrame("Usage");
						j.getContentPane().add(scrollPane,
								BorderLayout.CENTER);
						j.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
						j.setMinimumSize(new Dimension(500, 300));
						j.setSize(new Dimension(500, 300));
						j.setMaximumSize(new Dimension(500, 500));
						j.setLocationRelativeTo(CAMA.this);

						j.setVisible(true);

						jEditorPane.setText(htmlString);
						jEditorPane.setAutoscrolls(true);

					}
				});
			}
		});

		JMenuItem aboutItem = new JMenuItem("About");
		helpMenu.add(aboutItem);
		aboutItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Builds the about window the same way as the usage window, from about.html, in a
				// smaller fixed-width frame.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						JEditorPane jEditorPane = new JEditorPane();
						jEditorPane.setEditable(false);

						JScrollPane scrollPane = new JScrollPane(jEditorPane);

						HTMLEditorKit kit = new HTMLEditorKit();
						jEditorPane.setEditorKit(kit);

						// Add some styles to the html
						StyleSheet styleSheet = kit.getStyleSheet();
						styleSheet
								.addRule("body {color:#000; font-family:helvetica; margin: 4px; font-size: 12pt;}");
						styleSheet
								.addRule("pre {font : 10px monaco; color : black; background-color : #fafafa; }");

						String htmlString = null;
						try {
							htmlString = readFileAsString("de/cysalix/bioinformatik/cama/about.html");
						} catch (IOException e) {
							e.printStackTrace();
						}
						JFrame j = new JFrame("About");
						j.getContentPane().add(scrollPane,
								BorderLayout.CENTER);
						j.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
						j.setMinimumSize(new Dimension(350, 350));
						j.setSize(new Dimension(350, 350));
						j.setMaximumSize(new Dimension(350, 500));
						j.setLocationRelativeTo(CAMA.this);

						j.setVisible(true);

						// Create an empty HTML document
						Document doc = kit.createDefaultDocument();
						jEditorPane.setDocument(doc);
						jEditorPane.setText(htmlString);
					}
				});
			}
		});
		menuBar.add(helpMenu);

		return menuBar;

	}

	/**
	 * Main application entry point which starts a new CAMA.
	 */
	public static void main(String[] args) {
		// Builds the main window, gives it an 800 by 600 size, centers it on the screen through
		// the null location reference, and shows it.
		CAMA cama = new CAMA();
		cama.setSize(800, 600);
		cama.setLocationRelativeTo(null);
		cama.setVisible(true);
	}
}
