/*
 * Drives the menu, About and the Browse commands through the emulator's own command dispatch, then
 * checks which screen is current and what it holds. Each test starts from the menu list that
 * showMenu waits for, and each ends by pressing Back to return to it, so the next test finds the
 * menu current. The browse helper presses an item's Browse command and cancels at the roots. It
 * then reopens the same browser, picks a path two levels down and checks that only the pressed
 * field changed.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.SoftKeys;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/* The menu, About and the four Browse commands, driven as the emulator's keys drive them. */
public class MainTest {
	/**
	 * SoftKeys.find matches labels with equals, so these must equal the labels Main gives its
	 * commands exactly.
	 */
	private static final String BACK = "Kemb\u0430li";
	private static final String BROWSE = "Buk\u0430";

	private List menu;

	@Before
	public void showMenu() throws Exception {
		Phone.start();
		this.menu = Phone.waitFor(List.class);
	}

	@Test
	public void startShowsMenuWithFiveEntries() throws Exception {
		// Read by reflection so the check follows whatever entries Main declares in its private
		// MENU array.
		Field f = Main.class.getDeclaredField("MENU");
		f.setAccessible(true);
		String[] entries = (String[]) f.get(null);

		assertEquals("TSK Creator", this.menu.getTitle());
		assertEquals(5, this.menu.size());
		for (int i = 0; i < 5; i++) assertEquals(entries[i], this.menu.getString(i));
	}

	@Test
	public void aboutShowsInfoOnceAndBackReturnsToMenu() throws Exception {
		// Run twice: a second visit must still show one item, so About does not add its text again
		// each time it opens.
		for (int i = 0; i < 2; i++) {
			SoftKeys.choose(this.menu, 2);
			Form about = Phone.waitFor(Form.class);

			assertEquals(1, about.size());
			assertTrue(((StringItem) about.get(0)).getText().startsWith("TSK Creator - "));

			SoftKeys.press(about, BACK);
			Phone.waitFor(this.menu);
		}
	}

	@Test
	public void eachBrowseFillsItsOwnFieldAndCancelKeepsIt() throws Exception {
		Phone.folder("e:/browse/pick/");
		Phone.folder("e:/browse/", "skin.tsk");

		// Menu entry, field index and the path each browser picks:
		this.browse(0, 1, "e:/browse/pick/");
		this.browse(0, 2, "e:/browse/pick/");
		this.browse(1, 0, "e:/browse/skin.tsk");
		this.browse(1, 1, "e:/browse/pick/");
	}

	/**
	 * entry is the menu index, field the TextField index in that form, and pick the full path the
	 * browser should write into it.
	 */
	private void browse(int entry, int field, String pick) throws Exception {
		SoftKeys.choose(this.menu, entry);
		Form form = Phone.waitFor(Form.class);
		TextField text = (TextField) form.get(field);
		text.setString("before");
		// Taken before any browsing, so the final comparison proves that no field but the pressed
		// one changed.
		String[] others = texts(form);

		/* Cancelled at the roots: */
		SoftKeys.press(text, BROWSE);
		FileBrowser fb = Phone.waitFor(FileBrowser.class);
		// Cancelling at the roots must leave the field at "before".
		FileBrowserTest.key(fb, -7);
		Phone.waitFor(form);
		assertEquals("before", text.getString());

		/* Opened again, down to e:/browse/ and its choice: */
		SoftKeys.press(text, BROWSE);
		// The second Browse shows the very same browser object, not a new one.
		assertSame(fb, Phone.waitFor(FileBrowser.class));
		FileBrowserTest.open(fb, "e:/");
		FileBrowserTest.open(fb, "browse/");
		// The label is the path after "e:/browse/", so "pick/" or "skin.tsk".
		FileBrowserTest.select(fb, pick.substring("e:/browse/".length()));
		// A folder is taken with -6, since the fire key would enter it; a file is taken with the
		// fire key.
		FileBrowserTest.key(fb, pick.endsWith("/") ? -6 : -5);

		Phone.waitFor(form);
		assertEquals(pick, text.getString());
		others[field] = pick;
		assertArrayEquals(others, texts(form));

		SoftKeys.press(form, BACK);
		Phone.waitFor(this.menu);
	}

	private static String[] texts(Form form) {
		String[] texts = new String[form.size()];
		for (int i = 0; i < texts.length; i++) texts[i] = ((TextField) form.get(i)).getString();
		return texts;
	}
}
