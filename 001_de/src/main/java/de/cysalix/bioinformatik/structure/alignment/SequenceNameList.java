package de.cysalix.bioinformatik.structure.alignment;

import de.cysalix.bioinformatik.alignment.RenderUtils;

import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The Class SequenceNameList.
 */
public class SequenceNameList extends JList {
    
    /**
     * Instantiates a new sequence name list.
     * 
     * @param model the model
     */
    public SequenceNameList(ListModel model) {
        super(model);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setFont(java.awt.Font)
     */
    public void setFont(Font font) {
        super.setFont(font);
        // The row height is the font's pixel size plus 5, for example 17 for pixel size 12. A
        // fixed height also spares the list from measuring each name.
        setFixedCellHeight(5 + RenderUtils.pixelSizeForFont(font));
    }

}
