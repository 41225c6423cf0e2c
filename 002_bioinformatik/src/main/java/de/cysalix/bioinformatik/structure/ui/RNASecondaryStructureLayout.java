/*
 * Holds target coordinates for a secondary structure and animates the items of one visual group
 * toward them. Subclasses fill coordinates and coordinateRect in refreshCoordinates, which both
 * setters call after storing their value. At frac 0, run records each visible item's start point
 * and its offset to the target; every step then places items at start plus offset times frac.
 */
package de.cysalix.bioinformatik.structure.ui;

import de.cysalix.bioinformatik.structure.SecondaryStructure;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import prefuse.action.layout.Layout;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualItem;

/**
 * Skeleton class for recycling implemented layout algorithms.
 */
public abstract class RNASecondaryStructureLayout extends Layout  {

	protected SecondaryStructure secondaryStructure;
	/**
	 * Target positions, matched to end-visible items by their order in the group.
	 */
	protected Point2D[] coordinates;
	protected Point2D[] originalCoordinates;
	protected Point2D[] distances;
	protected Rectangle2D coordinateRect;
	protected boolean includeGaps;
	
	public RNASecondaryStructureLayout(String group) {
		setGroup(group);
	}
	
	public void setSecondaryStructure(SecondaryStructure secondaryStructure) {
		this.secondaryStructure = secondaryStructure;
		// Recomputed at once, so the new structure's coordinates exist before the next run.
		refreshCoordinates();
	}
	
	public void setIncludeGaps(boolean include) {
		this.includeGaps = include;
		refreshCoordinates();
	}
	
	protected abstract void refreshCoordinates();
	
	/**
	 * During run time all necessary information to compute the layout should be available
	 * in this method for recalculation.
	 */
    @Override
	@SuppressWarnings("unchecked")
    public void run(double frac) {
        if(secondaryStructure == null ) return;

        // prepare
        TupleSet ts = m_vis.getGroup(m_group);
        int nn = ts.getTupleCount();

		double scaling = 1;
        
        Rectangle2D layoutBounds = getLayoutBounds();
        Rectangle2D coordinateBounds = coordinateRect;
        
		if(Math.abs(layoutBounds.getWidth() - coordinateBounds.getWidth()) <= Math.abs(layoutBounds.getHeight() - coordinateBounds.getHeight())) {
			scaling = layoutBounds.getWidth() / coordinateBounds.getWidth();
		} else {
			scaling = layoutBounds.getHeight() / coordinateBounds.getHeight();
		}
				
        Iterator items = ts.tuples();

        // Start and offset arrays are rebuilt only on the first step of an animation; later steps
        // reuse them.
        if(frac == 0) {

        	originalCoordinates = new Point2D[nn];	
        	distances = new Point2D[nn];
        	
        	int i = 0;
        	
        	// With a duration, items start from their current position; otherwise start equals
        	// target and offsets are zero, so items jump at once.
        	if(getDuration() > 0) {

        		while(items.hasNext()) {
        			VisualItem n = (VisualItem)items.next();
        			// Only end-visible items take a slot, so i counts them; coordinates needs at
        			// least that many entries or indexing throws.
        			if(n.isEndVisible()){
        				originalCoordinates[i] = new Point2D.Double(n.getX(), n.getY());
        				distances[i] = new Point2D.Double(coordinates[i].getX()-originalCoordinates[i].getX(),
        						coordinates[i].getY()-originalCoordinates[i].getY());
        				i++;
        			}
        		}
        	} else {

        		while(items.hasNext()) {
        			VisualItem n = (VisualItem)items.next();
        			if(n.isEndVisible()) {
        				originalCoordinates[i] = coordinates[i];
        				distances[i] = new Point2D.Double(0, 0);
        				i++;
        			}
        		}
        	}
        	
        	

        }


        items = ts.tuples();
        int i = 0;		
		while(items.hasNext()) {
			VisualItem n = (VisualItem)items.next();

			// Stops once all slots are used; a hidden item reads the slot of the next visible
			// item, because i advances only past visible ones.
			if(originalCoordinates.length==i) break;
			// A missing slot counts as 0.
			double origX = originalCoordinates[i] != null ? originalCoordinates[i].getX() : 0;
			double distX = distances[i] != null ? distances[i].getX() : 0;
			double origY = originalCoordinates[i] != null ? originalCoordinates[i].getY() : 0;
			double distY = distances[i] != null ? distances[i].getY() : 0;
			
			// Linear interpolation: start x 10, offset 20 and frac 0.5 give x 20.
			this.setX(n, null, origX + distX * frac);
			this.setY(n, null, origY + distY * frac);

			if(n.isEndVisible())
				i++;
		}
        
    }
    
}
