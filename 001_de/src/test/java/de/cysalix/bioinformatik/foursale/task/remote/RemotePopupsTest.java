package de.cysalix.bioinformatik.foursale.task.remote;

import static de.cysalix.bioinformatik.foursale.task.local.LocalTasksTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cysalix.bioinformatik.foursale.AlignmentFrame;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.SequenceStructureAlignmentFrame;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.bibiserv.BiBiServ;

/**
 * The remote items of the alignment frames' popups against the BiBiServ stand-in, picked as a user
 * picks them: each task's "open" shows its result in a new frame. Runs under a display (Xvfb).
 */
class RemotePopupsTest {

	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		startFourSale();
		server = BiBiServ.start(0);
		FourSale.getProperties().setProperty("bibiserv", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop(0);
		cleanUp();
	}

	@Test
	void plainFrameItems() throws Exception {
		for (String item : List.of("remote ClustalW", "remote DiAlign", "remote DCA")) {
			assertRows(pick(plainFrame(), "align", item, true), false, false);
		}
		ArrayList<?> folded = pick(plainFrame(), "remote folding", "remote RNAfold", true);
		assertRows(folded, false, false);
		assertTrue(((RNASequence) folded.get(0)).getStructure().getSequence().matches("[().]+"));
	}

	/** Closing the keep-view question with its window's close button keeps the view and starts the task. */
	@Test
	void keepViewQuestionClosed() throws Exception {
		FourSale.getProperties().setProperty("clustalw", "/usr/bin/clustalw");
		String[][] items = { { "align", "local ClustalW" }, { "align", "remote ClustalW" }, { "align", "remote DiAlign" },
				{ "align", "remote DCA" }, { "remote folding", "remote RNAfold" } };
		for (String[] item : items) {
			AlignmentFrame frame = plainFrame();
			click(frame, item[0], item[1]);
			Window question = SwingUtilities.getWindowAncestor(dialog("Info"));
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
			assertRows(open(false), false, false);
			assertTrue(frame.isDisplayable(), item[1]);
		}
	}

	/** The name list's popup folds the selected rows only. */
	@Test
	void foldSelection() throws Exception {
		AlignmentFrame frame = plainFrame();
		JList<?> names = find(frame, c -> c instanceof JList);
		SwingUtilities.invokeAndWait(() -> {
			names.setSelectedIndices(new int[] { 1, 3 });
			names.dispatchEvent(new MouseEvent(names, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		JMenu menu = find(popup(), c -> c instanceof JMenu && ((JMenu) c).getText().equals("remote folding on selection"));
		JMenuItem fold = (JMenuItem) menu.getMenuComponent(0);
		SwingUtilities.invokeLater(fold::doClick);
		ArrayList<?> folded = open(false);
		assertEquals(List.of("d", "b"), folded.stream().map(r -> ((RNASequence) r).getName()).toList());
	}

	@Test
	void structureFrameItems() throws Exception {
		String[][] items = { { "remote 4SALE alignment", "yes" }, { "remote RNAforester", "yes" }, { "remote DCA", "" } };
		for (String[] item : items) {
			assertRows(pick(structureFrame(), "align", item[0], !item[1].isEmpty()), true, !item[0].contains("RNAforester"));
		}
	}

	/** With no service at the address the message is shown and no task stays. */
	@Test
	void serviceNotRunning() throws Exception {
		String running = FourSale.getProperties().getProperty("bibiserv");
		try (ServerSocket socket = new ServerSocket(0)) {
			FourSale.getProperties().setProperty("bibiserv", "http://127.0.0.1:" + socket.getLocalPort());
		}
		try {
			int tasks = FourSale.getTaskManager().getTaskCount();
			click(plainFrame(), "align", "remote ClustalW");
			answer("Info", JOptionPane.YES_OPTION);
			JOptionPane message = dialog("Error");
			assertTrue(String.valueOf(message.getMessage()).contains("Connection refused"), String.valueOf(message.getMessage()));
			answer("Error", JOptionPane.OK_OPTION);
			assertEquals(tasks, FourSale.getTaskManager().getTaskCount());
		} finally {
			FourSale.getProperties().setProperty("bibiserv", running);
		}
	}

	/** Picks the item of the popup the frame's button shows, and opens the task's result. */
	static ArrayList<?> pick(FourSaleFrame frame, String button, String item, boolean asksToKeep) throws Exception {
		click(frame, button, item);
		return open(asksToKeep);
	}

	/** Clicks the frame's tool bar button and, later, the item of the popup it shows. */
	static void click(FourSaleFrame frame, String button, String item) throws Exception {
		AbstractButton b = find(frame, c -> c instanceof AbstractButton && button.equals(((AbstractButton) c).getToolTipText()));
		SwingUtilities.invokeAndWait(b::doClick);
		JMenuItem i = find(popup(), c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()));
		SwingUtilities.invokeLater(i::doClick);
	}

	static JPopupMenu popup() {
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	/**
	 * Keeps the view when asked and answers the task's "open it?" with yes; the task then leaves the
	 * task manager.
	 *
	 * @return the rows of the frame that opened
	 */
	static ArrayList<?> open(boolean asksToKeep) throws Exception {
		if (asksToKeep) {
			answer("Info", JOptionPane.YES_OPTION);
		}
		answer("Taks ready", JOptionPane.YES_OPTION);
		JInternalFrame[] opened = new JInternalFrame[1];
		// looked up by title: focus coming back from the closed dialog may select another frame
		waitFor(() -> {
			SwingUtilities.invokeAndWait(() -> {
				for (JInternalFrame f : FourSale.getDesktopManager().getDesktop().getAllFrames()) {
					if (f.isVisible() && f.getTitle().equals("Task")) opened[0] = f;
				}
			});
			return opened[0] != null;
		});
		SwingUtilities.invokeAndWait(opened[0]::dispose);
		waitFor(() -> FourSale.getTaskManager().getTaskCount() == 0);
		return opened[0] instanceof AlignmentFrame ? ((AlignmentFrame) opened[0]).getAlignment().getSequences()
				: ((SequenceStructureAlignmentFrame) opened[0]).getAlignment().getSequences();
	}
}
