/**
 * Holds a growable list of collision shapes in three parallel arrays: a type byte, an int param
 * and a four-byte data array per entry. In type 0 the data are a box with signed x and y and
 * unsigned width and height. In type 1 they are a segment from (data[0], data[1]) to (data[2],
 * data[3]), all signed. The bound getters read either form, and transform mirrors or swaps axes in
 * place around a centre. collides tests one entry of a list against one of another list, each
 * placed at its own offset, and can first require shared param bits. Any other type yields zero
 * bounds.
 */
public final class ShapeList {
    /**
     * Bit flags; collides with checkMask set ignores pairs that share no set bit.
     */
    public int[] params;
    public byte[] types;
    public byte[][] data;
    /**
     * Entries in use; add keeps every array exactly this long.
     */
    public int count;

    public ShapeList() {
        this.types = new byte[ 0 ];
        this.params = new int[ 0 ];
        this.count = 0;
        this.data = new byte[ 0 ][];
    }

    public final void add( final int type, final int param, final byte[] shape ) {
        this.types = GameUtil.growBytes( this.types, this.count, 1 );
        this.params = GameUtil.growInts( this.params, this.count, 1 );
        // Java evaluates arguments left to right, so the source is still the old array when
        // this.data is replaced with the longer one. The new shape is stored by reference.
        System.arraycopy( this.data, 0, this.data = new byte[ this.count + 1 ][], 0, this.count );
        this.types[ this.count ] = ( byte )type;
        this.params[ this.count ] = param;
        this.data[ this.count++ ] = shape;
    }

    /**
     * Boxes return their x. Segments return the smaller endpoint x, e.g. endpoints at 3 and -5
     * give -5.
     */
    public final int getLeft( final int index ) {
        switch ( this.types[ index ] ) {
            case 0: {
                return this.data[ index ][ 0 ];
            }
            case 1: {
                return Math.min( this.data[ index ][ 0 ], this.data[ index ][ 2 ] );
            }
            default: {
                return 0;
            }
        }
    }

