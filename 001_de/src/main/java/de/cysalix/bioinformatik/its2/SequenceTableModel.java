package de.cysalix.bioinformatik.its2;

import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A read-only single-column table model showing RNASequence names. It keeps its own listener list
 * instead of extending AbstractTableModel.
 */
public class SequenceTableModel implements TableModel{
    private ArrayList<TableModelListener> listeners;
    private ArrayList<RNASequence> list;
    
    /**
     * Constructor.
     */
    public SequenceTableModel(){
        super();
        listeners = new ArrayList<TableModelListener>();
        list = new ArrayList<RNASequence>();
        // No listeners exist yet, so this notifies nobody.
        fireTableModelChanged();
    }
    
    /**
     * Sets a new dataset for the table model. Will fire
     * update events to listeners.
     * @param list the data set
     */
    public void setSequenceList(ArrayList<RNASequence> list) {
        // Stores the caller's list itself, so later changes made through that reference reach the
        // table without an event.
        this.list = list;
        fireTableModelChanged();
    }
    
    /**
     * Appends a sequence list to the data set.
     * @param list to be appended
     */
    public void appendSequenceList(ArrayList<RNASequence> list) {
        for(RNASequence sequence : list) {
            // contains uses equals. Duplicates inside the argument are also added only once,
            // because the first occurrence is already in this.list.
            if (!this.list.contains(sequence)) {
                this.list.add(sequence);
            }
        }
        fireTableModelChanged();
    }
    
    /**
     * Removes sequences in a list from the data set. 
     * @param list
     */
    public void removeSequenceList(ArrayList<RNASequence> list) {
        // Removes every element that equals any element of the argument.
        this.list.removeAll(list);
        fireTableModelChanged();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return list.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 1;
    }
    
    /**
     * Returns a sequence object at a given row.
     * @param row
     * @return RNA sequence object at given row.
     */
    public RNASequence getSequenceAt(int row) {
        return list.get(row);
    }
    
    /**
     * Returns the complete list of data.
     * @return Sequences
     */
    public ArrayList<RNASequence> getSequences() {
        // Returns the live backing list, not a snapshot.
        return list;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        return "Name";
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return list.get(rowIndex).getName();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /**
     * Notifies all listeners that the table data changed.
     */
    public void fireTableModelChanged(){
        // An event built only from the source marks all rows as possibly changed, so views redraw
        // everything.
        TableModelEvent e = new TableModelEvent(this);
        for(TableModelListener l : listeners){
            l.tableChanged(e);
        }
    }
    
    /**
     * @param l listener to add
     */
    public void addTableModelListener(TableModelListener l){
        listeners.add(l);
    }
    
    /**
     * @param l listener to remove
     */
    public void removeTableModelListener(TableModelListener l){
        listeners.remove(l);
    }
}
