/*
 * Abstract internal frame that carries a frame type, its own Edit and Sequence menus, and an
 * UndoManager for undo and redo. Both menus are built by field initializers, which run after the
 * JInternalFrame constructor and before the type is stored. The menu bar puts these menus in place
 * when the frame becomes current, and subclasses supply the show and hide actions behind the
 * Sequence menu.
 */
package de.cysalix.bioinformatik.foursale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;

public abstract class FourSaleFrame extends JInternalFrame {

    private FrameType type;

    public enum FrameType {

        SequenceAlignmentFrame,
        SequenceStructureAlignmentFrame;
    }
    // undo / redo
    protected boolean isUndoOrRedo = false;
    protected UndoManager undoManager = new UndoManager();
    // menu
    protected JMenu editMenu = initEditMenu();
    protected JMenuItem undoItem;
    protected JMenuItem redoItem;
    /**
     * Same pattern: initSequencesMenu fills showSelectedSequences and hideSelectedSequences, whose
     * listeners call the abstract methods only when clicked.
     */
    protected JMenu sequencesMenu = initSequencesMenu();
    protected JMenuItem showSelectedSequences;
    protected JMenuItem hideSelectedSequences;

    public FourSaleFrame(String name, FrameType type) {
        // Resizable, closable, maximizable and iconifiable are all enabled.
        super(name, true, true, true, true);
        this.type = type;
    }

    protected JMenu initSequencesMenu() {
        JMenu menu = new JMenu("Sequence");
        showSelectedSequences = new JMenuItem("show selected sequences");
        menu.add(showSelectedSequences);
        showSelectedSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showSelectedSequences();
            }
        });
        hideSelectedSequences = new JMenuItem("hide selected sequences");
        menu.add(hideSelectedSequences);
        hideSelectedSequences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                hideSelectedSequences();
            }
        });
        return menu;
    }

    protected JMenu initEditMenu() {
        JMenu menu = new JMenu("Edit");
        undoItem = new JMenuItem("undo (gap based operations only)");
        menu.add(undoItem);
        undoItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        redoItem = new JMenuItem("redo (gap based operations only)");
        menu.add(redoItem);
        redoItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                redo();
            }
        });

        // Both items start disabled because the new UndoManager holds no edits.
        refreshUndoRedoItems();
        return menu;
    }

    public FrameType getType() {
        return type;
    }

    public JMenu editMenu() {
        return editMenu;
    }

    public JMenu sequencesMenu() {
        return sequencesMenu;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void undo() {
        isUndoOrRedo = true;
        this.undoManager.undo();
        isUndoOrRedo = false;
    }

    public void redo() {
        isUndoOrRedo = true;
        this.undoManager.redo();
        isUndoOrRedo = false;
    }

    protected void refreshUndoRedoItems() {
        undoItem.setEnabled(undoManager.canUndo());
        redoItem.setEnabled(undoManager.canRedo());
    }

    public abstract void showSelectedSequences();
    public abstract void hideSelectedSequences();
}
