/*
 * Checks level 1 of the title menu with no saved game: its entry codes, the cursor wrapping both
 * ways, a digit key moving the cursor, and BACK returning to level 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest extends GameHarness {
    /**
     * The row of transitions for the current menu level holds the codes of the entries shown
     * there, in cursor order.
     */
    static byte[] entries( final MenuScreen menu ) throws Exception {
        return ( ( byte[][] )field( menu, "transitions" ) )[ menu.menuLevel ];
    }

    @Test
    public void levelOneMovesWrapsAndGoesBack() throws Exception {
        final MenuScreen menu = startToMenu( true );
        assertEquals( 1, menu.menuLevel );
        // no saved game: no Continue
        assertArrayEquals( new byte[] { 1, 5, 3, 4, 13 }, entries( menu ) );
        // From index 0, LEFT wraps to the last of the five entries, and RIGHT wraps back to 0.
        press( LEFT );
        assertEquals( 4, menu.cursorIndex );
        press( RIGHT );
        assertEquals( 0, menu.cursorIndex );
        // Digit key '6' moves the cursor forward one entry, like RIGHT.
        press( '6' );
        assertEquals( 1, menu.cursorIndex );
        // BACK leaves level 1 for level 0 with the cursor reset to 0.
        press( BACK );
        assertEquals( 0, menu.menuLevel );
        assertEquals( 0, menu.cursorIndex );
    }
}
