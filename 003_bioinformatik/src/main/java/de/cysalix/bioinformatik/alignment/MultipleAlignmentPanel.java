/*
 * Builds a split view with sequence names on the left and the alignment grid under its logo header
 * on the right, keeping the two sides in step by sharing scroll bar models and one selection
 * model. The panel hides every scroll pane's own bars and places the shared bars itself, with
 * blank spacers sized to the scroll bar width so the header and grid edges line up. setAlignment
 * must run before showSelectedSequences or hideSelectedSequences, because it creates the
 * visibility model they use. Font changes are passed on to both the view and the name list.
 */
package de.cysalix.bioinformatik.alignment;

import de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent;
import de.cysalix.bioinformatik.alignment.events.AlignmentListener;
import de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent;
import de.cysalix.bioinformatik.alignment.visibility.SequenceVisibilityModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseWheelListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * The Class MultipleAlignmentPanel.
 */
public class MultipleAlignmentPanel extends JPanel {
	
	/** The name model. */
	private NameModel nameModel = new NameModel();
	
	/** The alignment scroll. */
	private JScrollPane alignmentScroll;
	
	/** The name list. */
	private SequenceNameList nameList = new SequenceNameList(nameModel);
	
	/** The alignment view. */
	private MultipleAlignmentView alignmentView;
	
	/** The visibility model. */
	private SequenceVisibilityModel	visibilityModel;
	
	/**
	 * Instantiates a new multiple alignment panel.
	 */
	public MultipleAlignmentPanel() {
		// The name pane shows no bars of its own; its horizontal bar is placed above the names and
		// its vertical model drives the alignment pane.
		JScrollPane nameScroll = new JScrollPane(nameList);
		nameScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		nameScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		alignmentView = new MultipleAlignmentView();
		// The list and the view share one selection model, so selecting a name selects the same
		// sequence row in the grid.
		nameList.setSelectionModel(alignmentView.getSequenceSelectionModel());
		alignmentScroll = new JScrollPane(alignmentView);
		// With one shared vertical model, scrolling either the names or the grid moves both by the
		// same amount.
		alignmentScroll.getVerticalScrollBar().setModel(nameScroll.getVerticalScrollBar().getModel());
		alignmentScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Both bars are hidden here because this constructor places them itself: horizontal above
		// the grid, vertical in a wrapper on the right.
		alignmentScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		JScrollBar horizontalSequenceBar = alignmentScroll.getHorizontalScrollBar();
		JScrollBar verticalSequenceBar = alignmentScroll.getVerticalScrollBar();

		JPanel alignmentPanel = new JPanel();
		alignmentPanel.setLayout(new BorderLayout());
		alignmentPanel.add(horizontalSequenceBar, BorderLayout.NORTH);
		alignmentPanel.add(alignmentScroll, BorderLayout.CENTER);
		
		JScrollPane headerPane = new JScrollPane(alignmentView.getLogoView());
		headerPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		headerPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// The logo header follows the grid's horizontal model, so its columns stay over the
		// matching alignment columns.
		headerPane.getHorizontalScrollBar().setModel(horizontalSequenceBar.getModel());
		headerPane.setBorder(null);
	
		// This width sizes the spacer right of the header and the corner above the vertical bar,
		// so header and grid end at the same x position.
		int scrollBarWidth = (int)verticalSequenceBar.getPreferredSize().getWidth();

		JPanel scrollSpacer = new JPanel();
		scrollSpacer.setBackground(Color.WHITE);
		scrollSpacer.setPreferredSize(new Dimension(scrollBarWidth,10));
		
		JPanel headerView = new JPanel();
		headerView.setLayout(new BorderLayout());
		headerView.add(headerPane,BorderLayout.CENTER);
		headerView.add(scrollSpacer,BorderLayout.EAST);
		
		JPanel verticalScrollBarWrapper = new JPanel();

		JPanel cornerView = new JPanel();
		cornerView.setBackground(Color.WHITE);
		// The square corner sits beside the horizontal bar at the grid's top, so the vertical bar
		// starts level with the first alignment row.
		cornerView.setPreferredSize(new Dimension(scrollBarWidth,scrollBarWidth));
		verticalScrollBarWrapper.setLayout(new BorderLayout());
		verticalScrollBarWrapper.add(cornerView,BorderLayout.NORTH);
		verticalScrollBarWrapper.add(verticalSequenceBar,BorderLayout.CENTER);
		
		JPanel alignmentScroller = new JPanel();
		alignmentScroller.setLayout(new BorderLayout());
		alignmentScroller.add(headerView, BorderLayout.NORTH);
		alignmentScroller.add(alignmentPanel, BorderLayout.CENTER);
		alignmentScroller.add(verticalScrollBarWrapper, BorderLayout.EAST);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(nameScroll.getHorizontalScrollBar(),BorderLayout.NORTH);
		leftPanel.add(nameScroll,BorderLayout.CENTER);
		
		JPanel spacer = new JPanel();
		// A white 30-pixel gap above the names stands across from the header on the alignment
		// side.
		spacer.setPreferredSize(new Dimension(0, 30));
		spacer.setBackground(Color.WHITE);
		
		JPanel namesScroller = new JPanel();
		namesScroller.setLayout(new BorderLayout());
		namesScroller.add(spacer, BorderLayout.NORTH);
		namesScroller.add(leftPanel, BorderLayout.CENTER);
		
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// without constraints the split pane fills the left, then the right side
		split.add(namesScroller, 2);
		split.add(alignmentScroller, 4);
		
		split.setDividerLocation(200);
		// A resize weight of 0 gives all extra width to the alignment side, keeping the names
		// column at its divider position.
		split.setResizeWeight(0);
		
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
		
		// The null checks in setFont matter because the superclass constructor can call this
		// override before the field initializers have assigned the view and list.
		setFont(new Font("d", Font.BOLD, 12));
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		super.setFont(font);
		if (alignmentView != null) {
			alignmentView.setFont(font);
		}
		if (nameList != null) {
			nameList.setFont(font);
		}
	}
	
