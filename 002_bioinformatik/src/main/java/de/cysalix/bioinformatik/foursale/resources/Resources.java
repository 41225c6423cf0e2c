package de.cysalix.bioinformatik.foursale.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes resources more easily accessible
 */
public class Resources {
	/**
	 * This instance is only used to reach a Class for resource lookup.
	 */
	private static Resources loader = new Resources();
	/**
	 * Copy a resource from the archive
	 * @param resource The path to the resource
	 * @param destination The destination file
	 * @return True if the copy went successful
	 */
	public static boolean copy(String resource, File destination) {
		boolean ret = true;
		// A path without a leading '/' resolves relative to this class's package.
		try (InputStream in = loader.getClass().getResource(resource).openStream();
	        OutputStream out=new FileOutputStream(destination)) {
	        byte[] buf=new byte[1000];
	        int count=in.read(buf);
	        while(count>0) {
	             out.write(buf,0,count);
	             count=in.read(buf);
	        }
	        in.close();
	        out.close();
		} catch (IOException e) {
			ret = false;
			// Removes a partly written file, so a failed copy leaves no truncated destination
			// behind.
			destination.delete();
		}
		return ret;
	}
}
