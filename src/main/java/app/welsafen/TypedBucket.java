/*
 * Pairs a final UUID key and kind byte with a HashMap that each new instance starts empty.
 */
package app.welsafen;

import java.util.HashMap;

public final class TypedBucket {
	public final java.util.UUID key;
	public final byte kind;
	public final HashMap entries;

	public TypedBucket(java.util.UUID key, byte kind) {
		this.key = key;
		this.kind = kind;
		this.entries = new HashMap();
	}
}
