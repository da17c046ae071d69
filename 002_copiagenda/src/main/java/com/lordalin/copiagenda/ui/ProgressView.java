/*
 * Shows a progress screen: a centered placeholder image, a spacer half the image's height, a gauge
 * from 0 to 100, and a status line.
 */
package com.lordalin.copiagenda.ui;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class ProgressView extends Form {

	
	private Gauge iGauge;
	private StringItem iStatusText = null;
	

	public ProgressView(String aTitle ) {
		super(aTitle);
		Image image = null;
		try {
			image = Image.createImage("/progressview_placeholder.png");
		} catch (IOException ex) { 
		}
		ImageItem loadImage = new ImageItem(null, image,
				ImageItem.LAYOUT_CENTER, null);
		append(loadImage);
		// The spacer spans the full form width and pushes the gauge down by half the image's
		// height.
		Spacer spacer = new Spacer(getWidth() ,image.getHeight()/ 2);
		append(spacer);
		// The gauge is non-interactive with a maximum of 100, so callers pass setValue a value
		// from 0 to 100.
		iGauge = new Gauge(null, false, 100, 0);
		iGauge.setLayout(Item.LAYOUT_VCENTER);
		append(iGauge);
		
		iStatusText = new StringItem(null, null);
		iStatusText.setLayout(Item.LAYOUT_CENTER | 
				  Item.LAYOUT_TOP);
		Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		iStatusText.setFont(small);
		append(iStatusText);
	
	}

	/**
	 * This sets the gauge's label, not the form item's label.
	 */
	public void setLabel(String aText) {
		iGauge.setLabel(aText);
	}

	public void setString(String aText) {
		iStatusText.setText(aText);
	}

	public void setValue(int aValue) {
		iGauge.setValue(aValue);
	}

}
