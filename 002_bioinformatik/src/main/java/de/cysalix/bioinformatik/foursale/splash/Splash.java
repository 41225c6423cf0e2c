/*
 * Shows an undecorated window holding splash.png with the program version drawn over it, centered
 * on the screen, for five seconds.
 */
package de.cysalix.bioinformatik.foursale.splash;

import de.cysalix.bioinformatik.foursale.FourSale;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

public class Splash extends JFrame {
    public Splash() {
    	this.setUndecorated(true);
    	ImageIcon image = new ImageIcon(getClass().getResource("splash.png"));
       	JLabel label = new JLabel();
        label.setIcon(image);
        label.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
    	JLayeredPane lpane = new JLayeredPane();
    	lpane.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
    	lpane.add(label, 1);
    	JLabel version = new JLabel(new StringBuilder("version: ").append(FourSale.VERSION).toString());
    	version.setBounds(35, 145, 200, 20);
    	lpane.add(version, 0);
    	this.getContentPane().add(lpane);
    	this.pack();
		Dimension screen = this.getToolkit().getScreenSize();
		Dimension splash = this.getSize();
		// Centering uses the packed size, so it must follow pack(); on a 1920x1080 screen a
		// 400x300 window lands at (760, 390).
		this.setLocation((int) (screen.getWidth()-splash.getWidth())/2, (int) (screen.getHeight()-splash.getHeight())/2); 
    }
    
    public static void showSplash() {
		Splash splash = new Splash();
		splash.setVisible(true);
		try {
			// Blocks the calling thread for the full five seconds; an interrupt is reported and
			// hides the splash early.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			FourSale.showException(e);
		}
		splash.setVisible(false);
    }
    
}
