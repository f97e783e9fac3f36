/*
 * Runs packing and unpacking end to end through the forms of the menu's first two entries, then
 * reads the results on the emulated card with java.util.zip, a ZIP library apart from the one that
 * wrote or reads them. run fills a form and presses OK, returning the alert that follows. dismiss
 * closes that alert and goes back to the menu from whatever screen comes next, so every test
 * leaves the menu current for the next showMenu.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.SoftKeys;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/* Packing and unpacking through the forms' OK, as the menu's first two entries run them. */
public class TskArchiveTest {
	private List menu;

	@Before
	public void showMenu() throws Exception {
		Phone.start();
		this.menu = Phone.waitFor(List.class);
	}

	/* Opens a menu entry's form, fills its fields and presses OK; returns the alert it shows: */
	private Alert run(int entry, String... fields) throws Exception {
		SoftKeys.choose(this.menu, entry);
		Form form = Phone.waitFor(Form.class);
		// Fields are filled by index in order; a form with more fields than strings keeps the rest
		// as they were.
		for (int i = 0; i < fields.length; i++) ((TextField) form.get(i)).setString(fields[i]);

		SoftKeys.press(form, "OK");
		return Phone.waitFor(Alert.class);
	}

	/* Dismisses the alert and checks the screen that it leads to: */
	private void dismiss(Alert alert, Class<?> next) throws Exception {
		SoftKeys.press(Alert.DISMISS_COMMAND, alert);
		// An alert that leads to a Form needs that form's Back pressed to reach the menu; one that
		// leads to the menu needs nothing more.
		if (Phone.waitFor(next) != this.menu) SoftKeys.press(Phone.current(), "Kemb\u0430li");
		Phone.waitFor(this.menu);
	}

	@Test
	public void packMakesAZipOfTheFolderAndReplacesAnOldOne() throws Exception {
		Phone.folder("e:/packjob/skin/", "skin.xml", "img/bg.png");
		// Binary bytes, zero and -1 among them, so the round trip must keep raw content and not
		// only text.
		Files.write(Phone.file("e:/packjob/skin/img/bg.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, -1});

		Alert alert = this.run(0, "Super Blue", "e:/packjob/", "e:/packjob/skin/");
		assertSame(AlertType.INFO, alert.getType());
		this.dismiss(alert, List.class);

		// Entry order is not checked, so the names are sorted before they are compared.
		try (ZipFile zip = new ZipFile(Phone.file("e:/packjob/Super Blue.tsk"))) {
			ArrayList<String> names = new ArrayList<String>();
			for (ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
			Collections.sort(names);
			assertEquals("[img/bg.png, skin.xml]", names.toString());
			assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, -1},
					zip.getInputStream(zip.getEntry("img/bg.png")).readAllBytes());
			assertEquals("skin.xml", new String(zip.getInputStream(zip.getEntry("skin.xml")).readAllBytes(), "UTF-8"));
		}

		/* Packed again with one file less, over the old archive: */
		Phone.file("e:/packjob/skin/img/bg.png").delete();
		// Packing under the same name must replace the archive, not add to it, so the new one
		// holds only skin.xml.
		this.dismiss(this.run(0, "Super Blue", "e:/packjob/", "e:/packjob/skin/"), List.class);
		try (ZipFile zip = new ZipFile(Phone.file("e:/packjob/Super Blue.tsk"))) {
			assertEquals(1, zip.size());
		}
	}

	@Test
	public void unpackWritesStoredAndDeflatedEntries() throws Exception {
		byte[] png = {1, 2, 3, 4, 5};
		byte[] ini = "warna=biru\nwarna=biru\nwarna=biru\n".getBytes("UTF-8");
		Phone.folder("e:/unpackjob/");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Phone.file("e:/unpackjob/Blue.tsk")))) {
			// A folder entry, which the unpacker leaves out of its list, so it does not count
			// toward the file total.
			zip.putNextEntry(new ZipEntry("cfg/"));
			zip.putNextEntry(new ZipEntry("cfg/colors.ini"));
			zip.write(ini);

			// ZipOutputStream needs the size and CRC of a stored entry before its data; this entry
			// exercises the stored branch, and colors.ini the deflated one.
			ZipEntry stored = new ZipEntry("bg.png");
			stored.setMethod(ZipEntry.STORED);
			stored.setSize(png.length);
			CRC32 crc = new CRC32();
			crc.update(png);
			stored.setCrc(crc.getValue());
			zip.putNextEntry(stored);
			zip.write(png);
		}
		// A file of that name already there, longer than the new one:
		Phone.folder("e:/unpackjob/out/", "bg.png.old.and.long");
		// A longer file already sits at the target name, so the exact byte check below fails if
		// unpacking leaves its old tail behind.
		Phone.file("e:/unpackjob/out/bg.png.old.and.long").renameTo(Phone.file("e:/unpackjob/out/bg.png"));

		Alert alert = this.run(1, "e:/unpackjob/Blue.tsk", "e:/unpackjob/out/");
		assertSame(AlertType.INFO, alert.getType());
		// Two files: colors.ini and bg.png, with cfg/ skipped.
		assertTrue(alert.getString(), alert.getString().endsWith(" 2 file!"));
		this.dismiss(alert, List.class);

		assertArrayEquals(png, Files.readAllBytes(Phone.file("e:/unpackjob/out/bg.png").toPath()));
		assertArrayEquals(ini, Files.readAllBytes(Phone.file("e:/unpackjob/out/cfg/colors.ini").toPath()));
	}

	@Test
	public void badInputsShowAnErrorAndWhereItLeads() throws Exception {
		Phone.folder("e:/errors/skin/", "skin.xml", "NotAZip.tsk");

		// An empty name and an empty file field return to their forms:
		Alert alert = this.run(0, "", "e:/errors/", "e:/errors/skin/");
		assertSame(AlertType.ERROR, alert.getType());
		// Errors in the fields return to the form, which dismiss then leaves with Back.
		this.dismiss(alert, Form.class);

		alert = this.run(1, "", "e:/errors/out/");
		assertSame(AlertType.ERROR, alert.getType());
		this.dismiss(alert, Form.class);

		// A file that is no archive fails while unpacking, which returns to the menu:
		alert = this.run(1, "e:/errors/skin/NotAZip.tsk", "e:/errors/out/");
		assertSame(AlertType.ERROR, alert.getType());
		// A failure while unpacking leads back to the menu, not to the form.
		this.dismiss(alert, List.class);
	}
}
