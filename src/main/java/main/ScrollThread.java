package main;

/**
 * Scrolls the selected label of a list sideways while it is too long for its row: one character
 * a step, then back to the first character once the end has come into view.
 */
public class ScrollThread extends Thread {
	/* Time between two steps, in milliseconds: */
	private static final int STEP_DELAY = 300;

	private ScrollListCanvas list;

	public ScrollThread(ScrollListCanvas list) {
		this.list = list;
	}

	public void run() {
		while (ScrollListCanvas.isRunning(this.list)) {
			try {
				Thread.sleep(STEP_DELAY);
			} catch (InterruptedException e) {
				return;
			}

			if (ScrollListCanvas.hasTruncatedSelection(this.list)) {
				// The repeat count is the number of characters skipped so far.
				ScrollListCanvas.scrollSelected(this.list,
						ScrollListCanvas.nextRepeatCount(this.list) + 1);
				this.list.repaint();
			} else if (ScrollListCanvas.getRepeatCount(this.list) > 0) {
				// The end is in view: start again from the first character.
				ScrollListCanvas.scrollSelected(this.list,
						ScrollListCanvas.resetRepeatCount(this.list));
				this.list.repaint();
			}
		}
	}
}
