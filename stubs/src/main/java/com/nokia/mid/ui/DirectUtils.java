/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only the members
 * CopiAgenda calls; see the README's list of stand-ins. MIDP Graphics has no alpha channel, so the
 * colour's RGB part is what reaches the Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics aGraphics) {
        return new DirectGraphics() {
            public void setARGBColor(int aArgb) {
                aGraphics.setColor(aArgb & 0xFFFFFF);
            }
        };
    }
}
