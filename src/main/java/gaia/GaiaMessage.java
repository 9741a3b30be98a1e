/*
 * Mutable record of a message's type, command and payload bytes, filled field by field.
 */
package gaia;

public final class GaiaMessage {
    public int type;
    public int command;
    public byte[] payload;
}
