import javax.microedition.lcdui.Graphics;

/**
 * A screen run by Input's frame loop: update once a frame, then paint.
 */
public interface Behavior {
    void update();

    void paint( Graphics graphics );

    void showNotify();

    void hideNotify();
}
