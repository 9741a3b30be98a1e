package app.welsafen;

import java.util.Comparator;
import java.util.concurrent.ConcurrentSkipListMap;

public final class ComparatorMap extends ConcurrentSkipListMap { // key: object ID | value: object
	public ComparatorMap(Comparator comparator) {
		// Keys comparing as 0 are one key here, so the comparator also decides which entries count
		// as the same.
		super(comparator);
	}
}
