package calbevo.wordsearchandroidr2;

import android.graphics.Point;

import java.util.Comparator;

/**
 * Orders points by x, then by y, so (1,5) sorts before (2,0). Equal points compare as 0.
 */
public class PointCompare implements Comparator<Point> {
    @Override
    public int compare(Point a, Point b) {

        // a is to the left of b
        if (a.x < b.x || a.x == b.x && a.y < b.y )
        {    return -1; }
        // a is the same as  b
        if (a.x == b.x && a.y == b.y)
        {    return 0; }

        // only middle case left is the Points are in the wrong order.
        return 1;
    }
}
