/*
 * Runs the app: a main menu leads to a pack form and an unpack form, and each path field on them
 * has a browse command that opens its own FileBrowser. A browser reports back through
 * onBrowserResult, which copies a non-null path into the matching field and returns to that
 * field's form. The OK commands set mode and start a worker thread on run(), which checks the
 * fields with PathChecks, shows the progress form, calls TskArchive to pack or extract, and ends
 * on an alert. startApp does its one-time setup and publishes the static instance and icons that
 * FileBrowser and ScrollListCanvas use.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.TskArchive;

/**
 * Three roles meet here: CommandListener handles screen commands, ItemCommandListener handles the
 * browse command on fields, and Runnable is the body of the worker thread.
 */
public class Main extends MIDlet
		implements Runnable, CommandListener, ItemCommandListener {
	/* Application title: */
	private static final String TITLE = "TSK Creator";
	
	/* Main menu items: */
	private static final String[] MENU = new String[] {"Buat", "Bong\u043aar", "Te\u043ft\u0430ng",
		"Minimalkan", "Keluar"};

	/* If true, the application is running */
	private boolean started;

	/* Reference to the display object of the application: */
	private Display display;

	/* Current task mode. Values can be:
	 * 0 - Packing
	 * 1 - Unpacking */
	private int mode;

	/* Commands: */
	private Command selectCommand, backCommand,
		unpackOkCommand, packOkCommand, browseCommand;

	/* Main menu: */
	private List mainMenu;

	/* "Unpack" form: */
	private Form unpackForm;
	private TextField unpackFileField;
	private TextField unpackDestField;

	/* "Pack" form: */
	private Form packForm;
	/**
	 * run joins packDestField and this field with no separator to form the archive path, for
	 * example "e:/ttpod/skin/" plus "MySkin" gives "e:/ttpod/skin/MySkin".
	 */
	private TextField packNameField;
	private TextField packDestField;
	private TextField skinFolderField;

	/* "About" form */
	private Form aboutForm;
	private StringItem aboutInfoItem;

	/* Alert box: */
	private Alert alert;

	/* "Progress" form: */
	private Form progressForm;
	private StringItem progressItem;

	/* Files browser: */
	private FileBrowser unpackBrowser;
	/**
	 * Each browser is created on first use and then kept, so opening it again resumes in the
	 * folder where it was left.
	 */
	private FileBrowser unpackDestBrowser;
	private FileBrowser packDestBrowser;
	private FileBrowser skinBrowser;


	/* Reference to the current instance: */
	public static Main instance;

	/* Icons: */
	public static Image folderIcon, fileIcon, diskIcon;

	public Main() {
		/* Creating commands: */
		selectCommand = new Command("Pilih", Command.OK, 0);
		backCommand = new Command("Kemb\u0430li", Command.BACK, 0);
		// The pack and unpack OK commands share a label but are separate objects, so commandAction
		// can tell which form fired.
		packOkCommand = new Command("OK", Command.SCREEN, 0);
		unpackOkCommand = new Command("OK", Command.SCREEN, 0);
		// One browse command serves all four fields; commandAction(Command, Item) decides what to
		// do from the item that carries it.
		browseCommand = new Command("Buk\u0430", Command.ITEM, 0);

		/* Creating main menu: */
		mainMenu = new List(TITLE, List.IMPLICIT, MENU, null);

		/* Creating unpacking form: */
		unpackForm = new Form("Unp\u0430\u0441\u043a");
		// Every path field holds at most 256 characters.
		unpackFileField = new TextField("Ekstra\u043a dari file:", null, 256, TextField.ANY);
		unpackDestField = new TextField("E\u043astr\u0430k \u043ae folder:", null, 256, TextField.ANY);

		/* Creating packing form: */
		packForm = new Form("Kre\u0430t\u043er");
		packNameField = new TextField("Nama File", null, 256, TextField.ANY);
		packDestField = new TextField("Sim\u0440\u0430n ke:", null, 256, TextField.ANY);
		skinFolderField = new TextField("Pilih f\u043elder skin:", null, 256, TextField.ANY);

		/* Creating "About" form: */
		aboutForm = new Form("Te\u043ft\u0430ng");
		aboutInfoItem = new StringItem(null, "TSK Creator - U\u043ftu\u043a pac\u043a dan un\u0440\u0430\u0441\u043a atau untuk membuat dan membongkar s\u043ain " +
				"dengan f\u043erm\u0430t TSK untuk TTPod Player (www.ttpod.com).\n\nId\u0435 dan P\u0435ngujian: Dewa-7.\n\n" +
				"Terimak\u0430sih kepada Bima-42 untuk penyediaan TSKCr\u0435at\u043er untuk PC.\n\nArjuna \u00a9 2009\n\nTranslated by: \nSatria \nSukamaju, 2009\nhttp://translator.example\n");

		/* Creating alert: */
		alert = new Alert(null);

		/* Creating progress form: */
		progressForm = new Form("Meng\u043elah...");
		progressItem = new StringItem(null, null);
	}


	public void startApp() {
		// The started flag limits setup to the first call, because startApp can run again when the
		// app resumes, and items must not be appended to their forms a second time.
		if (!started) {
			// instance must be set before any FileBrowser exists, because browsers send their
			// results through Main.instance.
			instance = this;
			display = Display.getDisplay(this);

			/* Loading icons: */
			try {
				// If an image fails to load, the error is swallowed and the icon stays null;
				// ScrollListCanvas catches the failure when it measures or draws the icon, so the
				// row gets no icon and a 2-pixel text offset.
				folderIcon = Image.createImage("/Folder.png");
				fileIcon = Image.createImage("/File.png");
				diskIcon = Image.createImage("/Disk.png");
			} catch (Exception e) {}

			/* Initializing main menu: */
			mainMenu.setCommandListener(this);
			// Choosing a menu entry fires selectCommand instead of the default select command, so
			// commandAction tests for selectCommand.
			mainMenu.setSelectCommand(selectCommand);

			/* Initializing unpacking form: */
			unpackForm.append(unpackFileField);
			unpackForm.append(unpackDestField);
			unpackForm.addCommand(unpackOkCommand);
			unpackForm.addCommand(backCommand);
			unpackForm.setCommandListener(this);

			/* Initializing packing form: */
			packForm.append(packNameField);
			packForm.append(packDestField);
			packForm.append(skinFolderField);
			packForm.addCommand(packOkCommand);
			packForm.addCommand(backCommand);
			packForm.setCommandListener(this);

			alert.addCommand(Alert.DISMISS_COMMAND);
			// With FOREVER the alert stays on screen until the user dismisses it.
			alert.setTimeout(Alert.FOREVER);

			/* Initializing fields in unpacking form: */
			unpackFileField.addCommand(browseCommand);
			unpackFileField.setItemCommandListener(this);
			unpackDestField.addCommand(browseCommand);
			unpackDestField.setItemCommandListener(this);

			/* Initializing fields in packing form: */
			packDestField.addCommand(browseCommand);
			// The default destination ends in '/', which is what lets it be joined directly with
			// the pack name.
			packDestField.setString("e:/ttpod/skin/");
			packDestField.setItemCommandListener(this);
			skinFolderField.addCommand(browseCommand);
			skinFolderField.setItemCommandListener(this);

			/* Initializing progress form: */
			progressForm.append(progressItem);

			/* Initializing "About" form: */
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);

			/* Showing main menu: */
			display.setCurrent(mainMenu);

			started = true;
		}
	}


	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}

	public void commandAction(Command c, Displayable d) {
		if (c.equals(selectCommand)) {
			// The cases follow the order of the entries in MENU.
			switch (mainMenu.getSelectedIndex()) {
				case 0: // "Pack"
					display.setCurrent(packForm);
					break;

				case 1: // "Unpack"
					display.setCurrent(unpackForm);
					break;

				case 2: // "About"
					// The form is cleared before the item is added, so reopening About never adds
					// the item a second time.
					aboutForm.deleteAll();
					aboutForm.append(aboutInfoItem);
					display.setCurrent(aboutForm);
					break;

				case 3: // "Minimize"
					// Setting no current screen asks the platform to move the app into the
					// background.
					display.setCurrent(null);
					break;

				case 4: // "Exit"
					notifyDestroyed();
					break;
			}

		} else if (c.equals(packOkCommand)) { // "OK" in packing form
			// mode has to be set before the thread starts, because run reads it to choose between
			// packing and unpacking.
			mode = 0;
			// Doing the work off the event thread lets the progress form appear while the archive
			// is being built.
			new Thread(this).start(); // starting worker thread
		} else if (c.equals(unpackOkCommand)) { // "OK" in unpacking form
			mode = 1;
			new Thread(this).start(); // starting worker thread
		} else if (c.equals(backCommand)) { // "Back to main menu"
			display.setCurrent(mainMenu);
		}
	}

	public void commandAction(Command c, Item item) {
		if (item.equals(unpackFileField)) { // "Browse" click in unpacking form
			// Only the archive-file browser gets true, which limits its list to folders and .tsk
			// files; the other three browsers list folders only.
			if (unpackBrowser == null) unpackBrowser = new FileBrowser(true);
			display.setCurrent(unpackBrowser);
		} else if (item.equals(unpackDestField)) { // "Browse" click in unpacking form
			if (unpackDestBrowser == null) unpackDestBrowser = new FileBrowser(false);
			display.setCurrent(unpackDestBrowser);
		} else if (item.equals(packDestField)) { // "Browse" click in packing form
			if (packDestBrowser == null) packDestBrowser = new FileBrowser(false);
			display.setCurrent(packDestBrowser);
		} else if (item.equals(skinFolderField)) { // "Browse" click in packing form
			if (skinBrowser == null) skinBrowser = new FileBrowser(false);
			display.setCurrent(skinBrowser);
		}
	}

	/* Called when selection in file browser is made: */
	public final void onBrowserResult(String result, FileBrowser fb) {
		// "Select file to unpack":
		if (fb.equals(unpackBrowser)) {
			// A null result means the user backed out, so the field keeps its text and the form is
			// still shown again.
			if (result != null) unpackFileField.setString(result);
			display.setCurrent(unpackForm);
		}
		// "Select destination folder for unpacking":
		else if (fb.equals(unpackDestBrowser)) {
			if (result != null) unpackDestField.setString(result);
			display.setCurrent(unpackForm);
		}
		// "Select destination folder for saving packed file":
		else if (fb.equals(packDestBrowser)) {
			if (result != null) packDestField.setString(result);
			display.setCurrent(packForm);
		}
		// "Select skin folder to pack":
		else if (fb.equals(skinBrowser)) {
			if (result != null) skinFolderField.setString(result);
			display.setCurrent(packForm);
		}
	}

	/* "Working" thread: */
	public void run() {
		// Because the checks form an else-if chain, only the first failing check sets err, and err
		// stays null only when every check passes.
		String err = null; // Error message

		// If packing:
		if (mode == 0) {
			// Checking inputs:
			if (!PathChecks.isValidName(packNameField.getString())) err = "H\u0430r\u0430p isi atau t\u0435ntukan \u043fa\u043ca fil\u0435 yang akan di buat! Misalnya: Super Blue, sehingga nantinya akan menjadi file skin dengan nama Super Blue.tsk\n";
			else if (!PathChecks.isFolderPath(packDestField.getString()))   err = "\u041dara\u0440 \u0440ilih atau tentukan folder untu\u043a \u043ce\u043fyim\u0440\u0430n file skin *.tsk, misalnya di: e:/ttpod/skin/";
			else if (!PathChecks.isFolderPath(skinFolderField.getString())) err = "\u041dara\u0440 tentukan atau pilih file-file skin yang akan di buat arsip beserta folder\u043fy\u0430, misalnya: e:/ttpod/skin/WMP 9 Co\u043cpact/";
			else if (PathChecks.isFolderEmpty(skinFolderField.getString())  ) err = "Tentu\u043a\u0430n \u0430t\u0430u pilih sebu\u0430h folder \u043aosong!";

			// With valid input, the progress form stays on screen while pack runs synchronously on
			// this thread.
			if (err == null) {
				progressItem.setLabel("Sil\u0430hkan tunggu...");
				display.setCurrent(progressForm); // showing progress screen

				try {
					TskArchive.pack(skinFolderField.getString(),
							packDestField.getString() + packNameField.getString());
				} catch (Exception e) {
					alert.setType(AlertType.ERROR);
					alert.setString(e.toString());
					// A failed pack goes back to the main menu, while a validation error below
					// returns to the pack form so the fields can be corrected.
					display.setCurrent(alert, mainMenu);

					return;
				}
			} else {
				alert.setType(AlertType.ERROR);
				alert.setString(err);
				display.setCurrent(alert, packForm);

				return;
			}

			alert.setType(AlertType.INFO);
			alert.setString("Seles\u0430i!");
			display.setCurrent(alert, mainMenu);
			return;
		}
		// Otherwise unpacking:
		else {
			// Checking fields:
			if (!PathChecks.isFilePath(unpackFileField.getString())) err = "\u041dara\u0440 \u0440ilih fil\u0435 ski\u043f *.ts\u043a yang akan di e\u043astrak!\n";
			else if (!PathChecks.isFolderPath(unpackDestField.getString())) err = "\u041dara\u0440 t\u0435ntukan atau pilih folder dimana anda akan menyim\u0440\u0430\u043f file-file yang \u0430\u043aan di e\u043astrak!";

			if (err == null) {
				progressItem.setLabel("Sil\u0430hkan tunggu...");
				display.setCurrent(progressForm); // showing progress form

				String[] files;
				int fileCount;

				try {
					// Opening the archive, listing its files and extracting them all happen in one
					// try, so a failure at any step leads to the same error alert.
					TskArchive archive = new TskArchive(unpackFileField.getString());

					// Getting list of files that will be extracted:
					files = archive.listFiles();
					// The count is taken before extraction so the success alert can report it, for
					// example 12 names gives a total of 12 files.
					fileCount = files.length;

					// Extracting files:
					archive.extract(unpackDestField.getString(), files);
				} catch (Exception e) {
					alert.setType(AlertType.ERROR);
					alert.setString(e.toString());
					display.setCurrent(alert, mainMenu);

					return;
				}

				alert.setType(AlertType.INFO);
				alert.setString("Sel\u0435sai... \nT\u043et\u0430l " + fileCount + " file!");
				display.setCurrent(alert, mainMenu);

				return;
			} else {
				alert.setType(AlertType.ERROR);
				alert.setString(err);
				// An invalid field leaves the user on the unpack form once the alert is dismissed.
				display.setCurrent(alert, unpackForm);

				return;
			}
		}
	}
}
