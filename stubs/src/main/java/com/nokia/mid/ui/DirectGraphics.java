/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only the members
 * CopiAgenda calls; see the README's list of stand-ins.
 */
package com.nokia.mid.ui;

/** Extra drawing operations on a MIDP Graphics. */
public interface DirectGraphics {

    /** Sets the drawing colour as 0xAARRGGBB. */
    void setARGBColor(int aArgb);
}
