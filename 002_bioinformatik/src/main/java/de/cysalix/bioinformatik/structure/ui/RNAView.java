/*
 * Draws an RNA secondary structure as a prefuse graph, for either one sequence or the consensus of
 * an alignment. It lets the user switch between three layouts, hide or show gap positions, select
 * nodes, read HTML tooltips per position and export the view as SVG. Each public setter follows
 * the same order. It cancels the registered actions, stores its argument in a small action, runs
 * that action, then runs "filter". "filter" is chained to "visibility" and then to "animate", so
 * one run recolors, re-checks visibility and animates into the chosen layout. The graph, the gap
 * flag and the three layouts are shared between these actions. Node selection is kept in step in
 * both directions between the visualization's selected-items group and a Swing list selection
 * model indexed by node row.
 */
package de.cysalix.bioinformatik.structure.ui;

import de.cysalix.bioinformatik.color.ColorChangedEvent;
import de.cysalix.bioinformatik.color.ColorModelListener;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.SequenceColorModel;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.RNAGraph;
import de.cysalix.bioinformatik.structure.SecondaryStructure;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.animate.ColorAnimator;
import prefuse.action.animate.QualityControlAnimator;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.FontAction;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.controls.ControlAdapter;
import prefuse.controls.DragControl;
import prefuse.controls.HoverActionControl;
import prefuse.controls.PanControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.controls.ZoomToFitControl;
import prefuse.data.Graph;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.tuple.TupleSet;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * The display owns its own Visualization, which the inherited m_vis refers to, and registers every
 * action on it by name in the constructor.
 */
public class RNAView extends Display {
	
	/** Visualization group name used for RNA trees */
    private static String tree  = "tree";
    /** Visualization group name used for the RNA tree's nodes */
    private static String treeNodes = tree + "." + Graph.NODES;
    /** Visualization group name used for the RNA tree's edges */
    private static String treeEdges = tree + "." + Graph.EDGES;
    /** Visualization group name used for linear views */
    private static String linear = "linear";
    
    /** Label passed to the constructor */
    private String m_label = "label";

    /**
     * Draws each node as a filled, rounded label. It is the factory's default renderer, so every
     * item not matched as an edge uses it.
     */
    private LabelRenderer m_nodeRenderer;
    private EdgeRenderer m_edgeRenderer;
    
    
    /**
     * The graph behind the "tree" group. setSequence and setAlignment refill it, and the
     * visibility action reads its gap-free and gapped node and edge sets.
     */
    private RNAGraph g;
    
    /**
     * All three layouts get the same secondary structure and gap flag, so switching between them
     * needs no extra update.
     */
    private OlsenLayout olsenLayout;
    private BruccoleriLayout bruccoleriLayout;
    private CircularLayout circularLayout;
    
    /**
     * Picks one of the three layouts by index, in the order they are added to its list: 0 Olsen, 1
     * Bruccoleri, 2 circular.
     */
    private RNALayoutWrapper rnaLayout;
    
    private SetSequenceAction setSequenceAction;
    private SetAlignmentAction setAlignmentAction;
    private SetLayoutAction setLayoutAction;
    
    /**
     * Read by ValidateVisibilityAction on every "filter" run and passed on to all three layouts
     * from there.
     */
    private boolean showsGaps;
    
    /**
     * These values are wrapper indices and must match the order of the layout list.
     */
    public static final int OLSEN_LAYOUT = 0;
    public static final int BRUCCOLERI_LAYOUT = 1;
    
	/**
	 * Holds one index per selected node, and the index is the node's row, which is also its
	 * alignment column.
	 */
	private DefaultListSelectionModel selectionModel;
	
	/**
	 * Names that cancelAllActions cancels. "repaint" is not added, so hover and selection repaints
	 * survive a cancel.
	 */
	private List<String> actions = new ArrayList<String>();

