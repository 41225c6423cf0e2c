/*
 * Builds a Swing panel for editing the ClustalW binary path and the sequence font. The path field
 * and the font preview label hold pending edits: the file chooser fills the field, the font dialog
 * replaces the preview's font, and only the apply button copies both into Preferences. Widgets are
 * placed with a JGoodies FormLayout, and the finished form fills the centre of the panel.
 */
package de.cysalix.bioinformatik.foursale.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cysalix.bioinformatik.alignment.MACharacterRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class PreferencePane extends JPanel{
	
	private JTextField pathField = new JTextField();
	
	private JButton pathToBinaryButton = new JButton("...");
	
	private JComboBox scoreMatricesMenu = new JComboBox();
	
	private JButton fontChooserButton = new JButton("...");
	
	private JLabel fontPreview = new JLabel("PREVIEW");
	
	private JButton apply = new JButton("apply");
	
	/**
	 * The widgets start from the values Preferences holds when the pane is built.
	 */
	public PreferencePane(){
		fontPreview.setBackground(Color.WHITE);
		fontPreview.setFont(Preferences.getSequenceFont());
		pathField.setText(Preferences.pathToClustalW());
		pathToBinaryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event){
				JFileChooser fileChooser = new JFileChooser();
				int returnVal = fileChooser.showOpenDialog(PreferencePane.this);
				// Cancelling or closing the chooser leaves the field unchanged.
				if (returnVal == JFileChooser.APPROVE_OPTION){
					pathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		
		fontChooserButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event){
				// The style of the preview's font is kept; family and size are chosen here.
				Font font = fontPreview.getFont();
				JComboBox families = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
				families.setSelectedItem(font.getFamily());
				// The spinner starts at the current size and allows 1 to 999 in steps of 1; a
				// current size outside that range makes the SpinnerNumberModel constructor throw
				// IllegalArgumentException.
				JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 1, 999, 1));
				// The combo box and spinner are passed as an array, so the dialog shows them
				// stacked as its message; only OK replaces the preview font.
				if (JOptionPane.showConfirmDialog(PreferencePane.this, new Object[]{families, size}, "Font",
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
					fontPreview.setFont(new Font((String) families.getSelectedItem(), font.getStyle(), (Integer) size.getValue()));
				}
			}
		});
		
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event){
				// The font held by the preview label is stored as the sequence font. Both values
				// stay in memory until FourSale closes.
				Preferences.setSequenceFont(fontPreview.getFont());
				Preferences.setPathToClustalW(pathField.getText());
			}
		});
		
		// Eleven columns form three label and field pairs split by 9dlu gaps. Of the twenty-five
		// rows, odd rows hold content and even rows are 3dlu, 9dlu or 12dlu gaps, so the apply
		// button in row 25 sits at the bottom.
		FormLayout layout = new FormLayout(
		        "right:pref, 3dlu, p, 9dlu," +
		        "right:pref, 3dlu, p, 9dlu," +
		        "right:pref, 3dlu, p" ,
		        "p, 3dlu, p, 3dlu, p, 3dlu, p, 9dlu, p, 3dlu, p, 3dlu, p, 3dlu, p, 9dlu, p, 3dlu, p, 3dlu, p, 3dlu, p, 12dlu, p" );

		// Columns 1 and 7 get equal widths, as do columns 3 and 5.
		layout.setColumnGroups(new int[][]{{1, 7}, {3, 5}});

		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();
		
		builder.addSeparator("Alignment Settings", cc.xyw(1, 1, 11));
		builder.addLabel("clustalw binary", cc.xy(1,3));
		
		builder.add(pathField, cc.xyw(3,3,6));
		builder.add(pathToBinaryButton, cc.xy(11,3));
		builder.addLabel("Score Matrix", cc.xy(1,5));
		builder.add(scoreMatricesMenu, cc.xyw(3,5,9));
		
		builder.addSeparator("General", cc.xyw(1, 7, 11));
		builder.addLabel("Font", cc.xy(1,9));
		builder.add(fontPreview, cc.xyw(3,9, 7));
		builder.add(fontChooserButton, cc.xy(11,9));
		builder.add(apply, cc.xy(11,25));
		
		JPanel formPanel = builder.getPanel();
		setLayout(new BorderLayout());
		add(formPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Button that draws a small green circle over its normal look.
	 */
	class CharButton extends JButton{
		
		public CharButton(char c, MACharacterRenderer renderer){
			
		}
		
		/**
		 * The standard button is painted first, then a 10 by 10 pixel green oval in the top-left
		 * corner.
		 */
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			g.setColor(Color.GREEN);
			g.fillOval(0, 0, 10, 10);
		}
	}
}
