import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator (Headless, records in memory, kept across the starts of one
 * test run) and presses its keys as a player does.
 */
public abstract class GameHarness {
    static final int FIRE = -5, LEFT = -3, RIGHT = -4, DOWN = -2, BACK = -7;

    // A new start of the program; fresh drops the saved slots first.
    static void start( final boolean fresh ) throws Exception {
        if ( MIDletBridge.getMicroEmulator() == null ) {
            Headless.main( new String[] { "--appclassloader", "system", "GameMIDlet" } );
        } else {
            Input.canvas = null;
            Thread.sleep( 200 );
            if ( fresh ) {
                for ( int slot = 0; slot < 2; ++slot ) {
                    try {
                        RecordStore.deleteRecordStore( "slot" + slot );
                    } catch ( Exception notSaved ) {}
                }
            }
            ( ( Common )MIDletBridge.getMicroEmulator() ).initMIDlet( true );
        }
        waitFor( () -> Input.canvas != null );
    }

    // Starts, waits out the logos and the title's entrance, and opens menu level 1.
    static MenuScreen startToMenu( final boolean fresh ) throws Exception {
        start( fresh );
        waitFor( () -> Input.screen instanceof MenuScreen );
        frames( 32 );
        press( FIRE );
        return Input.menu;
    }

    static void waitFor( final BooleanSupplier done ) throws InterruptedException {
        for ( final long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep( 5 ) ) {
            if ( System.currentTimeMillis() > end ) {
                throw new AssertionError( "timed out" );
            }
        }
    }

    static void frames( final int count ) throws InterruptedException {
        final int end = Input.getFrame() + count;
        waitFor( () -> Input.getFrame() >= end );
    }

    // A key press, and the frames that take it in.
    static void press( final int keyCode ) throws InterruptedException {
        Input.canvas.keyPressed( keyCode );
        frames( 4 );
    }

    static void press( final int keyCode, final int times ) throws InterruptedException {
        for ( int i = 0; i < times; ++i ) {
            press( keyCode );
        }
    }

    static Object field( final Object owner, final String name ) throws Exception {
        final Field field = owner.getClass().getDeclaredField( name );
        field.setAccessible( true );
        return field.get( owner );
    }

    static byte savedSetting( final int index ) throws Exception {
        final RecordStore store = RecordStore.openRecordStore( "slot0", false );
        try {
            return store.getRecord( 1 )[ index ];
        } finally {
            store.closeRecordStore();
        }
    }
}
