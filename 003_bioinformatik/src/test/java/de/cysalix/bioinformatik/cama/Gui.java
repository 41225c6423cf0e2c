package de.cysalix.bioinformatik.cama;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Drives CAMA's windows the way a user does, from the test thread.
 */
class Gui {

	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void later(Runnable run) {
		SwingUtilities.invokeLater(run);
	}

	/** Waits for a showing component of the type that passes the test. */
	static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
		for (int i = 0; i < 600; i++) {
			T found = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing()) {
						T t = search(w, type, test);
						if (t != null)
							return t;
					}
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	static <T extends Component> T search(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
			return type.cast(c);
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T t = search(child, type, test);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Clicks the showing button with this text, without waiting for what it opens. */
	static void click(String text) throws Exception {
		AbstractButton b = find(AbstractButton.class, x -> text.equals(x.getText()));
		later(b::doClick);
	}

	/** Clicks a menu item of the frame's menu bar. */
	static void menu(CAMA cama, String menu, String item) throws Exception {
		JMenuItem found = onEdt(() -> {
			for (int i = 0; i < cama.getJMenuBar().getMenuCount(); i++)
				if (cama.getJMenuBar().getMenu(i).getText().equals(menu)) {
					return find(cama.getJMenuBar().getMenu(i), item);
				}
			return null;
		});
		later(found::doClick);
	}

	private static JMenuItem find(JMenu menu, String item) {
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
			else if (c instanceof JMenu && find((JMenu) c, item) != null)
				return find((JMenu) c, item);
		return null;
	}

	/** Chooses the file in the file chooser shown, with the named filter if not null. */
	static void choose(File file, String filter) throws Exception {
		JFileChooser chooser = find(JFileChooser.class, x -> true);
		onEdt(() -> {
			for (FileFilter f : chooser.getChoosableFileFilters())
				if (f.getDescription().equals(filter))
					chooser.setFileFilter(f);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/** Picks the item in the input dialog shown and presses OK. */
	static void input(Object item) throws Exception {
		JOptionPane pane = find(JOptionPane.class, x -> true);
		onEdt(() -> {
			search(pane, JComboBox.class, x -> true).setSelectedItem(item);
			return null;
		});
		click("OK");
	}

	/** Waits for a message dialog and returns its message, closing it. */
	static Object message() throws Exception {
		JOptionPane pane = find(JOptionPane.class, x -> true);
		Object message = pane.getMessage();
		click("OK");
		return message;
	}
}
