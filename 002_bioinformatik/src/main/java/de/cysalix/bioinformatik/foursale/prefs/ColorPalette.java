/*
 * Shows one colored button per sequence character and lets the user recolor it. Each button starts
 * with the color the shared SequenceColorModel holds for its character. Clicking a button opens a
 * color chooser, repaints the button and writes the choice back into the model. A map from button
 * to character lets the single listener tell which character a click refers to, with '*' standing
 * for the model's default color.
 */
package de.cysalix.bioinformatik.foursale.prefs;

import de.cysalix.bioinformatik.sequence.SequenceColorModel;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

public class ColorPalette extends PreferencePalette implements ActionListener {
	HashMap<JButton, Character> buttonToChar;
	SequenceColorModel colorModel;
	public ColorPalette(SequenceColorModel colorModel) {
		super("Color");
		this.colorModel = colorModel;
		buttonToChar = new HashMap<JButton, Character>();
		// Three rows of four cells hold twelve components: nine buttons plus three empty labels
		// that pad the gaps.
		setLayout(new GridLayout(3, 4, 3, 3));
		add(createButton("A", 'A', colorModel.getColorForChar('A')));
		add(createButton("U/T", 'U', colorModel.getColorForChar('U')));
		add(createButton("G", 'G', colorModel.getColorForChar('G')));
		add(createButton("C", 'C', colorModel.getColorForChar('C')));
		add(createButton("(", '(', colorModel.getColorForChar('(')));
		add(createButton(")", ')', colorModel.getColorForChar(')')));
		add(createButton(".", '.', colorModel.getColorForChar('.')));
		add(new JLabel());
		add(createButton("-", '-', colorModel.getColorForChar('-')));
		add(createButton("other", '*', colorModel.getDefaultCharColor()));
		add(new JLabel());
		add(new JLabel());
		pack();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JButton button = (JButton) e.getSource();
		 // Set up the dialog that the button brings up.
        Color newColor = JColorChooser.showDialog(
                ColorPalette.this,
                "Choose Background Color",
                button.getBackground());
        // A null result means the chooser was cancelled, so neither the button nor the model
        // changes.
        if (newColor == null) return;
        button.setBackground(newColor);
        // The U/T button sets both letters, so RNA and DNA sequences share one color.
        if( buttonToChar.get(button) == 'U') {
        	colorModel.setColorForChar(newColor, 'T');
        	colorModel.setColorForChar(newColor, 'U'); 
        } else if(buttonToChar.get(button) == '*'){
        	colorModel.setDefaultCharColor(newColor);
        } else{
        	colorModel.setColorForChar(newColor, buttonToChar.get(button));
        }
	}
	
	private JButton createButton(String string, char c, Color color) {
		JButton button = new JButton(string);
		button.addActionListener(this);
		button.setBackground(color);
		buttonToChar.put(button, c);
		return button;
	}
	

}
