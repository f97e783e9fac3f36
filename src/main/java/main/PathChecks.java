package main;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * Static helpers for phone paths such as "e:/ttpod/skin/": a folder ends with '/', a file does
 * not, and "/" stands for the list of roots.
 */
public final class PathChecks {
	/* Characters that a file name on the memory card cannot hold: */
	private static final String BAD_NAME_CHARS = "/\\:*?\"<>|";

	private PathChecks() {}

	/* True if the text can be the name of the new skin file: */
	public static boolean isValidName(String name) {
		if (name == null || name.trim().length() == 0) return false;

		for (int i = 0; i < name.length(); i++) {
			if (BAD_NAME_CHARS.indexOf(name.charAt(i)) != -1) return false;
		}
		return true;
	}

	public static boolean isFolderPath(String path) {
		return path != null && path.length() > 0 && path.endsWith("/");
	}

	public static boolean isFilePath(String path) {
		return path != null && path.length() > 0 && !path.endsWith("/");
	}

	/**
	 * True if the folder holds nothing. A folder that cannot be read counts as empty too, since
	 * there is nothing to take from it; this throws nothing.
	 */
	public static boolean isFolderEmpty(String path) {
		try {
			return listFolder(path).length == 0;
		} catch (Exception e) {
			return true;
		}
	}

	/* Roots of the file system, such as "c:/" and "e:/": */
	public static String[] listRoots() {
		return toArray(FileSystemRegistry.listRoots());
	}

	/* Names of the entries in a folder; names of folders end with '/': */
	public static String[] listFolder(String path) throws IOException {
		FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);

		try {
			return toArray(fc.list());
		} finally {
			fc.close();
		}
	}

	/* The plainest form of a header or footer bar: one solid rectangle across the screen. */
	public static void drawBar(Graphics g, int y, int width, int height, int color, int shade) {
		g.setColor(color);
		g.fillRect(0, y, width, height);
	}

	/* The strings of an enumeration, in its order: */
	public static String[] toArray(Enumeration e) {
		Vector v = new Vector();

		while (e.hasMoreElements()) v.addElement(e.nextElement());

		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
}
