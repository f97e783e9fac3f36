package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ScrollListCanvasTest {
	@Test
	public void longSelectedLabelScrollsToItsEndAndComesBack() throws Exception {
		Phone.start();
		ScrollListCanvas list = new ScrollListCanvas("Pilih");

		// Three characters more than the row holds, the row being the width less the icon's 2 px
		// and the scroll bar's 4 px:
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String label = "0";
		while (font.stringWidth(label) <= list.getWidth() - 6) label += label.length() % 10;
		label += "abc";
		list.append(label, null);

		Field f = ScrollListCanvas.class.getDeclaredField("displayLabels");
		f.setAccessible(true);
		Vector shown = (Vector) f.get(list);

		/* The label as shown, each change once, for as long as a whole round takes: */
		ArrayList<String> seen = new ArrayList<String>();
		seen.add((String) shown.elementAt(0));
		for (int i = 0; i < 400 && seen.lastIndexOf(seen.get(0)) < 1; i++) {
			Thread.sleep(20);
			String now = (String) shown.elementAt(0);
			if (!now.equals(seen.get(seen.size() - 1))) seen.add(now);
		}

		assertTrue(seen.get(0).endsWith("..."));
		assertTrue(seen.get(1).startsWith(label.substring(1, 5)));
		assertTrue(seen.toString(), seen.contains(label.substring(label.length() - seen.get(seen.size() - 2).length())));
		assertEquals(seen.get(0), seen.get(seen.size() - 1));
	}
}
