/*
 * Runs the title menu through GameHarness to check its three outcomes. New Game enters PlayScreen
 * and leaves fixed values behind. With a committed saved game, a Continue entry (code 2) appears
 * ahead of the others and loading it restores the committed values. Exit stops the frame loop and
 * leaves the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameStartTest extends GameHarness {
    @Test
    public void newGameKeepsItsValuesAndEntersThePlay() throws Exception {
        startToMenu( true );
        press( FIRE );
        assertTrue( Input.screen instanceof PlayScreen );
        // The numbered values are read back after this second start, so they must have been kept
        // from the new game, not set during play.
        start( false );
        assertEquals( 2, Input.getValue( 46 ) );
        assertEquals( 2, Input.getValue( 3 ) );
        assertEquals( 64, Input.getValue( 40 ) );
        assertEquals( -2, Input.getValue( 7 ) );
    }

    @Test
    public void continueIsOfferedForASavedGameAndLoadsIt() throws Exception {
        start( true );
        Input.setValue( 7, 5 );
        Input.commitValues();
        final MenuScreen menu = startToMenu( false );
        // Compared with the list without a save ({1, 5, 3, 4, 13}), the saved game adds entry 2 at
        // the front, so the cursor at index 0 is on Continue.
        assertArrayEquals( new byte[] { 2, 1, 5, 3, 4, 13 }, TitleMenuTest.entries( menu ) );
        // This value is never committed, so reading 5 afterwards shows that Continue replaced it
        // with the committed one.
        Input.setValue( 7, 9 );
        press( FIRE );
        assertTrue( Input.screen instanceof PlayScreen );
        assertEquals( 5, Input.getValue( 7 ) );
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        startToMenu( true );
        // From index 0, LEFT wraps to the last entry, code 13.
        press( LEFT );
        Input.canvas.keyPressed( FIRE );
        // the frame loop ends and MicroEmulator leaves the MIDlet
        waitFor( () -> Input.canvas == null && !( MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet ) );
    }
}