	public RNAView(String label) {
		// The Visualization made here becomes m_vis for the whole display.
		super(new Visualization());
        
        // keep item tooltips shown as long as the mouse stays on the item
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
        
        // Model-to-group direction of the selection sync. The listener reconciles every node
        // against the model, not just the changed range.
        selectionModel = new DefaultListSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {
			@SuppressWarnings("unchecked")
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel selectionModel = (ListSelectionModel)e.getSource();
				Iterator<VisualItem> it = m_vis.getGroup(treeNodes).tuples();
				while (it.hasNext()) {
					VisualItem item = it.next();
					// The model index is compared with the node's table row, so indices must be
					// node rows.
					if (selectionModel.isSelectedIndex(item.getRow())) {
						// The membership checks only touch the group when state really differs.
						// The group listener then writes back a row the model already holds.
						if (!m_vis.isInGroup(item, Visualization.SELECTED_ITEMS)) {
							m_vis.getGroup(Visualization.SELECTED_ITEMS).addTuple(item);
						}
					} else {
						if (m_vis.isInGroup(item, Visualization.SELECTED_ITEMS)) {
							m_vis.getGroup(Visualization.SELECTED_ITEMS).removeTuple(item);
						}
					}
				}
			}
        	
        });
        
        m_label = label;
        
        // set graph
        g = new RNAGraph();
        
        // Adding the graph under "tree" creates the "tree.nodes" and "tree.edges" groups used by
        // every action below.
        m_vis.add(tree, g);
        // Edges are not interactive, so hover, click and drag controls only ever receive node
        // items.
        m_vis.setInteractive(treeEdges, null, false);
        m_vis.setInteractive(treeNodes, null, true);
        
        // set up renderers
        m_nodeRenderer = new LabelRenderer("name");
        m_nodeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_FILL);
        m_nodeRenderer.setHorizontalAlignment(Constants.CENTER);
        m_nodeRenderer.setRoundedCorner(8,8); // round the corners
        m_edgeRenderer = new EdgeRenderer(Constants.EDGE_TYPE_LINE);
        DefaultRendererFactory rf = new DefaultRendererFactory(m_nodeRenderer);
        // Items in the edge group use the line renderer, and everything else falls back to the
        // label renderer.
        rf.add(new InGroupPredicate(treeEdges), m_edgeRenderer);
        m_vis.setRendererFactory(rf);
        
        // set up the visual operators
        // first set up all the color actions
        TextColorAction textColorAction = new TextColorAction(treeNodes);
        m_vis.putAction("textColor", textColorAction);
        actions.add("textColor");
        
        ColorAction edgeColorAction = new ColorAction(treeEdges, VisualItem.STROKECOLOR, ColorLib.rgb(200,200,200));    
        ColorAction nodeColorAction = new ColorAction(treeNodes, 
                VisualItem.FILLCOLOR, ColorLib.rgb(250, 100, 200));   
        
        FontAction fonts = new FontAction(treeNodes, 
                FontLib.getFont("Tahoma", 7));
        // The focus rule uses the same font as the default, so focused nodes look unchanged.
        fonts.add("ingroup('_focus_')", FontLib.getFont("Tahoma", 7));
        
        ValidateVisibilityAction validateVisibility = new ValidateVisibilityAction();
        m_vis.putAction("visibility", validateVisibility);
        actions.add("visibility");
        
        setSequenceAction = new SetSequenceAction();
        m_vis.putAction("setsequence", setSequenceAction);
        actions.add("setsequence");
        
        setAlignmentAction = new SetAlignmentAction();
        m_vis.putAction("setalignment", setAlignmentAction);
        actions.add("setalignment");
                
        setLayoutAction = new SetLayoutAction();
        m_vis.putAction("setlayout", setLayoutAction);
        actions.add("setlayout");
        
        // bundle the color actions
        ActionList colors = new ActionList();
        colors.add(new NodeColorAction());
        colors.add(new SelectionColorAction());
        colors.add(textColorAction);
        m_vis.putAction("recolor", colors);
        actions.add("recolor");
        
        // recolor
        ActionList recolor = new ActionList();
        recolor.add(colors);
        recolor.add(new RepaintAction());
        m_vis.putAction("repaint", recolor);
        
        // immediate color animation
        ActionList animatePaint = new ActionList(400);
        animatePaint.add(new ColorAnimator(treeNodes));
        animatePaint.add(new RepaintAction());
        m_vis.putAction("animatePaint", animatePaint);
        actions.add("animatePaint");
        
        // layouts
        olsenLayout = new OlsenLayout(treeNodes);
        bruccoleriLayout = new BruccoleriLayout(treeNodes);
        circularLayout = new CircularLayout(treeNodes);
        bruccoleriLayout.setDuration(400);
        olsenLayout.setDuration(400);
        circularLayout.setDuration(400);
        // The order of this list defines the indices used by SetLayoutAction and the public layout
        // constants.
        List<RNASecondaryStructureLayout> layouts = new ArrayList<RNASecondaryStructureLayout>();
        layouts.add(olsenLayout);
        layouts.add(bruccoleriLayout);
        layouts.add(circularLayout);
        m_vis.putAction("olsenlayout", olsenLayout);
        actions.add("olsenlayout");
        m_vis.putAction("bruccolerilayout", bruccoleriLayout);
        actions.add("bruccolerilayout");
        m_vis.putAction("circularLayout", circularLayout);
        actions.add("circularLayout");
        
        rnaLayout = new RNALayoutWrapper(layouts);
        m_vis.putAction("rna_layout", rnaLayout);
        actions.add("rna_layout");
        
        // bundle the "initial" filters
        ActionList filter = new ActionList();
        filter.add(fonts);
        filter.add(textColorAction);
        filter.add(new NodeColorAction());
        filter.add(new SelectionColorAction());
        filter.add(edgeColorAction);
        filter.add(new RepaintAction());
        m_vis.putAction("filter", filter);
        actions.add("filter");
        
        // animated view transition
        ActionList animate = new ActionList(400);
        // The slow-in slow-out pacing eases the 400 ms transition from the old positions into
        // those the active layout computes.
        animate.setPacingFunction(new SlowInSlowOutPacer());
        animate.add(new QualityControlAnimator());
        animate.add(rnaLayout);
        animate.add(new RepaintAction());
        m_vis.putAction("animate", animate);
        actions.add("animate");
        // Every "filter" run triggers "visibility" and then "animate". Visibility runs first, so
        // the layouts already know the gap flag when they place nodes.
        m_vis.alwaysRunAfter("filter", "visibility");
        m_vis.alwaysRunAfter("visibility", "animate");
        
        setSize(600,600);
        
        // initialize the display
        addControlListener(new DragControl());
        addControlListener(new ZoomToFitControl());
        addControlListener(new ZoomControl());
        addControlListener(new PanControl());
        addControlListener(new WheelZoomControl());
        // Hovering runs "repaint", which lets the "_hover" rule in TextColorAction turn the
        // hovered label red.
        addControlListener(new HoverActionControl("repaint"));
        // Builds an HTML tooltip for a hovered node. It has one layout for single-sequence mode
        // and one for alignment mode.
        addControlListener(new ControlAdapter() {
            public void itemEntered(VisualItem item, MouseEvent e) {
                // The color model is read on every hover, so tooltips always use the current
                // symbol colors.
                SequenceColorModel colorModel = FourSale.getSequenceColorModel();
                Display d = (Display)e.getSource();
                String s = "";
                if (m_vis.isInGroup(item, treeNodes)) {
                	// "sequenceMode" marks whether the graph was filled from one sequence (true)
                	// or from an alignment (false).
                	if ((Boolean)item.get("sequenceMode")) {
                		RNASequence sequence = (RNASequence)item.get("sequence");
                		
                		// The node row is used as the column into the aligned (gapped) sequence.
                		Character symbol = sequence.getSequence().getAlignedSequence().charAt(item.getRow());
                		StringBuffer sBuffer = new StringBuffer();
	                	sBuffer.append("<html><body style=\"margin:5px;font-size:8px;\">");
	                	// Masking with 0xFFFFFF drops alpha, and OR-ing 0x1000000 adds a seventh
	                	// digit so leading zeros survive. For example 0x00FF00 becomes "100ff00",
	                	// and substring(1) gives "00ff00".
	                	sBuffer.append("<div style=\"text-align:center;font-size:16px;font-weight:bold;width:20px;height:20px;border-width:1px;border-style:solid;border-color:black;background-color:#" + Integer.toHexString(colorModel.getColorForChar(symbol.charValue()).getRGB() & 0xFFFFFF | 0x1000000).substring(1) + ";\">" + symbol + "</div>");
	                	sBuffer.append("<h5>Position</h5>");
	                	sBuffer.append("Alignment-column: <b>" + item.getRow() + "</b><br>");
	                	
	                	ArrayList<SecondaryStructure.HelicalElement> helices = sequence.getStructure().getHelices();
	                	String alignedPrefix = sequence.getSequence().getAlignedSequence().substring(0, item.getRow());
	                	String ungappedPrefix = alignedPrefix.replace("-", "");
	                	// The sequence position is the column minus the gaps before it, counted
	                	// from zero. For example, with aligned "A-GC" and column 3, alignedPrefix is "A-G"
	                	// and ungappedPrefix is "AG", so 3 - 1 gives position 2.
	                	sBuffer.append("Sequence-position: <b>" + (item.getRow() - (alignedPrefix.length()-ungappedPrefix.length())) + "</b><br>");
	                	// Reports the first helix whose start to end range, both ends inclusive,
	                	// contains the column. Numbering starts at 1 and the loop stops at the
	                	// first match.
	                	for (int i=0;i<helices.size();i++) {
	                		if (helices.get(i).start() <= item.getRow() && helices.get(i).end() >= item.getRow()) {
	                			sBuffer.append("Helix: <b>" + (i+1) + "</b>");
	                			break;
	                		}
	                	}
	                	sBuffer.append("</body></html>");
	                	d.setToolTipText(sBuffer.toString());
                		
                	} else {
	                	RNASequence sequence = (RNASequence)item.get("sequence");
	                	SequenceStructureAlignment alignment = (SequenceStructureAlignment)item.get("alignment");
	                	// Conservation is a fraction, shown multiplied by 100.
	                	double conservation = (Double)item.get("conservation");
	                	
	                	// Fixed set of symbols for the per-symbol conservation table, including
	                	// the gap symbol.
	                	Character[] chars = new Character[]{'A', 'G', 'C', 'U', '-'};
	                	double[] charConservation = new double[chars.length];
	                	for (int i=0; i<chars.length; i++) {
	                		// Each value is the share of that symbol in this alignment column.
	                		charConservation[i] = alignment.getSequenceAlignment().getSymbolConservation(chars[i], item.getRow());
	                	}
	                	
	                	StringBuffer sBuffer = new StringBuffer();
	                	sBuffer.append("<html><body style=\"margin:5px;font-size:8px;\">");
	                	sBuffer.append("<h5>Position</h5>");
	                	sBuffer.append("Alignment-column: <b>" + item.getRow() + "</b><br>");
	                	
	                	ArrayList<SecondaryStructure.HelicalElement> helices = sequence.getStructure().getHelices();
	                	for (int i=0;i<helices.size();i++) {
	                		if (helices.get(i).start() <= item.getRow() && helices.get(i).end() >= item.getRow()) {
	                			sBuffer.append("Helix: <b>" + (i+1) + "</b><br>");
	                			break;
	                		}
	                	}
	                	
	                	sBuffer.append("<h5>Conservation</h5>");
	                	// The format uses one decimal, so 0.8734 shows as "87.3%". It follows the
	                	// default locale, so the decimal mark may be a comma.
	                	sBuffer.append("Column: <b>" + String.format("%.1f", conservation*100d) + "%</b><br>");
	                	sBuffer.append("<table style=\"border-width:0px;margin-top:4px;\">");
	                	sBuffer.append("<tr>");
	                	for (int i=0; i<chars.length; i++) {
	                		sBuffer.append("<td style=\"text-align:center;margin-bottom:2px;padding:2px;font-weight:bold;width:30px;height:10px;border-width:1px;border-style:solid;border-color:black;background-color:#" + Integer.toHexString(colorModel.getColorForChar(chars[i].charValue()).getRGB() & 0xFFFFFF | 0x1000000).substring(1) + ";\">" + chars[i] + "</td>");
	                	}
	                	sBuffer.append("</tr>");
	                	sBuffer.append("<tr>");
	                	for (int i=0; i<chars.length; i++) {
	                		sBuffer.append("<td style=\"text-align:center;font-weight:bold;\">" + String.format("%.1f", charConservation[i]*100d) + "%</td>");
	                	}
	                	sBuffer.append("</tr>");
	                	sBuffer.append("</table>");
	                	
	                	sBuffer.append("<h5>Sequences</h5>");
	                	// Lists each sequence's symbol only when there are at most 10 sequences,
	                	// which keeps the tooltip small.
	                	if (alignment.getSequenceAlignment().getSequenceCount() < 11) {
		                	sBuffer.append("<table style=\"border-width:0px;font-size:7px;\">");
		                	for (Sequence seq: alignment.getSequenceAlignment()) {
		                		sBuffer.append("<tr>");
		                		// Each sequence's aligned string is indexed by the same column, so
		                		// all aligned strings must be at least that long.
		                		char symbol = seq.getAlignedSequence().charAt(item.getRow());
		                		sBuffer.append("<td style=\"margin-bottom:2px;padding:2px;font-weight:bold;height:8px;border-width:1px;border-style:solid;border-color:black;background-color:#" + Integer.toHexString(colorModel.getColorForChar(symbol).getRGB() & 0xFFFFFF | 0x1000000).substring(1) + ";\">" + symbol + "</td>");
		                		sBuffer.append("<td> " + seq.getName() + "</td>");
		                		sBuffer.append("</tr>");
		                	}
		                	sBuffer.append("</table>");
	                	} else {
	                		sBuffer.append("<p>To many sequences selected, <br>please look at the alignmentview.</p>");
	                	}
	                	
	                	sBuffer.append("</html></body>");
	                	
	                	d.setToolTipText(sBuffer.toString());
                	}
                }
            }
            
            // Clearing the text removes the tooltip when the pointer leaves a node.
            public void itemExited(VisualItem item, MouseEvent e) {
                Display d = (Display)e.getSource();
                d.setToolTipText(null);
            }
            
        });
        
        addControlListener(new ControlAdapter() {
        	
        	// A click toggles the node's membership in the selected group. The group listener
        	// below then updates selectionModel.
        	public void itemClicked(VisualItem item, MouseEvent e) {
        		
        		if (m_vis.isInGroup(item, Visualization.SELECTED_ITEMS)) {
        			m_vis.getGroup(Visualization.SELECTED_ITEMS).removeTuple(item);
        		} else {
        			m_vis.getGroup(Visualization.SELECTED_ITEMS).addTuple(item);
        		}
        	}
        	        	
        });
        
        // Listener for selection
        m_vis.getGroup(Visualization.SELECTED_ITEMS).addTupleSetListener(new TupleSetListener() {

			public void tupleSetChanged(TupleSet set, Tuple[] added,
					Tuple[] removed) {
				// Only the items this event adds or removes are copied, so an item not yet
				// mirrored from selectionModel cannot take its row out of it. Adjusting mode lets
				// selection listeners skip the intermediate events of these loops. Setting it back
				// to false sends the final event.
				selectionModel.setValueIsAdjusting(true);
				for (Tuple item : added) {
					selectionModel.addSelectionInterval(item.getRow(), item.getRow());
				}
				for (Tuple item : removed) {
					selectionModel.removeSelectionInterval(item.getRow(), item.getRow());
				}
				selectionModel.setValueIsAdjusting(false);
				// Re-runs the color actions so newly selected or deselected nodes change fill at
				// once.
				m_vis.run("repaint");
			}
		});
        
    	// Initial pass over the still empty graph, which also runs the chained visibility and
    	// animate actions.
    	m_vis.run("filter");
    	
    	// The color model is shared across the program. Any color change reruns "filter", so
    	// NodeColorAction and the tooltips pick up the new colors.
    	FourSale.getSequenceColorModel().addColorModelListener(new ColorModelListener() {
			public void colorModelChanged(ColorChangedEvent e) {
				// repaint with the new colors
				m_vis.run("filter");
				
			}
    	});
    	
	}
	
	/**
	 * Stops any scheduled or running named action, such as an animation still moving nodes of the
	 * previous graph, before the graph or layout changes.
	 */
	public void cancelAllActions() {
		for (String action : actions) {
			m_vis.cancel(action);
		}
	}
	
	/**
	 * Clearing the model fires its listener, which removes every node from the selected group and
	 * so updates the drawing.
	 */
	public void clearSelection() {
		selectionModel.clearSelection();
	}
	
	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}
	
	/**
	 * The new flag takes effect through "filter", which reruns visibility and the animated layout.
	 */
	public void setShowsGaps(boolean flag) {
		showsGaps = flag;
		m_vis.run("filter");
	}
	
	/**
	 * Cancels first so no running action works on the graph while its content is replaced. The
	 * final "filter" then recolors, re-checks visibility and lays out the new structure.
	 */
	public void setSequence(RNASequence sequence) {
		cancelAllActions();
		setSequenceAction.setStructure(sequence);
		m_vis.run("setsequence");
        m_vis.run("filter");
	}
	
	/**
	 * Same order as setSequence. The consensus value is stored and used to build the consensus
	 * structure that the layouts receive.
	 */
	public void setAlignment(SequenceStructureAlignment alignment, double consensusValue) {
		cancelAllActions();
		setAlignmentAction.setAlignment(alignment, consensusValue);
		m_vis.run("setalignment");
        m_vis.run("filter");
	}
	
	/**
	 * Stores the index, lets "setlayout" switch the wrapper to it, and then uses "filter" to
	 * animate into the new layout.
	 */
	public void setLayout(int layout) {
		if (layout < 0 && layout > 2) {
			throw new IllegalArgumentException();
		} else {
			cancelAllActions();
			setLayoutAction.setLayout(layout);
			m_vis.run("setlayout");
			m_vis.run("filter");
		}
	}
	
	/**
	 * Applies the gap flag. With gaps hidden, only nodes and edges in the graph's gap-free sets
	 * stay visible. With gaps shown, every node is visible but only edges in the gapped edge set.
	 * Setting both current and end visibility keeps the animators from fading items in or out.
	 */
	class ValidateVisibilityAction extends Action {
		
		@SuppressWarnings("unchecked")
		public void run(double frac) {
			
			Iterator<VisualItem> nodeIterator = getVisualization()
					.getGroup(treeNodes).tuples();
			while (nodeIterator.hasNext()) {
				VisualItem item = nodeIterator.next();
				if (!showsGaps) {
					item.setEndVisible(g.getNodesWithoutGaps().containsTuple(
							item.getSourceTuple()));
					item.setVisible(g.getNodesWithoutGaps().containsTuple(
							item.getSourceTuple()));
				} else {
					item.setEndVisible(true);
					item.setVisible(true);
				}
			}
			Iterator<VisualItem> edgeIterator = getVisualization()
					.getGroup(treeEdges).tuples();
			while (edgeIterator.hasNext()) {
				VisualItem item = edgeIterator.next();
				if (!showsGaps) {
					
					item.setEndVisible(g.getEdgesWithoutGaps().containsTuple(
							item.getSourceTuple()));
					item.setVisible(g.getEdgesWithoutGaps().containsTuple(
							item.getSourceTuple()));
				} else {
					item.setEndVisible(g.getEdgesWithGaps().containsTuple(
							item.getSourceTuple()));
					item.setVisible(g.getEdgesWithGaps().containsTuple(
							item.getSourceTuple()));
				}
			}
			
			// The layouts also get the flag, so positions are computed for the same node set that
			// is visible.
			olsenLayout.setIncludeGaps(showsGaps);
			bruccoleriLayout.setIncludeGaps(showsGaps);
			circularLayout.setIncludeGaps(showsGaps);
		}
	}
	
	/**
	 * Holds the sequence between setSequence and the "setsequence" run. setStructure must be given
	 * a non-null sequence first, because run dereferences it.
	 */
	class SetSequenceAction extends Action {
		private RNASequence sequence;
		
		public SetSequenceAction () {
			
		}
		
		public void setStructure(RNASequence sequence) {
			this.sequence = sequence;
		}
		
		public void run(double frac) {
			g.setSequence(sequence);
			// All three layouts get the structure, so a later layout switch needs no new data.
			olsenLayout.setSecondaryStructure(sequence.getStructure());
			bruccoleriLayout.setSecondaryStructure(sequence.getStructure());
			circularLayout.setSecondaryStructure(sequence.getStructure());
			
		}
	}
	
	class SetAlignmentAction extends Action {
		private SequenceStructureAlignment alignment;
		private double consensusValue;
		
		public SetAlignmentAction () {
			
		}
		
		public void setAlignment(SequenceStructureAlignment alignment, double consensusValue) {
			this.alignment = alignment;
			this.consensusValue = consensusValue;
		}
		
		/**
		 * Builds the consensus sequence with the stored value once for each layout, and passes its
		 * structure on.
		 */
		public void run(double frac) {
			g.setAlignment(alignment, consensusValue);
			olsenLayout.setSecondaryStructure(alignment.consensusRNASequence(consensusValue).getStructure());
			bruccoleriLayout.setSecondaryStructure(alignment.consensusRNASequence(consensusValue).getStructure());
			circularLayout.setSecondaryStructure(alignment.consensusRNASequence(consensusValue).getStructure());
		}
	}
	
	class SetLayoutAction extends Action {
		/**
		 * Keeps the Olsen layout until a valid index is set.
		 */
		private int layout = OLSEN_LAYOUT; // default
		
		public SetLayoutAction () {
			
		}
		
		public void setLayout(int layout) {
			// Only 0, 1 and 2 are accepted. Any other value keeps the previous index without
			// error.
			if (layout > -1 && layout < 3) {
				this.layout = layout;
			}
		}
		
		public void run(double frac) {
			rnaLayout.setIndex(layout);
		}
	}
	
	/**
	 * Black text by default, and red while an item matches the "_hover" predicate.
	 */
	public static class TextColorAction extends ColorAction {
        public TextColorAction(String group) {
            super(group, VisualItem.TEXTCOLOR, ColorLib.gray(0));
            add("_hover", ColorLib.rgb(255,0,0));
        }
    }
	
	/**
	 * Fills every item in the selected-items group orange. It only wins over node colors when it
	 * runs after NodeColorAction.
	 */
	public static class SelectionColorAction extends ColorAction {
        public SelectionColorAction() {
            super(Visualization.SELECTED_ITEMS, VisualItem.FILLCOLOR, ColorLib.color(Color.ORANGE));
        }
    }
	
	/**
	 * Sets each node's fill. In sequence mode it uses the color model's color for the node's
	 * symbol. In alignment mode it uses a gradient from red (low conservation) to green (high
	 * conservation).
	 */
	public static class NodeColorAction extends Action {
    	public void run(double d) {
    		SequenceColorModel colorModel = FourSale.getSequenceColorModel();
    		TupleSet ts = m_vis.getGroup(treeNodes);
    		Iterator it = ts.tuples();
    		while ( it.hasNext() )
    		{
    			VisualItem item = (VisualItem)it.next();
    			if ((Boolean)item.get("sequenceMode")) {
	    			RNASequence sequence = (RNASequence)item.get("sequence");
	    			// The node row selects the column in the aligned sequence, the same way the
	    			// tooltip does.
	    			Character symbol = sequence.getSequence().getAlignedSequence().charAt(item.getRow());
	    			if (symbol != null) {
	    				item.setFillColor(ColorLib.color(colorModel.getColorForChar(symbol)));
	    			} else {
	    				item.setFillColor(ColorLib.color(Color.WHITE));
	    			}
	    		} else {
	    			Double conservation = (Double)item.get("conservation");
	    			// Red and green ends of the conservation gradient.
	    			Color beginColor = new Color(255,26,0);
	    			Color endColor = new Color(1,173,78);
	    			Color fillColor = getColor(conservation, beginColor, endColor);
	    			item.setFillColor(ColorLib.color(fillColor));
	    		}
    		}
    	}
    	
    	/**
    	 * Linear interpolation per channel, truncated to int. For example, with conservation 0.5,
    	 * red to green gives 255 + (1 - 255) * 0.5 = 128, 26 + 147 * 0.5 = 99 and 0 + 78 * 0.5 =
    	 * 39. Conservation from 0 to 1 keeps every channel between its two endpoints, which Color
    	 * needs because it rejects values outside 0 to 255.
    	 */
    	public static Color getColor(double conservation, Color beginColor, Color endColor) {
        	int red = (int)(beginColor.getRed() + ((endColor.getRed() - beginColor.getRed())*conservation));
        	int green = (int)(beginColor.getGreen() + ((endColor.getGreen() - beginColor.getGreen())*conservation));
        	int blue = (int)(beginColor.getBlue() + ((endColor.getBlue() - beginColor.getBlue())*conservation));
        	return new Color(red, green, blue);
        }
    }
	
    /**
     * Renders the display into a Batik SVG DOM through an SVGGraphics2D and streams the result as
     * UTF-8 text. Vector output keeps nodes and labels scalable.
     */
    public void toSVG(OutputStream stream) throws IOException
    {
        // Get a DOMImplementation.
        DOMImplementation domImpl =
            GenericDOMImplementation.getDOMImplementation();
     
        // Create an instance of org.w3c.dom.Document.
        String svgNS = "http://www.w3.org/2000/svg";
        // Creates the SVG document with "svg" as the root element, which the generator draws into.
        Document document = domImpl.createDocument(svgNS, "svg", null);
     
        // Create an instance of the SVG Generator.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
        
        // Sets the clip to the whole screen area, so paintDisplay draws every item and not just a
        // dirty region.
        m_clip.setClip( m_screen );
        boolean q = isHighQuality();
        // Forces high quality (antialiasing) for the export, then restores the caller's setting
        // afterwards.
        setHighQuality(true);
 
        paintDisplay(svgGenerator, getSize());
        setHighQuality(q);
        // Finally, stream out SVG to the given stream using
        // UTF-8 encoding.
        boolean useCSS = true; // we want to use CSS style attributes
        // The writer wraps the caller's stream and is not closed here, so the caller keeps
        // ownership of the stream.
        Writer out = new OutputStreamWriter(stream, "UTF-8");
        svgGenerator.stream(out, useCSS);    
        
    }

}
