/*
 * Mutable holder of three int counters, all starting at zero.
 */
package app.ui;

public final class CounterHolder {
	public int firstValue;
	public int secondValue;
	public int thirdValue;

	public CounterHolder() {
		this.firstValue = 0;
		this.secondValue = 0;
		this.thirdValue = 0;
	}
}
