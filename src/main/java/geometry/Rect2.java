/*
 * Mutable float rectangle with public left, top, right and bottom edges. It can be built empty,
 * from four values, or from a number list, and prints as [left,top,right,bottom].
 */
package geometry;

import java.util.List;

public final class Rect2
{
    public float left;
    public float top;

    public float right;
    public float bottom;

    @Override
    public final String toString()
    {
        return "["+ left + "," + top + "," + right + "," + bottom + "]";
    }

    public Rect2()
    {}

    public Rect2(float left, float top, float right, float bottom)
    {
        this.left = left;
        this.top = top;

        this.right = right;
        this.bottom = bottom;
    }

    // values in left, top, right, bottom order
    public Rect2(List<Number> json)
    {
        // The list needs at least four entries; only the first four are read, and a shorter list
        // makes List.get throw.
        left = json.get(0).floatValue();
        top = json.get(1).floatValue();

        right = json.get(2).floatValue();
        bottom = json.get(3).floatValue();
    }
}
