/**
 * Fixed-point and vector helpers.
 */
public final class MathUtil {
    // degrees in 8.8 to a sine in 8.8
    public static int sine( final int degrees ) {
        return ( int )( Math.sin( Math.toRadians( degrees / 256.0 ) ) * 256 );
    }

    public static int[] vector( final int x2, final int y2, final int x1, final int y1 ) {
        return new int[] { x2 - x1, y2 - y1 };
    }

    public static int cross( final int[] a, final int[] b ) {
        return a[ 0 ] * b[ 1 ] - a[ 1 ] * b[ 0 ];
    }
}
