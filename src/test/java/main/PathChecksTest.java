/*
 * Checks the name and path rules of PathChecks on plain strings, and its empty-folder test on
 * folders that Phone makes on the emulated card.
 */
package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathChecksTest {
	@Test
	public void namesAndPaths() {
		assertTrue(PathChecks.isValidName("Super Blue"));
		assertFalse(PathChecks.isValidName(""));
		assertFalse(PathChecks.isValidName("  "));
		assertFalse(PathChecks.isValidName("skin/Blue"));

		assertTrue(PathChecks.isFolderPath("e:/ttpod/skin/"));
		assertFalse(PathChecks.isFolderPath("e:/ttpod/Blue.tsk"));
		assertTrue(PathChecks.isFilePath("e:/ttpod/Blue.tsk"));
		assertFalse(PathChecks.isFilePath("e:/ttpod/skin/"));
		assertFalse(PathChecks.isFolderPath(""));
		assertFalse(PathChecks.isFilePath(""));
	}

	@Test
	public void emptyMissingAndFullFolders() throws Exception {
		Phone.start();
		Phone.folder("e:/checks/empty/");
		Phone.folder("e:/checks/full/", "skin.xml");

		assertTrue(PathChecks.isFolderEmpty("e:/checks/empty/"));
		// This folder is never made, so listing it fails and isFolderEmpty turns that failure into
		// true.
		assertTrue(PathChecks.isFolderEmpty("e:/checks/missing/"));
		assertFalse(PathChecks.isFolderEmpty("e:/checks/full/"));
	}
}
