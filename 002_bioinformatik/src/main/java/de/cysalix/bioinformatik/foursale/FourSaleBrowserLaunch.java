package de.cysalix.bioinformatik.foursale;

import java.awt.Desktop;
import java.net.URI;

/**
 * Shows web pages in the browser of the desktop.
 */
public class FourSaleBrowserLaunch {

	/**
	 * Hands the URL to the desktop's browser, or to <tt>xdg-open</tt> where Java has no desktop
	 * support. Failures are shown to the user.
	 */
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				Runtime.getRuntime().exec(new String[] {"xdg-open", url});
			}
		} catch (Exception e) {
			e.printStackTrace();
			FourSale.showException(e);
		}
	}
}
