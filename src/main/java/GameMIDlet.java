import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows Input full screen and runs its frame loop, logos first.
 */
public final class GameMIDlet extends MIDlet {
    protected final void startApp() {
        if ( Input.canvas == null ) {
            Display.getDisplay( this ).setCurrent( new Input( this ) );
            new Thread( Input.canvas ).start();
        }
    }

    protected final void pauseApp() {
    }

    // Ends the frame loop.
    protected final void destroyApp( final boolean unconditional ) {
        Input.canvas = null;
    }
}
