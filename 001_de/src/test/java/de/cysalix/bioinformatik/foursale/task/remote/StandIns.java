package de.cysalix.bioinformatik.foursale.task.remote;

import static org.junit.jupiter.api.Assertions.fail;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.TaskManager;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * What the remote tests need of a running FourSale: its properties and task manager, and someone
 * to answer the modal dialogs the tasks show.
 */
public class StandIns {

	/**
	 * Sets a key of FourSale's properties, and gives FourSale properties and a task manager as its
	 * constructor would.
	 */
	public static void set(String key, String value) throws ReflectiveOperationException {
		for (String name : new String[]{"properties", "taskManager"}) {
			Field f = FourSale.class.getDeclaredField(name);
			f.setAccessible(true);
			if (f.get(null) == null) {
				f.set(null, name.equals("properties") ? new Properties() : new TaskManager());
			}
		}
		FourSale.getProperties().setProperty(key, value);
	}

	/**
	 * Waits for the next modal message, closes it without an answer and returns its text.
	 */
	public static String closeDialog() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					w.dispose();
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		return fail("no dialog");
	}
}
