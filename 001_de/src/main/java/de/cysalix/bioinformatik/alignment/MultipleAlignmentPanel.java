/*
 * Builds a split pane with sequence names on the left and the alignment view plus its logo header
 * on the right, held in step by shared models. The name list uses the view's sequence selection
 * model, so selecting a name selects that row. The name and alignment scroll panes share one
 * vertical scroll model, and the header shares the alignment's horizontal model. Each scroll pane
 * hides its own bars, and the panel places the alignment's bars by hand. `setAlignment` must run
 * before showing or hiding sequences, because it creates the visibility model those calls use.
 */
package de.cysalix.bioinformatik.alignment;

import de.cysalix.bioinformatik.alignment.visibility.SequenceVisibilityModel;
import de.cysalix.bioinformatik.structure.alignment.NameModel;
import de.cysalix.bioinformatik.structure.alignment.SequenceNameList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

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
    private SequenceVisibilityModel visibilityModel;

    /**
     * Instantiates a new multiple alignment panel.
     */
    public MultipleAlignmentPanel() {
        JScrollPane nameScroll = new JScrollPane(nameList);
        nameScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        nameScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        alignmentView = new MultipleAlignmentView();
        
        // Sharing the view's selection model means a selection made in either the list or the
        // alignment shows in both, with no listener to copy it across.
        nameList.setSelectionModel(alignmentView.getSequenceSelectionModel());
        alignmentScroll = new JScrollPane(alignmentView);
        // With one vertical model for both panes, scrolling the alignment moves the names by the
        // same amount, so each name stays level with its row.
        alignmentScroll.getVerticalScrollBar().setModel(nameScroll.getVerticalScrollBar().getModel());
        alignmentScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        alignmentScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // The pane's own bars are hidden, so these bar objects are taken out and placed in the
        // layout below; they still drive `alignmentScroll` through their models.
        JScrollBar horizontalSequenceBar = alignmentScroll.getHorizontalScrollBar();
        JScrollBar verticalSequenceBar = alignmentScroll.getVerticalScrollBar();

        JPanel alignmentPanel = new JPanel();
        alignmentPanel.setLayout(new BorderLayout());
        alignmentPanel.add(horizontalSequenceBar, BorderLayout.NORTH);
        alignmentPanel.add(alignmentScroll, BorderLayout.CENTER);
        
        JScrollPane headerPane = new JScrollPane(alignmentView.getLogoView());
        headerPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        headerPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // The header takes the alignment's horizontal model, so the logo columns scroll with the
        // sequence columns.
        headerPane.getHorizontalScrollBar().setModel(horizontalSequenceBar.getModel());
        headerPane.setBorder(null);
        
        
        // The vertical bar's preferred width sizes the header's east spacer, so the header ends
        // where the alignment area ends and does not reach over the vertical bar.
        int scrollBarWidth = (int) verticalSequenceBar.getPreferredSize().getWidth();
        JPanel scrollSpacer = new JPanel();
        scrollSpacer.setBackground(Color.WHITE);
        scrollSpacer.setPreferredSize(new Dimension(scrollBarWidth, 10));

        
        JPanel headerView = new JPanel();
        headerView.setLayout(new BorderLayout());
        headerView.add(headerPane, BorderLayout.CENTER);
        headerView.add(scrollSpacer, BorderLayout.EAST);


        
        JPanel verticalScrollBarWrapper = new JPanel();
        JPanel cornerView = new JPanel();
        cornerView.setBackground(java.awt.Color.WHITE);
        
        // A square the width of a bar sits above the vertical bar, opposite the horizontal bar at
        // the top of the alignment area.
        cornerView.setPreferredSize(new Dimension(scrollBarWidth, scrollBarWidth));
        verticalScrollBarWrapper.setLayout(new BorderLayout());
        verticalScrollBarWrapper.add(cornerView, BorderLayout.NORTH);
        verticalScrollBarWrapper.add(verticalSequenceBar, BorderLayout.CENTER);

        JPanel alignmentScroller = new JPanel();
        alignmentScroller.setLayout(new BorderLayout());
        alignmentScroller.add(headerView, BorderLayout.NORTH);
        alignmentScroller.add(alignmentPanel, BorderLayout.CENTER);
        alignmentScroller.add(verticalScrollBarWrapper, BorderLayout.EAST);
        
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());
        // The names' horizontal bar goes to the top, matching the alignment's horizontal bar on
        // the right.
        leftPanel.add(nameScroll.getHorizontalScrollBar(), BorderLayout.NORTH);
        leftPanel.add(nameScroll, BorderLayout.CENTER);
        
        JPanel spacer = new JPanel();
        // A fixed 30-pixel white strip pushes the names down, opposite the logo header on the
        // right; names line up with rows only while the header is about that tall.
        spacer.setPreferredSize(new Dimension(0, 30));
        spacer.setBackground(Color.WHITE);
        JPanel namesScroller = new JPanel();
        namesScroller.setLayout(new BorderLayout());
        namesScroller.add(spacer, BorderLayout.NORTH);
        namesScroller.add(leftPanel, BorderLayout.CENTER);
        
        
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.add(namesScroller, SwingConstants.LEFT);
        split.add(alignmentScroller, SwingConstants.RIGHT);
        
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
        // The font goes through the override below, which passes it to the view and the name list
        // as well.
        setFont(new Font("d", Font.BOLD, 12));
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setFont(java.awt.Font)
     */
    public void setFont(Font font) {
        super.setFont(font);
        // `setFont` can run inside the JPanel constructor, before the field initialisers have run.
        // At that point both components are still null, so each is checked first.
        if(alignmentView != null) {
            alignmentView.setFont(font);
        }
        if(nameList != null) {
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
     * @see java.awt.Container#addMouseWheelListener(java.awt.event.MouseWheelListener)
     */
    public void addMouseWheelListener(java.awt.event.MouseWheelListener l) {
        super.addMouseWheelListener(l);
        // Wheel events go to the innermost component that has a wheel listener, so the listener is
        // also put on the viewport to get events over the alignment.
        alignmentScroll.getViewport().addMouseWheelListener(l);
    }

    /* (non-Javadoc)
     * @see java.awt.Container#removeMouseWheelListener(java.awt.event.MouseWheelListener)
     */
    public void removeMouseWheelListener(java.awt.event.MouseWheelListener l) {
        super.removeMouseWheelListener(l);
        alignmentScroll.getViewport().removeMouseWheelListener(l);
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
      ((NameModel) nameList.getModel()).setModel(alignment);
      alignmentView.setAlignment(alignment);
      // Each new alignment gets a fresh visibility model, so hidden rows from the previous
      // alignment are not kept.
      visibilityModel = new SequenceVisibilityModel(alignment);
      alignmentView.setVisibilityModel(visibilityModel);
    }

    /**
     * Show selected sequences.
     */
    public void showSelectedSequences() {
      ListSelectionModel selectionModel = alignmentView.getSequenceSelectionModel();
      // Each selected index is shown on its own as a one-row range; a selection of {1, 3} gives
      // `show(1,1)` then `show(3,3)`, leaving row 2 untouched.
      for(int i = 0; i < alignmentView.getAlignment().getSequenceCount(); i++) {
        if(selectionModel.isSelectedIndex(i)) {
          visibilityModel.show(i, i);
        }
      }
    }
    
    /**
     * Hide selected sequences.
     */
    public void hideSelectedSequences() {
      ListSelectionModel selectionModel = alignmentView.getSequenceSelectionModel();
      // Selected rows are hidden one at a time, in the same way as `showSelectedSequences`; an
      // empty selection changes nothing.
      for(int i = 0; i < alignmentView.getAlignment().getSequenceCount(); i++) {
        if(selectionModel.isSelectedIndex(i)) {
          visibilityModel.hide(i, i);
        }
      }
    }
}
