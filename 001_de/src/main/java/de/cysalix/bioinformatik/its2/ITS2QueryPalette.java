package de.cysalix.bioinformatik.its2;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A palette which accesses the ITS2-DB via webservice. A search can be
 * invoked to retrieve a set of sequences from the database, which can
 * then be opened in a sequence structure alignment window.
 * 
 */
public class ITS2QueryPalette extends FourSalePalette {
    private JTextField searchField;
    private JButton searchButton;
    private JTable resultsTable;
    private JTable sequenceTable;
    private ITS2Client its2db;
    private SequenceTableModel resultsModel;
    private SequenceTableModel sequenceModel;
    private JProgressBar progressBar;
    private JComboBox comboBox;
    /**
     * The thread of the search that was started last. It is cleared only by cancel, not when a
     * search finishes normally.
     */
    private Thread currentSearch;
    /**
     * search and cancel are swapped on searchButton so one button both starts and cancels. Exactly
     * one of them must be attached at a time, or a single click would do both.
     */
    private ActionListener search;
    private ActionListener cancel;
    private JButton openButton;

    /**
     * Constructor.
     */
    public ITS2QueryPalette() {
        super("ITS2Query");
        setResizable(true);
        setMinimumSize(new Dimension(250, 200));
        
        progressBar =new JProgressBar();
        resultsModel = new SequenceTableModel();
        sequenceModel = new SequenceTableModel();
        sequenceModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                // openButton is assigned further down in the constructor, and this listener fires
                // only on later model changes. The open button is therefore enabled only while the
                // lower table holds sequences.
                openButton.setEnabled(sequenceModel.getRowCount() > 0);
            }
        });
        
        its2db = new ITS2Client();
        
        JPanel nw = new JPanel();
        nw.setLayout(new FlowLayout());
        JPanel nc = new JPanel();
        nc.setLayout(new BorderLayout());
        nc.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        JPanel ne = new JPanel();
        ne.setLayout(new FlowLayout());
        
        // Item order must match the switch in AsynchroneousSearch.run: 0 is Taxon, 1 is GI, 2 is
        // ACC.
        comboBox = new JComboBox();
        comboBox.addItem("Taxon");
        comboBox.addItem("GI");
        comboBox.addItem("ACC");
        nw.add(comboBox);
        
        searchField = new JTextField();
        nc.add(searchField, BorderLayout.CENTER);
        
        searchButton = new JButton("search");
        ne.add(searchButton);
        
        resultsTable = new JTable();
        resultsTable.setModel(resultsModel);
        resultsTable.setBackground(Color.WHITE);
        
        sequenceTable = new JTable();
        sequenceTable.setModel(sequenceModel);
        sequenceTable.setBackground(Color.WHITE);
        
        /*
         * Action listener to call asynchrounous search.
         */
        search = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchITS();
            }
        };
        
        /*
         * Action listener to interrupt a search.
         */
        cancel = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentSearch != null) {
                    // The interrupted search reports no error and, no longer current, leaves the
                    // table and the button alone when its call returns; this restores the idle
                    // button label, listener and progress bar.
                    currentSearch.interrupt();
                    currentSearch = null;
                    searchButton.setText("search");
                    searchButton.removeActionListener(cancel);
                    searchButton.addActionListener(search);
                    progressBar.setIndeterminate(false);
                }
            }
        };
        
        searchButton.addActionListener(search);
        
        JScrollPane resultsPane = new JScrollPane(resultsTable);
        JScrollPane sequencePane = new JScrollPane(sequenceTable);
        resultsPane.getViewport().setBackground(Color.WHITE);
        sequencePane.getViewport().setBackground(Color.WHITE);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.add(resultsPane, JSplitPane.TOP);
        splitPane.add(sequencePane, JSplitPane.BOTTOM);
        
        setLayout(new BorderLayout());
        JPanel north = new JPanel();
        north.setLayout(new BorderLayout());
        north.add(nw, BorderLayout.WEST);
        north.add(nc, BorderLayout.CENTER);
        north.add(ne, BorderLayout.EAST);
        // Enter triggers whichever listener is currently attached to searchButton, so while a
        // search runs Enter cancels it.
        getRootPane().setDefaultButton(searchButton);
        add(north, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);

        JPanel south = new JPanel();
        JPanel sw = new JPanel();
        JButton addButton = new JButton("add");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // Collects the selected result rows in row order. appendSequenceList skips any
                // that are already present.
                ArrayList<RNASequence> list = new ArrayList<RNASequence>();
                ListSelectionModel selModel = resultsTable.getSelectionModel();
                for (int i=0;i<resultsModel.getRowCount();i++) {
                    if (selModel.isSelectedIndex(i)) {
                        list.add(resultsModel.getSequenceAt(i));
                    }
                }
                sequenceModel.appendSequenceList(list);
            }
        });
        
        JButton removeButton = new JButton("remove");
        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                ArrayList<RNASequence> list = new ArrayList<RNASequence>();
                ListSelectionModel selModel = sequenceTable.getSelectionModel();
                for (int i=0;i<sequenceModel.getRowCount();i++) {
                    if (selModel.isSelectedIndex(i)) {
                        list.add(sequenceModel.getSequenceAt(i));
                    }
                }
                sequenceModel.removeSequenceList(list);
            }
        });
        sw.setLayout(new FlowLayout());
        sw.add(addButton);
        sw.add(removeButton);
        
        JPanel se = new JPanel();
        se.setLayout(new FlowLayout());
        openButton = new JButton("open");
        openButton.setEnabled(false);
        openButton.addActionListener(new ActionListener() {    
            public void actionPerformed(ActionEvent e) {
                // The alignment receives the result of copy() for each sequence rather than the
                // objects listed in the table.
                FourSale.showSequenceStructureAlignmentWindow(
                        "ITS2", 
                        new SequenceStructureAlignment(
                                copySequences(sequenceModel.getSequences())
                        )
                );
            }
        });
        se.add(openButton);
        
        south.setLayout(new BorderLayout());
        south.add(sw, BorderLayout.WEST);
        south.add(se, BorderLayout.EAST);
        
        JPanel prPanel = new JPanel();
        prPanel.setLayout(new BorderLayout());
        prPanel.add(progressBar, BorderLayout.CENTER);
        prPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        south.add(prPanel, BorderLayout.CENTER);
        
        add(south, BorderLayout.SOUTH);
    }

    /**
     * Method to search for sequences in the ITS2 database. This method invokes an 
     * asynchrounous call, which will set the data in the result table of the component.
     */
    public void searchITS(){
        // Runs the web service call on its own thread so the palette stays responsive. Each start
        // replaces the reference to any earlier search thread.
        currentSearch = new Thread(new AsynchroneousSearch());
        // Switches the button into cancel mode before the blocking query starts, on the event
        // thread, so that a second click or Enter cancels this search.
        searchButton.setText("cancel");
        searchButton.removeActionListener(search);
        searchButton.addActionListener(cancel);
        progressBar.setIndeterminate(true);
        currentSearch.start();
    }
    
    private ArrayList<RNASequence> copySequences(ArrayList<RNASequence> sequences) {
        ArrayList<RNASequence> list = new ArrayList<RNASequence>();
        for (RNASequence sequence : sequences) {
            list.add(sequence.copy());
        }
        return list;
    }

    /**
     * Private class to do the search.
     */
    private class AsynchroneousSearch implements Runnable{
        /**
         * Constructor.
         */
        AsynchroneousSearch(){
            super();
        }
        
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run(){
            final Thread self = Thread.currentThread();
            try {
                RNAStructML rnastructML = null;
                // With no selection the index is -1, no case matches, and rnastructML stays null.
                switch(comboBox.getSelectedIndex()) {
                    case 0:
                        rnastructML = its2db.getSequencesByTaxonName(searchField.getText());
                        break;
                    case 1:
                        rnastructML = its2db.getSequenceByGI(searchField.getText());
                        break;
                    case 2:
                        rnastructML = its2db.getSequenceByACC(searchField.getText());
                        break;
                }
                ArrayList<RNASequence> rnaList = getRNASequenceList(rnastructML);
                // A failed request or a response without ids gives null, which leaves the previous
                // results in the table, as does a cancelled search.
                if (rnaList != null) {
                    SwingUtilities.invokeAndWait(() -> {
                        if (currentSearch == self)
                            resultsModel.setSequenceList(rnaList);
                    });
                }
            } catch (BioDOMException e) {
                e.printStackTrace();
                FourSale.showException(e);
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            } finally {
                // Restores the idle state, also after an exception, unless the search was cancelled
                // (cancel restored it).
                SwingUtilities.invokeLater(() -> {
                    if (currentSearch == self) {
                        progressBar.setIndeterminate(false);
                        searchButton.setText("search");
                        searchButton.removeActionListener(cancel);
                        searchButton.addActionListener(search);
                    }
                });
            }
        }
        
        /**
         * Returns a list of RNA sequences for a given RNAStructML biodom.
         * @param rnastructML
         * @return List of RNA sequences.
         * @throws BioDOMException
         */
        @SuppressWarnings("unchecked")
        private ArrayList<RNASequence> getRNASequenceList(RNAStructML rnastructML) throws BioDOMException {
            if (rnastructML == null) {
                // The client returns null when the request failed.
                return null;
            }
            // get ids of rna structures
            List<String> ids = rnastructML.getRnastructureIds();
            // check array of sequences
            if (ids == null) {
                return null;
            }
            // add IDs
            ArrayList<RNASequence> sequences = new ArrayList<RNASequence>();
            for (String structureID : ids) {
                // get sequence from structure
                Hashtable hash = rnastructML.getSequence(structureID);
                // assemble new sequence id as "seqID name"
                Sequence seq = new Sequence(
                        (String)hash.get("seqID") + " " + (String)hash.get("name"),
                        (String)hash.get("sequence")
                );
                // get structures
                String struct = (String)rnastructML.getStructures(structureID).get(0).get("structure");
                RNASequence rna = new RNASequence(seq, struct);
                sequences.add(rna);
            }
            return sequences;
        }
    }

    /**
     * Does nothing, because the palette does not use the current frame.
     */
    @Override
    public void setFrame(FourSaleFrame frame) {
    }
}
