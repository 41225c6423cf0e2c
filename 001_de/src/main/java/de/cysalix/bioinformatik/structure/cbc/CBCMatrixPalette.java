/*
 * A resizable palette that shows the CBC matrix of the current sequence–structure alignment view
 * as a table. Beside the table, a list of numbered sequence names scrolls with it. setFrame takes
 * the editor view of a newly active alignment frame, and setVisible(true) rebuilds the content
 * through loadContent. loadContent also subscribes to the alignment so that any change hides the
 * palette again. Selecting a cell passes that cell's CBCs to the view and selects both sequences
 * in the view's selection model, which the name list shares. Until content is loaded, the pane
 * shows only a placeholder label.
 */
package de.cysalix.bioinformatik.structure.cbc;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;
import de.cysalix.bioinformatik.foursale.SequenceStructureAlignmentFrame;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class CBCMatrixPalette extends FourSalePalette implements
        ListSelectionListener {

    /**
     * Content pane captured once in the constructor; loadContent empties and refills it.
     */
    private Container cp;

    private SequenceStructureAlignmentView view;

    private SequenceStructureAlignmentFrame fr;

    private CBCTableModel tableModel;

    private CBCMatrix matrix;

    private JTable table;

    /**
     * Kept together with alnListener so the listener can be detached from the previous alignment
     * before the next one is subscribed.
     */
    private MultipleAlignment aln;

    private AlignmentListener alnListener;

    /**
     * Placeholder shown before the first load; removeAll in loadContent takes it out and no shown
     * code puts it back.
     */
    private JLabel notAvailable;

    private JList names;

    private JSplitPane splitPane;

    public CBCMatrixPalette() {
        super("CBC Table");
        setResizable(true);
        cp = getContentPane();

        names = new JList();
        // 16 pixels is JTable's default row height, so each name stays level with its table row
        // while the two share one scroll model.
        names.setFixedCellHeight(16);
        JScrollPane nameScroll = new JScrollPane(names);
        // The name pane's own bar is hidden; the table's scroll bar model drives it, as set up
        // below.
        nameScroll
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        table = new JTable();
        // Only columns that the model reports as String get the renderer that darkens the
        // diagonal.
        table.setDefaultRenderer(String.class, new CBCTableCellRenderer());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        // Listening to both the row model and the column model lets valueChanged run when only the
        // row or only the column changes.
        table.getSelectionModel().addListSelectionListener(this);
        table.getColumnModel().getSelectionModel().addListSelectionListener(
                this);
        // Fixed column widths make the table scroll sideways for wide matrices instead of
        // squeezing its columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.WHITE);
        // the name list scrolls together with the table rows
        nameScroll.getVerticalScrollBar().setModel(
                scrollPane.getVerticalScrollBar().getModel());
        // Fills the name pane's header area, so the first name sits below a header just as the
        // first table row does.
        JLabel dummyHeader = new JLabel("Sequences");
        nameScroll.setColumnHeaderView(dummyHeader);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.add(nameScroll, SwingConstants.LEFT);
        splitPane.add(scrollPane, SwingConstants.RIGHT);
        cp.setLayout(new BorderLayout());
        notAvailable = new JLabel("label");
        cp.add(notAvailable, BorderLayout.CENTER);

    }

    /**
     * Showing is silently refused while no view is set. Each show rebuilds the content from the
     * current view, so the table reflects the alignment as it is at that moment. Hiding leaves the
     * content as it is.
     */
    public void setVisible(boolean flag) {
        if (flag) {
            if (view == null)
                return;
            loadContent();
            super.setVisible(flag);
        } else {
            super.setVisible(flag);
        }
    }

    public void setView(SequenceStructureAlignmentView view) {
        this.view = view;
    }

    /**
     * Requires view to be set, because it is dereferenced at once. Steps run in this order: move
     * the listener, build the name model, build the table model from the view's CBC matrix, then
     * add the split pane and pack.
     */
    public void loadContent() {
        cp.removeAll();

        NumberedNameModel listModel = new NumberedNameModel();
        // Only the shown alignment keeps a listener.
        if (aln != null)
            aln.removeAlignmentListener(alnListener);
        aln = view.getSequenceStructureAlignment().getSequenceAlignment();
        // The table model holds the matrix fetched at load time, so any edit or structure change
        // hides the palette; the next show builds a fresh one.
        aln.addAlignmentListener(alnListener = new AlignmentListener() {

            public void alignmentChanged(AlignmentChangedEvent e) {
                setVisible(false);
            }

            public void alignmentStructureChanged(
                    AlignmentStructureChangedEvent e) {
                setVisible(false);
            }
        });
        // setModel fires a change event, so the list fetches its size and names from this
        // alignment.
        listModel.setModel(aln);
        names.setModel(listModel);

        matrix = view.getSequenceStructureAlignment().getCBCMatrix();
        tableModel = new CBCTableModel(matrix);
        table.setModel(tableModel);

        cp.add(splitPane, BorderLayout.CENTER);
        // Sizes the window to the preferred size of the newly added split pane.
        pack();

    }

    /**
     * Called for both row and column selection events, so one click can run it twice. Row and
     * column both count as sequence indices. For example, cell (2,5) calls selectCBCs(2, 5,
     * matrix.getCBCs(2, 5)), then leaves sequences 5 and 2 selected. When either index is -1, the
     * CBC step is skipped but the selection is still cleared.
     */
    public void valueChanged(ListSelectionEvent e) {
        int col = table.getSelectedColumn();
        int row = table.getSelectedRow();
        if (col >= 0 && row >= 0)
            view.selectCBCs(row, col, matrix.getCBCs(row, col));
        // Clearing first leaves exactly the two sequences of the chosen cell selected, not the
        // ones from earlier clicks.
        view.getSequenceSelectionModel().clearSelection();
        view.getSequenceSelectionModel().addSelectionInterval(col, col);
        view.getSequenceSelectionModel().addSelectionInterval(row, row);
    }

    /**
     * Stores no elements of its own; size and labels are read straight from the alignment, and the
     * size is 0 until setModel is called.
     */
    private class NumberedNameModel extends DefaultListModel {

        private MultipleAlignment model;

        NumberedNameModel() {
        }

        public void setModel(MultipleAlignment model) {
            this.model = model;
            fireContentsChanged(this, 0, model.getLength());
        }

        public int getSize() {
            if (model == null)
                return 0;
            return model.rows();
        }

        /**
         * Labels are 1-based: index 0 with the name "seqA" is shown as "1 seqA".
         */
        public Object getElementAt(int index) {
            return String.valueOf(index + 1) + " "
                    + model.getSequence(index).getName();
        }

    }

    class CBCTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            // Diagonal cells, where a sequence meets itself, are dark grey even when selected.
            // Other cells use the selection colour when selected or focused, and white otherwise.
            if (row == column)
                c.setBackground(Color.DARK_GRAY);
            else if (hasFocus || isSelected)
                c.setBackground(table.getSelectionBackground());
            else
                c.setBackground(Color.WHITE);
            return c;
        }
    }

    @Override
    public void setFrame(FourSaleFrame frame) {
        if(frame == null)
            return;
        // A null frame, the frame already in use, or any frame that is not a
        // SequenceStructureAlignmentFrame leaves the current view unchanged.
        if (!frame.equals(fr) && frame instanceof SequenceStructureAlignmentFrame) {
            // Hides the palette before switching, so content from the old view is never shown next
            // to the new one.
            setVisible(false);
            fr = (SequenceStructureAlignmentFrame) frame;
            view = fr.getEditor();
            // Shares the view's selection model, so a selection made through the table appears in
            // the name list too.
            names.setSelectionModel(view.getSequenceSelectionModel());
        }
    }
}
