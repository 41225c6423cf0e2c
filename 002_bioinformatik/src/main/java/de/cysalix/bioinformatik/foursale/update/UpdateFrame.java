/*
 * Shows the release notes for a newer version and offers to update the program's jar in place. The
 * download action renames the current jar in the working directory to a backup named after the
 * running VERSION. It then streams the new jar from the update site through a Download object on
 * its own thread and swaps the button row for a progress bar with a cancel button. Download is
 * both the worker and the progress bar's range model. The frame listens to its change events in
 * stateChanged: it closes and reports success when the value reaches the maximum, closes on
 * cancel, and reports errors. On cancel or I/O failure the partial jar is deleted and the backup
 * is renamed back.
 */
package de.cysalix.bioinformatik.foursale.update;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.FourSaleBrowserLaunch;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpdateFrame extends JFrame
                         implements ChangeListener
{
    /**
     * Mirrors the "checkupdate" property; every toggle writes the new state straight back to the
     * properties.
     */
    private JCheckBox checkBox;
    /**
     * Stays null until the download button is pressed, which is why stateChanged checks it.
     */
    private Download download;
    /**
     * Kept as a field so the download action can remove it and put the progress panel in its
     * place.
     */
    private JPanel buttonPanel;
    
    /**
     * Throws IOException when JEditorPane cannot load the release notes page from url.
     */
    public UpdateFrame( double version, URL url ) throws IOException{
        super( "Update to version " + version );
        
        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );
        
        JEditorPane pane = new JEditorPane( url );
        pane.setEditable( false );
        
        JScrollPane scrollPane = new JScrollPane( pane );
        scrollPane.setHorizontalScrollBarPolicy( 
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
        );
        contentPane.add( scrollPane, BorderLayout.CENTER );
        
        buttonPanel = new JPanel();
        checkBox = new JCheckBox( "check on startup" );
        // Boolean.valueOf gives false for a missing property, so the box starts unchecked when
        // "checkupdate" is not set.
        checkBox.setSelected( 
            Boolean.valueOf( FourSale.getProperties().getProperty( "checkupdate" ) ) 
        );
        
        checkBox.addActionListener( 
            new ActionListener(){
                public void actionPerformed( ActionEvent e ){
                    FourSale.getProperties().setProperty( 
                        "checkupdate",
                        String.valueOf( checkBox.isSelected() )
                    );
                }                
            }
        );
        
        JButton downloadButton = 
            new JButton( "update to version " + version );
        JButton websiteButton = new JButton( "website" );
        JButton cancelButton = new JButton( "cancel" );
        
        downloadButton.addActionListener( 
            new ActionListener(){
                public void actionPerformed( ActionEvent e ){
                    try{
                        URL url =  new URL
                        (
                        	FourSale.getProperties().getProperty( "updatesite", "http://updates.example/" ) + "update/4SALE.jar"
                        );
                        // getContentLength returns -1 when the server sends no length; Download
                        // then uses Integer.MAX_VALUE as its maximum.
                        int length = 
                            url.openConnection().getContentLength();
                        
                        String wDir = 
                            System.getProperty( "user.dir" );
                        String sep = 
                            System.getProperty( "file.separator" );
                        File oldFile = 
                            new File( wDir + sep + "4SALE.jar" );
                        // The running jar is moved to the backup name before the new file is
                        // created under the old name.
                        oldFile.renameTo(
                            new File( 
                                wDir + 
                                sep + 
                                "4SALE_old_" + 
                                FourSale.VERSION +
                                ".jar"
                            )
                        );
  
                        File f = new File( 
                            wDir + sep + "4SALE.jar" 
                        );
                        // The stream opened here is handed to Download, which reads it to the end
                        // and closes it.
                        InputStream in = url.openStream();
                        
                        download = new Download
                        ( 
                            length, 
                            in, 
                            f, 
                            new File
                            (
                                wDir + 
                                sep + 
                                "4SALE_old_" +
                                FourSale.VERSION + 
                                ".jar" 
                            )
                        );
                        // Registering the frame lets success, cancel and error all reach
                        // stateChanged.
                        download.addChangeListener( UpdateFrame.this );
                        JProgressBar progressBar = new JProgressBar( 
                            download 
                        );
                        progressBar.setStringPainted( true );
                        JPanel progressPanel = new JPanel();
                        progressPanel.setLayout( new BorderLayout() );
                        progressPanel.add
                        ( 
                        	progressBar, 
                        	BorderLayout.CENTER 
                    	);
                        JButton cButton = new JButton( "cancel" );
                        cButton.addActionListener( 
                            new ActionListener(){
                                public void actionPerformed( ActionEvent e ){
                                    // Only sets a flag; the copy loop checks it before each write,
                                    // so cancelling takes effect once the current read returns.
                                    download.canceled = true;
                                }
                            }
                        );
                        progressPanel.add( 
                            cButton, 
                            BorderLayout.EAST 
                        );
                        
                        // The button row is replaced by the progress panel, and validate lays the
                        // content pane out again.
                        getContentPane().remove( buttonPanel );
                        getContentPane().add
                        ( 
                            progressPanel, 
                            BorderLayout.SOUTH
                        );
                        getContentPane().validate();
                        
                        Thread t = new Thread( download );
                        t.start();
                    }catch( MalformedURLException e1 ){
                        e1.printStackTrace();
                    }catch( IOException e1 ){
                        // Puts the backup back under the jar's name; if the failure came before
                        // the rename, no backup exists and this rename does nothing.
                        new File( System.getProperty( "user.dir" ), "4SALE_old_" + FourSale.VERSION + ".jar" ).renameTo(
                            new File( System.getProperty( "user.dir" ), "4SALE.jar" )
                        );
                        e1.printStackTrace();
                    }
                }
            }
        );
        
        websiteButton.addActionListener( 
            new ActionListener(){
                public void actionPerformed( ActionEvent e ){
                    FourSaleBrowserLaunch.openURL
                    (
                    	FourSale.getProperties().getProperty( "updatesite", "http://updates.example/" )
                   	);
                    UpdateFrame.this.dispose();
                }
            }
        );
        
        cancelButton.addActionListener( 
            new ActionListener(){
                public void actionPerformed( ActionEvent e ){
                    UpdateFrame.this.dispose();
                }
            }
        );
        
        buttonPanel.setLayout( new FlowLayout() );
        buttonPanel.add( checkBox );
        buttonPanel.add( cancelButton );
        buttonPanel.add( websiteButton );
        buttonPanel.add( downloadButton );
        contentPane.add( buttonPanel, BorderLayout.SOUTH );
        
        setSize( new Dimension( 500, 600 ) );
        Dimension screen = getToolkit().getScreenSize();
        Dimension frame = getSize();
        // Centres the frame; on a 1920×1080 screen the 500×600 frame lands at (710, 240).
        setLocation
        (
            (int) ( screen.getWidth() - frame.getWidth() ) / 2,
            (int) ( screen.getHeight() - frame.getHeight() ) / 2
        );
        setResizable( false );
        
        setVisible( true );
    }
    
    /**
     * Range model from 0 to the expected size whose value counts bytes written, and also the
     * Runnable that does the copying.
     */
    private class Download extends DefaultBoundedRangeModel
                           implements Runnable
    {
        /**
         * canceled is set by the cancel button while the copy thread reads it; error marks a
         * failed download for stateChanged.
         */
        private boolean canceled, error;
        private InputStream in;
        private File f;
        private File restoreFile;
        
        public Download( int size, InputStream in, File f, 
                         File restoreFile ){
            // With an unknown length (-1), the maximum becomes Integer.MAX_VALUE, so the bar stays
            // near zero until the end sets the real size.
            super( 0, 0, 0, size < 0 ? Integer.MAX_VALUE : size );
            this.in = in;
            this.f = f;
            this.restoreFile = restoreFile;
            canceled = false;
            error = false;
        }
        
        public void run(){
            try{
                OutputStream out = new FileOutputStream( f );
                
                byte[] buffer = new byte[ 1000 ];
                
                int count = in.read( buffer );
                
                // read returns -1 at the end of the stream, which ends the loop, as does a cancel.
                while( count > 0 && !canceled ){
                    out.write( buffer, 0, count );
                    // Each setValue fires a change event. With a known length of 5000, the chunk
                    // that brings the value to 5000 makes stateChanged report success.
                    setValue( getValue() + count );
                    count = in.read( buffer );
                }
                
                in.close();
                out.close();
                
                // On cancel, the partial file is deleted, the backup is restored, and one more
                // event is fired so stateChanged sees the flag.
                if( canceled ){
                    f.delete();
                    restoreFile.renameTo( f );
                    fireStateChanged();
                }else if( getMaximum() == Integer.MAX_VALUE ){
                    // Without a content length the size is known only now.
                    setMaximum( getValue() );
                }else if( getValue() < getMaximum() ){
                    // A download shorter than its announced length goes to the catch below, which
                    // restores the backup like any other I/O error.
                    throw new IOException( "the download ended before its length" );
                }
            }catch( IOException e ){
                // The flag must be set before firing, so stateChanged takes the error branch and
                // shows the error dialog.
                error = true;
                f.delete();
                restoreFile.renameTo( f );
                fireStateChanged();
            }
        }
    }
    
    /**
     * Called on every progress update. Mid-download (value 4000 of 5000) it does nothing; at 5000
     * it closes the frame and shows the success note. A cancel closes the frame silently, and an
     * error shows a dialog while the frame stays open.
     */
    public void stateChanged( ChangeEvent e ){
        if( 
            download != null && 
            ( download.canceled || download.getMaximum() == download.getValue() )
        ){
            dispose();
            if( !download.canceled ){
                JOptionPane.showMessageDialog
                ( 
                    FourSale.getMainWindow(),
                    "Update successful, please restart 4SALE! " +
                    "Note: The old version of 4SALE is still " +
                    "available as \"4SALE_old_" + 
                    FourSale.VERSION + ".jar\"."
                );
            }
        }else if( download != null && download.error ){
            JOptionPane.showMessageDialog
            ( 
                null, 
                "Error occured, could't update 4SALE.",
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
