/*
 * Runs the purchase prompt from play and records its SMS sends through a GCF adapter registered
 * for the "sms" scheme. The first test sends three messages one FIRE at a time, with the progress
 * stored in Input.settings and saved. The second test registers no adapter, so the send is refused
 * and the prompt stays open until BACK.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.Connection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class PurchaseTest extends GameHarness {
    // "address: payload" of each message that the test's own sms connection took
    private final List<String> sent = new ArrayList<>();

    /**
     * Each opened connection gets its own payload slot. newMessage returns the message proxy, and
     * send records the address with the last payload.
     */
    private final ConnectorAdapter smsTaker = new ConnectorAdapter() {
        public Connection open( final String name, final int mode, final boolean timeouts ) {
            final String[] payload = { null };
            // Any call on the message proxy stores its first argument as the payload, so
            // setPayloadText is the only call this proxy can serve.
            final TextMessage message = ( TextMessage )Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { TextMessage.class }, ( proxy, method, args ) -> {
                payload[ 0 ] = ( String )args[ 0 ];
                return null;
            } );
            return ( Connection )Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { MessageConnection.class }, ( proxy, method, args ) -> {
                if ( method.getName().equals( "newMessage" ) ) {
                    return message;
                }
                if ( method.getName().equals( "send" ) ) {
                    sent.add( name + ": " + payload[ 0 ] );
                }
                // Every other connection method, close included, does nothing and returns null.
                return null;
            } );
        }
    };

    @After
    public void unregister() {
        // Unregistering after each test keeps the adapter from catching sends in later tests,
        // which would turn their refusals into successes.
        ImplFactory.unregistedGCF( "sms", smsTaker );
    }

    static Object prompt() throws Exception {
        return field( Input.screen, "prompt" );
    }

    @Test
    public void severalMessagesAreCountedSavedAndResumed() throws Exception {
        startToMenu( true );
        press( FIRE );
        // Registered only once play is running, so the title screens open no connection through
        // it.
        ImplFactory.registerGCF( "sms", smsTaker );
        press( '3' );
        assertNotNull( prompt() );
        press( FIRE );
        // One accepted send leaves a count of 1 in both the live settings and the saved copy.
        assertEquals( 1, Input.settings[ 4 ] );
        assertEquals( 1, savedSetting( 4 ) );
        press( BACK );
        assertNull( prompt() );

        press( '3' );
        // Reopening shows the progress kept from the first round.
        assertTrue( Arrays.asList( ( String[] )field( field( prompt(), "panel" ), "lines" ) ).contains( "1 sent, 2 left." ) );
        press( FIRE, 2 );
        assertNull( prompt() );
        // -1 marks the series as complete, both live and saved, after the third message.
        assertEquals( -1, Input.settings[ 4 ] );
        assertEquals( -1, savedSetting( 4 ) );
        assertEquals( 3, sent.size() );
        // The third entry holds the address and payload of the last send.
        assertEquals( "sms://1065550102: KIND2003", sent.get( 2 ) );
    }

    @Test
    public void aRefusedSendKeepsTheCountAndBackCancels() throws Exception {
        startToMenu( true );
        press( FIRE );
        press( '2' );
        press( FIRE );
        assertNotNull( prompt() );
        // The refused send leaves the count for this kind at 0, and the prompt stays visible for
        // another try.
        assertEquals( 0, Input.settings[ 3 ] );
        assertTrue( ( Boolean )field( prompt(), "visible" ) );
        press( BACK );
        assertNull( prompt() );
    }
}