	/**
	 * Gets the name list.
	 * 
	 * @return the name list
	 */
	public JList getNameList() {
		return nameList;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#addMouseWheelListener(java.awt.event.MouseWheelListener)
	 */
	public void addMouseWheelListener(MouseWheelListener listener) {
		super.addMouseWheelListener(listener);
		// The alignment scroll pane consumes wheel events itself, so they would not reach this
		// panel; registering on its viewport lets the listener see wheel motion over the grid.
		alignmentScroll.getViewport().addMouseWheelListener(listener);
		
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#removeMouseWheelListener(java.awt.event.MouseWheelListener)
	 */
	public void removeMouseWheelListener(MouseWheelListener listener) {
		super.removeMouseWheelListener(listener);
		alignmentScroll.getViewport().removeMouseWheelListener(listener);
		
	}

	/**
	 * Gets the alignment view.
	 * 
	 * @return the alignment view
	 */
	public MultipleAlignmentView getAlignmentView() {
		return alignmentView;
	}
	
	/**
	 * Sets the alignment.
	 * 
	 * @param alignment the new alignment
	 */
	public void setAlignment(MultipleAlignment alignment) {
		((NameModel)nameList.getModel()).setModel(alignment);
		alignmentView.setAlignment(alignment);
		// Each new alignment gets a fresh visibility model, so visibility chosen for the previous
		// alignment is dropped.
		visibilityModel = new SequenceVisibilityModel(alignment);
		alignmentView.setVisibilityModel(visibilityModel);
	}
	
	/**
	 * Show selected sequences.
	 */
	public void showSelectedSequences() {
		ListSelectionModel selectionModel = alignmentView.getSequenceSelectionModel();
		// Each selected row is shown as its own one-row range; a selection of rows 1 and 3 calls
		// show(1,1) and show(3,3).
		for (int i = 0; i < alignmentView.getAlignment().getSequenceCount(); i++) {
			if (selectionModel.isSelectedIndex(i)) {
				visibilityModel.show(i,i);
			}
		}
	}
	
	/**
	 * Hide selected sequences.
	 */
	public void hideSelectedSequences() {
		ListSelectionModel selectionModel = alignmentView.getSequenceSelectionModel();
		for (int i = 0; i < alignmentView.getAlignment().getSequenceCount(); i++) {
			if (selectionModel.isSelectedIndex(i)) {
			   visibilityModel.hide(i,i);
			}
		}
	}
	
	/**
	 * The Class NameModel.
	 */
	private class NameModel extends DefaultListModel implements AlignmentListener {
		
		/** The model. */
		private MultipleAlignment model;
		
		/**
		 * Sets the model.
		 * 
		 * @param model the new model
		 */
		public void setModel(MultipleAlignment model) {
			// Detaching from the previous alignment stops its events from refreshing this list
			// after the switch; a null alignment throws at addAlignmentListener.
			if (this.model != null) {
				this.model.removeAlignmentListener(this);
			}
			this.model = model;
			model.addAlignmentListener(this);
			fireContentsChanged(this,0,model.getLength());
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.DefaultListModel#getSize()
		 */
		@Override
		public int getSize() {
			// Until an alignment is set the list is empty.
			if (model == null) {
				return 0;
			} 
			// The size comes from the alignment itself; the inherited list storage is never
			// filled.
			return model.rows();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.DefaultListModel#getElementAt(int)
		 */
		@Override
		public Object getElementAt(int index) {
			// Names are read from the alignment on each request, so renamed sequences show up on
			// the next repaint.
			return model.getSequence(index).getName();
		}
		
		/* (non-Javadoc)
		 * @see de.cysalix.bioinformatik.alignment.events.AlignmentListener#alignmentChanged(de.cysalix.bioinformatik.alignment.events.AlignmentChangedEvent)
		 */
		public void alignmentChanged(AlignmentChangedEvent e) {
			// ignore changes to alignment, as we are only interested in structural changes
		}
		
		/* (non-Javadoc)
		 * @see de.cysalix.bioinformatik.alignment.events.AlignmentListener#alignmentStructureChanged(de.cysalix.bioinformatik.alignment.events.AlignmentStructureChangedEvent)
		 */
		public void alignmentStructureChanged(AlignmentStructureChangedEvent e) {
			// Only structural events refresh the list, since those are the ones that can change
			// the rows and names it shows.
			fireContentsChanged(this,0,model.getLength());
		}
	}
	
	/**
	 * The Class SequenceNameList.
	 */
	@SuppressWarnings("serial")
	private class SequenceNameList extends JList {
		
		/**
		 * Instantiates a new sequence name list.
		 * 
		 * @param model the model
		 */
		public SequenceNameList(ListModel model) {
			super(model);
		}
		
		/**
		 * Sets the font.
		 * 
		 * @param font the new font
		 */
		public void setFont(Font font) {
			super.setFont(font);
			// A fixed row height spares the list from measuring each name; if pixelSizeForFont
			// returns 12, rows are 17 pixels tall.
			setFixedCellHeight(RenderUtils.pixelSizeForFont(font)+5);
		}
	}
}
