/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. The game only
 * asks it for the direct graphics of a Graphics and never uses the answer, so the stand-in hands
 * back the Graphics it is given.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static Graphics getDirectGraphics(Graphics g) {
        return g;
    }
}
