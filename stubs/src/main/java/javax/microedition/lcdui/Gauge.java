/*
 * Stand-in for MIDP's Gauge, shadowing MicroEmulator 2.0.4's copy (loaded first through
 * --usesystemclassloader, as Manager is): that copy never unlocks its preferred size, so its Alert
 * refuses every gauge as an indicator, where a phone takes a non-interactive gauge with no label.
 * A gauge here holds its value and range; the alert that shows it does not draw it.
 */
package javax.microedition.lcdui;

public class Gauge extends Item {

	public static final int INDEFINITE = -1;
	public static final int CONTINUOUS_RUNNING = 2;

	/** Unlocked (-1 -1), as the alert requires of its indicator. */
	int prefWidth = -1;
	int prefHeight = -1;

	private final boolean interactive;
	private int value;
	private int maxValue;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		super(label);
		this.interactive = interactive;
		this.maxValue = maxValue;
		this.value = initialValue;
	}

	public void setValue(int value) {
		// Unchecked and unclamped here; MIDP keeps a definite gauge's value within 0..maxValue.
		this.value = value;
		repaint();
	}

	public int getValue() {
		return value;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		repaint();
	}

	public boolean isInteractive() {
		return interactive;
	}

	/** Asked by the display's animation task. */
	boolean hasIndefiniteRange() {
		return maxValue == INDEFINITE;
	}

	void updateIndefiniteFrame() {
	}

	int paint(Graphics g) {
		return 0;
	}
}
