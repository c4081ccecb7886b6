/*
 * Shows a purchase prompt for one kind on a dialog panel and sends the purchase as one or more
 * text messages. The constructor reads the kind's price fields from a packed text table. Optional
 * files may replace the destination and code, or the total and unit price. It then works out how
 * many messages are needed. update runs once per frame and returns 0 to stay, 1 when the last
 * message has been sent, or 2 when cancelled. paint draws the frame and panel, and shows the two
 * soft-key labels only while no message is being sent.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Purchase prompt for one kind. The price may be split into several messages, and the count sent
 * so far is kept in Input.settings and saved after each one.
 */
public final class MenuPage {
    public byte kind;
    public Object value;
    /**
     * update copies a pending nextState into state; -1 in nextState means nothing is pending.
     */
    private byte state;
    private byte nextState;
    private int index;
    /**
     * Number of messages the price needs, never less than 1.
     */
    private int pageCount;
    private String url;
    private String code;
    private String message;
    private String pageFormat;
    private String okText;
    private String cancelText;
    /**
     * False while a message is being sent, which hides the soft-key labels in paint.
     */
    private boolean visible;
    private Dialog panel;
    private Image[] images;

    public MenuPage(byte kind, Object value ) {
        this.visible = true;
        this.kind = kind;
        this.value = value;
        loadScreen( kind );
    }

    private void loadScreen( byte kind ) {
        this.images = new Image[] { GameUtil.loadPakImage( "/menu.pak", 24 ), GameUtil.loadPakImage( "/menu.pak", 23 ) };
        // The panel fills the screen minus 12 pixels on each side, 48 on top and 26 below; paint
        // uses the same margins to place it.
        this.panel = new Dialog( 0, GameUtil.screenWidth - 12 - 12, GameUtil.screenHeight - 48 - 26, -16777216, 0, 0, 2 );
        this.nextState = 0;
        // value must hold a Byte here; any other type throws ClassCastException before anything
        // else is read.
        final byte id = ( byte )this.value;
        // The table holds the prompt text at index kind, the progress format at 5, the two labels
        // at 6 and 7, and the price fields at 8 + kind.
        final String[] lines = GameUtil.split( GameUtil.loadPakText( "/s.pak", 0 ), '\n' );
        this.panel.keys = new int[] { 4100, 8448, 16400, 360544 };
        final String[] fields = GameUtil.split( lines[ 8 + kind ], '|' );
        int total = Integer.parseInt( fields[ 0 ] );
        int unitPrice = Integer.parseInt( fields[ 1 ] );
        // The id is padded to three digits and appended to the base url: 7 gives "007", 42 gives
        // "042", and a negative id gives "000".
        this.url = new StringBuffer().append( fields[ 2 ] ).append( (id < 0) ?  "000" :  ((id < 10) ?  ("00" + id) :  ((id < 100) ?  ("0" + id) :  (new StringBuffer().append( "" ).append( id ).toString()))) ).toString();
        this.code = fields[ 3 ];
        try {
            final String override = GameUtil.decodeText( GameUtil.readFile( "/p" ) );
            // A four-character override replaces characters 9 to 12 of the url; if the url is
            // shorter, the exception is swallowed and the url stays as built.
            if ( override.length() == 4 ) {
                this.url = new StringBuffer().append( this.url.substring( 0, 9 ) ).append( override ).append( this.url.substring( 13, this.url.length() ) ).toString();
            }
        } catch ( Exception ex ) {}
        String[] array = null;
        try {
            final byte[] smsData = GameUtil.readFile( "/sms" );
            int smsTotal = 0;
            int smsUnitPrice = 0;
            if ( smsData != null ) {
                // each stored byte is rotated; rotate it right by three bits to restore it
                for ( int i = smsData.length; --i >= 0; smsData[ i ] = ( byte )(smsData[ i ] << 5 | (smsData[ i ] >> 3 & 0x1F)) ) {}
                // Line kind of the restored data has the fields total|unitPrice, optionally
                // followed by a url and a number.
                final String[] smsFields = GameUtil.split( GameUtil.splitBytes( smsData, '\n' )[ kind ], '|' );
                smsTotal = Integer.parseInt( smsFields[ 0 ] );
                smsUnitPrice = Integer.parseInt( smsFields[ 1 ] );
                if ( smsFields.length > 2 ) {
                    array = new String[] { smsFields[ 2 ], smsFields[ 3 ] };
                }
            }
            final byte[] yichaData;
            // Read after the restored data, so its url and number take precedence over those
            // fields.
            if ( ( yichaData = GameUtil.readFile( "/yicha.txt" ) ) != null ) {
                array = GameUtil.split( GameUtil.split( GameUtil.decodeText( yichaData ).replace( '\r', ' ' ), '\n' )[ kind ], '|' );
            }
            if ( array != null ) {
                final String number;
                // The pair is adopted only when the number starts with "106"; a number shorter
                // than three characters throws, which also skips the price override below.
                if ( (number = array[ 1 ].trim()).substring( 0, 3 ).equals( "106" ) ) {
                    this.url = array[ 0 ].trim();
                    this.code = number;
                }
            }
            // The price from the restored data is used only when both values are non-zero.
            if ( smsTotal != 0 && smsUnitPrice != 0 ) {
                total = smsTotal;
                unitPrice = smsUnitPrice;
            }
        } catch ( Exception ex2 ) {}
        // Integer division rounds down: total 6 with unit price 2 needs 3 messages, and total 1
        // with unit price 2 gives 0, raised to 1.
        this.pageCount = Math.max( 1, total / unitPrice );
        String text = replace( replace( replace( lines[ 0 + kind ], "{0}", String.valueOf( total ) ), "{1}", String.valueOf( this.pageCount ) ), "{2}", String.valueOf( unitPrice ) );
        this.index = 2 + kind;
        // Slot 2 + kind counts the messages already sent; a finished purchase leaves -1 there,
        // which is reset to 0 so a new purchase starts over.
        if ( Input.settings[ this.index ] < 0 ) {
            Input.settings[ this.index ] = 0;
        }
        if ( this.pageCount > 1 ) {
            this.pageFormat = lines[ 5 ];
            final byte sent = Input.settings[ this.index ];
            text = text + '\n' + replace( replace( this.pageFormat, "{0}", String.valueOf( sent ) ), "{1}", String.valueOf( this.pageCount - sent ) );
        }
        this.panel.setText( text );
        this.okText = lines[ 6 ];
        this.cancelText = lines[ 7 ];
    }

