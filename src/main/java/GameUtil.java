/*
 * Gathers the static helpers the other classes call: reading resources from the JAR as bytes,
 * images and UTF-8 text, splitting text, growing arrays, drawing images and outlined text placed
 * by MIDP anchors, turning boxes by a sprite transform, and sending a text message. The only
 * shared state is the pack name. openPack sets it, readEntry and loadImage(int) build paths from
 * it, and closePack clears it, so those two readers belong between an open and a close.
 * drawImageInRect and drawText both go through align, which turns an anchor into a point inside a
 * rectangle.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Screen size, resources, packs, text and drawing helpers. A pack is a folder of entries named by
 * their number (/menu.pak/0, /menu.pak/1, ...).
 */
public final class GameUtil {
    /**
     * Input's constructor sets these from the canvas size, and clearScreen and paintOverlay treat
     * them as the whole screen.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Folder path of the pack in use; it is null before openPack and after closePack.
     */
    private static String pack;

    public static void openPack( final String name ) {
        pack = name;
    }

    public static void closePack() {
        pack = null;
    }

    /**
     * The entry index becomes a path under the pack: with pack /menu.pak and index 3 it reads
     * /menu.pak/3.
     */
    public static byte[] readEntry( final int index ) {
        return readFile( pack + "/" + index );
    }

    public static Image loadImage( final int index ) {
        return loadPakImage( pack, index );
    }

    public static Image loadPakImage( final String pak, final int index ) {
        return loadImage( pak + "/" + index );
    }

    public static String loadPakText( final String pak, final int index ) {
        return decodeText( readFile( pak + "/" + index ) );
    }

    // null when the image is missing
    public static Image loadImage( final String path ) {
        // A missing resource gives null instead of an exception, but bytes that are not an image
        // still make createImage throw.
        final byte[] data = readFile( path );
        return ( data == null ) ? null : Image.createImage( data, 0, data.length );
    }

    // null when the resource is missing
    public static byte[] readFile( final String path ) {
        final InputStream in = GameUtil.class.getResourceAsStream( path );
        // getResourceAsStream returns null for a missing resource, and the callers test for that
        // null.
        if ( in == null ) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[ 1024 ];
        try {
            // Reads up to 1 KB at a time and appends each chunk until read returns no more bytes.
            for ( int n; ( n = in.read( buffer ) ) > 0; out.write( buffer, 0, n ) ) {}
            in.close();
        } catch ( Exception ex ) {
            // Any read failure drops the partial data and gives null, the same as a missing
            // resource.
            return null;
        }
        return out.toByteArray();
    }

    // UTF-8; throws on null.
    public static String decodeText( final byte[] data ) {
        try {
            return new String( data, "UTF-8" );
        } catch ( java.io.UnsupportedEncodingException ex ) {
            // When the platform lacks UTF-8, the platform's default encoding is used instead.
            return new String( data );
        }
    }

    public static String[] split( final String text, final char separator ) {
        // Counts the separators first, so there is exactly one more part than there are
        // separators. Adjacent or trailing separators give empty parts: "a||b|" gives a, "", b,
        // "". An empty text gives one empty part.
        int count = 1;
        for ( int i = text.indexOf( separator ); i >= 0; i = text.indexOf( separator, i + 1 ) ) {
            ++count;
        }
        final String[] parts = new String[ count ];
        int start = 0;
        for ( int i = 0; i < count; ++i ) {
            // The last part runs to the end of the text, so no search is made past the final
            // separator.
            final int end = ( i == count - 1 ) ? text.length() : text.indexOf( separator, start );
            parts[ i ] = text.substring( start, end );
            start = end + 1;
        }
        return parts;
    }

    public static String[] splitBytes( final byte[] data, final char separator ) {
        return split( decodeText( data ), separator );
    }

    public static boolean hasFlag( final int value, final int mask ) {
        return ( value & mask ) != 0;
    }

