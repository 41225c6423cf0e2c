/*
 * Builds the program's main window: a desktop pane whose manager holds tool palettes and document
 * frames, plus a menu bar. It loads settings and a sequence color model from XML files in a
 * preferences directory under the working directory. Static fields hold that shared state, so
 * other classes reach it through static getters once the constructor has run. The static open
 * methods run a file chooser limited to format-specific import filters, take the importer from the
 * chosen filter and show the result in a new frame; the save and export methods mirror this with
 * export filters after an overwrite prompt. A one-letter code path encodes structured sequences as
 * plain sequences for saving and decodes them when opening, and closing the window writes settings
 * and colors back.
 */
package de.cysalix.bioinformatik.foursale;

import com.jgoodies.looks.LookUtils;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.AlignmentExporter;
import de.cysalix.bioinformatik.foursale.io.AlignmentImporter;
import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.foursale.io.SequenceExporter;
import de.cysalix.bioinformatik.foursale.io.SequenceImporter;
import de.cysalix.bioinformatik.foursale.io.StructuredAlignmentExporter;
import de.cysalix.bioinformatik.foursale.io.StructuredAlignmentImporter;
import de.cysalix.bioinformatik.foursale.io.StructuredSequenceExporter;
import de.cysalix.bioinformatik.foursale.io.StructuredSequenceImporter;
import de.cysalix.bioinformatik.foursale.preferences.Preferences;
import de.cysalix.bioinformatik.foursale.splash.Splash;
import de.cysalix.bioinformatik.foursale.task.TaskManager;
import de.cysalix.bioinformatik.foursale.update.UpdateFrame;
import de.cysalix.bioinformatik.its2.ITS2QueryPalette;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceAlphabet;
import de.cysalix.bioinformatik.sequence.SequenceColorModel;
import de.cysalix.bioinformatik.sequence.io.AlignmentMLExportFilter;
import de.cysalix.bioinformatik.sequence.io.AlignmentMLImportFilter;
import de.cysalix.bioinformatik.sequence.io.ClustalAlignmentImportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaAlignmentImportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceExportFilter;
import de.cysalix.bioinformatik.sequence.io.FastaSequenceImportFilter;
import de.cysalix.bioinformatik.sequence.io.SequenceMLExportFilter;
import de.cysalix.bioinformatik.sequence.io.SequenceMLImportFilter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.cbc.CBCMatrixPalette;
import de.cysalix.bioinformatik.structure.cbc.io.CBCMatrixWriter;
import de.cysalix.bioinformatik.structure.cbc.io.CBCTableExportFilter;
import de.cysalix.bioinformatik.structure.clustal.EncodedSequence;
import de.cysalix.bioinformatik.structure.io.FastaStructuredAlignmentExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredAlignmentImportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceExportFilter;
import de.cysalix.bioinformatik.structure.io.FastaStructuredSequenceImportFilter;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.cysalix.bioinformatik.structure.io.MarnaExportFilter;
import de.cysalix.bioinformatik.structure.io.RNAStructAlignmentMLExportFilter;
import de.cysalix.bioinformatik.structure.io.RNAStructMLExportFilter;
import de.cysalix.bioinformatik.structure.io.RNAStructMLImportFilter;
import de.cysalix.bioinformatik.structure.ui.RNAStructurePalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

/**
 * Implements WindowListener on itself so that closing the main window can save settings; only
 * windowClosing has a body. Most fields are static and are assigned in the constructor, so the
 * static getters return null, and static methods that use those fields fail, until one FourSale
 * has been built. A second instance would replace the shared desktop manager, task manager, menu
 * bar and settings.
 */
public class FourSale extends JFrame implements WindowListener {

    /**
     * Fills the center of the content pane; frames and palettes are placed on it through
     * desktopManager.
     */
    private JDesktopPane desktop;

    /**
     * Created hidden in the constructor and registered with the desktop manager; getCBCFrame is
     * the only instance getter.
     */
    private CBCMatrixPalette cbcPalette;

    private static FourSaleDesktopManager desktopManager;

    /**
     * Created in the constructor and also registered as a palette, so it sits on the desktop like
     * the other tool windows.
     */
    private static TaskManager taskManager;

    /**
     * Set to the constructed frame and used as the parent of the file choosers and error dialogs
     * through getMainWindow.
     */
    private static JFrame window;

    private static FourSaleFrame currentFrame;

    /**
     * Static so that setCurrentFrame can pass the active frame on without needing an instance.
     */
    private static FourSaleMenuBar bar;

    /**
     * Holds the settings read from 4SALE.xml. It stays empty when that file is missing or
     * unreadable, so every lookup then returns null or its given default. The whole set is written
     * back when the window closes.
     */
    private static Properties properties;

