/*
 * Starts the game, checks that the splash screen comes first, and waits for the title menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void theLogosHandOverToTheTitleMenu() throws Exception {
        start( true );
        assertTrue( Input.screen instanceof SplashScreen );
        // The frame counter at the splash gives the baseline for the minimum logo time.
        final int first = Input.getFrame();
        waitFor( () -> Input.screen instanceof MenuScreen );
        // two logos of 20 frames each
        assertTrue( Input.getFrame() - first >= 40 );
    }
}
