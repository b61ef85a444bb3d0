package com.ibm.events.install.db;

import java.io.File;
import java.util.List;

/**
 * File helpers for the database configuration commands.
 */
public abstract class FileUtils {

	/**
	 * @param path - a file path with separators of any system.
	 * @return the path with this system's separators and no trailing separator.
	 */
	public static String fixFilePath(String path) {
		// Both separators are mapped, so a path written for either system works here. A null path
		// throws NullPointerException.
		String fixed = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		// The length check keeps a lone root separator. "/db/data//" becomes "/db/data" on Unix,
		// and "C:/db/" becomes "C:\db" on Windows.
		while (fixed.length() > 1 && fixed.charAt(fixed.length() - 1) == File.separatorChar) {
			fixed = fixed.substring(0, fixed.length() - 1);
		}
		return fixed;
	}

	/**
	 * Mark each file executable.
	 *
	 * @param files - the paths of the files.
	 * @return true when every file was marked.
	 */
	public static boolean setExecutable(List files) {
		boolean result = true;
		for (Object file : files) {
			// &= rather than && tries every file even after one fails. An empty list gives true,
			// and a non-String element throws ClassCastException.
			result &= new File((String) file).setExecutable(true);
		}
		return result;
	}

	/**
	 * @param path - a file path, or null.
	 * @return true when the path is not null and the file exists.
	 */
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}
}
