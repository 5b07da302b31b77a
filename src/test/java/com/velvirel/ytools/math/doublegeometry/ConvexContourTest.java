/*
 * Checks ConvexContour.isPointInside on a 10 by 10 square given in both vertex orders, including a
 * point on an edge and points just outside. It also checks contours given too few coordinates to
 * form a polygon.
 */
package com.velvirel.ytools.math.doublegeometry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvirel.ytools.memory.Pool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvexContourTest {

    private final Pool<YVector2d> pool = new Pool<>(YVector2d::new, 10);

    private boolean inside(ConvexContour contour, double x, double y) {
        return contour.isPointInside(new YVector2d(x, y));
    }

    @Test
    public void tellsInsideFromOutsideInEitherWinding() {
        // Vertices are given as flat x, y pairs after the pool.
        ConvexContour clockwise = new ConvexContour(pool, 0, 0, 10, 0, 10, 10, 0, 10);
        ConvexContour counterClockwise = new ConvexContour(pool, 0, 10, 10, 10, 10, 0, 0, 0);
        for (ConvexContour c : new ConvexContour[] {clockwise, counterClockwise}) {
            assertTrue(inside(c, 5, 5));
            // (10, 5) lies on the right edge and counts as inside.
            assertTrue(inside(c, 10, 5));
            assertFalse(inside(c, 11, 5));
            assertFalse(inside(c, 5, -1));
        }
    }

    @Test
    public void neverHoldsAPointWithFewerThanThreeVertices() {
        assertFalse(inside(new ConvexContour(pool, 0, 0, 10, 10), 5, 5));
        // Five numbers give two points and a leftover x; (5, 0) lies on the segment between them,
        // yet it is reported outside.
        assertFalse(inside(new ConvexContour(pool, 0, 0, 10, 0, 10), 5, 0));
    }
}
