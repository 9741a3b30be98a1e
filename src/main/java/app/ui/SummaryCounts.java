package app.ui;

/**
 * Unread event counts of one device, by event state: 4 and 7.
 */
public final class SummaryCounts {
	public int stateFourCount;
	public int stateSevenCount;

	public SummaryCounts(int initialCount) {
		this.stateFourCount = initialCount;
		this.stateSevenCount = initialCount;
	}
}
