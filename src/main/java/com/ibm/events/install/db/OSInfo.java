package com.ibm.events.install.db;

import java.util.Locale;

/**
 * Facts about the operating system the command runs on.
 */
public abstract class OSInfo {

	/**
	 * @return true when the operating system is Windows.
	 */
	public static boolean isWindows() {
		// English locale so lowercasing cannot differ under another default locale.
		return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("windows");
	}
}
