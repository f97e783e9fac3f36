package main;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;

/**
 * Folder browser. With tskOnly it lists folders and files ending in .tsk; otherwise only folders
 * are listed. Paths end with '/', and "/" stands for the list of roots.
 */
public final class FileBrowser extends ScrollListCanvas implements Runnable {
	private Thread loaderThread;

	private String[] entries; // List of files and dirs in current dir
	private Stack pathStack = new Stack();

	private boolean wentUp;
    private boolean tskOnly;

	private String currentPath;

	public FileBrowser(boolean tskOnly) {
		super(tskOnly ? "Pilih File" : "Pilih F\u043elder");

        this.tskOnly = tskOnly;

		this.emptyMessage = "Folder \u043aoso\u043fg!";
		this.currentPath = "/"; // start path

		this.loadList(); // load list from file system
		this.updateSelectLabel();
	}

	/* Loads the list in a separate thread and waits for it to finish: */
	private void loadList() {
		// join blocks the caller until listing ends. run swallows every Throwable, so a failed
		// listing leaves the list cleared.
		this.loaderThread = new Thread(this);
		this.loaderThread.start();

		try {
			this.loaderThread.join();
		} catch (Exception e) {}
	}

	private void enterDirectory(String dirname) {
		int lastSlashIndex;

		if (this.currentPath.equals("/")) { // at the root
			this.currentPath = dirname; // enter path to the root dir
			this.wentUp = false;
		} else if (dirname.equals("..")) { // if need to go up
			// The search starts before the trailing '/'. Example: "e:/ttpod/skin/" becomes
			// "e:/ttpod/", and "e:/" becomes "/". wentUp marks that this move went upward.
			lastSlashIndex =
					this.currentPath.lastIndexOf('/', this.currentPath.length() - 2);

			if (lastSlashIndex != -1) {
				this.currentPath =
						this.currentPath.substring(0, lastSlashIndex + 1);
			} else {
				this.currentPath = "/";
			}
			this.wentUp = true;
		} else {
			this.currentPath = this.currentPath + dirname;
			this.wentUp = false;
		}
	}

	public final void run() {
		// Read before clear(), which resets the selection to 0.
		int selectedIndex = this.getSelectedIndex();

		try {
			int dirsLength = 0;

			this.clear();

			if ("/".equals(this.currentPath)) { // list roots
				this.entries = PathChecks.listRoots();

				for (int i = 0; i < entries.length; i++) {
					this.append(this.entries[i], Main.diskIcon);
			    }
			} else {
				this.entries = PathChecks.listFolder(this.currentPath); // List files in dir

				/* Adding files and dirs: */
				for (int i = 0; i < entries.length; i++) {
					String next = entries[i];

					if (next.endsWith("/")) {
						// Folders are inserted at the front in listing order, so matching files
						// always follow them.
						this.insert(dirsLength++, next, Main.folderIcon);
					} else {
						if (this.tskOnly) {
                            String ext = next.substring(next.lastIndexOf('.') + 1);
                            if (ext.equalsIgnoreCase("tsk")) this.append(next, Main.fileIcon);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        } finally {
			/* Changing current selection, after a failed listing too, so going up stays in step: */
			if (this.wentUp) {
				// Each descent pushes the parent's selected index, and going up pops it to restore
				// that selection.
				this.setSelectedIndex(((Integer) this.pathStack.pop()).intValue());
			} else {
				this.pathStack.push(new Integer(selectedIndex));
			}
		}
	}

	/* Gets true if selected file/folder will be marked for saving: */
	private boolean isFileSelected() {
		String sel = this.getSelectedLabel();

		if (sel != null && !sel.endsWith("/")) return true;
		return false;
	}

	public final void keyPressed(int keyCode) {
		// The superclass moves the selection first; the keys below then act on the new selection.
		super.keyPressed(keyCode);

        switch (keyCode) {
            case -6: // Select
                if (
                    (!this.tskOnly && this.isFolderSelectable())
                    || (this.tskOnly && this.isFileSelected())) {
                    Main.instance.onBrowserResult(this.currentPath
                            + this.getSelectedLabel(), this);
                }
                break;

            case Canvas.KEY_NUM5: // Enter folder
            case -5: {
                if (this.isFileSelected()) {
                    Main.instance.onBrowserResult(this.currentPath
                            + this.getSelectedLabel(), this);
                } else if (this.getSelectedLabel() != null) { // an empty folder has nothing to enter
                    this.enterDirectory(this.getSelectedLabel());
                    this.loadList();
                }
            }
            break;

            case -11:
            case -3: // Keluar dari dir
                if (this.currentPath.equals("/")) {
                    Main.instance.onBrowserResult(null, this);
                } else {
                    this.enterDirectory("..");
                    this.loadList();
                }
            break;
        }

		/* Updating "SELECT" label: */
		this.updateSelectLabel();
		this.repaint();

        if (keyCode == -7) Main.instance.onBrowserResult(null, this); // Exit
    }

	/**
	 * Entering and leaving folders are not repeated while a key is held, so one press moves only
	 * one level.
	 */
	public final void keyRepeated(int keyCode) {
		switch (keyCode) {
		case -11:
		case -3:
		case Canvas.KEY_NUM5:
		case -5:
			return;
		}

		// Delegating control to parent
		this.keyPressed(keyCode);
	}

	/* Gets true if current focused item can be marked for saving: */
	private boolean isFolderSelectable() {
		String sel = this.getSelectedLabel();
		char lastChar;
		if (sel == null) return false;

		lastChar = sel.charAt(sel.length() - 1);
		// A folder can be chosen only if it ends with '/' and is not a root such as "e:/".
		if (lastChar != '/' || sel.charAt(sel.length() - 2) == ':') return false;
		return true;
	}

	/* Updates "SELECT" label: */
	private void updateSelectLabel() {
		// An empty label hides the select soft key when the current entry cannot be chosen.
		if (this.tskOnly) {
			if (this.isFileSelected()) {
				this.selectLabel = "Pilih";
			} else {
				this.selectLabel = "";
			}
		} else {
			if (isFolderSelectable()) this.selectLabel = "Pilih";
			else this.selectLabel = "";
        }
    }
}
