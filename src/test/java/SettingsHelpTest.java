/*
 * Checks two level-2 menus under Settings and Help. The sound level steps through its values with
 * the entry label following it, and it reaches the store only when the level is left. Help text is
 * built from stored flag values, and its Dialog scrolls line by line and page by page, clamped at
 * the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsHelpTest extends GameHarness {
    @Test
    public void soundStepsAndIsSavedOnlyWhenTheLevelIsLeft() throws Exception {
        final MenuScreen menu = startToMenu( true );
        press( RIGHT );
        press( FIRE );
        assertEquals( 2, menu.menuLevel );
        // Starting at 0, each FIRE steps the level 1, 2, 3 and then wraps to 0. The entry code is
        // 6 plus the level.
        final int[] levels = { 1, 2, 3, 0 };
        for ( int i = 0; i < levels.length; ++i ) {
            press( FIRE );
            assertEquals( levels[ i ], Input.settings[ 0 ] );
            assertEquals( 6 + levels[ i ], TitleMenuTest.entries( menu )[ 0 ] );
        }
        // One more FIRE sets level 1, then RIGHT and FIRE take the leave entry.
        press( FIRE );
        press( RIGHT );
        press( FIRE );
        // left through entry 12: back on Settings in level 1, saved once
        assertEquals( 1, menu.menuLevel );
        assertEquals( 1, menu.cursorIndex );
        assertEquals( 1, savedSetting( 0 ) );
        start( false );
        assertEquals( 1, Input.settings[ 0 ] );
    }

    @Test
    public void helpFollowsTheFlagsAndScrollsToItsEnd() throws Exception {
        start( true );
        // These two committed values choose which help texts appear. With them, texts 0, 5 and 8
        // are included and 1 and 9 are left out.
        Input.setValue( 39, 0x21 );
        Input.setValue( 2, 0x08 );
        Input.commitValues();
        final MenuScreen menu = startToMenu( false );
        press( RIGHT, 2 );
        press( FIRE );
        assertEquals( 1, menu.state );
        final String help = ( ( String[] )field( menu, "labels" ) )[ 0 ];
        assertTrue( help.startsWith( "Help: the keys and the rules.\n\nHelp text 14" ) );
        assertTrue( help.contains( "Help text 0:" ) && help.contains( "Help text 5:" ) && help.contains( "Help text 8:" ) );
        assertFalse( help.contains( "Help text 1:" ) || help.contains( "Help text 9:" ) );

        final Dialog box = ( Dialog )field( menu, "textBox" );
        final int lines = ( ( String[] )field( box, "lines" ) ).length;
        // page is the number of whole lines that fit in maxHeight at the default font height plus
        // the line spacing.
        final int page = ( Integer )field( box, "maxHeight" ) / ( javax.microedition.lcdui.Font.getDefaultFont().getHeight() + box.lineSpacing );
        press( DOWN );
        assertEquals( 1, field( box, "top" ) );
        // Pressing one more page than the text holds shows that top stops at lines - page. With 30
        // lines and 8 per page, 4 presses give top 22, and the LEFT below gives 14.
        press( RIGHT, lines / page + 1 );
        assertEquals( lines - page, field( box, "top" ) );
        press( LEFT );
        assertEquals( lines - 2 * page, field( box, "top" ) );
        press( BACK );
        assertEquals( 0, menu.state );
        assertEquals( 1, menu.menuLevel );
    }
}
