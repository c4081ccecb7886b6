import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thing of the scene: an 8.8 position that slides, and animations of frames drawn centred on
 * it with the MIDP transform held in its flags.
 */
public final class Actor {
    public int x;
    public int y;
    public int slideX;
    public int slideY;
    // a counter its user keeps
    public int step;
    // pixel position
    public int baseX;
    public int baseY;
    // the current frame's size
    public int width;
    public int height;
    private final Image[][] animations;
    private int animation;
    private int frame;
    private int flags;

    public Actor( final Image[][] animations ) {
        this.animations = animations;
        setAnimation( 0 );
    }

    public final Actor spawnChild() {
        return new Actor( this.animations );
    }

    public final void setPosition( final int x, final int y ) {
        this.x = x;
        this.y = y;
        this.baseX = x >> 8;
        this.baseY = y >> 8;
    }

    public final void move() {
        setPosition( this.x + this.slideX, this.y + this.slideY );
    }

    public final void setAnimation( final int animation ) {
        this.animation = animation;
        this.frame = -1;
        update();
    }

    // next frame of the animation
    public final void update() {
        final Image[] frames = this.animations[ this.animation ];
        this.frame = ( frames.length == 0 ) ? 0 : ( this.frame + 1 ) % frames.length;
        this.width = isVisible() ? frames[ this.frame ].getWidth() : 0;
        this.height = isVisible() ? frames[ this.frame ].getHeight() : 0;
    }

    public final boolean isVisible() {
        return this.frame < this.animations[ this.animation ].length;
    }

    public final void setFlag( final int mask, final int value ) {
        this.flags = ( value != 0 ) ? this.flags | mask : this.flags & ~mask;
    }

    public final void paint( final Graphics g, final int dx, final int dy ) {
        if ( isVisible() ) {
            GameUtil.drawImage( g, this.animations[ this.animation ][ this.frame ], this.baseX, this.baseY, dx, dy, this.flags, Graphics.HCENTER | Graphics.VCENTER );
        }
    }
}