    // A copy n longer, holding the first count entries.
    public static byte[] growBytes( final byte[] array, final int count, final int n ) {
        // The copy is n longer than the whole array, not n longer than count, and entries past
        // count stay zero. Example: length 4, count 2 and n 3 give length 7 with the first two
        // copied. count above array.length makes arraycopy throw.
        final byte[] copy = new byte[ array.length + n ];
        System.arraycopy( array, 0, copy, 0, count );
        return copy;
    }

    public static int[] growInts( final int[] array, final int count, final int n ) {
        // Works the same as growBytes, for int arrays.
        final int[] copy = new int[ array.length + n ];
        System.arraycopy( array, 0, copy, 0, count );
        return copy;
    }

    // Draws at (x + dx, y + dy) with a MIDP Sprite transform; anchor 0 is TOP | LEFT.
    public static void drawImage( final Graphics g, final Image image, final int x, final int y, final int dx, final int dy, final int transform, final int anchor ) {
        // Anchor 0 is replaced by TOP | LEFT before the call, so callers may pass 0. The region
        // always covers the whole image.
        g.drawRegion( image, 0, 0, image.getWidth(), image.getHeight(), transform, x + dx, y + dy, ( anchor == 0 ) ? Graphics.TOP | Graphics.LEFT : anchor );
    }

    // Places the image in the rectangle by the anchor: TOP | RIGHT puts it at (x + w, y).
    public static void drawImageInRect( final Graphics g, final Image image, final int x, final int y, final int w, final int h, final int transform, final int anchor ) {
        // Passes on the point in the rectangle where the anchor's side or centre falls, and the
        // same anchor then places the image about that point. Example: HCENTER | VCENTER with x
        // 10, w 40, y 0 and h 20 draws the image centred on (30, 10).
        drawImage( g, image, align( x, w, anchor, Graphics.HCENTER, Graphics.RIGHT ), align( y, h, anchor, Graphics.VCENTER, Graphics.BOTTOM ), 0, 0, transform, anchor );
    }

    private static int align( final int position, final int size, final int anchor, final int centre, final int end ) {
        // The centre bit is tested before the end bit, so an anchor with both set counts as
        // centred. With neither set, the start is kept.
        return ( ( anchor & centre ) != 0 ) ? position + ( size >> 1 ) : ( ( anchor & end ) != 0 ) ? position + size : position;
    }

    // Repeats the image over the rectangle.
    public static void tileImage( final Graphics g, final Image image, final int x, final int y, final int w, final int h, final int transform ) {
        // Saves the current clip so it can be restored afterwards. clipRect intersects, so nothing
        // is drawn outside either the old clip or the rectangle.
        final int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect( x, y, w, h );
        // Transforms 4 to 7 swap the axes, so each drawn tile is as wide as the image is high.
        final int step = ( ( transform & 4 ) != 0 ) ? image.getHeight() : image.getWidth();
        final int rowStep = ( ( transform & 4 ) != 0 ) ? image.getWidth() : image.getHeight();
        // Tiling starts at the rectangle's top left, and the last row and column may overhang; the
        // clip cuts away what lies outside.
        for ( int row = y; row < y + h; row += rowStep ) {
            for ( int column = x; column < x + w; column += step ) {
                drawImage( g, image, column, row, 0, 0, transform, 0 );
            }
        }
        g.setClip( clipX, clipY, clipW, clipH );
    }

    public static void drawRegion( final Graphics g, final Image image, final int sx, final int sy, final int w, final int h, final int dx, final int dy ) {
        // Only a region with positive width and height is drawn; any other region draws nothing.
        if ( w > 0 && h > 0 ) {
            g.drawRegion( image, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT );
        }
    }

    public static void fillRect( final Graphics g, final int x, final int y, final int w, final int h, final int argb ) {
        // setColor ignores the high byte, so any alpha in argb has no effect.
        g.setColor( argb );
        g.fillRect( x, y, w, h );
    }

