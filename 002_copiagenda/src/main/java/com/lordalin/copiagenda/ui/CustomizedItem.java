/*
 * Base class for custom menu items. It holds their size, keeps a focus flag, and coordinates
 * repaints across all items currently on screen. showNotify and hideNotify add and remove each
 * item in one static list shared by every instance. When an item loses focus, traverseOut repaints
 * every item in that list. Subclasses set their size through the setters, and the preferred size
 * always equals the minimum.
 */
package com.lordalin.copiagenda.ui;

import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for the items of the main menu list.
 */
public abstract class CustomizedItem extends CustomItem {

    /**
     * Holds only items between showNotify and hideNotify, so traverseOut reaches just the visible
     * ones.
     */
    private static final Vector iItems = new Vector();

    private boolean           iRepaint;

    private boolean           iTraversed;

    protected boolean         iFocus;

    protected int             iHeight, iWidth;

    protected Font            iNormal = Font.getFont(Font.FACE_SYSTEM,
                                              Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
                              iSmall = Font.getFont(Font.FACE_SYSTEM,
                                              Font.STYLE_PLAIN, Font.SIZE_SMALL);


    protected CustomizedItem(String aLabel) {

        super(aLabel);
    }

    protected void showNotify() {

        iItems.addElement(this);
    }

    protected void hideNotify() {

        iItems.removeElement(this);
    }

    /**
     * Subclasses call these setters in their constructor, before layout, so that the size getters
     * below report the real size.
     */
    protected void setMinContentHeight(int aHeight) {
        iHeight = aHeight;
    }

    protected void setMinContentWidth(int aWidth) {
        iWidth = aWidth;
    }

    protected int getMinContentHeight() {
        return iHeight;
    }

    protected int getMinContentWidth() {
        return iWidth;
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    /**
     * Requests one extra repaint when traverse has set iRepaint, then clears the flag so it
     * happens only once.
     */
    protected void paint(Graphics graphics, int width, int height) {

        if(iRepaint)
            repaint();

        iRepaint = false;
    }

    protected boolean traverse(int dir,
            int viewportWidth,
            int viewportHeight,
            int[] visRect_inout) {

        // iRepaint is true only on the first traverse in this item's life, because iTraversed is
        // never reset.
        iRepaint = !iTraversed;
        iTraversed = true;

        // The first traverse into an unfocused item takes focus and returns true to keep it here.
        // A traverse while already focused returns false, so the form moves focus on.
        if(!iFocus) {
            iFocus = true;
            repaint();
            return true;
        }

        return false;
    }

    protected void traverseOut() {

        iFocus = false;
        // Every shown item is repainted, not only this one, so the item that just lost focus loses
        // its highlight too.
        int size = iItems.size();
        for(int i = 0; i < size; i++)
            ((CustomizedItem) iItems.elementAt(i)).repaint();
    }
}
