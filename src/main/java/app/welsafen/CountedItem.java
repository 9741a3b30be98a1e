/*
 * Mutable holder pairing an identifier and a name with an integer count.
 */
package app.welsafen;

import java.util.UUID;

public final class CountedItem {
    public UUID id;
    public String name;
    public int count;
}
