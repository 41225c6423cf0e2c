/*
 * Round-trips a SequenceColorModel through Properties XML, the same way colors.xml is written on
 * exit and read at start. Each setColorForChar fires one listener event. The two extra constructor
 * arguments become the selection colour and the fallback colour for characters missing from the
 * properties.
 */
package de.cysalix.bioinformatik.sequence;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SequenceColorModelTest {

	/**
	 * FourSale stores the colours to colors.xml on exit and builds its model from it at start.
	 */
	@Test
	void coloursSurviveColorsXml() throws Exception {
		SequenceColorModel model = new SequenceColorModel();
		int[] changes = new int[1];
		model.addColorModelListener(e -> changes[0]++);
		model.setColorForChar(new Color(0x9999ff), 'U');
		model.setColorForChar(new Color(0x999999), '(');
		assertEquals(2, changes[0]);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		model.getProperties().storeToXML(xml, null);
		Properties loaded = new Properties();
		loaded.loadFromXML(new ByteArrayInputStream(xml.toByteArray()));
		SequenceColorModel restored = new SequenceColorModel(loaded, Color.ORANGE, Color.LIGHT_GRAY);
		assertEquals(new Color(0x9999ff), restored.getColorForChar('U'));
		assertEquals(new Color(0x999999), restored.getColorForChar('('));
		// 'X' was never set, so it gets the fallback colour passed to the constructor.
		assertEquals(Color.LIGHT_GRAY, restored.getColorForChar('X'));
		assertEquals(Color.ORANGE, restored.getSelectionColor());
	}
}