    /**
     * Neighbour offsets indexed by outline bit: bit 0 is (-1, -1) and bit 3 is (1, 0).
     */
    private static final int[] OUTLINE_X = { -1, 0, 1, 1, 1, 0, -1, -1 };
    private static final int[] OUTLINE_Y = { -1, -1, -1, 0, 1, 1, 1, 0 };

    /**
     * Places the text in the rectangle by the anchor. The outline is drawn first at the neighbours
     * whose bits are set, clockwise from the top left: 0xAA is the four beside it.
     */
    public static void drawText( final Graphics g, final String text, final int color, final int outlineColor, final int x, final int y, final int w, final int h, final int outlineMask, final int anchor ) {
        if ( text == null ) {
            return;
        }
        final Font font = g.getFont();
        // The text's own box is placed by the same anchor. Example: with RIGHT, x 0, w 100 and a
        // 30-pixel-wide text, left is 100 - 30 = 70.
        final int left = align( x, w, anchor, Graphics.HCENTER, Graphics.RIGHT ) - align( 0, font.stringWidth( text ), anchor, Graphics.HCENTER, Graphics.RIGHT );
        // Vertical placement uses the font height. An anchor without VCENTER or BOTTOM, BASELINE
        // included, keeps the top.
        final int top = align( y, h, anchor, Graphics.VCENTER, Graphics.BOTTOM ) - align( 0, font.getHeight(), anchor, Graphics.VCENTER, Graphics.BOTTOM );
        g.setColor( outlineColor );
        for ( int i = 0; i < 8; ++i ) {
            if ( ( outlineMask & 1 << i ) != 0 ) {
                // Every copy uses TOP | LEFT because the anchor has already been turned into left
                // and top.
                g.drawString( text, left + OUTLINE_X[ i ], top + OUTLINE_Y[ i ], Graphics.TOP | Graphics.LEFT );
            }
        }
        // The text itself is drawn last so it lies over its outline.
        g.setColor( color );
        g.drawString( text, left, top, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * The box turned by a MIDP transform about (cx, cy), as ShapeList turns a segment: 1 flips y,
     * 2 flips x, 3 both; 4 to 7 swap the axes first, then 5 flips x, 6 y and 7 both.
     */
    public static int[] transformRect( final int x, final int y, final int w, final int h, final int cx, final int cy, final int transform ) {
        final boolean swapped = ( transform & 4 ) != 0;
        // Swapping moves the box's offset from cx onto y and its offset from cy onto x, and
        // exchanges width and height.
        final int[] box = swapped ? new int[] { cx - cy + y, cy - cx + x, h, w } : new int[] { x, y, w, h };
        if ( ( transform & ( swapped ? 1 : 2 ) ) != 0 ) {
            // A flip mirrors the far edge: a box at x with width w about cx starts at 2cx - x - w.
            // Example: transform 2, cx 0, box (1, 2, 3, 4) gives x = 0 - 1 - 3 = -4.
            box[ 0 ] = ( cx << 1 ) - box[ 0 ] - box[ 2 ];
        }
        if ( ( transform & ( swapped ? 2 : 1 ) ) != 0 ) {
            box[ 1 ] = ( cy << 1 ) - box[ 1 ] - box[ 3 ];
        }
        return box;
    }

    // A WMA text message to sms://number: 1 when sent, 0 otherwise.
    public static int sendSms( final String text, final String number ) {
        try {
            // Any exception gives 0, including a missing messaging API, a refused permission or a
            // connection of another type failing the cast.
            final MessageConnection connection = ( MessageConnection )Connector.open( "sms://" + number );
            try {
                final TextMessage message = ( TextMessage )connection.newMessage( MessageConnection.TEXT_MESSAGE );
                message.setPayloadText( text );
                connection.send( message );
            } finally {
                // The connection is closed whether or not send threw; a failing close also ends in
                // 0.
                connection.close();
            }
            return 1;
        } catch ( Exception ex ) {
            return 0;
        }
    }
}