    public final int getTop( final int index ) {
        switch ( this.types[ index ] ) {
            case 0: {
                return this.data[ index ][ 1 ];
            }
            case 1: {
                return Math.min( this.data[ index ][ 1 ], this.data[ index ][ 3 ] );
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Box widths are read as unsigned, 0 to 255. A segment's width is the endpoint distance with
     * no +1, e.g. 3 and -5 give 8, unlike the collision tests, which add 1.
     */
    public final int getWidth( final int index ) {
        switch ( this.types[ index ] ) {
            case 0: {
                return this.data[ index ][ 2 ] & 0xFF;
            }
            case 1: {
                return Math.abs( this.data[ index ][ 0 ] - this.data[ index ][ 2 ] );
            }
            default: {
                return 0;
            }
        }
    }

    public final int getHeight( final int index ) {
        switch ( this.types[ index ] ) {
            case 0: {
                return this.data[ index ][ 3 ] & 0xFF;
            }
            case 1: {
                return Math.abs( this.data[ index ][ 1 ] - this.data[ index ][ 3 ] );
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Each data array is copied as well, so transforming the copy leaves this list unchanged;
     * every data entry must be non-null.
     */
    public final ShapeList copy() {
        final ShapeList list = new ShapeList();
        System.arraycopy( this.types, 0, list.types = new byte[ this.count ], 0, this.count );
        System.arraycopy( this.params, 0, list.params = new int[ this.count ], 0, this.count );
        list.data = new byte[ this.count ][];
        for ( int i = this.count - 1; i >= 0; --i ) {
            System.arraycopy( this.data[ i ], 0, list.data[ i ] = new byte[ this.data[ i ].length ], 0, this.data[ i ].length );
        }
        list.count = this.count;
        return list;
    }

    // centerX and centerY are in 8.8 fixed point
    public final void transform( final int mode, final int centerX, final int centerY ) {
        for ( int i = 0; i < this.count; ++i ) {
            switch ( this.types[ i ] ) {
                // Boxes go to GameUtil.transformRect with the centre rounded down to whole pixels.
                case 0: {
                    final int[] rect = GameUtil.transformRect( this.data[ i ][ 0 ], this.data[ i ][ 1 ], this.data[ i ][ 2 ] & 0xFF, this.data[ i ][ 3 ] & 0xFF, centerX >> 8, centerY >> 8, mode );
                    this.data[ i ][ 0 ] = ( byte )rect[ 0 ];
                    this.data[ i ][ 1 ] = ( byte )rect[ 1 ];
                    this.data[ i ][ 2 ] = ( byte )rect[ 2 ];
                    this.data[ i ][ 3 ] = ( byte )rect[ 3 ];
                    break;
                }
                case 1: {
                    int x1 = this.data[ i ][ 0 ];
                    int y1 = this.data[ i ][ 1 ];
                    int x2 = this.data[ i ][ 2 ];
                    int y2 = this.data[ i ][ 3 ];
                    switch ( mode ) {
                        case 1: {
                            // Mirrors the pixel's centre about centerY. With centerY 16.0 (4096)
                            // and y 3: (8192 - 896) >> 8 = 28.
                            y1 = (centerY << 1) - (( y1 << 8 ) + 128) >> 8;
                            y2 = (centerY << 1) - (( y2 << 8 ) + 128) >> 8;
                            break;
                        }
                        case 2: {
                            x1 = (centerX << 1) - (( x1 << 8 ) + 128) >> 8;
                            x2 = (centerX << 1) - (( x2 << 8 ) + 128) >> 8;
                            break;
                        }
                        case 3: {
                            x1 = (centerX << 1) - (( x1 << 8 ) + 128) >> 8;
                            y1 = (centerY << 1) - (( y1 << 8 ) + 128) >> 8;
                            x2 = (centerX << 1) - (( x2 << 8 ) + 128) >> 8;
                            y2 = (centerY << 1) - (( y2 << 8 ) + 128) >> 8;
                            break;
                        }
                        case 4: {
                            // Modes 4 to 7 swap the axes and mirror neither, x, y or both about
                            // the centre. The old x is read from data again because x1 has already
                            // been overwritten.
                            x1 = (centerX - centerY + (( y1 << 8 ) + 128) - 128) >> 8;
                            y1 = (centerY - centerX + (( this.data[ i ][ 0 ] << 8 ) + 128) - 128) >> 8;
                            x2 = (centerX - centerY + (( y2 << 8 ) + 128) - 128) >> 8;
                            y2 = (centerY - centerX + (( this.data[ i ][ 2 ] << 8 ) + 128) - 128) >> 8;
                            break;
                        }
                        case 5: {
                            x1 = (centerX + centerY - (( y1 << 8 ) + 128) - 128) >> 8;
                            y1 = (centerY - centerX + (( this.data[ i ][ 0 ] << 8 ) + 128) - 128) >> 8;
                            x2 = (centerX + centerY - (( y2 << 8 ) + 128) - 128) >> 8;
                            y2 = (centerY - centerX + (( this.data[ i ][ 2 ] << 8 ) + 128) - 128) >> 8;
                            break;
                        }
                        case 6: {
                            x1 = (centerX - centerY + (( y1 << 8 ) + 128) - 128) >> 8;
                            y1 = (centerX + centerY - (( this.data[ i ][ 0 ] << 8 ) + 128) - 128) >> 8;
                            x2 = (centerX - centerY + (( y2 << 8 ) + 128) - 128) >> 8;
                            y2 = (centerX + centerY - (( this.data[ i ][ 2 ] << 8 ) + 128) - 128) >> 8;
                            break;
                        }
                        case 7: {
                            x1 = (centerX + centerY - (( y1 << 8 ) + 128) - 128) >> 8;
                            y1 = (centerX + centerY - (( this.data[ i ][ 0 ] << 8 ) + 128) - 128) >> 8;
                            x2 = (centerX + centerY - (( y2 << 8 ) + 128) - 128) >> 8;
                            y2 = (centerX + centerY - (( this.data[ i ][ 2 ] << 8 ) + 128) - 128) >> 8;
                            break;
                        }
                    }
                    // Results are cast back to byte, so values outside -128 to 127 wrap.
                    this.data[ i ][ 0 ] = ( byte )x1;
                    this.data[ i ][ 1 ] = ( byte )y1;
                    this.data[ i ][ 2 ] = ( byte )x2;
                    this.data[ i ][ 3 ] = ( byte )y2;
                    break;
                }
            }
        }
    }

    public static boolean collides( final ShapeList list, final int index, final int x, final int y, final ShapeList list2, final int index2, final int x2, final int y2, final boolean checkMask ) {
        // With checkMask false the bit filter is skipped.
        if ( checkMask && (list.params[ index ] & list2.params[ index2 ]) == 0x0 ) {
            return false;
        }
        if ( list.types[ index ] == 0 && list2.types[ index2 ] == 0 ) {
            return boxesOverlap( list, index, x, y, list2, index2, x2, y2 );
        }
        if ( list.types[ index ] == 1 && list2.types[ index2 ] == 1 ) {
            return segmentsOverlap( list, index, x, y, list2, index2, x2, y2 );
        }
        if ( list.types[ index ] == 0 ) {
            return boxOverlapsSegment( list, index, x, y, list2, index2, x2, y2 );
        }
        // For a segment against a box, the arguments are swapped so the box comes first. Any pair
        // with an unknown type is reported as not colliding.
        return list2.types[ index2 ] == 0 && boxOverlapsSegment( list2, index2, x2, y2, list, index, x, y );
    }

    private static boolean boxesOverlap( final ShapeList list, final int index, final int x, final int y, final ShapeList list2, final int index2, final int x2, final int y2 ) {
        return boundsOverlap( list.data[ index ][ 0 ] + x, list.data[ index ][ 1 ] + y, list.data[ index ][ 2 ] & 0xFF, list.data[ index ][ 3 ] & 0xFF, list2.data[ index2 ][ 0 ] + x2, list2.data[ index2 ][ 1 ] + y2, list2.data[ index2 ][ 2 ] & 0xFF, list2.data[ index2 ][ 3 ] & 0xFF );
    }

    private static boolean segmentsOverlap( final ShapeList list, final int index, final int x, final int y, final ShapeList list2, final int index2, final int x2, final int y2 ) {
        final int ax1 = list.data[ index ][ 0 ] + x;
        final int ay1 = list.data[ index ][ 1 ] + y;
        final int ax2 = list.data[ index ][ 2 ] + x;
        final int ay2 = list.data[ index ][ 3 ] + y;
        final int bx1 = list2.data[ index2 ][ 0 ] + x2;
        final int by1 = list2.data[ index2 ][ 1 ] + y2;
        final int bx2 = list2.data[ index2 ][ 2 ] + x2;
        final int by2 = list2.data[ index2 ][ 3 ] + y2;
        // Each segment's bounds get +1 so horizontal and vertical segments have a width or height
        // of 1. The cross test runs only when those bounds meet.
        return boundsOverlap( Math.min( ax1, ax2 ), Math.min( ay1, ay2 ), Math.abs( ax1 - ax2 ) + 1, Math.abs( ay1 - ay2 ) + 1, Math.min( bx1, bx2 ), Math.min( by1, by2 ), Math.abs( bx1 - bx2 ) + 1, Math.abs( by1 - by2 ) + 1 ) && segmentsCross( ax1, ay1, ax2, ay2, bx1, by1, bx2, by2 );
    }

    private static boolean boxOverlapsSegment( final ShapeList list, final int index, final int x, final int y, final ShapeList list2, final int index2, final int x2, final int y2 ) {
        return rectIntersects( list.data[ index ][ 0 ] + x, list.data[ index ][ 1 ] + y, list.data[ index ][ 2 ] & 0xFF, list.data[ index ][ 3 ] & 0xFF, list2.data[ index2 ][ 0 ] + x2, list2.data[ index2 ][ 1 ] + y2, list2.data[ index2 ][ 2 ] + x2, list2.data[ index2 ][ 3 ] + y2 );
    }

    /**
     * True when the bounds meet and either endpoint lies inside the box, or the segment crosses
     * one of its four edges. The inside test is half-open (x <= px < x + width), and the edges run
     * to the last pixel at x + width - 1.
     */
    public static final boolean rectIntersects( final int x, final int y, final int width, final int height, final int x1, final int y1, final int x2, final int y2 ) {
        return boundsOverlap( x, y, width, height, Math.min( x1, x2 ), Math.min( y1, y2 ), Math.abs( x1 - x2 ) + 1, Math.abs( y1 - y2 ) + 1 ) && (( x1 >= x && x1 < x + width && y1 >= y && y1 < y + height ) || ( x2 >= x && x2 < x + width && y2 >= y && y2 < y + height ) || segmentsCross( x, y, x + width - 1, y, x1, y1, x2, y2 ) || segmentsCross( x, y, x, y + height - 1, x1, y1, x2, y2 ) || segmentsCross( x + width - 1, y, x + width - 1, y + height - 1, x1, y1, x2, y2 ) || segmentsCross( x, y + height - 1, x + width - 1, y + height - 1, x1, y1, x2, y2 ));
    }

    private static boolean segmentsCross( final int ax1, final int ay1, final int ax2, final int ay2, final int bx1, final int by1, final int bx2, final int by2 ) {
        final int[] lineB = MathUtil.vector( bx2, by2, bx1, by1 );
        final int[] lineA = MathUtil.vector( ax2, ay2, ax1, ay1 );
        // Each of the two tests multiplies two MathUtil.cross results and accepts a product of
        // zero or more, so a zero result does not rule out a crossing.
        return MathUtil.cross( lineB, MathUtil.vector( ax1, ay1, bx1, by1 ) ) * MathUtil.cross( MathUtil.vector( ax2, ay2, bx1, by1 ), lineB ) >= 0 && MathUtil.cross( lineA, MathUtil.vector( bx1, by1, ax1, ay1 ) ) * MathUtil.cross( MathUtil.vector( bx2, by2, ax1, ay1 ), lineA ) >= 0;
    }

    public static final boolean boundsOverlap( final int x1, final int y1, final int width1, final int height1, final int x2, final int y2, final int width2, final int height2 ) {
        // Compares doubled centres to avoid halving. x 0 and 3 with widths 4 give |4 - 10| = 6 <
        // 8, an overlap; x 4 gives |4 - 12| = 8, so boxes that only touch do not overlap.
        return Math.abs( (x1 << 1) + width1 - ((x2 << 1) + width2) ) < width1 + width2 && Math.abs( (y1 << 1) + height1 - ((y2 << 1) + height2) ) < height1 + height2;
    }
}
