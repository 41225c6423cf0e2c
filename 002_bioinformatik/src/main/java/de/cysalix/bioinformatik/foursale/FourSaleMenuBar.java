/*
 * Builds the application's menu bar and swaps its Edit and Sequences menus to follow the current
 * frame. The File menu is fixed: open items call FourSale directly, while save and export items go
 * through this class, which reads the frame set by setCurrentFrame. setCurrentFrame enables only
 * the save and export items that fit the frame's type, and refresh then rebuilds the bar. When a
 * frame is current, its own menus replace the ones built here. FourSale's desktop manager must
 * exist before construction, since the constructor adds palettes to its desktop and refresh takes
 * its Window menu.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.foursale.preferences.PreferencePane;
import de.cysalix.bioinformatik.foursale.prefs.ColorPalette;
import de.cysalix.bioinformatik.foursale.splash.About;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class FourSaleMenuBar extends JMenuBar {

    private FourSale fourSale;
    /**
     * The frame whose menus and data the bar serves, or null when no frame is current; every save
     * method and the undo and redo handlers check for null.
     */
    private FourSaleFrame currentFrame;
    private About aboutPalette;
    private JMenu fileMenu;
    /**
     * Fills the Edit slot while no frame is current; its undo and redo items return at once when
     * currentFrame is null.
     */
    private JMenu dummyEditMenu;
    /**
     * Has no items; it fills the Sequences slot while no frame is current.
     */
    private JMenu dummySequencesMenu;
    private JMenu helpMenu;
    private JMenuItem openStructuredAlignment;
    private JMenuItem openOneLetterEncodedAlignment;
    private JMenuItem openSequences;
    private JMenuItem openAlignment;
    private JMenuItem openStructuredSequences;
    private JMenuItem openOneLetterEncodedSequences;
    private JMenuItem saveStructuredAlignment;
    private JMenuItem saveOneLetterEncodedAlignment;
    private JMenuItem saveSequences;
    private JMenuItem saveAlignment;
    private JMenuItem saveStructuredSequences;
    private JMenuItem saveOneLetterEncodedSequences;
    private JMenuItem exportCBCMatrix;
    private JMenuItem exportStructureImage;

    public FourSaleMenuBar(FourSale fourSale) {
        this.fourSale = fourSale;

        // fileMenu must exist before the init methods below, which add their submenus to it. The
        // resulting order is open, save, separator, export, separator, preferences, separator,
        // update check, exit.
        fileMenu = new JMenu("File");

        initOpenMenu();
        initSaveMenu();

        fileMenu.addSeparator();

        initExportMenu();

        fileMenu.addSeparator();

        initPreferencesMenu();

        fileMenu.addSeparator();

        JMenuItem checkUpdate = new JMenuItem("check for update");
        fileMenu.add(checkUpdate);
        checkUpdate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                try {
                    // Only a false result gets a message here. When an update exists this handler
                    // shows nothing, and an IOException becomes an error dialog.
                    boolean update = FourSale.checkForUpdate();
                    if (!update) {
                        JOptionPane.showMessageDialog(FourSale.getMainWindow(), "You are running the most recent version of 4SALE.");
                    }
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(FourSale.getMainWindow(), "Couldn't check for updates.", "Update check error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JMenuItem exit = new JMenuItem("Exit");
        fileMenu.add(exit);
        exit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Ends the JVM at once with status 0.
                System.exit(0);
            }
        });

        dummyEditMenu = new JMenu("Edit");
        JMenuItem undo = new JMenuItem("undo (gap based operations only)");
        this.dummyEditMenu.add(undo);
        undo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (currentFrame == null) {
                    return;
                }
                currentFrame.undo();
            }
        });
        JMenuItem redo = new JMenuItem("redo (gap based operations only)");
        this.dummyEditMenu.add(redo);
        redo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (currentFrame == null) {
                    return;
                }
                currentFrame.redo();
            }
        });


        dummySequencesMenu = new JMenu("Sequences");

        helpMenu = new JMenu("Help");

        // One About palette is created per menu bar and added to the desktop's palette layer. The
        // about item only makes it visible, so repeated clicks reuse the same window.
        aboutPalette = new About();
        FourSale.getDesktopManager().getDesktop().add(aboutPalette, JLayeredPane.PALETTE_LAYER);


        JMenuItem about = new JMenuItem("about");
        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                aboutPalette.setVisible(true);
            }
        });
        helpMenu.add(about);

        JMenuItem help = new JMenuItem("help");
        help.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Opens the help page in the system browser through FourSaleBrowserLaunch.
                FourSaleBrowserLaunch.openURL("http://app-help.example");
            }
        });
        helpMenu.add(help);

        // Runs last because it sets the enabled state of the save and export items, which exist
        // only once initSaveMenu and initExportMenu have run.
        setCurrentFrame(null);
        refresh();
    }

    private void initOpenMenu() {
        // Open items are never disabled, since loading a file needs no current frame; each one
        // calls the matching static loader on FourSale.
        JMenu open = new JMenu("open");
        fileMenu.add(open);

        openAlignment = new JMenuItem("alignment");
        openStructuredAlignment = new JMenuItem("alignment (including secondary structures)");
        openOneLetterEncodedAlignment = new JMenuItem("alignment (one letter encoded)");
        openSequences = new JMenuItem("sequences");
        openStructuredSequences = new JMenuItem("sequences (including secondary structures)");
        openOneLetterEncodedSequences = new JMenuItem("sequences (one letter encoded)");


        open.add(openAlignment);
        open.add(openStructuredAlignment);
        open.add(openOneLetterEncodedAlignment);
        // The separator splits alignment formats from sequence formats; the save menu uses the
        // same layout.
        open.addSeparator();
        open.add(openSequences);
        open.add(openStructuredSequences);
        open.add(openOneLetterEncodedSequences);

        openAlignment.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FourSale.openAlignment();
            }
        });

        openStructuredAlignment.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FourSale.openStructuredAlignment();
            }
        });

        openOneLetterEncodedAlignment.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FourSale.openOneLetterAlignment();
            }
        });

        openSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FourSale.openSequences();
            }
        });

        openStructuredSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FourSale.openStructuredSequences();
            }
        });

        openOneLetterEncodedSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FourSale.openOneLetterSequences();
            }
        });
    }

    private void initSaveMenu() {
        JMenu save = new JMenu("save");
        fileMenu.add(save);

        saveAlignment = new JMenuItem("alignment");
        saveStructuredAlignment = new JMenuItem("alignment (including secondary structures)");
        saveOneLetterEncodedAlignment = new JMenuItem("alignment (one letter encoded)");
        saveSequences = new JMenuItem("sequences");
        saveStructuredSequences = new JMenuItem("sequences (including secondary structures)");
        saveOneLetterEncodedSequences = new JMenuItem("sequences (one letter encoded)");


        save.add(saveAlignment);
        save.add(saveStructuredAlignment);
        save.add(saveOneLetterEncodedAlignment);
        save.addSeparator();
        save.add(saveSequences);
        save.add(saveStructuredSequences);
        save.add(saveOneLetterEncodedSequences);

        // Each save item calls the same-named method on this bar, which fetches its data from
        // currentFrame at click time.
        saveAlignment.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveAlignment();
            }
        });
        saveStructuredAlignment.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveStructuredAlignment();
            }
        });
        saveOneLetterEncodedAlignment.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveOneLetterEncodedAlignment();
            }
        });
        saveSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSequences();
            }
        });
        saveStructuredSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveStructuredSequences();
            }
        });
        saveOneLetterEncodedSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveOneLetterEncodedSequences();
            }
        });
    }

    private void initImportMenu() {
        JMenu importMenu = new JMenu("import");
        fileMenu.add(importMenu);

    }

    private void initPreferencesMenu() {
        // Built here but added to fileMenu only at the end, so it lands after the separator the
        // constructor adds before this call.
        final JMenu preferencesMenu = new JMenu("preferences");

        JMenuItem colorReset = new JMenuItem("restore default colors");
        colorReset.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                FourSale.restoreDefaultColors();
            }
        });

        preferencesMenu.add(colorReset);

        // One ColorPalette is built for the sequence color model when the bar is created and
        // placed in the palette layer; the colors item only shows it.
        final ColorPalette colorPalette = new ColorPalette(FourSale.getSequenceColorModel());
        FourSale.getDesktopManager().getDesktop().add(colorPalette, JLayeredPane.PALETTE_LAYER);
        JMenuItem colors = new JMenuItem("colors");
        colors.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                colorPalette.setVisible(true);
            }
        });
        preferencesMenu.add(colors);

        JMenuItem settings = new JMenuItem("settings");
        settings.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Each click builds a fresh PreferencePane and shows it in a modal message dialog
                // over the main window.
                JOptionPane.showMessageDialog(FourSale.getMainWindow(), new PreferencePane(), "preferences", JOptionPane.PLAIN_MESSAGE);
            }
        });
        preferencesMenu.add(settings);
        fileMenu.add(preferencesMenu);
    }

    private void initExportMenu() {
        JMenu exportMenu = new JMenu("export");
        fileMenu.add(exportMenu);


        exportCBCMatrix = new JMenuItem("cbc matrix");
        // CBC matrix export needs a structure alignment, so setCurrentFrame enables it only for
        // frames of type SequenceStructureAlignmentFrame.
        exportCBCMatrix.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveCBCMatrix();
            }
        });

        exportMenu.add(exportCBCMatrix);
    }

    /**
     * Stores the frame and sets which of the seven save and export items apply. No frame disables
     * all seven. A SequenceAlignmentFrame-type frame enables only plain alignment and plain
     * sequences. A SequenceStructureAlignmentFrame-type frame enables all seven. The enum has just
     * these two constants, so every non-null frame takes one branch. The bar is rebuilt afterwards
     * so that the frame's own menus appear.
     */
    public void setCurrentFrame(FourSaleFrame frame) {
        this.currentFrame = frame;

        if (frame == null) {
            saveAlignment.setEnabled(false);
            saveStructuredAlignment.setEnabled(false);
            saveOneLetterEncodedAlignment.setEnabled(false);
            saveSequences.setEnabled(false);
            saveStructuredSequences.setEnabled(false);
            saveOneLetterEncodedSequences.setEnabled(false);
            exportCBCMatrix.setEnabled(false);


        } else if (frame.getType().equals(FourSaleFrame.FrameType.SequenceAlignmentFrame)) {
            saveAlignment.setEnabled(true);
            saveStructuredAlignment.setEnabled(false);
            saveOneLetterEncodedAlignment.setEnabled(false);
            saveSequences.setEnabled(true);
            saveStructuredSequences.setEnabled(false);
            saveOneLetterEncodedSequences.setEnabled(false);

            exportCBCMatrix.setEnabled(false);


        } else if (frame.getType().equals(FourSaleFrame.FrameType.SequenceStructureAlignmentFrame)) {
            saveAlignment.setEnabled(true);
            saveStructuredAlignment.setEnabled(true);
            saveOneLetterEncodedAlignment.setEnabled(true);
            saveSequences.setEnabled(true);
            saveStructuredSequences.setEnabled(true);
            saveOneLetterEncodedSequences.setEnabled(true);
            exportCBCMatrix.setEnabled(true);

        }
        refresh();
    }

    /**
     * Rebuilds the whole bar in the fixed order File, Edit, Sequences, Window, Help, taking Edit
     * and Sequences from the current frame when there is one. revalidate and repaint are needed
     * because the set of child components has changed.
     */
    public void refresh() {
        removeAll();
        add(fileMenu);
        if (currentFrame != null) {
            add(currentFrame.editMenu());
            add(currentFrame.sequencesMenu());
        } else {
            add(dummyEditMenu);
            add(dummySequencesMenu);
        }

        add(FourSale.getDesktopManager().windowMenu());
        add(helpMenu);

        revalidate();
        repaint();
    }

    public void saveAlignment() {
        // The items are disabled when there is no frame, but these methods are public, so each one
        // still returns quietly when currentFrame is null.
        if (currentFrame == null) {
            return;
        }

        // The frame's concrete class picks the data source. A structure frame contributes only the
        // sequence alignment inside its structure alignment, an AlignmentFrame saves its own
        // alignment, and any other frame saves nothing.
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.saveAlignment(frame.getEditor().getSequenceStructureAlignment().getSequenceAlignment());
        } else if (currentFrame instanceof AlignmentFrame) {
            AlignmentFrame frame = (AlignmentFrame) currentFrame;
            FourSale.saveAlignment(frame.getAlignment());
        }
    }

    public void saveStructuredAlignment() {
        if (currentFrame == null) {
            return;
        }
        // Structured formats need secondary structures, so only a SequenceStructureAlignmentFrame
        // is handled; for any other frame the call does nothing.
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.saveStructuredAlignment(frame.getEditor().getSequenceStructureAlignment());
        }
    }

    public void saveOneLetterEncodedAlignment() {
        if (currentFrame == null) {
            return;
        }
        // Also limited to structure frames; the whole structure alignment is handed to the
        // one-letter writer.
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.saveOneLetterEncodedAlignment(frame.getEditor().getSequenceStructureAlignment());
        }
    }

    public void saveSequences() {
        if (currentFrame == null) {
            return;
        }
        // Same split as saveAlignment: the sequences come from the alignment's sequence list,
        // reached through the structure alignment for structure frames.
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.saveSequences(frame.getEditor().getSequenceStructureAlignment().getSequenceAlignment().getSequences());
        } else if (currentFrame instanceof AlignmentFrame) {
            AlignmentFrame frame = (AlignmentFrame) currentFrame;
            FourSale.saveSequences(frame.getAlignment().getSequences());
        }
    }

    public void saveStructuredSequences() {
        if (currentFrame == null) {
            return;
        }
        // Takes the sequences straight from the structure alignment, not from its inner sequence
        // alignment as saveSequences does.
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.saveStructuredSequences(frame.getEditor().getSequenceStructureAlignment().getSequences());
        }
    }

    public void saveOneLetterEncodedSequences() {
        if (currentFrame == null) {
            return;
        }
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.saveOneLetterEncodedSequences(frame.getEditor().getSequenceStructureAlignment().getSequences());
        }
    }

    public void saveCBCMatrix() {
        if (currentFrame == null) {
            return;
        }
        // Only structure frames export a CBC matrix, matching the enabled state set in
        // setCurrentFrame.
        if (currentFrame instanceof SequenceStructureAlignmentFrame) {
            SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) currentFrame;
            FourSale.exportCBCMatrix(frame.getEditor().getSequenceStructureAlignment());
        }
    }
}
