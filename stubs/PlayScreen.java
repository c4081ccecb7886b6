import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the level play (state 6), which this code doesn't hold. It clears the screen and
 * shows one line. The back soft key opens the in-game menu (MenuScreen mode 1), key 0 the mode 2
 * menu, keys 1 to 5 the purchase prompt of kind 0 to 4 with that number as its id. While one is
 * open it runs it, and closes it when the prompt returns non-zero or the menu hands back a code of
 * 14 and above.
 */
public final class PlayScreen implements Behavior {
    private MenuScreen menu;
    private MenuPage prompt;

    public final void update() {
        if ( this.prompt != null ) {
            if ( this.prompt.update() != 0 ) {
                this.prompt = null;
            }
        } else if ( this.menu != null ) {
            if ( this.menu.handleInput() >= 14 ) {
                this.menu = null;
            }
        } else if ( Input.isPressed( 131072 ) || Input.isPressed( 1 ) ) {
            Input.menu = this.menu = new MenuScreen( ( byte )( Input.isPressed( 1 ) ? 2 : 1 ) );
        } else {
            for ( int kind = 0; kind < 5; ++kind ) {
                if ( Input.isPressed( 2 << kind ) ) {
                    this.prompt = new MenuPage( ( byte )kind, new Byte( ( byte )( kind + 1 ) ) );
                }
            }
        }
    }

    public final void paint( final Graphics g ) {
        if ( this.prompt != null ) {
            this.prompt.paint( g );
            return;
        }
        Input.clearScreen( g, -16777216 );
        GameUtil.drawText( g, "The play is not in this code", -1, 0, 0, 4, GameUtil.screenWidth, 0, 0, Graphics.TOP | Graphics.HCENTER );
        if ( this.menu != null ) {
            this.menu.paintMenu( g );
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }
}
