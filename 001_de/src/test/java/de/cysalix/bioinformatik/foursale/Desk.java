package de.cysalix.bioinformatik.foursale;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * FourSale started once, as its main starts it, in a working directory of its own, and worked as a
 * user works it: menu items, buttons, file choosers and question dialogs.
 */
class Desk {

	static File dir;

	/**
	 * Starts FourSale with the settings (key, value, ...) in its preferences/4SALE.xml, in dir if
	 * that is set.
	 */
	static synchronized void start(String... settings) throws Exception {
		if (FourSale.getMainWindow() == null) {
			if (dir == null)
				dir = Files.createTempDirectory("foursale").toFile();
			String cwd = System.getProperty("user.dir");
			System.setProperty("user.dir", dir.getPath());
			Properties preferences = new Properties();
			for (int i = 0; i < settings.length; i += 2)
				preferences.setProperty(settings[i], settings[i + 1]);
			if (settings.length > 0 && new File(dir, "preferences").mkdir())
				preferences.storeToXML(new FileOutputStream(new File(dir, "preferences/4SALE.xml")), null);
			FourSale.main(new String[0]);
			System.setProperty("user.dir", cwd);
		}
	}

	static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] x = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				x[0] = e;
			}
		});
		if (x[0] != null)
			throw x[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; !edt(c); i++) {
			if (i == 200)
				throw new AssertionError("waited in vain");
			Thread.sleep(50);
		}
	}

	static void run(Runnable r) throws Exception {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/** Clicks later, for actions that open a modal dialog. */
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The menu item at the path of texts, from the menu bar or from a popup. */
	static JMenuItem item(MenuElement menu, String... path) {
		for (MenuElement e : menu.getSubElements()) {
			Component c = e.getComponent();
			JMenuItem i = null;
			if (!(c instanceof JMenuItem))
				i = item(e, path);
			else if (((JMenuItem) c).getText().equals(path[0]))
				i = path.length == 1 ? (JMenuItem) c : item(e, Arrays.copyOfRange(path, 1, path.length));
			if (i != null)
				return i;
		}
		return null;
	}

	/** The shown item of that text, e.g. of a popup that a tool bar button or a click opened. */
	static JMenuItem shown(String text) throws Exception {
		return edt(() -> {
			for (Window w : Window.getWindows()) {
				JMenuItem i = find(w, JMenuItem.class, x -> x.isShowing() && text.equals(x.getText()));
				if (i != null)
					return i;
			}
			return null;
		});
	}

	static JMenuItem menu(String... path) throws Exception {
		return edt(() -> item(FourSale.getMainWindow().getJMenuBar(), path));
	}

	/** The first component of the type in the container that passes the test. */
	static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		for (T t : all(c, type))
			if (p.test(t))
				return t;
		return null;
	}

	/** The components of the type in the container. */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> all = new ArrayList<T>();
		collect(c, type, all);
		return all;
	}

	private static <T> void collect(Component c, Class<T> type, List<T> all) {
		if (type.isInstance(c))
			all.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, type, all);
	}

	static AbstractButton button(Container c, String tipOrText) {
		return find(c, AbstractButton.class, b -> tipOrText.equals(b.getToolTipText()) || tipOrText.equals(b.getText()));
	}

	/** Waits for a shown modal dialog. */
	static JDialog dialog() throws Exception {
		for (int i = 0; i < 200; i++) {
			JDialog d = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
						return (JDialog) w;
				return null;
			});
			if (d != null)
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Answers the shown question dialog with the button of that text. */
	static void answer(String text) throws Exception {
		JDialog d = dialog();
		AbstractButton b = edt(() -> button(d, text));
		run(b::doClick);
		edt(() -> null);
	}

	/** Picks the file in the shown file chooser, with the filter of that class. */
	static void choose(File f, Class<?> filter) throws Exception {
		JDialog d = dialog();
		run(() -> {
			JFileChooser fc = find(d, JFileChooser.class, x -> true);
			for (FileFilter ff : fc.getChoosableFileFilters())
				if (filter.isInstance(ff))
					fc.setFileFilter(ff);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		edt(() -> null);
	}

	static File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** The frame the desktop shows selected, i.e. FourSale's current frame. */
	static JInternalFrame current() throws Exception {
		return edt(() -> FourSale.getDesktopManager().getDesktop().getSelectedFrame());
	}
}
