package app.welsafen;

import java.util.concurrent.ConcurrentSkipListMap;

/** Thread-safe key-value store with a load flag. */
public final class LoadFlagMap extends ConcurrentSkipListMap {	
	/** True once the initial load of the respective map has finished. */
	public boolean loaded;

	public LoadFlagMap() {
		// Starts false; applyUpdate sets it only after a full list has been stored.
		this.loaded = false;
	}
}
