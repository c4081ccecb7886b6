import javax.microedition.media.Manager;

/**
 * A short tone through MMAPI.
 */
public final class Sound {
    // volume 0 to 100, 0 silent
    public static void play( final int volume ) {
        try {
            Manager.playTone( 72, 200, volume );
        } catch ( Exception ex ) {}
    }
}
