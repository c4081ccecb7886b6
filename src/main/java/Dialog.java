import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a box, scrolled a line or a page at a time by keys.
 */
public final class Dialog {
    // line up, line down, page up, page down
    public int[] keys = { 4100, 8448, 16400, 32832 };
    // 0 left-aligned, 2 centred
    public int mode;
    // extra pixels between lines
    public int lineSpacing;
    // what the text takes, at most the height given
    public int height;
    private final int width;
    private final int maxHeight;
    private final int color;
    private String[] lines = new String[ 0 ];
    private int top;

    // The first argument has no meaning; the outline colour is not drawn.
    public Dialog( final int unused, final int width, final int height, final int color, final int outlineColor, final int lineSpacing, final int mode ) {
        this.width = width;
        this.maxHeight = height;
        this.color = color;
        this.lineSpacing = lineSpacing;
        this.mode = mode;
    }

    public final void setText( final String text ) {
        final Font font = Font.getDefaultFont();
        final Vector wrapped = new Vector();
        final String[] paragraphs = GameUtil.split( text, '\n' );
        for ( int p = 0; p < paragraphs.length; ++p ) {
            final String line = paragraphs[ p ];
            int start = 0;
            do {
                // Takes what fits, broken after the last space that fits when there is one.
                int end = start;
                int lastSpace = -1;
                while ( end < line.length() && font.substringWidth( line, start, end - start + 1 ) <= this.width ) {
                    if ( line.charAt( end++ ) == ' ' ) {
                        lastSpace = end;
                    }
                }
                if ( end < line.length() && lastSpace > 0 ) {
                    end = lastSpace;
                }
                end = Math.max( end, Math.min( start + 1, line.length() ) );
                wrapped.addElement( line.substring( start, end ).trim() );
                start = end;
            } while ( start < line.length() );
        }
        this.lines = new String[ wrapped.size() ];
        wrapped.copyInto( this.lines );
        this.height = Math.min( this.maxHeight, this.lines.length * lineHeight() );
        reset();
    }

    // back to the first line
    public final void reset() {
        this.top = 0;
    }

    private int lineHeight() {
        return Font.getDefaultFont().getHeight() + this.lineSpacing;
    }

    // lines in view
    private int page() {
        return Math.max( 1, this.maxHeight / lineHeight() );
    }

    /**
     * Moves by the keys pressed this frame. Returns true when the last line was in view before the
     * move, so that the whole text has been shown.
     */
    public final boolean update() {
        final int page = page();
        final boolean atEnd = this.top + page >= this.lines.length;
        if ( Input.isPressed( this.keys[ 0 ] ) ) {
            --this.top;
        } else if ( Input.isPressed( this.keys[ 1 ] ) ) {
            ++this.top;
        } else if ( Input.isPressed( this.keys[ 2 ] ) ) {
            this.top -= page;
        } else if ( Input.isPressed( this.keys[ 3 ] ) ) {
            this.top += page;
        }
        this.top = Math.max( 0, Math.min( this.top, this.lines.length - page ) );
        return atEnd;
    }

    public final void paint( final Graphics g, final int x, final int y ) {
        final int page = page();
        for ( int i = 0; i < page && this.top + i < this.lines.length; ++i ) {
            GameUtil.drawText( g, this.lines[ this.top + i ], this.color, 0, x, y + i * lineHeight(), this.width, lineHeight(), 0, ( this.mode == 2 ) ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT );
        }
    }
}
