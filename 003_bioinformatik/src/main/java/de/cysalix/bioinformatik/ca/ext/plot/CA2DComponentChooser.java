package de.cysalix.bioinformatik.ca.ext.plot;

import de.cysalix.bioinformatik.ca.CADataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses the components of a CADataModel shown on the x and y axis.
 */
public class CA2DComponentChooser extends JPanel implements ActionListener {

	private JComboBox xComponent = new JComboBox();

	private JComboBox yComponent = new JComboBox();

	private CADataModel model;

	public CA2DComponentChooser() {
		add(new JLabel("X:"));
		add(xComponent);
		add(new JLabel("Y:"));
		add(yComponent);
		xComponent.addActionListener(this);
		yComponent.addActionListener(this);
	}

	/**
	 * Lists the components of the model, each with its share of the information, and selects
	 * the ones it shows.
	 */
	public void setModel(CADataModel model) {
		// no model while the lists are filled, so that filling them changes nothing
		this.model = null;
		xComponent.removeAllItems();
		yComponent.removeAllItems();
		for (int i = 0; i < model.numberOfComponents(); i++) {
			String item = String.format("%d (%.1f%%)", i + 1, model.getComponentInformations()
					.getQuick(i) * 100);
			xComponent.addItem(item);
			yComponent.addItem(item);
		}
		xComponent.setSelectedIndex(model.getComponents()[0]);
		yComponent.setSelectedIndex(model.getComponents()[1]);
		this.model = model;
	}

	public void actionPerformed(ActionEvent e) {
		if (model != null)
			model.setComponents(new int[] { xComponent.getSelectedIndex(),
					yComponent.getSelectedIndex() });
	}
}
