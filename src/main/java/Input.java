/*
 * Runs the game as a full-screen canvas on its own thread. The constructor records the screen
 * size, loads the settings and game values from the record store, and makes the splash screen
 * current. run then loops while this object is still the static canvas. Each pass hands the keys
 * gathered by the event thread to the frame, updates and paints the current screen, and pauses.
 * Key events and the loop meet only through newKeys under the class lock. Other classes switch
 * screens through enterState, openScreen and showLogo, and read or store game values through
 * getValue, setValue and commitValues.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and its static state: the frame loop, the keys pressed this frame (one bit a
 * key), the screens, and the saved slots (0 the settings, 1 the game values).
 */
public final class Input extends Canvas implements Runnable {
    /**
     * Setting this to null or to another canvas ends run's loop after its current pass.
     */
    public static Input canvas;
    // [0] sound level, [1] vibration, [2..6] messages sent per purchase kind
    public static byte[] settings;
    /**
     * Each pass of run updates this screen and paint draws it, so a replacement takes effect on
     * the next frame.
     */
    public static Behavior screen;
    // The menu in use, title or in-game, which openScreen reaches.
    public static MenuScreen menu;
    private static GameMIDlet midlet;
    private static int stage;
    private static int frame;
    /**
     * This frame's key bits; endFrame clears them, so only this frame's update and paint see them.
     */
    private static int keys;
    /**
     * Bits set by the event thread since the current frame began.
     */
    private static int newKeys;
    /**
     * Always 47 values; loadSlot replaces the whole array.
     */
    private static int[] values;
    private static Image overlay;

    public Input( final GameMIDlet midlet ) {
        canvas = this;
        Input.midlet = midlet;
        setFullScreenMode( true );
        GameUtil.screenWidth = getWidth();
        GameUtil.screenHeight = getHeight();
        // A missing or unreadable settings slot gives seven zero bytes.
        final byte[] saved = readSlot( 0 );
        settings = ( saved != null ) ? saved : new byte[ 7 ];
        loadSlot( 1 );
        // The splash is made last, so the screen size and saved state are ready before it first
        // runs.
        screen = new SplashScreen();
    }

    public final void run() {
        // The test is by identity, so destroyApp nulling canvas, or a newer Input taking its
        // place, stops this older loop.
        while ( canvas == this ) {
            // Keys pressed since the last frame become this frame's.
            synchronized ( Input.class ) {
                // Taking and clearing under the lock keeps a press made between the two steps from
                // being lost.
                keys = newKeys;
                newKeys = 0;
            }
            screen.update();
            repaint();
            // serviceRepaints waits for paint, so the screen is drawn with this frame's keys
            // before endFrame clears them.
            serviceRepaints();
            endFrame();
            try {
                // The sleep is fixed, so a frame lasts 40 ms plus the time update and paint take:
                // at most 25 frames a second.
                Thread.sleep( 40 );
            } catch ( InterruptedException ex ) {}
        }
    }

    public static void endFrame() {
        ++frame;
        // Clearing here makes a press count in one frame only.
        keys = 0;
    }

    public static int getFrame() {
        return frame;
    }

