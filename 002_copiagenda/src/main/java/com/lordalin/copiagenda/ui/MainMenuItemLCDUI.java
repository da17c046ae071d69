package com.lordalin.copiagenda.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item of the main menu list.
 */
public class MainMenuItemLCDUI 
		extends CustomizedItem {
	
	private String iLabel;
	
	private Image iImage;
    
    public final int iIndex;
	
	private Display iDisplay;

	/**
	 * The same layout as MainMenuItem, but using plain Graphics only, with opaque fills.
	 */
	public MainMenuItemLCDUI(String aLabel, Image aImage, int aWidth, Display aDisplay, int aIndex) {    
		
		super("");
        
        iIndex = aIndex;

		iImage = aImage;
		
		// Icon height plus 5 pixels. Width stays fixed at aWidth.
		setMinContentHeight(iImage.getHeight() + 5);
		setMinContentWidth(aWidth);
		
		iLabel = aLabel;
		
		iDisplay = aDisplay;
	}
	
	public String getLabelText() {
		
		return iLabel;
	}
	
	protected void paint(Graphics aGraphics, int aWidth, int aHeight) {
		
		Font largeFont = Font.getFont(Font.FACE_SYSTEM,
		        Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		aGraphics.setFont(largeFont);
		
		aGraphics.setColor(iDisplay.getColor(Display.COLOR_FOREGROUND));
		
		// hPadding is one sixth of the icon width, for example 4 for a 24-pixel icon.
		int vPadding = 3,
		hPadding = iImage.getWidth() / 6;
		
		// drawFocus sets the text colour, so it must come before the drawString calls.
		drawFocus(aGraphics, aWidth, aHeight, iDisplay);

		//dibuja la imagen
		aGraphics.drawImage(iImage, hPadding, vPadding, Graphics.TOP | Graphics.LEFT);
		
		//ancho del titulo
		int textWidth = aGraphics.getFont().stringWidth(iLabel);
		
		//posicion vertical del titulo
		int textY = aGraphics.getFont().getHeight() / 2;
		
		//ancho real disponible del cuadradito menos ancho de la icono menos un margen
		int available = getPreferredWidth() - iImage.getWidth() - hPadding;

		//si hay espacio ponlo
		if(available > textWidth) {
            //pone el titulo a la derecha del icono, dejando el margen
            aGraphics.drawString(iLabel, iImage.getWidth() + hPadding * 2, textY, Graphics.TOP | Graphics.LEFT);
        } else {
            //si no hay cabida busca el primer espacio
            int index = iLabel.indexOf(' ');
            
            // Split labels are drawn at y 0 and one font height. They sit at icon width plus
            // hPadding, not plus 2 * hPadding as in the one-line case.
            if(index != -1) {
                //pinta las dos partes en dos lineas
                aGraphics.drawString(iLabel.substring(0, index), iImage.getWidth() + hPadding, 0, Graphics.TOP | Graphics.LEFT);

                aGraphics.drawString(iLabel.substring(index + 1), iImage.getWidth() + hPadding, aGraphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                aGraphics.drawString(iLabel, iImage.getWidth() + hPadding, 0, Graphics.TOP | Graphics.LEFT);
            }

		}
	
	}

	/**
	 * Always fills the whole item opaquely, with the highlight colour when focused and the
	 * background colour otherwise. Each paint therefore covers the previous state.
	 */
	protected void drawFocus(Graphics aGraphics, int aWidth, int aHeight, Display aDisplay) {
		
		if(iFocus) {
			aGraphics.setColor(aDisplay.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
			aGraphics.fillRect(0, 0, aWidth, aHeight);
		} 
		else {
			aGraphics.setColor(aDisplay.getColor(Display.COLOR_BACKGROUND));
			aGraphics.fillRect(0, 0, aWidth, aHeight);
		}
		
		if (iFocus)
			aGraphics.setColor(aDisplay.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
		else {
			int fore = aDisplay.getColor(Display.COLOR_FOREGROUND);
			// When the plain foreground equals the highlight background, the highlighted
			// foreground is used instead.
			if (fore == aDisplay.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND))
				fore = aDisplay.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
			aGraphics.setColor(fore);
		}
	}
}
