package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: getPixels reads the
 * pixels of the image that the Graphics draws on, in MicroEmulator, as ARGB (format 8888).
 */
public final class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics( final Graphics graphics ) {
        this.graphics = graphics;
    }

    public final void getPixels( final int[] pixels, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format ) {
        ( ( DisplayGraphics )this.graphics ).getImage().getRGB( pixels, offset, scanlength, x, y, width, height );
    }
}
