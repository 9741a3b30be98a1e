/*
 * Immutable integer point with value equality; the hash is x XOR y, so (3,5) and (5,3) collide,
 * and toString prints 3(5).
 */
package detector;

public class Point2 {

    public final int x;
    public final int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Point2)) {
            return false;
        }

        Point2 point = (Point2) other;

        return this.x == point.x && this.y == point.y;
    }

    public final int hashCode() {
        return this.x ^ this.y;
    }

    public final String toString() {
        return this.x + "(" + this.y + ")";
    }
}
