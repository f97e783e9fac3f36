/*
 * Draws a full-screen list with a title bar, a footer bar showing selectLabel and backLabel, a
 * highlighted selection and a scroll bar. selectedIndex, topIndex and lastVisibleRow together
 * define the visible window, and up/down keys move the selection with wrap-around. Labels wider
 * than a row are stored shortened with "..." in displayLabels, while labels keeps the full text. A
 * ScrollThread started in the constructor reaches the running flag, the repeat count and
 * re-truncation of the selected label through package-level static accessors.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen list with header and footer bars, a selection box and a scroll bar. The five Vectors
 * are parallel and indexed alike, so append, insert and clear must update all of them together.
 */
public class ScrollListCanvas extends Canvas {
	/*** Properties ***/
	private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * FileBrowser rewrites this to "Pilih" or an empty string, depending on whether the focused
	 * entry can be chosen.
	 */
	public String selectLabel = "Pilih ";
	private String backLabel = "Kemb\u0430li";

	// Visual
	private int selectedBackground = 0xE9EFF8;
	private int selectedBorder = 0xB8BEE7;
	private int background = 0xFFFFFF;
	private int barColor = 0x026AFE;
	private int textColor = 0xFFFFFF;
	private int scrollTrack = 0xAAAAAA;
	private int scrollThumb = 0xBAD0FC;
	private int labelColor = 0xEEEEEE;

	/**
	 * The same height is used for the footer bar, which is why the list area subtracts it twice.
	 */
	private int headerHeight = (bigFont.getHeight()+1);
	private int listHeight;
	/**
	 * Never less than 16 pixels; the constructor raises any smaller font-based value.
	 */
	private int rowHeight = (smallFont.getHeight() + 1);
	private int scrollBarWidth = 4;

	private int visibleRows;
	/**
	 * paint draws rows from topIndex through lastVisibleRow, so this value moves in step with
	 * topIndex when the list scrolls.
	 */
	private int lastVisibleRow; // help to simulate scroll
	private int iconWidth;
	private int canvasWidth;
	private int canvasHeight;


	private int selectedIndex = 0;
	private int topIndex = 0;// index of top row
	/**
	 * Up/down presses reset this counter; the scroller thread increments it through
	 * nextRepeatCount.
	 */
	private int repeatCount;

	private String title;
	public String emptyMessage = "";

	private Vector labels = new Vector();
	private Vector displayLabels = new Vector();
	private Vector icons = new Vector();
	private Vector fonts = new Vector();
	private Vector colors = new Vector();

	private Thread scrollThread;
	/**
	 * Marked volatile because the scroller thread reads it.
	 */
	private volatile boolean running = false;

	/*** Methods ***/
	public ScrollListCanvas(String title) {
		setFullScreenMode(true);

		canvasWidth = getWidth();
		canvasHeight = getHeight();

		if (rowHeight < 16) rowHeight = 16;
		this.title = (title == null ? "" : title);

		// Example: a 320-pixel screen with a 20-pixel header gives listHeight 280, and with
		// 16-pixel rows visibleRows becomes 17.
		listHeight = canvasHeight - (headerHeight << 1);
		visibleRows = listHeight / rowHeight;

		// Starting one row past visibleRows means paint also draws a partial row, which the footer
		// bar painted afterward covers.
		lastVisibleRow = visibleRows + 1;

		// start scroller thread
		running = true;
		scrollThread = new ScrollThread(this);
		scrollThread.start();
	}

	/**
	 * Looks up the font and icon at index i, so both must already be stored there before this is
	 * called. The method trims one character at a time until the text plus room for "..." fits
	 * beside the icon and the scroll bar.
	 */
	private String truncateLabel(String str, int i) {
		String truncated;
		Font f = (Font) fonts.elementAt(i);
		int maxTextWidth;

		this.measureIcon(i);
		int maxWidth = canvasWidth - iconWidth - scrollBarWidth;

		// Is string longer then available row width?
		if (maxWidth < f.stringWidth(str)) {
			truncated = str;
			int len = truncated.length();
			int shiftChars = f.stringWidth("...");

			maxTextWidth = canvasWidth - iconWidth - shiftChars - scrollBarWidth;
			// Truncate string until it width lower then maxTextWidth
			while (maxTextWidth < f.stringWidth(truncated)) {
				truncated = truncated.substring(0, --len);
			}

			truncated += "..."; // Add "..." in the end
			return truncated;
		}

		return str;
	}