    /**
     * The working directory plus "preferences"; both XML files are read from and written to this
     * directory.
     */
    private String pathToPreferences;

    /**
     * Either built from colors.xml or, after any load failure, the very DEFAULT_COLOR_MODEL
     * object. In that second case a change to one is a change to the other, and the defaults are
     * what gets saved to colors.xml on closing.
     */
    private static SequenceColorModel colorModel;

    private static SequenceColorModel DEFAULT_COLOR_MODEL;

    /**
     * Compared numerically in checkForUpdate, so it must stay parseable by Double.parseDouble.
     */
    public static String VERSION = "0.9"; // version of 4SALE

    static {
        // Built once when the class loads, before any constructor runs, so the fallback exists
        // even if colors.xml can't be read. restoreDefaultColors sets the same character colors
        // again, so the two lists have to be kept in step by hand. Note that '(' and ')' share one
        // color, and so do 'U' and 'T'.
        DEFAULT_COLOR_MODEL = new SequenceColorModel();
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xffffffff), '-');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xffccffcc), 'C');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xffffcccc), 'A');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xff999999), ')');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xff999999), '(');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xff9999ff), 'U');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xff9999ff), 'T');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xffffffcc), 'G');
        DEFAULT_COLOR_MODEL.setColorForChar(new Color(0xffCCCCCC), '.');

        // Characters with no color of their own are drawn in the default character color.
        DEFAULT_COLOR_MODEL.setDefaultCharColor(Color.GRAY);
        DEFAULT_COLOR_MODEL.setSelectionColor(Color.ORANGE);
    }

    public FourSale() {

        super("4SALE");

        // The look and feel is set before any component here is created, so the palettes and menu
        // bar built below use it; on Mac the system default is kept.
        if (!LookUtils.IS_OS_MAC) {
            try {
                UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
            } catch (UnsupportedLookAndFeelException e) {
                e.printStackTrace();
            }
        }

        // Registered so that windowClosing runs. Swing calls window listeners before it applies
        // EXIT_ON_CLOSE, so settings are saved before the process ends.
        addWindowListener(this);

        String cwd = System.getProperty("user.dir");
        String fs = System.getProperty("file.separator");

        // The path depends on the directory the program was started from, so launching from
        // elsewhere reads and creates a different preferences directory.
        this.pathToPreferences = cwd + fs + "preferences";

        File preferencesDir = new File(pathToPreferences);

        // mkdir creates only the last level, which is enough because the working directory already
        // exists.
        if (!preferencesDir.exists()) {
            preferencesDir.mkdir();
        }

        properties = new Properties();

        // Each failure is printed and then ignored, leaving properties empty. For example, a first
        // start without 4SALE.xml gives an empty set, so "checkupdate" reads as null and main
        // skips the update check.
        try {
            properties.loadFromXML(new FileInputStream(pathToPreferences + fs + "4SALE.xml"));
        } catch (InvalidPropertiesFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Properties colorModelProperties = new Properties();

        // A missing colors.xml is the expected first-start case and falls back without a trace.
        // Malformed or unreadable files also fall back, but their trace is printed.
        try {
            colorModelProperties.loadFromXML(new FileInputStream(pathToPreferences + fs + "colors.xml"));
            colorModel = new SequenceColorModel(colorModelProperties, Color.ORANGE, Color.LIGHT_GRAY);
        } catch (InvalidPropertiesFormatException e) {
            colorModel = DEFAULT_COLOR_MODEL;
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            colorModel = DEFAULT_COLOR_MODEL;
        } catch (IOException e) {
            colorModel = DEFAULT_COLOR_MODEL;
            e.printStackTrace();
        }

        // From here on getMainWindow returns this frame, so dialogs opened while the rest is built
        // can use it as their parent.
        window = this;

        Splash.showSplash();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        cbcPalette = new CBCMatrixPalette();
        cbcPalette.setVisible(false);
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        desktop = new JDesktopPane();
        // The custom manager is installed on the pane before any palette is added, because every
        // palette and frame below goes through desktopManager.
        desktopManager = new FourSaleDesktopManager(desktop);
        desktop.setDesktopManager(desktopManager);
        cp.add(desktop, BorderLayout.CENTER);

        // Assigned to the static bar here, so setCurrentFrame has a menu bar to forward to once
        // frames exist.
        bar = new FourSaleMenuBar(this);
        setJMenuBar(bar);

        desktopManager.addPalette(cbcPalette);

        // The search and rearrange palettes are packed to their preferred size before they are
        // added; the ITS2 and task palettes get fixed sizes instead.
        SearchPalette sp = new SearchPalette();
        sp.pack();
        desktopManager.addPalette(sp);

        RearrangeSequencesPalette rearrangeSequences = new RearrangeSequencesPalette();
        rearrangeSequences.pack();
        desktopManager.addPalette(rearrangeSequences);

        ITS2QueryPalette its2 = new ITS2QueryPalette();
        desktopManager.addPalette(its2);
        its2.setSize(new Dimension(300, 350));

        taskManager = new TaskManager();
        taskManager.setSize(new Dimension(200, 300));
        desktopManager.addPalette(taskManager);

        desktopManager.addPalette(new RNAStructurePalette());
    }

    /**
     * Returns the shared model itself, so callers that change colors also change what is saved to
     * colors.xml on closing.
     */
    public static SequenceColorModel getSequenceColorModel() {
        return colorModel;
    }

    /**
     * Returns the live settings object, so any value callers put into it is written to 4SALE.xml
     * when the window closes.
     */
    public static Properties getProperties() {
        return properties;
    }

    public static FourSaleDesktopManager getDesktopManager() {
        return desktopManager;
    }

    public static TaskManager getTaskManager() {
        return taskManager;
    }

    public static JFrame getMainWindow() {
        return window;
    }

    public CBCMatrixPalette getCBCFrame() {
        return cbcPalette;
    }

    /**
     * Restores the default color scheme
     */
    public static void restoreDefaultColors() {
        // Writes into the active model, which may be DEFAULT_COLOR_MODEL itself. Only the listed
        // characters are reset, so the default character color, the selection color and colors for
        // other characters keep their current values.
        colorModel.setColorForChar(new Color(0xffffffff), '-');
        colorModel.setColorForChar(new Color(0xffccffcc), 'C');
        colorModel.setColorForChar(new Color(0xffffcccc), 'A');
        colorModel.setColorForChar(new Color(0xff999999), ')');
        colorModel.setColorForChar(new Color(0xff999999), '(');
        colorModel.setColorForChar(new Color(0xff9999ff), 'U');
        colorModel.setColorForChar(new Color(0xff9999ff), 'T');
        colorModel.setColorForChar(new Color(0xffffffcc), 'G');
        colorModel.setColorForChar(new Color(0xffCCCCCC), '.');
    }

    public static void showErrorMessage(String message) {
        // A cancelled (interrupted) background search reports nothing.
        if (Thread.currentThread().isInterrupted()) return;
        // A modal dialog that blocks until it is dismissed; before construction getMainWindow is
        // null and the dialog has no parent.
        JOptionPane.showMessageDialog(getMainWindow(), message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void showException(Exception e) {
        // Shows only the message text; the callers below print the stack trace themselves before
        // calling this.
        showErrorMessage(e.getMessage());
    }

    /**
     * Shows SequenceStructureAlignment in new frame
     */
    public static void showSequenceStructureAlignmentWindow(String name, SequenceStructureAlignment alignment) {
        // Used for results built in code rather than read from a file, so the frame gets a name
        // instead of a File.
        SequenceStructureAlignmentFrame frame = new SequenceStructureAlignmentFrame(name, alignment);
        desktopManager.addFrame(frame);
        frame.setVisible(true);
    }

    /**
     * Shows MultipleAlignment in new frame
     */
    public static void showSequenceAlignmentWindow(String name, MultipleAlignment alignment) {
        // Same as the structured variant, but for a plain MultipleAlignment shown in an
        // AlignmentFrame.
        AlignmentFrame frame = new AlignmentFrame(name, alignment);
        desktopManager.addFrame(frame);
        frame.setVisible(true);
    }

    /**
     * Creates new 4SALE Workspace
     */
    public static void main(String[] args) {
        FourSale frame = new FourSale();
        // The preferred size fixes the first layout at 800x600, and pack then sizes the frame from
        // it.
        frame.setPreferredSize(new Dimension(800, 600));
        frame.pack();

        // center 4SALE in screen
        Dimension screenSize = frame.getToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // Example: a 1920x1080 screen and an 800x600 frame give the top-left corner (560, 240).
        frame.setLocation((int)(screenSize.getWidth() - frameSize.getWidth()) / 2,
                (int)(screenSize.getHeight() - frameSize.getHeight()) / 2);
        // finish
        frame.setVisible(true);

        // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing or
        // different value skips the check. An IOException from the check is printed and the
        // program keeps running.
        if (Boolean.valueOf(properties.getProperty("checkupdate"))) {
            try {
                checkForUpdate();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the newest version from the update site (setting "updatesite") and shows the update
     * frame with its release notes when that version is newer than this one.
     * 
     * @return true if a newer version exists
     * @throws IOException if the update site can't be read
     */
    public static boolean checkForUpdate() throws IOException {
        // The value is used as a prefix for the two paths below, so it has to end with a slash for
        // them to resolve.
        String site = properties.getProperty("updatesite", "http://updates.example/");
        Properties newest = new Properties();
        InputStream in = new URL(site + "update/version.properties").openStream();
        // The version file is read as a plain properties file, so it needs a line such as
        // version=1.0.
        newest.load(in);
        in.close();
        double version;
        try {
            // If the key is missing, parseDouble gets null and throws NullPointerException; a
            // non-number throws NumberFormatException. Both are RuntimeExceptions and are turned
            // into an IOException that names the site.
            version = Double.parseDouble(newest.getProperty("version"));
        } catch (RuntimeException e) {
            throw new IOException("No version found at " + site, e);
        }
        // Example: a remote 1.0 against VERSION 0.9 goes on and builds the update frame and
        // returns true. A remote 0.9 equals this version and returns false.
        if (version <= Double.parseDouble(VERSION)) {
            return false;
        }
        // The notes URL is built from the same site prefix as the version file.
        new UpdateFrame(version, new URL(site + "update/notes.html"));
        return true;
    }

    /**
     * Opens a new alignment and shows it in a new frame
     */
    public static void openAlignment() {
        // A fresh chooser is made for each call, because loadAlignment adds its filters to the
        // chooser it is given, and this same chooser is read again below for the file name.
        JFileChooser chooser = new JFileChooser();

        try {
            MultipleAlignment alignment = loadAlignment(chooser);
            // dialog was cancelled
            if (alignment == null) {
                return;
            }

            // An empty file is reported with a message instead of opening an empty frame.
            if (alignment.getSequences().size() == 0) {
                JOptionPane.showMessageDialog(getMainWindow(), "File contains no alignment", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The selected file stays in the chooser after loadAlignment returns and gives the new
            // frame its name.
            AlignmentFrame frame = new AlignmentFrame(chooser.getSelectedFile(), alignment);
            desktopManager.addFrame(frame);
            frame.setVisible(true);

        } catch (IOException e) {
            // Read errors print the trace and show the exception message; an invalid sequence gets
            // a fixed message instead.
            e.printStackTrace();
            showException(e);
        } catch (InvalidSequenceException e) {
            JOptionPane.showMessageDialog(getMainWindow(), "Invalid sequence found", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads an alignment through the alignment import filters
     *
     * @param chooser
     * @throws IOException
     * @throws InvalidSequenceException
     * @return the alignment, or null if the dialog was not approved
     */
    public static MultipleAlignment loadAlignment(JFileChooser chooser) throws IOException, InvalidSequenceException {
        // add import filters
        chooser.addChoosableFileFilter(new FastaAlignmentImportFilter());
        chooser.addChoosableFileFilter(new ClustalAlignmentImportFilter());
        chooser.addChoosableFileFilter(new AlignmentMLImportFilter());

        // With the accept-all filter off, the selected filter is always one of the import filters
        // added here, and the cast to ImportFilter below depends on that.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showOpenDialog(getMainWindow());

        // proceed if user selected Open option
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // use selected FileFilter to retrieve Importer
        FileFilter filter = chooser.getFileFilter();
        // The generic cast is unchecked; at run time only the raw AlignmentImporter interface is
        // checked against what the selected filter returns.
        @SuppressWarnings("unchecked")
        AlignmentImporter<MultipleAlignment> importer = (AlignmentImporter<MultipleAlignment>)((ImportFilter)filter).getImporter(chooser
                .getSelectedFile());

        // The file is actually read here, and importer errors propagate to the caller.
        return importer.importAlignment();
    }

    /**
     * Opens a new structured alignment and shows it in a new frame
     */
    public static void openStructuredAlignment() {
        JFileChooser chooser = new JFileChooser();

        // add import filters
        chooser.addChoosableFileFilter(new FastaStructuredAlignmentImportFilter());

        // As in loadAlignment, this keeps the selected filter an ImportFilter for the cast below.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showOpenDialog(getMainWindow());

        // proceed if user selected Open option
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                // use selected FileFilter to retrieve Importer
                FileFilter filter = chooser.getFileFilter();
                @SuppressWarnings("unchecked")
                StructuredAlignmentImporter<SequenceStructureAlignment> importer = (StructuredAlignmentImporter<SequenceStructureAlignment>)((ImportFilter)filter)
                        .getImporter(chooser.getSelectedFile());

                // IOException and InvalidSequenceException from the import are caught below and
                // shown as dialogs.
                SequenceStructureAlignment alignment = importer.importAlignment();

                // An empty file is reported with a message instead of opening an empty frame.
                if (alignment.getSequences().size() == 0) {
                    JOptionPane.showMessageDialog(getMainWindow(), "File contains no alignment", "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                SequenceStructureAlignmentFrame frame = new SequenceStructureAlignmentFrame(chooser.getSelectedFile(), alignment);
                desktopManager.addFrame(frame);
                frame.setVisible(true);

            } catch (IOException e) {
                e.printStackTrace();
                showException(e);
            } catch (InvalidSequenceException e) {
                JOptionPane.showMessageDialog(getMainWindow(), "Invalid sequence found", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }

        }
    }

    /**
     * Loads new sequences to an Arraylist
     * 
     * @param chooser
     * @throws IOException
     * @throws InvalidSequenceException
     * @return array of sequences, or null if the dialog was not approved
     */
    public static ArrayList<Sequence> loadSequences(JFileChooser chooser) throws IOException, InvalidSequenceException {
        // add import filters
        chooser.addChoosableFileFilter(new FastaSequenceImportFilter());
        chooser.addChoosableFileFilter(new SequenceMLImportFilter());

        // Keeps the chosen filter an ImportFilter, which the cast below needs.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showOpenDialog(getMainWindow());

        // proceed if user selected Open option
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // use selected FileFilter to retrieve Importer
            FileFilter filter = chooser.getFileFilter();
            // Unlike loadAlignment, the importer here is given the absolute form of the selected
            // file.
            @SuppressWarnings("unchecked")
            SequenceImporter<Sequence> importer = (SequenceImporter<Sequence>)((ImportFilter)filter).getImporter(chooser
                    .getSelectedFile().getAbsoluteFile());

            ArrayList<Sequence> seqs = new ArrayList<Sequence>();

            // The importer is Iterable and is read to its end here, so the whole file is held in
            // the list. An empty file returns an empty list, not null, which lets callers tell an
            // empty file from a cancelled dialog.
            for (Sequence sequence : importer) {
                seqs.add(sequence);
            }
            return seqs;
        }
        return null;
    }

    /**
     * Opens sequences and shows them in a new frame
     */
    public static void openSequences() {
        try {
            JFileChooser chooser = new JFileChooser();

            ArrayList<Sequence> seqs = loadSequences(chooser);
            // dialog was cancelled
            if (seqs == null) {
                return;
            }
            // The empty list from loadSequences is reported here; null was already handled as a
            // cancel.
            if (seqs.size() == 0) {
                JOptionPane.showMessageDialog(getMainWindow(), "File contains no sequences", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            MultipleAlignment aln = new MultipleAlignment(seqs);

            // ensure equal length
            aln.makeEqualLength();
            // The alphabet is set to RNA whatever the file held.
            aln.setAlphabet(SequenceAlphabet.RNA);

            // The chooser still holds the file picked inside loadSequences, and it names the
            // frame.
            AlignmentFrame frame = new AlignmentFrame(chooser.getSelectedFile(), aln);
            desktopManager.addFrame(frame);
            frame.setVisible(true);

        } catch (IOException e) {
            e.printStackTrace();
            showException(e);
        } catch (InvalidSequenceException e) {
            JOptionPane.showMessageDialog(getMainWindow(), "Invalid sequence found", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads new structured sequences to an Arraylist
     * 
     * @param chooser
     * @throws IOException
     * @throws InvalidSequenceException
     * @return array of sequences, or null if the dialog was not approved
     */
    public static ArrayList<RNASequence> loadStructuredSequences(JFileChooser chooser) throws IOException,
            InvalidSequenceException {
        // add import filters
        chooser.addChoosableFileFilter(new FastaStructuredSequenceImportFilter());
        chooser.addChoosableFileFilter(new RNAStructMLImportFilter());

        // Keeps the chosen filter an ImportFilter, which the cast below needs.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showOpenDialog(getMainWindow());

        // proceed if user selected Open option
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // use selected FileFilter to retrieve Importer
            FileFilter filter = chooser.getFileFilter();
            // The unchecked cast expects the filter to return a StructuredSequenceImporter of
            // RNASequence; the importer gets the absolute file.
            @SuppressWarnings("unchecked")
            StructuredSequenceImporter<RNASequence> importer = (StructuredSequenceImporter<RNASequence>)((ImportFilter)filter)
                    .getImporter(chooser.getSelectedFile().getAbsoluteFile());

            ArrayList<RNASequence> seqs = new ArrayList<RNASequence>();

            // The importer is read to its end in file order; an empty file gives an empty list
            // rather than null.
            for (RNASequence sequence : importer) {
                seqs.add(sequence);
            }

            return seqs;

        }
        return null;
    }

    /**
     * Opens sequences and shows them in a new frame
     */
    public static void openStructuredSequences() {
        try {
            JFileChooser chooser = new JFileChooser();

            ArrayList<RNASequence> seqs = loadStructuredSequences(chooser);
            // dialog was cancelled
            if (seqs == null) {
                return;
            }
            if (seqs.size() == 0) {
                JOptionPane.showMessageDialog(getMainWindow(), "File contains no sequences", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Structured sequences are wrapped directly, without the equal-length step or the
            // alphabet setting used in openSequences.
            SequenceStructureAlignment aln = new SequenceStructureAlignment(seqs);

            SequenceStructureAlignmentFrame frame = new SequenceStructureAlignmentFrame(chooser.getSelectedFile(), aln);
            desktopManager.addFrame(frame);

            frame.setVisible(true);

        } catch (IOException e) {
            e.printStackTrace();
            showException(e);
        } catch (InvalidSequenceException e) {
            JOptionPane.showMessageDialog(getMainWindow(), "Invalid sequence found", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Exports alignment
     */
    public static void saveAlignment(MultipleAlignment alignment) {
        JFileChooser chooser = new JFileChooser();

        // add export filters
        chooser.addChoosableFileFilter(new AlignmentMLExportFilter());
        chooser.addChoosableFileFilter(new FastaAlignmentExportFilter());

        // Keeps the chosen filter an ExportFilter for the cast below.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showSaveDialog(getMainWindow());

        // proceed if user selected Save option
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // check if file exists
            if (overwrite(chooser.getSelectedFile().getAbsoluteFile()))
                try {
                    // Reached only after overwrite has returned true. The selected export filter
                    // supplies an exporter for the absolute file, and that exporter writes the
                    // whole alignment in one call.
                    @SuppressWarnings("unchecked")
                    AlignmentExporter<MultipleAlignment> exporter = (AlignmentExporter<MultipleAlignment>)((ExportFilter)chooser
                            .getFileFilter()).getExporter(chooser.getSelectedFile().getAbsoluteFile());
                    exporter.exportAlignment(alignment);
                } catch (Exception e) {
                    // Any failure here, including a failed cast, is caught as Exception, printed
                    // and shown.
                    e.printStackTrace();
                    showException(e);
                }
        }
    }

    /**
     * Exports structured alignment
     */
    public static void saveStructuredAlignment(SequenceStructureAlignment sequenceStructureAlignment) {
        JFileChooser chooser = new JFileChooser();

        // add export filters
        chooser.addChoosableFileFilter(new FastaStructuredAlignmentExportFilter());
        chooser.addChoosableFileFilter(new RNAStructAlignmentMLExportFilter());
        chooser.addChoosableFileFilter(new MarnaExportFilter());

        // Keeps the chosen filter one of the three export filters, which the cast below depends
        // on.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showSaveDialog(getMainWindow());

        // proceed if user selected Save option
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            // The overwrite prompt comes before the exporter is made, so answering No returns
            // without exporting.
            if (overwrite(chooser.getSelectedFile().getAbsoluteFile()))
                try {
                    @SuppressWarnings("unchecked")
                    StructuredAlignmentExporter<SequenceStructureAlignment> exporter = (StructuredAlignmentExporter<SequenceStructureAlignment>)((ExportFilter)chooser
                            .getFileFilter()).getExporter(chooser.getSelectedFile().getAbsoluteFile());
                    exporter.exportAlignment(sequenceStructureAlignment);
                } catch (Exception e) {
                    e.printStackTrace();
                    showException(e);
                }
        }
    }

    /**
     * Exports sequences
     */
    public static void saveSequences(ArrayList<Sequence> sequences) {
        JFileChooser chooser = new JFileChooser();

        // add export filters
        chooser.addChoosableFileFilter(new FastaSequenceExportFilter());
        chooser.addChoosableFileFilter(new SequenceMLExportFilter());

        // Keeps the chosen filter an ExportFilter for the cast below.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showSaveDialog(getMainWindow());

        // proceed if user selected Save option
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (overwrite(chooser.getSelectedFile().getAbsoluteFile()))
                try {
                    @SuppressWarnings("unchecked")
                    SequenceExporter<Sequence> exporter = (SequenceExporter<Sequence>)((ExportFilter)chooser
                            .getFileFilter()).getExporter(chooser.getSelectedFile().getAbsoluteFile());

                    // Sequences are appended one at a time in list order, and close ends the
                    // export once all of them are in.
                    for (Sequence sequence : sequences) {
                        exporter.appendSequence(sequence);
                    }

                    exporter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showException(e);
                }
        }
    }

    /**
     * Exports structured sequences
     */
    public static void saveStructuredSequences(ArrayList<RNASequence> sequences) {
        JFileChooser chooser = new JFileChooser();

        // add export filters
        chooser.addChoosableFileFilter(new RNAStructMLExportFilter());
        chooser.addChoosableFileFilter(new FastaStructuredSequenceExportFilter());

        // Keeps the chosen filter an ExportFilter for the cast below.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showSaveDialog(getMainWindow());

        // proceed if user selected Save option
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            if (overwrite(chooser.getSelectedFile().getAbsoluteFile()))
                try {
                    @SuppressWarnings("unchecked")
                    StructuredSequenceExporter<RNASequence> exporter = (StructuredSequenceExporter<RNASequence>)((ExportFilter)chooser
                            .getFileFilter()).getExporter(chooser.getSelectedFile().getAbsoluteFile());

                    // The same append-then-close order as saveSequences, but with RNASequence
                    // values and the structured exporter.
                    for (RNASequence sequence : sequences) {
                        exporter.appendSequence(sequence);
                    }

                    exporter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showException(e);
                }
        }
    }

    /**
     * Opens an alignment in the one letter (12-letter) code of sequence and structure and shows
     * it decoded in a new frame
     */
    public static void openOneLetterAlignment() {
        JFileChooser chooser = new JFileChooser();

        try {
            // The file is read with the ordinary alignment filters, since the one-letter code is
            // stored as plain sequences.
            MultipleAlignment alignment = loadAlignment(chooser);
            // dialog was cancelled
            if (alignment == null) {
                return;
            }

            if (alignment.getSequences().size() == 0) {
                JOptionPane.showMessageDialog(getMainWindow(), "File contains no alignment", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Each plain sequence is decoded from the one-letter code into an RNASequence carrying
            // its structure, and the decoded list becomes a SequenceStructureAlignment.
            SequenceStructureAlignmentFrame frame = new SequenceStructureAlignmentFrame(chooser.getSelectedFile(),
                    new SequenceStructureAlignment(decode(alignment.getSequences())));
            desktopManager.addFrame(frame);
            frame.setVisible(true);

        } catch (IOException e) {
            e.printStackTrace();
            showException(e);
        } catch (InvalidSequenceException e) {
            JOptionPane.showMessageDialog(getMainWindow(), "Invalid sequence found", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens sequences in the one letter (12-letter) code and shows them decoded in a new frame
     */
    public static void openOneLetterSequences() {
        try {
            JFileChooser chooser = new JFileChooser();

            ArrayList<Sequence> seqs = loadSequences(chooser);
            // dialog was cancelled
            if (seqs == null) {
                return;
            }
            if (seqs.size() == 0) {
                JOptionPane.showMessageDialog(getMainWindow(), "File contains no sequences", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // ensure equal length; a gap decodes to a gap in sequence and structure
            new MultipleAlignment(seqs).makeEqualLength();

            // Unlike openOneLetterAlignment, the sequences come from a sequence file, so the
            // sequence importers are used.
            SequenceStructureAlignmentFrame frame = new SequenceStructureAlignmentFrame(chooser.getSelectedFile(),
                    new SequenceStructureAlignment(decode(seqs)));
            desktopManager.addFrame(frame);
            frame.setVisible(true);

        } catch (IOException e) {
            e.printStackTrace();
            showException(e);
        } catch (InvalidSequenceException e) {
            JOptionPane.showMessageDialog(getMainWindow(), "Invalid sequence found", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Exports structured alignment in the one letter (12-letter) code
     */
    public static void saveOneLetterEncodedAlignment(SequenceStructureAlignment sequenceStructureAlignment) {
        // Each structured sequence is encoded as one plain Sequence, and the result goes through
        // the ordinary alignment save dialog, so the user picks among the plain alignment formats.
        saveAlignment(new MultipleAlignment(encode(sequenceStructureAlignment.getSequences())));
    }

    /**
     * Exports structured sequences in the one letter (12-letter) code
     */
    public static void saveOneLetterEncodedSequences(ArrayList<RNASequence> sequences) {
        // The encoded sequences go through the ordinary sequence save dialog and its export
        // formats.
        saveSequences(encode(sequences));
    }

    /**
     * Keeps the input order, so the n-th output is the encoded form of the n-th input; an empty
     * list gives an empty list.
     */
    private static ArrayList<Sequence> encode(ArrayList<RNASequence> sequences) {
        ArrayList<Sequence> array = new ArrayList<Sequence>();
        for (RNASequence sequence : sequences)
            array.add(sequence.getEncodedSequence());
        return array;
    }

    /**
     * Works in the opposite direction to encode: each sequence is wrapped in an EncodedSequence
     * and turned back into an RNASequence, in input order.
     */
    private static ArrayList<RNASequence> decode(ArrayList<Sequence> sequences) {
        ArrayList<RNASequence> array = new ArrayList<RNASequence>();
        for (Sequence sequence : sequences)
            array.add(new EncodedSequence(sequence).getRNASequence());
        return array;
    }

    /**
     * Exports CBC matrix
     */
    public static void exportCBCMatrix(SequenceStructureAlignment alignment) {
        JFileChooser chooser = new JFileChooser();

        // add export filters
        chooser.addChoosableFileFilter(new CBCTableExportFilter(0));
        // The three filters differ only in the int passed to their constructor, and the selected
        // one supplies the writer used below.
        chooser.addChoosableFileFilter(new CBCTableExportFilter(1));
        chooser.addChoosableFileFilter(new CBCTableExportFilter(2));

        // Keeps the selection one of the three CBCTableExportFilter instances, which the cast
        // below depends on.
        chooser.setAcceptAllFileFilterUsed(false);

        int returnVal = chooser.showSaveDialog(getMainWindow());

        // proceed if user selected Save option
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            if (overwrite(chooser.getSelectedFile().getAbsoluteFile()))
                try {
                    // get file writer for selected file
                    FileWriter fileWriter = new FileWriter(chooser.getSelectedFile().getAbsoluteFile());

                    // extract writer from filefilter
                    CBCTableExportFilter filefilter = (CBCTableExportFilter)chooser.getFileFilter();
                    // The writer wraps the FileWriter opened above, and the matrix it writes comes
                    // from the alignment itself.
                    CBCMatrixWriter writer = filefilter.getWriter(fileWriter);

                    // write matrix
                    writer.writeMatrix(alignment.getCBCMatrix());

                    // close writer
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showException(e);
                }
        }
    }

    /**
     * Keeps the choice and tells the menu bar which frame is current. Because bar is set in the
     * constructor, calling this before a FourSale exists throws a NullPointerException.
     */
    public static void setCurrentFrame(FourSaleFrame frame) {
        currentFrame = frame;
        bar.setCurrentFrame(frame);
    }

    // //////////////////////////////////////////////////////
    // Window Interface
    // //////////////////////////////////////////////////////

    public void windowOpened(WindowEvent arg0) {

    }

    /**
     * The files are written in one try block, so if 4SALE.xml cannot be written, the others are
     * not attempted either. Both XML files go to the same preferences directory they were read
     * from; Preferences.save() writes the sequence font to 4SALE.properties.
     */
    public void windowClosing(WindowEvent e) {

        // The same separator the constructor used, so the files are written to the paths they were
        // read from.
        String fs = System.getProperty("file.separator");

        try {
            // try-with-resources closes each stream even when storing fails; the empty string is
            // the comment written into the XML.
            try (FileOutputStream out = new FileOutputStream(pathToPreferences + fs + "4SALE.xml")) {
                properties.storeToXML(out, "");
            }

            try (FileOutputStream out = new FileOutputStream(pathToPreferences + fs + "colors.xml")) {
                // Saves whatever model is active, which after a failed load is
                // DEFAULT_COLOR_MODEL, so a first run creates colors.xml from the defaults.
                colorModel.getProperties().storeToXML(out, "");
            }

            Preferences.save();

        } catch (FileNotFoundException e1) {
            // FileNotFoundException is an IOException, so both branches do the same thing: print
            // the trace and show a dialog. The modal dialog appears before EXIT_ON_CLOSE ends the
            // process.
            e1.printStackTrace();
            showException(e1);
        } catch (IOException e1) {
            e1.printStackTrace();
            showException(e1);
        }

    }

    /**
     * Required by WindowListener; this and the other empty handlers below have nothing to do.
     */
    public void windowClosed(WindowEvent arg0) {

    }

    public void windowIconified(WindowEvent arg0) {

    }

    public void windowDeiconified(WindowEvent arg0) {

    }

    public void windowActivated(WindowEvent arg0) {

    }

    public void windowDeactivated(WindowEvent arg0) {

    }

    // //////////////////////////////////////////////////////
    // Window Interface (end)
    // //////////////////////////////////////////////////////

    /**
     * Checks if the file exists and asks user for overwriting
     */
    private static boolean overwrite(File f) {
        // A file that doesn't exist yet is written without asking. The dialog has no parent, so it
        // is not tied to the main window, and closing it without choosing counts as No.
        if (f.exists()) {
            int option = JOptionPane.showConfirmDialog(null, "File " + f.getAbsolutePath()
                    + " exists, do you want to overwrite it?", "Warning", JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                return true;
            } else
                return false;
        }
        return true;
    }

    /**
     * Converts Sequence to RNASequence
     * 
     * @param sequences
     * @return ArrayList <RNASequence> array of structured sequences with an
     *         unpaired structure ('.' for residues, '-' for gaps)
     */
    public static ArrayList<RNASequence> addStructures(ArrayList<Sequence> sequences) {
        ArrayList<RNASequence> array = new ArrayList<RNASequence>();

        for (Sequence sequence : sequences) {
            StringBuffer s = new StringBuffer();
            // Example: the sequence AC-G gives the structure ..-. of the same length, with every
            // residue unpaired and gaps kept in place.
            for (int i = 0; i < sequence.length(); i++)
                if (sequence.charAt(i) == '-')
                    s.append("-");
                else
                    s.append(".");
            // The original Sequence is passed along with its structure string, giving one
            // RNASequence per input in input order.
            array.add(new RNASequence(sequence, s.toString()));
        }

        return array;
    }

}
