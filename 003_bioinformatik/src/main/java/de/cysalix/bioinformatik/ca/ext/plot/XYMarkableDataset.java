package de.cysalix.bioinformatik.ca.ext.plot;

import org.jfree.data.xy.XYDataset;

/**
 * This is an extended XYDataset with the ability to mark certain data items
 * in different XYDatasets - e.g. Highlighting of the selected positions
 * 
 */
public interface XYMarkableDataset extends XYDataset {

    /**
     * Returns the marker status of an item within a series.
     * 
     * @param series  the series (zero-based index).
     * @param item  the item (zero-based index).
     * 
     * @return The marker status of the specified item 
     * within the specified series.
     */
    public boolean isMarked(int series, int item);

}
