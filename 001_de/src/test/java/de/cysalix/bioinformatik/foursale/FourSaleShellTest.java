/*
 * Starts FourSale once in a temporary working folder and checks, through its real windows, the
 * update check against a local HTTP server, the colour and preference dialogs, and the structure
 * viewer palette. The private helpers at the end do the window work. menuItem walks the menu bar
 * recursively for an item by its text, and click runs a button on the event thread and waits.
 * waitFor polls every open window, and find searches a component tree depth first. The program and
 * its properties are shared, so each test sets what it relies on, such as the update site, before
 * it acts.
 */
package de.cysalix.bioinformatik.foursale;

import static org.junit.jupiter.api.Assertions.*;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.preferences.Preferences;
import de.cysalix.bioinformatik.foursale.task.local.LocalTasksTest;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;
import de.cysalix.bioinformatik.structure.ui.RNAStructurePalette;
import de.cysalix.bioinformatik.structure.ui.RNAView;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FourSale as a user starts it (under Xvfb): the update check, preference and colour palettes and
 * the structure viewer.
 */
class FourSaleShellTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// user.dir is set before main, so the program's files land in the temporary folder.
		System.setProperty("user.dir", dir.toString());
		// main runs only when there is no main window yet, so a program already started in the
		// same JVM is reused.
		if (FourSale.getMainWindow() == null) FourSale.main(new String[0]);
	}

	@Test
	void updateCheck() throws Exception {
		// Port 0 lets the system pick a free port; the site URL is then built from the bound
		// address.
		HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		Path site = Path.of("../stubs/update-site");
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			// Paths under /same/ answer version=0.9, any path ending in .jar answers a fixed body,
			// and every other path is served from the update-site folder on disk.
			byte[] body = p.startsWith("/same/") ? "version=0.9".getBytes()
					: p.endsWith(".jar") ? "new jar".getBytes() : Files.readAllBytes(site.resolve(p.substring(1)));
			// the jar under /gone/ is missing, the one under /chunked/ comes without a content length,
			// the one under /short/ ends before its length
			x.sendResponseHeaders(p.startsWith("/gone/") ? 404 : 200, p.startsWith("/chunked/") ? 0
					: body.length + (p.startsWith("/short/") ? 10 : 0));
			// For /short/, closing the exchange after fewer bytes than declared cuts the download
			// short.
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			FourSale.getProperties().setProperty("updatesite", url + "same/");
			// The site reports 0.9, the installed version that the backup name below also carries,
			// so no update is offered.
			assertFalse(FourSale.checkForUpdate());
			FourSale.getProperties().setProperty("updatesite", "http://127.0.0.1:1/");
			// Nothing listens on port 1, so the check throws IOException instead of returning
			// false.
			assertThrows(IOException.class, () -> FourSale.checkForUpdate());

			FourSale.getProperties().setProperty("updatesite", url);
			// A known old jar is written first, so the replacement and the backup can be told
			// apart by their text.
			Files.writeString(dir.resolve("4SALE.jar"), "old jar");
			assertTrue(FourSale.checkForUpdate());
			JFrame frame = (JFrame) waitFor(w -> w.isShowing() && w instanceof JFrame
					&& "Update to version 1.0".equals(((JFrame) w).getTitle()));
			JEditorPane notes = find(frame, JEditorPane.class, c -> true);
			// The notes can arrive after the frame shows, so their text is polled up to 100 times,
			// 50 ms apart.
			for (int i = 0; i < 100 && !notes.getText().contains("4SALE 1.0"); i++) Thread.sleep(50);
			assertTrue(notes.getText().contains("4SALE 1.0"));
			AbstractButton update = find(frame, AbstractButton.class, b -> b.getText().equals("update to version 1.0"));
			// a download that can't start leaves the installed jar in its place
			FourSale.getProperties().setProperty("updatesite", url + "gone/");
			click(update);
			assertEquals("old jar", Files.readString(dir.resolve("4SALE.jar")));
			assertFalse(Files.exists(dir.resolve("4SALE_old_0.9.jar")));
			FourSale.getProperties().setProperty("updatesite", url);
			click(update);
			// The dialog that ends the download is closed on the event thread before the files are
			// read.
			JDialog done = (JDialog) waitFor(w -> w.isShowing() && w instanceof JDialog);
			SwingUtilities.invokeAndWait(done::dispose);
			assertEquals("new jar", Files.readString(dir.resolve("4SALE.jar")));
			assertEquals("old jar", Files.readString(dir.resolve("4SALE_old_0.9.jar")));

			// A download without a content length must still replace the jar and keep the backup.
			updateFrom(url, "chunked/");
			assertEquals("new jar", Files.readString(dir.resolve("4SALE.jar")));
			assertEquals("old jar", Files.readString(dir.resolve("4SALE_old_0.9.jar")));

			// a download cut short puts the installed jar back
			updateFrom(url, "short/");
			assertEquals("old jar", Files.readString(dir.resolve("4SALE.jar")));
		} finally {
			// The server stops even when an assertion fails, which frees its port.
			server.stop(0);
		}
	}

	/**
	 * With the old jar installed, offers the update of the site and downloads it from the given
	 * folder of the site; the dialog that ends the download is closed.
	 */
	private static void updateFrom(String url, String folder) throws Exception {
		// Resetting the jar to the old text makes each call start from the same installed state.
		Files.writeString(dir.resolve("4SALE.jar"), "old jar");
		FourSale.getProperties().setProperty("updatesite", url);
		assertTrue(FourSale.checkForUpdate());
		JFrame offer = (JFrame) waitFor(w -> w.isShowing() && w instanceof JFrame
				&& "Update to version 1.0".equals(((JFrame) w).getTitle()));
		// The site moves to the folder only after the offer is showing, so the version check reads
		// the root while the jar comes from the folder.
		FourSale.getProperties().setProperty("updatesite", url + folder);
		click(find(offer, AbstractButton.class, b -> b.getText().equals("update to version 1.0")));
		JDialog end = (JDialog) waitFor(w -> w.isShowing() && w instanceof JDialog);
		SwingUtilities.invokeAndWait(end::dispose);
	}

	@Test
	void colourPalette() throws Exception {
		click(menuItem("colors"));
		AbstractButton a = find(FourSale.getMainWindow(), AbstractButton.class, b -> "A".equals(b.getText()));
		assertTrue(a.isShowing());
		// The click is queued rather than awaited, so the test thread stays free to find the
		// dialog the click opens.
		SwingUtilities.invokeLater(a::doClick);
		JDialog dialog = (JDialog) waitFor(w -> w.isShowing() && w instanceof JDialog);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JColorChooser.class, c -> true).setColor(Color.MAGENTA);
			find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// The new colour is polled for up to five seconds (100 tries, 50 ms apart).
		for (int i = 0; i < 100 && !Color.MAGENTA.equals(FourSale.getSequenceColorModel().getColorForChar('A')); i++) Thread.sleep(50);
		assertEquals(Color.MAGENTA, FourSale.getSequenceColorModel().getColorForChar('A'));
	}

	@Test
	void preferencePane() throws Exception {
		SwingUtilities.invokeLater(menuItem("settings")::doClick);
		JDialog dialog = (JDialog) waitFor(w -> w.isShowing() && w instanceof JDialog);
		// "..." of the font row asks for family and size; cancel keeps the preview's font, OK sets it
		JLabel preview = find(dialog, JLabel.class, l -> "PREVIEW".equals(l.getText()));
		Font before = preview.getFont();
		// A family different from the current one is picked, so that a change can be seen.
		String family = "Serif".equals(before.getFamily()) ? "SansSerif" : "Serif";
		AbstractButton path = find(dialog, AbstractButton.class, b -> "...".equals(b.getText()));
		// Two buttons read "..."; the first one found counts as the path button and the other as
		// the font button, so the order of the rows in the dialog matters.
		AbstractButton fonts = find(dialog, AbstractButton.class, b -> "...".equals(b.getText()) && b != path);
		// Cancel runs first and must leave the preview's font alone; OK then applies the chosen
		// family and the size plus 3.
		for (int answer : new int[] { JOptionPane.CANCEL_OPTION, JOptionPane.OK_OPTION }) {
			SwingUtilities.invokeLater(fonts::doClick);
			JOptionPane chooser = LocalTasksTest.dialog("Font");
			SwingUtilities.invokeAndWait(() -> {
				find(chooser, JComboBox.class, c -> true).setSelectedItem(family);
				find(chooser, JSpinner.class, c -> true).setValue(before.getSize() + 3);
			});
			LocalTasksTest.answer("Font", answer);
			// An empty invokeAndWait returns only after the events queued before it have run.
			SwingUtilities.invokeAndWait(() -> {});
			if (answer == JOptionPane.CANCEL_OPTION) assertEquals(before, preview.getFont());
		}
		for (int i = 0; i < 100 && !family.equals(preview.getFont().getFamily()); i++) Thread.sleep(50);
		assertEquals(new Font(family, before.getStyle(), before.getSize() + 3), preview.getFont());
		SwingUtilities.invokeAndWait(() -> {
			// The first text field found is the ClustalW path, which apply stores in the
			// properties.
			find(dialog, JTextField.class, c -> true).setText("/usr/bin/clustalw");
			find(dialog, AbstractButton.class, b -> "apply".equals(b.getText())).doClick();
			dialog.dispose();
		});
		assertEquals("/usr/bin/clustalw", FourSale.getProperties().getProperty("clustalw"));
		// A frame opened after the change must draw its rows in the new family and size.
		SwingUtilities.invokeAndWait(() -> FourSale.showSequenceAlignmentWindow("font", new MultipleAlignment()));
		Font rows = find(FourSale.getMainWindow(), AlignmentFrame.class, f -> "font".equals(f.getTitle())).getEditor().getFont();
		assertEquals(family, rows.getFamily());
		assertEquals(before.getSize() + 3, rows.getSize());
	}

	@Test
	void structureViewer() throws Exception {
		click(menuItem("Structure Viewer"));
		RNAStructurePalette palette = find(FourSale.getMainWindow(), RNAStructurePalette.class, c -> true);
		assertTrue(palette.isShowing());
		SequenceStructureAlignment alignment = new SequenceStructureAlignment(new ArrayList<RNASequence>(Arrays.asList(
				new RNASequence(new Sequence("a", "GCAAC"), "((.))"), new RNASequence(new Sequence("b", "GCUGC"), "((.))"))));
		SwingUtilities.invokeAndWait(() -> FourSale.showSequenceStructureAlignmentWindow("ssa", alignment));
		SequenceStructureAlignmentFrame frame = find(FourSale.getMainWindow(), SequenceStructureAlignmentFrame.class, c -> true);
		// The structure frame's editor uses the sequence font from the preferences.
		assertEquals(Preferences.getSequenceFont(), frame.getEditor().getFont());
		JCheckBox consensus = find(palette, JCheckBox.class, b -> "consensus".equals(b.getText()));
		SwingUtilities.invokeAndWait(() -> {
			frame.getEditor().getSequenceSelectionModel().setSelectionInterval(0, 0);
		});
		// With only row a selected, the combo box must list a alone.
		assertEquals(1, find(palette, JComboBox.class, c -> "a".equals(c.getItemAt(0))).getItemCount());
		assertFalse(consensus.isSelected());
		// a column selected in the alignment is selected in the drawing, and the other way round
		RNAView view = find(palette, RNAView.class, c -> true);
		// Column 1 selected in the alignment must select index 1 in the drawing, and index 3 added
		// in the drawing must select column 3 in row 0.
		SwingUtilities.invokeAndWait(() -> frame.getEditor().getSelectionModel().select(new Rectangle(1, 0, 1, 1), false));
		assertTrue(view.getSelectionModel().isSelectedIndex(1));
		SwingUtilities.invokeAndWait(() -> view.getSelectionModel().addSelectionInterval(3, 3));
		assertTrue(frame.getEditor().getSelectionModel().isSelected(3, 0, false));
		SwingUtilities.invokeAndWait(() -> frame.getEditor().getSequenceSelectionModel().setSelectionInterval(0, 1));
		// Selecting both rows must tick the consensus box.
		assertTrue(consensus.isSelected());

		ByteArrayOutputStream svg = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
		view.toSVG(svg);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Loading the external DTD is turned off, so the SVG can be parsed without fetching
		// anything.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		assertEquals("svg", factory.newDocumentBuilder().parse(new ByteArrayInputStream(svg.toByteArray()))
				.getDocumentElement().getNodeName());
		assertTrue(view.saveImage(png, "PNG", 1.0));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(png.toByteArray())));
	}

	/**
	 * Searches every menu of the bar down through its submenus; if several items share the text
	 * the last one found is returned, and null if none matches.
	 */
	private static JMenuItem menuItem(String text) {
		JMenuItem[] found = new JMenuItem[1];
		for (MenuElement menu : FourSale.getMainWindow().getJMenuBar().getSubElements()) {
			// Each element of the bar is cast to JMenu, so any other kind of element there would
			// throw ClassCastException.
			collect((JMenu) menu, text, found);
		}
		return found[0];
	}

	/**
	 * The one-element array carries the match out of the recursion.
	 */
	private static void collect(JMenu menu, String text, JMenuItem[] found) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) collect((JMenu) c, text, found);
			else if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) found[0] = (JMenuItem) c;
		}
	}

	private static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * Tries 200 times, 50 ms apart (about ten seconds), over all windows of the JVM, and fails
	 * with an AssertionError if none matches.
	 */
	private static Window waitFor(Predicate<Window> p) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (p.test(w)) return w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such window");
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test((T) c)) return (T) c;
			// Every Swing component is a Container, so the search goes down into buttons and
			// labels too, not only into panels.
			if (c instanceof Container) {
				T t = find((Container) c, type, p);
				if (t != null) return t;
			}
		}
		return null;
	}
}
