/*
 * Keeps a growing list of frame images and draws one of them by index through GameUtil.drawImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of frames; a null frame is drawn as nothing.
 */
public final class Sprite {
    private Image[] frames = new Image[ 0 ];

    public final void add( final Image image ) {
        // Each add copies into an array one longer, so frame indices follow the order of the adds.
        final Image[] grown = new Image[ this.frames.length + 1 ];
        System.arraycopy( this.frames, 0, grown, 0, this.frames.length );
        grown[ this.frames.length ] = image;
        this.frames = grown;
    }

    public final void paint( final Graphics g, final int frame, final int x, final int y, final int dx, final int dy, final int transform, final int anchor ) {
        if ( this.frames[ frame ] != null ) {
            GameUtil.drawImage( g, this.frames[ frame ], x, y, dx, dy, transform, anchor );
        }
    }

    public final int getFrameWidth( final int frame ) {
        // A null frame has no image, so asking for its width throws NullPointerException.
        return this.frames[ frame ].getWidth();
    }
}
