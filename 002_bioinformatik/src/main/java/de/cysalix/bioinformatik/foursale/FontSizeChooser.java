package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.foursale.icons.IconLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Two tool bar actions that make the font of a component one point larger or smaller.
 */
public class FontSizeChooser {

	private Component component;

	private Action plusAction = new SizeAction(IconLoader.FONT_PLUS_ICON, "increase font size", 1);

	private Action minusAction = new SizeAction(IconLoader.FONT_MINUS_ICON, "decrease font size", -1);

	public FontSizeChooser(Component component) {
		this.component = component;
	}

	public Action getPlusAction() {
		return plusAction;
	}

	public Action getMinusAction() {
		return minusAction;
	}

	private class SizeAction extends AbstractAction {

		private int step;

		SizeAction(String icon, String description, int step) {
			this.step = step;
			putValue(SMALL_ICON, IconLoader.load(icon));
			putValue(SHORT_DESCRIPTION, description);
		}

		/**
		 * The font never gets smaller than one point.
		 */
		public void actionPerformed(ActionEvent e) {
			Font font = component.getFont();
			if (font.getSize() + step >= 1) {
				component.setFont(font.deriveFont((float) (font.getSize() + step)));
			}
		}
	}
}
