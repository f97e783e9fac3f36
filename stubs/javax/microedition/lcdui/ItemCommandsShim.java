package javax.microedition.lcdui;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.device.impl.ui.CommandManager;

/**
 * Start-only shim for MicroEmulator 2.0.4, the phone's stand-in (not part of the app). The
 * emulator dispatches the commands of a form's focused item, but its soft keys only ever show the
 * form's own commands. This opens the emulator's window and, while a form is shown, puts the
 * focused item's commands on the soft keys' menu too, as a phone does.
 */
public final class ItemCommandsShim {
	public static void main(String[] args) throws Exception {
		org.microemu.app.Main.main(args);

		Displayable shownFor = null;
		Vector shown = null;

		while (true) {
			Thread.sleep(200);

			try {
				Displayable d = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
				if (!(d instanceof Form)) {
					shownFor = null;
					continue;
				}

				// Form.getCommands adds the focused item's commands to the form's own.
				Vector commands = d.getCommands();
				if (d == shownFor && commands.equals(shown)) continue;
				shownFor = d;
				shown = commands;

				Vector ui = new Vector();
				for (int i = 0; i < commands.size(); i++) ui.addElement(((Command) commands.elementAt(i)).ui);
				CommandManager.getInstance().updateCommands(ui);
				MIDletBridge.getMIDletAccess().getDisplayAccess().repaint();
			} catch (NullPointerException e) {
				// No MIDlet or screen yet.
			}
		}
	}
}