    // Digits 0-9 are bits 0-9, '*' 10, '#' 11, UP 12, DOWN 13, LEFT 14, RIGHT 15, FIRE 16, the right
    // soft key 17 and the left one 18; a pointer press is bit 19.
    protected final void keyPressed( final int keyCode ) {
        // The number keys, '*', '#' and the soft keys are matched before game actions, so a digit
        // the device maps to UP still gives its digit bit.
        final int action = getGameAction( keyCode );
        int bit = -1;
        if ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ) {
            bit = keyCode - KEY_NUM0;
        } else if ( keyCode == KEY_STAR ) {
            bit = 10;
        } else if ( keyCode == KEY_POUND ) {
            bit = 11;
        } else if ( keyCode == -7 ) {
            bit = 17;
        } else if ( keyCode == -6 ) {
            bit = 18;
        } else if ( action == UP ) {
            bit = 12;
        } else if ( action == DOWN ) {
            bit = 13;
        } else if ( action == LEFT ) {
            bit = 14;
        } else if ( action == RIGHT ) {
            bit = 15;
        } else if ( action == FIRE ) {
            bit = 16;
        }
        // A code with no bit is ignored.
        if ( bit >= 0 ) {
            press( bit );
        }
    }

    protected final void pointerPressed( final int x, final int y ) {
        press( 19 );
    }

    /**
     * Locks Input.class, the same lock run takes, because the event thread calls this.
     */
    private static synchronized void press( final int bit ) {
        newKeys |= 1 << bit;
    }

    // -1 asks for any key.
    public static boolean isPressed( final int mask ) {
        // -1 sets every bit, so it is true for any key this frame; 0 is always false.
        return ( keys & mask ) != 0;
    }

    public static boolean isPointerPressed() {
        return isPressed( 1 << 19 );
    }

    // 0 leaves the program, 2 is the title menu and 6 the play.
    public static void enterState( final int state ) {
        // Any other state does nothing.
        switch ( state ) {
            case 0: {
                // destroyApp nulls canvas, which stops the loop, before notifyDestroyed ends the
                // program.
                midlet.destroyApp( true );
                midlet.notifyDestroyed();
                break;
            }
            case 2: {
                screen = menu = new MenuScreen();
                break;
            }
            case 6: {
                screen = new PlayScreen();
                break;
            }
        }
    }

    public static void openScreen( final int state ) {
        // Needs a menu made by enterState(2); until then menu is null.
        menu.setState( state );
        menu.resetTextBox();
    }

    public static void showLogo( final int index ) {
        // Valid only while the splash is current; otherwise the cast throws ClassCastException.
        final SplashScreen splash = ( SplashScreen )screen;
        splash.setLogoIndex( index );
        splash.loadLogo();
    }

    public static void setStage( final int stage ) {
        Input.stage = stage;
    }

    public static void clearScreen( final Graphics g, final int argb ) {
        GameUtil.fillRect( g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, argb );
    }

    // Shades the title scene under the menu, and lifts the scene's clip for what follows.
    public static void paintOverlay( final Graphics g ) {
        if ( overlay == null ) {
            // Built once at the screen size and reused on every later call.
            final int[] pixels = new int[ GameUtil.screenWidth * GameUtil.screenHeight ];
            // Each pixel is half-transparent black in the ARGB form that createRGBImage reads with
            // alpha processing on.
            for ( int i = pixels.length; --i >= 0; pixels[ i ] = 0x80000000 ) {}
            overlay = Image.createRGBImage( pixels, GameUtil.screenWidth, GameUtil.screenHeight, true );
        }
        g.setClip( 0, 0, GameUtil.screenWidth, GameUtil.screenHeight );
        g.drawImage( overlay, 0, 0, Graphics.TOP | Graphics.LEFT );
    }

    protected final void paint( final Graphics g ) {
        screen.paint( g );
    }

    protected final void showNotify() {
        screen.showNotify();
    }

    protected final void hideNotify() {
        screen.hideNotify();
    }

    public static int getValue( final int index ) {
        // The index must be 0 to 46; any other throws ArrayIndexOutOfBoundsException.
        return values[ index ];
    }

    public static void setValue( final int index, final int value ) {
        values[ index ] = value;
    }

    // Keeps the 47 game values in slot 1.
    public static void commitValues() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream( bytes );
        try {
            for ( int i = 0; i < values.length; ++i ) {
                // Four big-endian bytes per value, in index order, 188 bytes in all: the layout
                // loadSlot reads back.
                out.writeInt( values[ i ] );
            }
        } catch ( IOException ex ) {}
        // The slot is written with whatever was gathered, even after an exception.
        writeSlot( 1, bytes.toByteArray() );
    }

    // With no saved game, value 7 is -1.
    public static void loadSlot( final int slot ) {
        values = new int[ 47 ];
        // A record shorter than 188 bytes stops at the first missing int. Values read before it
        // are kept, later ones stay 0, and value 7 stays -1 if the read never reached it.
        values[ 7 ] = -1;
        final byte[] saved = readSlot( slot );
        if ( saved != null ) {
            final DataInputStream in = new DataInputStream( new ByteArrayInputStream( saved ) );
            try {
                for ( int i = 0; i < values.length; ++i ) {
                    values[ i ] = in.readInt();
                }
            } catch ( IOException ex ) {}
        }
    }

    public static void saveSettings( final int slot ) {
        // Writes all seven settings bytes to the given slot.
        writeSlot( slot, settings );
    }

    private static byte[] readSlot( final int slot ) {
        try {
            // Opened without creating, so a slot never written throws and gives null; only record
            // 1 is read.
            final RecordStore store = RecordStore.openRecordStore( "slot" + slot, false );
            final byte[] data = ( store.getNumRecords() > 0 ) ? store.getRecord( 1 ) : null;
            store.closeRecordStore();
            return data;
        } catch ( Exception ex ) {
            return null;
        }
    }

    private static void writeSlot( final int slot, final byte[] data ) {
        try {
            // Opened with create. The first write adds record 1 and later writes overwrite it, so
            // each slot holds one record.
            final RecordStore store = RecordStore.openRecordStore( "slot" + slot, true );
            if ( store.getNumRecords() > 0 ) {
                store.setRecord( 1, data, 0, data.length );
            } else {
                store.addRecord( data, 0, data.length );
            }
            store.closeRecordStore();
        } catch ( Exception ex ) {}
    }
}
