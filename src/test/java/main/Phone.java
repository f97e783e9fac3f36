package main;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in the headless emulator, over a temporary memory card with
 * the drives c: and e:, and waits for the screens it shows.
 */
final class Phone {
	/* The emulated card's root; each folder in it is a drive: */
	static File card;

	private Phone() {}

	static synchronized void start() throws Exception {
		if (card != null) return;

		File home = Files.createTempDirectory("phone").toFile();
		card = new File(home, ".microemulator/filesystem");
		new File(card, "c:").mkdirs();
		new File(card, "e:/ttpod/skin").mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");

		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "main.Main"});
		waitFor(Displayable.class);
	}

	/* The file behind a phone path such as "e:/ttpod/skin/": */
	static File file(String path) {
		return new File(card, path);
	}

	/* Makes a folder on the card with the files named, each holding its own name: */
	static void folder(String path, String... files) throws Exception {
		file(path).mkdirs();
		for (String f : files) {
			file(path + f).getParentFile().mkdirs();
			Files.write(file(path + f).toPath(), f.getBytes("UTF-8"));
		}
	}

	static Displayable current() {
		return Main.instance == null ? null : Display.getDisplay(Main.instance).getCurrent();
	}

	/* Waits until the current screen is of this type, and returns it: */
	static <T> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Displayable d = current();
			if (type.isInstance(d)) return type.cast(d);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown; current: " + current());
	}

	/* Waits until this screen is the current one: */
	static void waitFor(Displayable d) throws InterruptedException {
		for (int i = 0; i < 100 && current() != d; i++) Thread.sleep(50);
		if (current() != d) throw new AssertionError("not shown: " + d + "; current: " + current());
	}
}
