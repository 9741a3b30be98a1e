/*
 * Mutable holder of an identifier and label with three byte codes and three flags.
 */
package app.welsafen;

import java.util.UUID;

public final class TourRecord {
    public UUID id;
    public String label;
    public byte status;
    public byte kind;
    public byte priority;
    public boolean enabled;
    public boolean active;
    public boolean hidden;
}
