/*
 * Shows the row names of a MultipleAlignment as a Swing list model. getSize and getElementAt read
 * straight from the alignment instead of the list's own storage. setModel must be called first; it
 * registers this model as the alignment's listener so that later row changes refresh the list.
 */
package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;

/**
 * The Class NameModel.
 */
public class NameModel 
extends javax.swing.DefaultListModel
implements AlignmentListener {
    
    /** The model. */
    private MultipleAlignment model;

    /**
     * Instantiates a new name model.
     */
    public NameModel() {
    }
    
    /**
     * Sets the model.
     * 
     * @param model the new model
     */
    public void setModel(MultipleAlignment model) {
        this.model = model;
        // Without this registration, alignmentStructureChanged is never called and the list shows
        // stale rows after edits.
        model.addAlignmentListener(this);
        fireContentsChanged(this, 0, model.getLength());
    }
    
    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
        // Before setModel the list is empty, so a JList can query it without a null model.
        if(model == null) {
            return 0;
        }
        return model.rows();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index) {
        // The name is read from the row at each call, so no copy of it is kept here.
        return model.getSequence(index).getName();
    }

    /* (non-Javadoc)
     * @see de.cysalix.bioinformatik.alignment.events.AlignmentListener#alignmentChanged(de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent)
     */
    public void alignmentChanged(	 AlignmentChangedEvent e) {
    }

    /* (non-Javadoc)
     * @see de.cysalix.bioinformatik.alignment.events.AlignmentListener#alignmentStructureChanged(de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent)
     */
    public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {
        // Inserted, deleted or changed rows make the whole list repaint.
        fireContentsChanged(this, 0, model.getLength());
    }
    

}
