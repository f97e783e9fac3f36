package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.SoftKeys;

import org.junit.BeforeClass;
import org.junit.Test;

/* The browser's rules, on browsers that Main does not own, so that no choice leaves them. */
public class FileBrowserTest {
	@BeforeClass
	public static void card() throws Exception {
		Phone.start();
		Phone.folder("e:/rules/b/", "x.txt");
		Phone.folder("e:/rules/", "a.tsk", "x.txt", "Z.TSK");
		Phone.folder("e:/rules/c/");
	}

	/* Presses a key on the browser on the emulator's event thread: */
	static void key(FileBrowser fb, int keyCode) throws InterruptedException {
		SoftKeys.serially(() -> fb.keyPressed(keyCode));
	}

	/* Moves the selection down to the entry with this label: */
	static void select(FileBrowser fb, String label) throws InterruptedException {
		for (int i = 0; i < 50 && !label.equals(fb.getSelectedLabel()); i++) key(fb, -2);
		assertEquals(label, fb.getSelectedLabel());
	}

	/* Selects the folder with this label and enters it with the fire key: */
	static void open(FileBrowser fb, String label) throws InterruptedException {
		select(fb, label);
		key(fb, -5);
	}

	/* The labels of the list, from the top: */
	static ArrayList<String> labels(FileBrowser fb) throws InterruptedException {
		ArrayList<String> labels = new ArrayList<String>();
		while (fb.getSelectedIndex() != 0) key(fb, -2);
		do {
			labels.add(fb.getSelectedLabel());
			key(fb, -2);
		} while (fb.getSelectedIndex() != 0);
		return labels;
	}

	@Test
	public void listsRootsThenFoldersFirstAndOnlyTskFiles() throws Exception {
		FileBrowser files = new FileBrowser(true);
		assertEquals(new HashSet<String>(Arrays.asList("c:/", "e:/")), new HashSet<String>(labels(files)));

		open(files, "e:/");
		open(files, "rules/");
		ArrayList<String> labels = labels(files);
		assertEquals(new HashSet<String>(Arrays.asList("b/", "c/")), new HashSet<String>(labels.subList(0, 2)));
		assertEquals(new HashSet<String>(Arrays.asList("a.tsk", "Z.TSK")), new HashSet<String>(labels.subList(2, 4)));
		assertEquals(4, labels.size());

		FileBrowser folders = new FileBrowser(false);
		open(folders, "e:/");
		open(folders, "rules/");
		assertEquals(new HashSet<String>(Arrays.asList("b/", "c/")), new HashSet<String>(labels(folders)));
	}

	@Test
	public void aRootCannotBeChosenAsFolder() throws Exception {
		FileBrowser fb = new FileBrowser(false);
		select(fb, "e:/");
		key(fb, -2);
		key(fb, -1);
		assertEquals("", fb.selectLabel);

		open(fb, "e:/");
		select(fb, "rules/");
		key(fb, -2);
		key(fb, -1);
		assertEquals("Pilih", fb.selectLabel);
	}

	@Test
	public void goingUpRestoresTheSelectionAndLeavesEmptyFolders() throws Exception {
		FileBrowser fb = new FileBrowser(true);
		open(fb, "e:/");
		open(fb, "rules/");
		open(fb, "c/");

		// The folder is empty: nothing is selected and nothing can be chosen.
		assertEquals(null, fb.getSelectedLabel());
		assertEquals("", fb.selectLabel);

		// Its message is drawn on the white list in ink: some pixel of the message's band is not white.
		int w = fb.getWidth() - 4, h = fb.getHeight();
		Image shot = Image.createImage(fb.getWidth(), h);
		SoftKeys.serially(() -> fb.paint(shot.getGraphics()));
		int[] band = new int[w * 10];
		shot.getRGB(band, 0, w, 0, h / 2, w, 10);
		assertTrue(Arrays.stream(band).anyMatch(p -> (p & 0xFFFFFF) != 0xFFFFFF));

		// Choosing or entering with nothing selected leaves the browser in the folder.
		key(fb, -6);
		key(fb, -5);
		key(fb, -3);
		assertEquals("c/", fb.getSelectedLabel());
		key(fb, -3);
		assertEquals("rules/", fb.getSelectedLabel());
		assertTrue(fb.getSelectedIndex() >= 0);
	}
}
