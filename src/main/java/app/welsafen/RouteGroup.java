/*
 * Mutable holder of an identifier, a count and three raw lists.
 */
package app.welsafen;

import java.util.ArrayList;
import java.util.UUID;

public final class RouteGroup {
    public UUID id;
    public int count;
    public ArrayList children;
    public ArrayList items;

    public ArrayList routes;
}
