/*
 * Runs a DCA alignment of RNA sequences on a remote web service as a progress-tracked task. run()
 * packs the sequences into a SequenceML document under position numbers as identifiers, keeping
 * the real names in namesMap, and starts an AsyncWebService call on a new thread. The callback's
 * resultReceived turns the returned AlignmentML into FASTA, reads it back into RNASequences with
 * their names restored, stores the alignment and sets the progress bar to its maximum. The
 * constructor's progress listener reacts to that by finishing the task and offering to open it.
 * Error paths show a message and remove the task from the task manager.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignmentTask;
import de.cysalix.bioinformatik.structure.clustal.EncodedSequence;
import de.cysalix.bioinformatik.structure.io.FastaReader;
import de.cysalix.bioinformatik.structure.io.InvalidSequenceException;
import de.melvodex.techfak.bibiserv.biodom.AlignmentML;
import de.melvodex.techfak.bibiserv.biodom.SequenceML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.rpc.ServiceException;

import org.w3c.dom.Document;

public class RemoteStructuredDCA extends SequenceStructureAlignmentTask {
    /**
     * Sequences to align; each one's position in this list becomes the identifier sent to the
     * service.
     */
    private ArrayList<RNASequence> sequences;
    /**
     * Maps each identifier sent to the service back to that sequence's own name; rebuilt on every
     * run and read by the result callback.
     */
    private HashMap<String, String> namesMap;
    
    /**
     * Sets up the finished panel with an open button, and a progress listener that turns a full
     * progress bar into a finished task and a yes/no prompt.
     */
    public RemoteStructuredDCA( String name, ArrayList<RNASequence> sequences ){
        super( "DCA - " + name );
        
        this.sequences = sequences;
        
        JPanel fPanel = new JPanel();
        JButton openButton = new JButton( "open" );
        fPanel.add( openButton );
        
        setFinishedPanel( fPanel );
        
        openButton.addActionListener(
            new ActionListener(){
                public void actionPerformed( ActionEvent event ){
                    open();
                }
            }
        );
               
        // The result callback signals completion only by setting the progress value to its
        // maximum, so this listener is where the task actually becomes finished.
        progressBar.addChangeListener( 
            new ChangeListener(){
                public void stateChanged( ChangeEvent e ){
                    if( progressBar.getPercentComplete() == 1.0 ){
                        setFinished();                        
                        
                        JOptionPane pane = new JOptionPane( 
                            "Alignment ready. Do you want to open it?",
                            JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.YES_NO_OPTION
                        );
                        
                        JDialog dialog = pane.createDialog( 
                            runningPanel, "Taks ready" 
                        );
                        dialog.setVisible( true );
                        // getValue gives the chosen option, or null if the dialog was closed
                        // without a choice; only YES opens the alignment.
                        Object selectedValue = pane.getValue();
                            
                        if( selectedValue != null && selectedValue.equals( JOptionPane.YES_OPTION ) ){
                            open();
                        }
                    }
                }
            }
        );        
    }
    
    public void cancel(){
        
    }
    
    public void start(){
        
    }
    
    public void run(){
        SequenceML sequenceML = null;
        namesMap = new HashMap<String, String>();
        
        try{
            sequenceML = new SequenceML();
            
            // Identifiers are list positions: with three sequences the service sees "0", "1" and
            // "2", and namesMap maps each one back to its original name.
            int number = 0;
            for( RNASequence sequence : sequences ){
                Sequence encSeq = sequence.getEncodedSequence();
                String seqName = sequence.getName();
                namesMap.put( String.valueOf( number ), seqName );
                sequenceML.appendSequence( String.valueOf( number ), encSeq.getSequence(), 1 );
                ++number;
            }
        }catch( BioDOMException e ){
            e.printStackTrace();
            FourSale.showException( e );
        }
        
        try {
            String server = "bibiwsserv.techfak.uni-bielefeld.de";
            URL wsdl = new URL(FourSale.getProperties().getProperty("bibiserv", "http://bibiserv.techfak.uni-bielefeld.de")+"/wsdl/DCA.wsdl");
            
           	Hashtable<String, Object> paramshash = new Hashtable<String, Object>();
            
            // The table holds one entry under key "c"; hashtable2array flattens it to the array
            // {"c", "CLIENT_ID"}.
            paramshash.put("c", "CLIENT_ID");
            // Arguments of the "request" call: the sequences' DOM, then the flattened key/value
            // parameter array.
            Object[] params = { sequenceML.getDom(false), hashtable2array(paramshash) };
            
            AsyncWebService webService = new AsyncWebService
            ( 
            	"http://"+ server +"/DCA/axis/DCAPort", 
            	wsdl, 
            	"DCAImplementationService", 
            	"DCAPort"
            );
            
            webService.setCall( 
            	"request", 
            	"response", 
            	params 
            );
            
            // Each error path of the callback removes this task, so a failed call leaves no entry
            // in the task manager.
            webService.registerCallback( 
                new WebServiceCallback(){
                    public void identifierReceived(String identifier){     
                        
                    }
                    
                    public void resultReceived(Document result){
                        try{
                            AlignmentML alignmentML = new AlignmentML( result );
                            alignmentML.toFasta();
                            // The alignment goes through FASTA text and is read back one sequence
                            // at a time until readSequence returns null.
                            FastaReader reader = new FastaReader( new StringReader( alignmentML.toFasta() ) );
                            Sequence rSeq = reader.readSequence();
                            ArrayList<RNASequence> rnaSeqs = new ArrayList<RNASequence>();
                            
                            while( rSeq != null ){
                                EncodedSequence sequence = new EncodedSequence( rSeq );
                                RNASequence rna = sequence.getRNASequence();
                                // The name read back is the identifier sent in run, so namesMap
                                // swaps in the sequence's original name.
                                rna.setName( namesMap.get( rna.getName() ) );
                                rnaSeqs.add( rna );
                                rSeq = reader.readSequence();
                            }
                            
                            // Must be assigned before the progress bar is filled, because the
                            // progress listener can call open(), which reads getAlignment().
                            alignment = new SequenceStructureAlignment( rnaSeqs );
                            
                            // Filling the bar fires the constructor's change listener, which
                            // finishes the task and asks whether to open it.
                            progressBar.getModel().setValue( progressBar.getModel().getMaximum() );
                        } catch( BioDOMException e ){
                            e.printStackTrace();
                            FourSale.showException( e );
                        } catch( IOException e ){
                            e.printStackTrace();
                            FourSale.showException( e );
                        } catch( InvalidSequenceException e ){
                            e.printStackTrace();
                            FourSale.showException( e );
                        }
                    }
                    
                    public void errorOccurred(java.lang.Exception exception){
                        FourSale.showException( exception );
                                        
                        FourSale.getTaskManager().removeTask( 
                            RemoteStructuredDCA.this 
                        );
                    }
                    
                    public void statusCodeReceived
                    (
                    	int statusCode, 
                    	java.lang.String statusMessage
                    ){
                        // Shows status updates as "code: message"; for example, code 200 with
                        // message "running" gives "200: running".
                        setStatusMessage
                        (
                        	statusCode +": "+ statusMessage 
                        );
                    }
                    
                    public void errorOccurred(java.lang.String errorMessage){
                        FourSale.showErrorMessage( errorMessage );
                                        
                        FourSale.getTaskManager().removeTask( 
                            RemoteStructuredDCA.this 
                        );
                    }
                }
            );
            
            // The call runs on its own thread, so run returns at once and results arrive only
            // through the callback.
            Thread t = new Thread( webService );
            t.start();
        
        }catch( MalformedURLException e ){
        }catch( ServiceException e ){
            e.printStackTrace();
            FourSale.showErrorMessage
            ( 
            	"Remote service is currently unavailable! " +
            	"We are sorry for the inconvenience." 
        	);
            FourSale.getTaskManager().removeTask( this );
        }catch( RemoteException e ){
            e.printStackTrace();
            FourSale.showException( e );
            FourSale.getTaskManager().removeTask( this );
        }catch( BioDOMException e ){
            e.printStackTrace();
            FourSale.showException( e );
            FourSale.getTaskManager().removeTask( this );
        }
    }
    
    /**
     * Flattens a table into alternating key and value entries, in the key set's iteration order;
     * {"c"→"CLIENT_ID"} becomes ["c", "CLIENT_ID"], and an empty table gives an empty array.
     */
    private Object[] hashtable2array( Hashtable ht ){
        Set keys = ht.keySet();
        Object[] ret = new Object[ keys.size() * 2 ];
        
        int counter = 0;
        
        for( Iterator iterator = keys.iterator(); iterator.hasNext(); ){
            Object key;
            // Stores the key in the array and also keeps it in key, which the next step uses to
            // look up its value.
            ret[ counter ] = key = iterator.next();
            counter++;
            
            ret[ counter ] = ht.get( key );
            counter++;
        }
         
        return ret;
    }
    
    /**
     * Shows the finished alignment in a window titled "Task", then removes this task from the task
     * manager.
     */
    private void open(){
        FourSale.showSequenceStructureAlignmentWindow( 
            "Task", 
            getAlignment() 
        );
        FourSale.getTaskManager().removeTask(this);
    }
}
