/*
 * Mutable holder for an identifier, a name and a free-text description.
 */
package app.welsafen;

import java.util.UUID;

public final class NamedItem {
    public UUID id;
    public String name;
    public String description;
}
