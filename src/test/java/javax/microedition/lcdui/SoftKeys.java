package javax.microedition.lcdui;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.MIDletBridge;

/**
 * Test helper: presses commands the way the emulator's soft keys do, through its own dispatch. It
 * sits in this package to reach the emulator's package-private command lists.
 */
public final class SoftKeys {
	private SoftKeys() {}

	/* Presses the screen's command with this label: */
	public static void press(Displayable d, String label) {
		press(find(d.getCommands(), label), d);
	}

	/* Presses the item's command with this label, as the form's menu does for a focused item: */
	public static void press(Item item, String label) {
		press(find(item.commands, label).getItemCommand(item), null);
	}

	/* Chooses an entry of a list with the fire key, which fires the list's select command: */
	public static void choose(final List list, final int index) throws InterruptedException {
		list.setSelectedIndex(index, true);
		serially(() -> list.keyPressed(-5));
	}

	/**
	 * Runs a key press on the emulator's event thread, as its keys run, so that it never overlaps a
	 * paint; waits for it and throws what it threw.
	 */
	public static void serially(Runnable press) throws InterruptedException {
		Throwable[] thrown = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);

		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				press.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("key press not run");
		if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
		if (thrown[0] != null) throw (Error) thrown[0];
	}

	public static void press(Command c, Displayable d) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
	}

	private static Command find(Vector commands, String label) {
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) return c;
		}
		throw new AssertionError("no command " + label + " in " + commands);
	}
}
