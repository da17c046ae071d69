/*
 * A main menu entry that paints an icon with its label on the right and highlights itself when
 * focused. It takes its focus and repaint handling from CustomizedItem. Its height is the icon
 * height plus 5 and its width is given by the caller. drawFocus fills the background through the
 * Nokia DirectGraphics API, so the highlight can be semi-transparent, and then picks the text
 * colour. paint calls drawFocus first, so the icon and label are drawn over the fill. A label too
 * wide for the space is split at its first space into two lines.
 */
package com.lordalin.copiagenda.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item of the main menu list.
 */
public class MainMenuItem 
		extends CustomizedItem {
	
	private String iLabel;
	
	private Image iImage;
    
    public final int iIndex;
	
	private Display iDisplay;
    
    /**
     * In ARGB the top byte is alpha, so 0x80 gives about half opacity. Adding it to the 24-bit RGB
     * value from Display.getColor yields a semi-transparent colour.
     */
    private static final int ALPHA              = 0x80000000;

    /**
     * Zero alpha makes the fill fully transparent.
     */
    private static final int FULL_TRANSPARENT   = 0x00000000;

	private final boolean iNokiaPhone;

	/**
	 * aImage must be non-null, because its height and width drive the layout.
	 */
	public MainMenuItem(String aLabel, Image aImage, int aWidth, Display aDisplay, int aIndex, boolean aIsNokiaPhone) {    
		
		super("");
        
        iIndex = aIndex;

		iImage = aImage;
		
		setMinContentHeight(iImage.getHeight() + 5);
		setMinContentWidth(aWidth);
		
		iLabel = aLabel;
		
		iDisplay = aDisplay;

        iNokiaPhone = aIsNokiaPhone;
	}
	
	public String getLabelText() {
		
		return iLabel;
	}
	
	protected void paint(Graphics aGraphics, int aWidth, int aHeight) {
		
		Font largeFont = Font.getFont(Font.FACE_SYSTEM,
		        Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		aGraphics.setFont(largeFont);
		
		aGraphics.setColor(iDisplay.getColor(Display.COLOR_FOREGROUND));
		
		// The horizontal padding is a sixth of the icon width. For a 24-pixel icon it is 4, so the
		// icon is drawn at x 4 and the label at 24 + 8 = 32.
		int vPadding = 3,
		hPadding = iImage.getWidth() / 6;
		
		// drawFocus also sets the label colour, replacing the colour set just above.
		drawFocus(aGraphics, aWidth, aHeight, iDisplay);

		//dibuja la imagen
		aGraphics.drawImage(iImage, hPadding, vPadding, Graphics.TOP | Graphics.LEFT);
		
		//ancho del titulo
		int textWidth = aGraphics.getFont().stringWidth(iLabel);
		
		//posicion vertical del titulo, centrado respecto a la imagen
		int textY = iImage.getHeight() / 2 + vPadding / 2 - aGraphics.getFont().getHeight() / 2;
		
		//ancho real disponible del cuadradito menos ancho de la icono menos un margen
		int available = getPreferredWidth() - iImage.getWidth() - hPadding;

		//si hay espacio ponlo
		if(available > textWidth) {
            //pone el titulo a la derecha del icono, dejando el margen
            aGraphics.drawString(iLabel, iImage.getWidth() + hPadding * 2, textY, Graphics.TOP | Graphics.LEFT);
        } else {
            //si no hay cabida busca el primer espacio
            int index = iLabel.indexOf(' ');
            
            // Splitting is decided against getPreferredWidth, not aWidth. The vertical centre is
            // icon height / 2 + 1 - font height / 2; for example, 24 and 16 give 12 + 1 - 8 = 5.
            // "Restore data" is drawn as "Restore" with "data" one font height lower. A label with
            // no space is drawn on one line even when it overflows.
            if(index != -1) {
                //pinta las dos partes en dos lineas
                aGraphics.drawString(iLabel.substring(0, index), iImage.getWidth() + hPadding * 2, textY, Graphics.TOP | Graphics.LEFT);

                aGraphics.drawString(iLabel.substring(index + 1), iImage.getWidth() + hPadding * 2, textY + aGraphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                aGraphics.drawString(iLabel, iImage.getWidth() + hPadding * 2, textY, Graphics.TOP | Graphics.LEFT);
            }

		}
	
	}

	protected void drawFocus(Graphics aGraphics, int aWidth, int aHeight, Display aDisplay) {
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics (aGraphics);
        
		// A focused item gets the highlight colour at half opacity over its whole area.
		if(iFocus) {
            directGraphics.setARGBColor (ALPHA + aDisplay.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
            aGraphics.fillRect(0, 0, aWidth, aHeight);
		} 
		else if (!iNokiaPhone){

            // This fill runs only on non-Nokia phones and is fully transparent. On Nokia phones
            // nothing is filled when the item is unfocused.
            directGraphics.setARGBColor (FULL_TRANSPARENT + aDisplay.getColor(Display.COLOR_BACKGROUND));
            aGraphics.fillRect(0, 0, aWidth, aHeight);
		}
		
		if (iFocus)
			aGraphics.setColor(aDisplay.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
		else {
			int fore = aDisplay.getColor(Display.COLOR_FOREGROUND);
			// When the normal foreground matches the highlight background, the highlighted
			// foreground is used instead.
			if (fore == aDisplay.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND))
				fore = aDisplay.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
			aGraphics.setColor(fore);
		}
	}
}
