/*
 * Tests ShapeList collisions directly on one-shape lists. Type 0 is a box and type 1 a segment,
 * and param acts as a bit mask when masking is on. It also checks that each transform mode turns a
 * box the same way as the segment along its edge, and that a copy keeps its own data.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShapeListTest {
    /**
     * The four values are x, y, width, height for a box, or the two endpoints for a segment. Each
     * is cast to a byte, so they must fit in -128..127.
     */
    static ShapeList shapes( final int type, final int param, final int... values ) {
        final ShapeList list = new ShapeList();
        final byte[] shape = new byte[ 4 ];
        for ( int i = 0; i < 4; ++i ) {
            shape[ i ] = ( byte )values[ i ];
        }
        list.add( type, param, shape );
        return list;
    }

    static boolean collides( final ShapeList a, final ShapeList b ) {
        // Zero offsets on both lists and the mask check off, so only the geometry decides.
        return ShapeList.collides( a, 0, 0, 0, b, 0, 0, 0, false );
    }

    @Test
    public void boxesOverlapButDoNotWhenOnlyTouching() {
        final ShapeList box = shapes( 0, 0, 0, 0, 10, 10 );
        assertTrue( collides( box, shapes( 0, 0, 9, 9, 4, 4 ) ) );
        // The box spans x 0 to 9, so one starting at x 10 only touches it and does not collide.
        assertFalse( collides( box, shapes( 0, 0, 10, 0, 4, 4 ) ) );
        assertFalse( collides( box, shapes( 0, 0, 0, 10, 4, 4 ) ) );
        // offsets move each list's shapes
        assertTrue( ShapeList.collides( box, 0, 20, 0, shapes( 0, 0, 25, 5, 4, 4 ), 0, 0, 0, false ) );
    }

    @Test
    public void segmentsCrossButNotWhenParallelOrApart() {
        final ShapeList segment = shapes( 1, 0, 0, 0, 10, 10 );
        assertTrue( collides( segment, shapes( 1, 0, 0, 10, 10, 0 ) ) );
        // Parallel diagonals one unit apart never meet.
        assertFalse( collides( segment, shapes( 1, 0, 1, 0, 11, 10 ) ) );
        // on one line but not meeting
        assertFalse( collides( segment, shapes( 1, 0, 12, 12, 20, 20 ) ) );
    }

    @Test
    public void aBoxMeetsASegmentPassedEitherWay() {
        final ShapeList box = shapes( 0, 0, 0, 0, 10, 10 );
        // across runs along y 5 straight through the box. apart stands at x 12, past the box's
        // right edge.
        final ShapeList across = shapes( 1, 0, -5, 5, 15, 5 );
        final ShapeList apart = shapes( 1, 0, 12, -5, 12, 15 );
        assertTrue( collides( box, across ) );
        assertTrue( collides( across, box ) );
        assertFalse( collides( box, apart ) );
        assertFalse( collides( apart, box ) );
        // an endpoint inside the box
        assertTrue( ShapeList.rectIntersects( 0, 0, 10, 10, 5, 5, 30, 30 ) );
    }

    @Test
    public void theMaskLetsOnlySharedBitsCollide() {
        final ShapeList box = shapes( 0, 3, 0, 0, 10, 10 );
        // With masking on, params 3 and 4 share no bits (3 & 4 = 0), while 3 and 6 share bit 2.
        assertFalse( ShapeList.collides( box, 0, 0, 0, shapes( 0, 4, 2, 2, 4, 4 ), 0, 0, 0, true ) );
        assertTrue( ShapeList.collides( box, 0, 0, 0, shapes( 0, 6, 2, 2, 4, 4 ), 0, 0, 0, true ) );
        // Without masking the params are ignored, so the same overlap collides.
        assertTrue( collides( box, shapes( 0, 4, 2, 2, 4, 4 ) ) );
    }

    @Test
    public void everyTransformTurnsABoxAsTheSegmentAlongItsEdge() {
        final ShapeList turned = shapes( 1, 0, 0, 0, 10, 0 );
        // Mode 4 swaps x and y, so the horizontal segment becomes vertical.
        turned.transform( 4, 0, 0 );
        assertArrayEquals( new byte[] { 0, 0, 0, 10 }, turned.data[ 0 ] );
        for ( int mode = 1; mode <= 7; ++mode ) {
            // The box covers x 2..6 at y 3, and the segment runs along its top edge from (2,3) to
            // (6,3).
            final ShapeList box = shapes( 0, 0, 2, 3, 5, 1 );
            final ShapeList edge = shapes( 1, 0, 2, 3, 6, 3 );
            box.transform( mode, 1 << 8, 4 << 8 );
            edge.transform( mode, 1 << 8, 4 << 8 );
            assertEquals( "mode " + mode, edge.getLeft( 0 ), box.getLeft( 0 ) );
            assertEquals( "mode " + mode, edge.getTop( 0 ), box.getTop( 0 ) );
            // A box of width 5 covers the same cells as a segment whose ends are 4 apart, hence
            // the +1 in each direction.
            assertEquals( "mode " + mode, edge.getWidth( 0 ) + 1, box.getWidth( 0 ) );
            assertEquals( "mode " + mode, edge.getHeight( 0 ) + 1, box.getHeight( 0 ) );
        }
    }

    @Test
    public void aCopyIsLeftUntouchedByATransform() {
        final ShapeList list = shapes( 1, 0, 1, 2, 3, 4 );
        final ShapeList copy = list.copy();
        // The copy is transformed while the original keeps its bytes, so the copy's shape arrays
        // are not shared.
        copy.transform( 3, 0, 0 );
        assertArrayEquals( new byte[] { 1, 2, 3, 4 }, list.data[ 0 ] );
        assertEquals( 1, copy.count );
    }
}
