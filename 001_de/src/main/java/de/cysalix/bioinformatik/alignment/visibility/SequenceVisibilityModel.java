/*
 * Tracks visibility per sequence row with one Boolean flag per row, hiding or showing whole row
 * ranges and telling visibility listeners through a rectangle that spans all columns of those
 * rows. It registers itself as an alignment listener so the flag list grows and shrinks with row
 * insertions and deletions. The column argument of isVisible is ignored.
 */
package de.cysalix.bioinformatik.alignment.visibility;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.events.MAEvent;

import java.awt.Rectangle;
import java.util.ArrayList;

public class SequenceVisibilityModel extends DefaultVisibilityModel implements AlignmentListener {
	
	private MultipleAlignment alignment;
	
	private ArrayList<Boolean> mask;
	
	public SequenceVisibilityModel(MultipleAlignment alignment){
		this.alignment = alignment;
		alignment.addAlignmentListener(this);
		// Starts with one true flag per sequence, so every row begins visible.
		mask = new ArrayList<Boolean>(alignment.getSequenceCount());
		for (int i=0; i< alignment.getSequenceCount(); i++){
			mask.add(true);
		}
	}
	
	private void setVisibility(int from, int to , boolean b){
		for (int i =from; i<=to; i++){
			mask.set(i, b);
		}
	}
	
	public void show(int from, int to){
		setVisibility(from, to, true);
		// Example: show(1, 3) reports x 0, y 1, width equal to the alignment length and height 3.
		Rectangle r = new Rectangle(0,from,alignment.length(), to-from+1);
		this.fireVisibilityChangedEvent(new AlignmentVisibiltyChangedEvent(this, r
				,AlignmentVisibiltyChangedEvent.Visibility.VISIBLE));
	}

	public void hide(int from, int to){
		setVisibility(from, to, false);
		Rectangle r = new Rectangle(0,from,alignment.length(), to-from+1);
		this.fireVisibilityChangedEvent(new AlignmentVisibiltyChangedEvent(this, r
				,AlignmentVisibiltyChangedEvent.Visibility.HIDDEN));
	}

	@Override
	public boolean isVisible(int column, int row){
		return mask.get(row);
	}

	@Override
	public void alignmentChanged(AlignmentChangedEvent e) {
	}

	@Override
	public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {
		if (e.getType() == MAEvent.MAEventType.INSERT){
			for (int i = e.getFirstPos() ; i<= e.getLastPos(); i++){
				// Each pass inserts at firstPos, so a range of 2 to 4 adds three visible flags
				// before the old row 2.
				mask.add(e.getFirstPos(), true);	
			}			
		} else if (e.getType() == MAEvent.MAEventType.DELETE){
			for (int i = e.getFirstPos() ; i<= e.getLastPos(); i++){
				mask.remove(e.getFirstPos());
			}						
		}
	}
}
