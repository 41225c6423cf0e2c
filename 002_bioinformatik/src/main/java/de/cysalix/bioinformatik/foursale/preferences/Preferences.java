/*
 * Holds sequence font settings in a static Properties table. When the class loads, the table is
 * filled with defaults and then overridden by 4SALE.properties from the working directory; save()
 * writes the table back to that file.
 */
package de.cysalix.bioinformatik.foursale.preferences;

import de.cysalix.bioinformatik.foursale.FourSale;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Memory of preference settings, loaded from and saved to the file <tt>4SALE.properties</tt>.
 * 
 *
 */
public class Preferences{

	private static Properties properties = new Properties();
	
	public static void restoreDefaults(){
		properties.setProperty("fontname", "Courier");
		properties.setProperty("fontsize", String.valueOf(12));
		properties.setProperty("fontstyle", String.valueOf(Font.BOLD));
		
	}
	static{
		// Defaults go in first, so they stay in place for keys missing from the file or when the
		// file does not exist.
		restoreDefaults();
		FileInputStream fi;
		try {
			fi = new FileInputStream("4SALE.properties");
			properties.load(fi);
		} catch (FileNotFoundException e) {	
		}catch (IOException e){
			e.printStackTrace();
			FourSale.showException(e);
		}
	}
	
	/**
	 * The ClustalW path is kept through FourSale.getProperties(), not in the properties field, so
	 * save() here does not write it.
	 */
	public static void setPathToClustalW(String path){
		FourSale.getProperties().setProperty("clustalw", path);
	}
	
	public static String pathToClustalW(){
		return FourSale.getProperties().getProperty("clustalw");
	}
	
	public static void setSequenceFont(Font font){
		properties.setProperty("fontname", font.getFontName());
		properties.setProperty("fontsize", String.valueOf(font.getSize()));
		properties.setProperty("fontstyle", String.valueOf(font.getStyle()));
	}

	public static Font getSequenceFont(){
		String fontName = properties.getProperty("fontname");
		// A non-numeric value from the file makes Integer.valueOf throw NumberFormatException.
		int size = Integer.valueOf(properties.getProperty("fontsize"));
		int style = Integer.valueOf(properties.getProperty("fontstyle"));
		
		return new Font(fontName, style, size);
	}
	
	public static void save() throws IOException{
		FileOutputStream fo = new FileOutputStream("4SALE.properties");
		properties.store(fo, "4SALE");
	}

}
