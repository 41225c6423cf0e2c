/*
 * Builds the About palette, which starts hidden. The about.png image sits in a white panel at the
 * top, and the about.rtf resource is read into a read-only, scrolling RTF editor below it. Closing
 * only hides the palette. Every call to setVisible first centers it on the desktop, so it
 * reappears in the middle even after the desktop was resized. The active frame is ignored.
 */
package de.cysalix.bioinformatik.foursale.splash;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

public class About extends FourSalePalette {
    /**
     * Build the 4SALE about palette.
     */
    public About() {
		super("About 4SALE");
    	this.setResizable(false);
    	ImageIcon image = new ImageIcon(getClass().getResource("about.png"));
       	JLabel label = new JLabel();
        label.setIcon(image);
        label.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
    	JPanel panel = new JPanel();
    	panel.setBackground(Color.WHITE);
    	label.setLocation(50, 0);
    	panel.add(label);
    	Container cp = this.getContentPane();
    	cp.setLayout(new BorderLayout());
    	cp.add(panel, BorderLayout.NORTH);
    	RTFEditorKit rtf = new RTFEditorKit();
    	JEditorPane editor = new JEditorPane();
    	editor.setEditable(false);
    	editor.setEditorKit(rtf);
    	editor.setBackground(Color.white);
    	JScrollPane scroller = new JScrollPane(editor);
    	cp.add(scroller, BorderLayout.CENTER);
    	try {
			InputStream fi = getClass().getResourceAsStream("about.rtf");
			// Reading at offset 0 fills the editor's empty document from the start; read failures
			// show an error message and construction carries on.
			rtf.read(fi, editor.getDocument(), 0);
    	} catch(FileNotFoundException e) {
			FourSale.showErrorMessage("File \"about.rtf\" not found");
    	} catch(IOException e) {
			FourSale.showErrorMessage("I/O error");	    		
		} catch (BadLocationException e){
    	}
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Width is the image plus 100 pixels of margin; height is fixed at 400.
		this.setSize(image.getIconWidth()+100, 400);
		this.setVisible(false);
    } 
    
    @Override
    public void setFrame(FourSaleFrame frame) {
    	return;
    }
    
    @Override
    public void setVisible(boolean visible) {
	Dimension screen = FourSale.getDesktopManager().getDesktop().getSize();
	Dimension size = this.getSize();
	// Centers on the desktop: for example, a 1000x800 desktop and a 500x400 palette give location
	// (250, 200). This also runs when the palette is being hidden.
	this.setLocation((int) (screen.getWidth()-size.getWidth())/2, (int) (screen.getHeight()-size.getHeight())/2); 
	super.setVisible(visible);
    }
}
