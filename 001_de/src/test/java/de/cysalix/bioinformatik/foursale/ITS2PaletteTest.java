package de.cysalix.bioinformatik.foursale;

import static de.cysalix.bioinformatik.foursale.Desk.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cysalix.bioinformatik.foursale.task.remote.StandIns;
import de.cysalix.bioinformatik.its2.ITS2QueryPalette;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.its2.ITS2Server;

/**
 * The ITS2Query palette (Window &gt; ITS2Query) against the ITS2 stand-in, worked as a user works
 * it; runs under a display (Xvfb).
 */
class ITS2PaletteTest {

	static HttpServer server;
	static ITS2QueryPalette palette;
	static JTable results, chosen;

	@BeforeAll
	static void start() throws Exception {
		server = ITS2Server.start(0);
		Desk.start("its2", "http://127.0.0.1:" + server.getAddress().getPort() + "/its2/axis/its2-20060215");
		run(menu("Window", "ITS2Query")::doClick);
		palette = edt(() -> find(FourSale.getMainWindow(), ITS2QueryPalette.class, JInternalFrame::isShowing));
		results = find(palette, JTable.class, t -> true);
		chosen = find(palette, JTable.class, t -> t != results);
	}

	/** Sets the field, starts the search with the button or Enter, and returns the search thread. */
	static Thread search(int kind, String text, boolean enter) throws Exception {
		run(() -> {
			find(palette, JComboBox.class, c -> true).setSelectedIndex(kind);
			JTextField field = find(palette, JTextField.class, f -> true);
			field.setText(text);
			if (enter)
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			else
				button(palette, "search").doClick();
		});
		Field f = ITS2QueryPalette.class.getDeclaredField("currentSearch");
		f.setAccessible(true);
		return (Thread) f.get(palette);
	}

	static List<String> names(JTable table) throws Exception {
		return edt(() -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < table.getRowCount(); i++)
				names.add((String) table.getValueAt(i, 0));
			return names;
		});
	}

	/** Selects all rows of the upper or lower table and clicks add or remove. */
	static void move(JTable table, String button) throws Exception {
		run(() -> {
			table.selectAll();
			button(palette, button).doClick();
		});
	}

	@Test
	void searchAddRemoveOpen() throws Exception {
		search(0, "Chlamydomonas reinhardtii", false).join();
		assertEquals(List.of("90000001 Chlamydomonas reinhardtii", "90000002 Chlamydomonas reinhardtii"), names(results));
		move(results, "add");
		search(1, "90000004", true).join();
		assertEquals(List.of("90000004 Volvox carteri"), names(results));
		move(results, "add");
		search(2, "AB000105", false).join();
		assertEquals(List.of("90000005 Arabidopsis thaliana"), names(results));
		move(results, "add");
		// a GI that is no record's finds nothing and leaves the hits listed
		search(1, "12345", true).join();
		assertEquals(List.of("90000005 Arabidopsis thaliana"), names(results));
		assertEquals(4, names(chosen).size());
		run(() -> chosen.setRowSelectionInterval(0, 1));
		run(button(palette, "remove")::doClick);
		List<String> kept = names(chosen);
		assertEquals(List.of("90000004 Volvox carteri", "90000005 Arabidopsis thaliana"), kept);
		run(button(palette, "open")::doClick);
		SequenceStructureAlignmentFrame frame = (SequenceStructureAlignmentFrame) current();
		assertEquals("ITS2", frame.getTitle());
		ArrayList<RNASequence> rows = frame.getAlignment().getSequences();
		assertEquals(kept, rows.stream().map(RNASequence::getName).toList());
		assertTrue(rows.get(1).getStructure().getSequence().matches("[().]+"));
	}

	/**
	 * With the service down the error is shown and the hits stay; a search that hangs reads
	 * "cancel" on its button, which stops it.
	 */
	@Test
	void serviceDownAndCancel() throws Exception {
		search(2, "AB000105", false).join();
		int port = server.getAddress().getPort();
		server.stop(0);
		try {
			Thread failing = search(2, "AB000101", false);
			assertTrue(StandIns.closeDialog().contains("Connection refused"));
			failing.join();
			assertEquals(List.of("90000005 Arabidopsis thaliana"), names(results));
			Thread hanging;
			try (ServerSocket silent = new ServerSocket(port)) {
				hanging = search(0, "Volvox carteri", false);
				waitFor(() -> button(palette, "cancel") != null);
				run(button(palette, "cancel")::doClick);
				assertEquals("search", edt(() -> button(palette, "search").getText()));
			}
			// the cancelled search ends when its connection closes, without a message; it leaves the
			// hits and the button alone
			hanging.join(5000);
			assertFalse(hanging.isAlive());
			assertEquals(List.of("90000005 Arabidopsis thaliana"), names(results));
			assertEquals(1, edt(() -> button(palette, "search").getActionListeners().length));
		} finally {
			server = ITS2Server.start(port);
		}
	}

	/** A second click at once cancels the search that the first started; one click then searches again. */
	@Test
	void secondClickCancels() throws Exception {
		List<String> before = names(results);
		Field f = ITS2QueryPalette.class.getDeclaredField("currentSearch");
		f.setAccessible(true);
		List<Thread> searches = edt(() -> {
			find(palette, JComboBox.class, c -> true).setSelectedIndex(0);
			find(palette, JTextField.class, x -> true).setText("Volvox carteri");
			AbstractButton b = button(palette, "search");
			List<Thread> started = new ArrayList<Thread>();
			for (int i = 0; i < 2; i++) {
				b.doClick();
				started.add((Thread) f.get(palette));
			}
			return started;
		});
		for (Thread t : searches)
			if (t != null)
				t.join();
		assertEquals(before, names(results));
		assertEquals(1, edt(() -> button(palette, "search").getActionListeners().length));
	}

	/** The hits reach the table on the event thread. */
	@Test
	void hitsReachTheTableOnTheEventThread() throws Exception {
		List<Boolean> onEventThread = new ArrayList<Boolean>();
		TableModelListener l = e -> onEventThread.add(SwingUtilities.isEventDispatchThread());
		run(() -> results.getModel().addTableModelListener(l));
		search(1, "90000003", false).join();
		run(() -> results.getModel().removeTableModelListener(l));
		assertFalse(onEventThread.isEmpty());
		assertFalse(onEventThread.contains(false));
	}
}