    /**
     * Splices the replacement in place of each match and scans again from the start until no match
     * is left, e.g. "{0} of {0}" with "3" gives "3 of 3".
     */
    private static String replace( String text, final String target, final String replacement ) {
        int index;
        while ( (index = text.indexOf( target )) != -1 ) {
            text = text.substring( 0, index ) + replacement + ((index + target.length() < text.length()) ? text.substring( index + target.length() ) : "");
        }
        return text;
    }

    /**
     * Only state 0 is handled. The loop returns after one pass unless something sets nextState
     * during the frame.
     */
    public final int update() {
        while ( true ) {
            if ( this.nextState != -1 ) {
                this.state = this.nextState;
                this.nextState = -1;
                this.message = "";
            }
            final boolean atEnd = this.panel.update();
            switch ( this.state ) {
                case 0: {
                    // Confirm is accepted only once the panel's update reports true.
                    if ( (atEnd && Input.isPressed( 327712 )) || neverTriggered() ) {
                        this.visible = false;
                        ((Canvas)Input.canvas).repaint();
                        ((Canvas)Input.canvas).serviceRepaints();
                        if ( GameUtil.sendSms( this.url, this.code ) == 1 ) {
                            // Only a result of 1 counts as sent. Any other result keeps the count
                            // and brings the labels back so the player can retry.
                            final byte sent = ++Input.settings[ this.index ];
                            if ( sent < this.pageCount ) {
                                // The count is saved before the next prompt, so a restart resumes
                                // with the messages still owed.
                                Input.saveSettings( 0 );
                                this.panel.setText( replace( replace( this.pageFormat, "{0}", new StringBuffer().append( "" ).append( sent ).toString() ), "{1}", new StringBuffer().append( "" ).append( this.pageCount - sent ).toString() ) );
                                this.visible = true;
                                return 0;
                            }
                            Input.settings[ this.index ] = -1;
                            Input.saveSettings( 0 );
                            return 1;
                        }
                        else {
                            this.visible = true;
                        }
                    }
                    else if ( Input.isPressed( 131072 ) || neverTriggered() ) {
                        return 2;
                    }
                    break;
                }
            }
            // Input.endFrame runs on every pass that does not return from inside the switch.
            Input.endFrame();
            if ( this.nextState == -1 ) {
                return 0;
            }
        }
    }

    public final void paint( Graphics g ) {
        Input.clearScreen( g, -2567231 );
        GameUtil.tileImage( g, this.images[ 1 ], 0, 0, GameUtil.screenWidth, this.images[ 1 ].getHeight(), 0 );
        GameUtil.tileImage( g, this.images[ 1 ], 0, GameUtil.screenHeight - this.images[ 1 ].getHeight(), GameUtil.screenWidth, this.images[ 1 ].getHeight(), 0 );
        GameUtil.drawImage( g, this.images[ 0 ], 0, 0, 0, 0, 0, 0 );
        GameUtil.drawImageInRect( g, this.images[ 0 ], 0, 0, GameUtil.screenWidth, 1, 2, Graphics.TOP | Graphics.RIGHT );
        GameUtil.drawText( g, this.message, -16777216, 0, GameUtil.screenWidth >> 1, 37, 1, 1, 0, Graphics.HCENTER | Graphics.VCENTER );
        // Centres the panel vertically in the space between the 48-pixel top and the 26-pixel
        // bottom margins.
        this.panel.paint( g, 12, 48 + (GameUtil.screenHeight - 48 - 26 - this.panel.height >> 1) );
        if ( this.visible ) {
            GameUtil.drawText( g, this.okText, -8704, -16777216, 1, 0, GameUtil.screenWidth - 2, GameUtil.screenHeight - 1, 170, Graphics.BOTTOM | Graphics.LEFT );
            GameUtil.drawText( g, this.cancelText, -8704, -16777216, 1, 0, GameUtil.screenWidth - 2, GameUtil.screenHeight - 1, 170, Graphics.BOTTOM | Graphics.RIGHT );
        }
    }

    /**
     * Always returns false, so the conditions that include it depend on the key checks alone.
     */
    private static boolean neverTriggered() {
        return false;
    }
}
