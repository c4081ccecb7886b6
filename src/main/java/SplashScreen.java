/*
 * Shows a series of logos, each centred full screen over a background taken from the logo's
 * top-left pixel. It first tries numbered PNG files. At the first one that fails, it switches for
 * good to images in the opened pack, starting again from index 0. update asks Input.showLogo for
 * the next index after 20 frames or a key press. Once no logo loads, it closes the pack and enters
 * state 2.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Behavior {
    private int logoIndex;
    private Image logoImage;
    private int backgroundColor;
    private int frameCount;
    private boolean useNumberedLogo;
    private Image probeImage;

    public SplashScreen() {
        this.logoIndex = 0;
        this.frameCount = 0;
        this.useNumberedLogo = true;
        // A one-pixel mutable image used only to read back a logo's corner pixel.
        this.probeImage = Image.createImage(1, 1);
        Input.setStage(-1);
        GameUtil.openPack("/logo.pak");
        loadLogo();
    }

    public final void setLogoIndex( final int logoIndex ) {
        this.logoIndex = logoIndex;
    }

    public final void loadLogo() {
        // Cleared first, so a failed load leaves null, which update treats as the end of the
        // series.
        this.logoImage = null;
        if ( this.useNumberedLogo ) {
            try {
                this.logoImage = GameUtil.loadImage( "/logo" + this.logoIndex + ".png" );
            } catch ( Exception ex ) {}
            if ( this.logoImage == null ) {
                this.useNumberedLogo = false;
                this.logoIndex = 0;
            }
        }
        if ( !this.useNumberedLogo ) {
            try {
                this.logoImage = GameUtil.loadImage( this.logoIndex );
            } catch ( Exception ex2 ) {}
        }
        if ( this.logoImage != null ) {
            // the logo's top-left pixel becomes the background colour, read over white for every logo
            GameUtil.fillRect( this.probeImage.getGraphics(), 0, 0, 1, 1, -1 );
            this.probeImage.getGraphics().drawImage( this.logoImage, 0, 0, 0 );
            final int[] pixel = { 0 };
            // Format 8888 returns the pixel as one ARGB int.
            DirectUtils.getDirectGraphics( this.probeImage.getGraphics() ).getPixels( pixel, 0, 1, 0, 0, 1, 1, 8888 );
            this.backgroundColor = pixel[ 0 ];
        }
        // Each new logo gets its own 20 frames.
        this.frameCount = 0;
    }

    public final void update() {
        if ( this.logoImage == null ) {
            GameUtil.closePack();
            Input.setStage( -2 );
            Input.enterState( 2 );
        }
        else if ( this.frameCount >= 20 || Input.isPressed( -1 ) ) {
            Input.showLogo( this.logoIndex + 1 );
        }
        ++this.frameCount;
    }

    public final void paint( final Graphics graphics ) {
        if ( this.logoImage != null ) {
            Input.clearScreen( graphics, this.backgroundColor );
            GameUtil.drawImageInRect( graphics, this.logoImage, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, 0, Graphics.HCENTER | Graphics.VCENTER );
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }
}
