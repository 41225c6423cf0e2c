package de.cysalix.bioinformatik.foursale_cmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Looks for clustalw2.exe before clustalw2. The first file found wins, and null means neither name
 * exists anywhere searched.
 */
public class FindClustalOBinary {
	
	/**
	 * Locates the clustalw2 binary in the PATH directories and the current directory
	 * and returns its absolute filename if found.
	 * @return absolute filename of clustalw2 e.g. /usr/bin/clustalw2 or null
	 */
	public static String findClustalW2() {
		List<String> executable = new ArrayList<String>();
		executable.add("clustalw2.exe");
		executable.add("clustalw2");
		
		for (String ex: executable) {
			File fullyQualifiedExecutable = findExecutableOnPath(ex);
			if (fullyQualifiedExecutable != null) {
				return fullyQualifiedExecutable.toString();
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves all PATH entries (directories) and tests if executableName exists in any of those directories
	 * @param executableName
	 * @return fully qualified filename of executable
	 */
	private static File findExecutableOnPath(String executableName) {
		  String systemPath = System.getenv("PATH");
		  String[] pathEntries = systemPath.split(File.pathSeparator);
		  
		  // add current directory to pathDirs
		  String[] pathDirs = Arrays.copyOf(pathEntries, pathEntries.length + 1);
		  // The working directory is searched last, so any PATH entry holding the name takes
		  // precedence over it.
		  pathDirs[pathDirs.length-1] = System.getProperty("user.dir");

		  File fullyQualifiedExecutable = null;
		  for (String pathDir : pathDirs) {
		    File file = new File(pathDir, executableName);
		    // This only checks for a regular file, not whether it can be executed.
		    if (file.isFile()) {
		      fullyQualifiedExecutable = file;
		      break;
		    }
		  }
		  return fullyQualifiedExecutable;
	}

}
