package de.cysalix.bioinformatik.sequence;

import de.cysalix.bioinformatik.color.ColorChangedEvent;
import de.cysalix.bioinformatik.color.ColorModelListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Colours of the characters of an alignment. Characters without a colour of their own get the
 * default character colour. Every change is told to the ColorModelListeners.
 */
public class SequenceColorModel {

	private HashMap<Character, Color> colors = new HashMap<Character, Color>();

	private Color defaultCharColor = Color.GRAY;

	private Color selectionColor = Color.ORANGE;

	private ArrayList<ColorModelListener> listeners = new ArrayList<ColorModelListener>();

	public SequenceColorModel() {
	}

	/**
	 * @param colors the character colours as written by getProperties
	 */
	public SequenceColorModel(Properties colors, Color selectionColor, Color defaultCharColor) {
		for (String key : colors.stringPropertyNames()) {
			this.colors.put(key.charAt(0), new Color(Integer.parseInt(colors.getProperty(key))));
		}
		this.selectionColor = selectionColor;
		this.defaultCharColor = defaultCharColor;
	}

	public Color getColorForChar(char c) {
		Color color = colors.get(c);
		return color == null ? defaultCharColor : color;
	}

	public void setColorForChar(Color color, char c) {
		colors.put(c, color);
		fireColorChanged();
	}

	public Color getDefaultCharColor() {
		return defaultCharColor;
	}

	public void setDefaultCharColor(Color color) {
		defaultCharColor = color;
		fireColorChanged();
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(Color color) {
		selectionColor = color;
		fireColorChanged();
	}

	/**
	 * @return one entry per character with a colour of its own: the character, and its RGB value
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		for (Map.Entry<Character, Color> e : colors.entrySet()) {
			p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue().getRGB()));
		}
		return p;
	}

	public void addColorModelListener(ColorModelListener l) {
		listeners.add(l);
	}

	public void removeColorModelListener(ColorModelListener l) {
		listeners.remove(l);
	}

	protected void fireColorChanged() {
		ColorChangedEvent e = new ColorChangedEvent(this);
		for (ColorModelListener l : new ArrayList<ColorModelListener>(listeners)) {
			l.colorModelChanged(e);
		}
	}
}