	/**
	 * Sets the shared iconWidth field for row i: the image width plus 2, or 2 when the icon is
	 * null or missing.
	 */
	private void measureIcon(int i) {
		try {
			// Get icon width
			iconWidth = ((Image)icons.elementAt(i)).getWidth() + 2;
		}
		catch (Exception e) {
			iconWidth = 2;
		}
	}

	public void paint(Graphics g) {
		int sz = displayLabels.size();
		int y = 0, t;
		int row = 0; // index of the drawn row on screen

		// Drawing background
		g.setColor(background);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		// Draw selected item rect
		if (!labels.isEmpty()) {
			g.setColor(selectedBackground);
			g.fillRect(1, rowY() + 1, canvasWidth - scrollBarWidth, rowHeight - 1);

			g.setColor(selectedBorder);
			g.drawRoundRect(0, rowY(), (canvasWidth - scrollBarWidth) - 1,
					rowHeight - 1, 4, 4);
		}

		// Example: with lastVisibleRow 11 and 30 items, limit is 12, so indexes topIndex..11 are
		// drawn.
		int limit =
				(lastVisibleRow < sz
				? lastVisibleRow + 1
				: sz);

		for (int i = topIndex; i < limit; i++) {
			// Choosing color:
			if (i == selectedIndex) g.setColor(0x000000);
			else g.setColor(((Integer) colors.elementAt(i)).intValue());

			// Choosing font:
			g.setFont((Font) fonts.elementAt(i));
			this.measureIcon(i);

			y = headerHeight + rowHeight * row++;

			// Drawing label of this line:
			g.drawString((String) displayLabels.elementAt(i),
					iconWidth, y, Graphics.LEFT | Graphics.TOP);

			// Trying to draw icon:
			try {
				g.drawImage((Image) icons.elementAt(i),
						1, y + (rowHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
			} catch (Exception e) {}
		}

		// Drawing scrollbar:
		g.setColor(scrollTrack);
		g.fillRect((canvasWidth - scrollBarWidth),
				headerHeight, scrollBarWidth, listHeight); // background

		if (sz > visibleRows) {
			// Example: listHeight 280, 35 items and rowHeight 16 give a thumb 280*280/560-1 = 139
			// pixels high; with topIndex 10 it starts 280*10/35 = 80 pixels below the header.
			t = ((listHeight * listHeight / (sz * rowHeight)) - 1); // thumb height
			y = headerHeight + (listHeight * topIndex / sz); // thumb y-pos

			g.setColor(scrollThumb);
			g.fillRect((canvasWidth - scrollBarWidth),
					y, (scrollBarWidth - 1), t);
		}

		//borders
		PathChecks.drawBar(g, 0, canvasWidth, headerHeight, barColor, headerHeight); // top line
		PathChecks.drawBar(g, (canvasHeight - headerHeight), canvasWidth, headerHeight, barColor, headerHeight); // bottom line

		g.setFont(boldFont);
		g.setColor(labelColor);
		g.drawString(selectLabel, 1, (canvasHeight - 2), Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(backLabel, (canvasWidth - 1), (canvasHeight - 2),
				Graphics.RIGHT | Graphics.BOTTOM);

		g.setFont(bigFont);
		g.setColor(textColor);
		g.drawString(title,	1, 1, Graphics.LEFT | Graphics.TOP);

		if (isEmpty()) {
			g.setColor(0x000000);
			g.drawString(emptyMessage, (canvasWidth >> 1), (canvasHeight >> 1), Graphics.HCENTER | Graphics.TOP);
		}
	}

	private int rowY() {
		// Gives the selection's screen y from its offset inside the window, e.g. selectedIndex 12
		// with topIndex 10 puts it two rows below the header.
		return headerHeight + (selectedIndex - topIndex) * rowHeight;
	}

	/**
	 * A label counts as truncated if its displayed text ends in "..."; an index outside the list
	 * yields false.
	 */
	private boolean isSelectedTruncated() {
		try {
			if (!((String) displayLabels.elementAt(selectedIndex))
					.endsWith("...")) return false;
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Drops the first skip characters of the full label and shortens the rest again, so increasing
	 * skip scrolls the text; skip 0 restores the normal truncated form.
	 */
	private void truncateSelected(int skip) {
		try {
			String label = (String) labels.elementAt(selectedIndex);

			displayLabels.setElementAt(
					truncateLabel(label.substring(skip), selectedIndex), selectedIndex);
		} catch (Exception e) {}
	}

	private void moveDown() {
		int sz = displayLabels.size();
		if (sz == 0) return;

		// Shift selection
		if (selectedIndex >= sz - 1) {
			selectedIndex = 0;
			lastVisibleRow = visibleRows;
			topIndex = 0;
		} else {
			// Scrolls once the selection reaches the third row from the bottom, e.g. with 10
			// visible rows, selectedIndex - topIndex of 8 moves topIndex down by one. It stops
			// scrolling when the selection nears the end of the list.
			if (selectedIndex < sz - 2
					&& selectedIndex - topIndex > visibleRows - 3) {
				topIndex++;
				lastVisibleRow++;
            }
            selectedIndex++;
        }
	}

	public final void append(String label, Image icon) {
		this.labels.addElement(label);
		this.fonts.addElement(smallFont);
		this.icons.addElement(icon);
		// The font and icon are added before truncateLabel runs, because it reads them at the new
		// index.
		this.displayLabels.addElement(truncateLabel(label, this.labels.size()-1));
		this.colors.addElement(new Integer(0x000000));
	}

	public final void clear() {
		this.labels.removeAllElements();
		this.displayLabels.removeAllElements();
		this.fonts.removeAllElements();
		this.icons.removeAllElements();
		this.colors.removeAllElements();

		this.selectedIndex = 0;
		this.topIndex = 0;
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final String getSelectedLabel() {
		// Returns null on an empty list; FileBrowser checks for that before it uses the label.
		if (this.isEmpty()) return null;
		return (String)this.labels.elementAt(this.selectedIndex);
	}

	public final void insert(int index, String label, Image icon) {
		this.labels.insertElementAt(label, index);
		this.fonts.insertElementAt(this.smallFont, index);
		this.icons.insertElementAt(icon, index);
		// Uses the same order as append: the font and icon at index must be present before the
		// label is truncated.
		this.displayLabels.insertElementAt(this.truncateLabel(label, index), index);
		this.colors.insertElementAt(new Integer(0x000000), index);
	}

	public final void setSelectedIndex(int index) {
		// The selection is reached through repeated moveDown calls, so the window scrolls as it
		// would on key presses; because moveDown wraps, a lower index is reached by passing
		// through 0, and an out-of-range index is ignored.
		if (index >= 0 && index < this.labels.size()) {
			while (this.selectedIndex != index) moveDown();
		}
	}

	private boolean isEmpty() {
		if (this.labels.isEmpty()) return true;
		return false;
	}

	/** 
	 * Event methods 
	 */
	public void keyPressed(int keyCode) {
		int sz; // Number of items

		switch (keyCode) {
		case Canvas.KEY_NUM8:
		case -2: // Down
			this.repeatCount = 0;
			// The scrolled label is reset to its plain truncated form before the selection leaves
			// it.
			this.truncateSelected(0); // Truncate current selected item if it too long
			this.moveDown();
			break;
		case Canvas.KEY_NUM2:
		case -1: // Up
			this.repeatCount = 0;
			this.truncateSelected(0); // truncate current selected item

			if ((sz = this.displayLabels.size()) == 0) break;
			if ( this.selectedIndex <= 0) {
				// Wrapping to the last item shows the final page, e.g. 30 items with 17 visible
				// rows give topIndex 13 and lastVisibleRow 30.
				this.selectedIndex = sz-1; // shift to last position
				lastVisibleRow = sz > visibleRows ? sz : visibleRows;

				// shift selection
				topIndex = sz > visibleRows
						? (sz - visibleRows) 
						: 0;
			} else {
				// Scrolls up while the selection is within two rows of the top, keeping at least
				// one row visible above it.
				if (topIndex > 0 && selectedIndex-topIndex < 2) {
					topIndex--;
					lastVisibleRow--;
                }
                selectedIndex--;
            }
            break;
		default:
			break;
		}

		this.repaint();
	}

	public void keyRepeated(int keyCode) {
		// Holding a key repeats the press, so the selection keeps moving.
		this.keyPressed(keyCode);
	}

	/*** Accessors used by the scroller thread ***/
	static boolean isRunning(ScrollListCanvas list) {
		return list.running;
	}

	static boolean hasTruncatedSelection(ScrollListCanvas list) {
		return list.isSelectedTruncated();
	}

	static int nextRepeatCount(ScrollListCanvas list) {
		// Returns the value before incrementing it.
		return list.repeatCount++;
	}

	static void scrollSelected(ScrollListCanvas list, int skip) {
		list.truncateSelected(skip);
	}

	static int getRepeatCount(ScrollListCanvas list) {
		return list.repeatCount;
	}

	static int resetRepeatCount(ScrollListCanvas list) {
		list.repeatCount = 0;
		return 0;
	}
}
