/*
 * Opens the in-game menu from play, enters and leaves its help state, then picks the entry that
 * hands a code of 14 or above back, which makes PlayScreen drop the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class InGameMenuTest extends GameHarness {
    @Test
    public void helpReturnsToTheMenuAndEntry14IsHandedBack() throws Exception {
        startToMenu( true );
        press( FIRE );
        press( BACK );
        final MenuScreen menu = ( MenuScreen )field( Input.screen, "menu" );
        assertSame( Input.menu, menu );
        assertEquals( 1, menu.mode );
        assertEquals( 1, menu.menuLevel );
        // Four steps right reach the help entry. After it closes, four steps left return to the
        // entry that ends the menu.
        press( RIGHT, 4 );
        press( FIRE );
        assertEquals( 1, menu.state );
        press( BACK );
        assertEquals( 0, menu.state );
        press( LEFT, 4 );
        press( FIRE );
        assertNull( field( Input.screen, "menu" ) );
    }
}
