package main;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.SoftKeys;

import org.junit.Test;
import org.microemu.MIDletBridge;

/* Exit ends the MIDlet; in a JVM of its own, since nothing runs after it. */
public class ExitTest {
	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Phone.start();
		SoftKeys.choose(Phone.waitFor(List.class), 4);

		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Main.instance) != null; i++) Thread.sleep(50);
		assertNull(MIDletBridge.getMIDletContext(Main.instance));
	}
}
