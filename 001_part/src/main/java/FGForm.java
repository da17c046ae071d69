/*
 * Shows a titled page of text that scrolls by whole pages and has optional up and down arrow
 * buttons. The file-name init loads the text and hands it to setText, which reruns the
 * four-argument init so the visible line count and last scroll position match the new text and
 * scrolling returns to the top. drawSelf paints the background, the centered title, the body from
 * line m_scroll, and the arrows, and turns a touch on an arrow into an up or down key sent to the
 * engine. handleKey moves m_scroll a page at a time, kept between 0 and m_lastScrollPos. A font
 * must be set through init before setText or drawSelf runs, since both read m_font.
 */
import javax.microedition.midlet.MIDlet;

class FGForm {
	public static final boolean SCROLL_WHOLE_PAGE = true;

    public static final int HORIZ_GUTTER = 2;

    private FGString    m_title = new FGString();
	private FGString    m_text = new FGString();
	private FGFont      m_font;
    private FGImage     m_upArrowImg;
    private FGImage     m_downArrowImg;
	private int         m_bkColor;

	private int         m_scroll;
	private int         m_lastScrollPos;

    private int         m_displayableLines;

	private int		    m_justify;
    
	public FGForm() {
	}

	// Loads the body text from a file; the about file gets the MIDlet name, version and vendor in front.
	public void init(FGFont font, FGImage upArrowImg, FGImage downArrowImg, String fileName, String title, int bkColor) {
		// This call must come first because setText reuses the font, images and color stored here
		// to recount lines.
		init(font, upArrowImg, downArrowImg, bkColor);
		setTitle(title);
		FGData file = FGEngine.getEngine().getFileSystem().getFile(fileName);
		if (file == null) {
			FGEngine.fatal("Could not find file in FGForm.init()");
			return;
		}
		String text = new FGString(file).getNativeString();
		// Only an exact match on about.txt gets the header, built from the application descriptor
		// properties.
		if (fileName.equals("about.txt")) {
			MIDlet midlet = FGApp.g_app;
			text = "\n" + midlet.getAppProperty("MIDlet-Name")
				+ "\n" + "\nVersion " + midlet.getAppProperty("MIDlet-Version")
				+ "\n" + "\nDeveloped By\n"
				+ midlet.getAppProperty("MIDlet-Vendor") + "\n" + text;
		}
		setText(text);
		// Set after setText, so any justification chosen earlier is replaced with left.
		m_justify = FGFont.JUSTIFY_LEFT;
	}
	
	public void clear() {
		m_title.set("");
		m_text.set("");
		// With the font null, setText and drawSelf can't run again until init supplies a font.
		m_font = null;
        m_upArrowImg = null;
        m_downArrowImg = null;
		m_bkColor = 0;
	}

    public void setTitle(String title) {
        m_title.set(title);
    }
    
	public void setText(String text) {
		m_text.set(text);
        // Recounts lines for the new text; this also sends m_scroll back to 0.
        init(m_font, m_upArrowImg, m_downArrowImg, m_bkColor);
	}

	public void setScroll(int scroll) {
		m_scroll = scroll;
	}

	public void setJustify(int justify) {
		m_justify = justify;
	}

	public void init(FGFont font, FGImage upArrowImg, FGImage downArrowImg, int bkColor) {
		m_font = font;
        m_upArrowImg = upArrowImg;
        m_downArrowImg = downArrowImg;
		m_bkColor = bkColor;

		m_scroll = 0;

        int displayableHeight = getDisplayableTextHeight();
		// Whole lines only: 178 pixels of area with a 12-pixel font and 2-pixel spacing gives 178
		// / 14 = 12 lines.
		m_displayableLines = displayableHeight / (m_font.getHeight() + m_font.getLineSpacing());
		// With 30 wrapped lines and 12 visible, the last scroll position is 18; text that fits
		// gives a negative value, clamped to 0 below.
		m_lastScrollPos = m_font.getDisplayLines(m_text.getNativeString(), getDisplayAreaWidth()) - m_displayableLines;
        if( m_lastScrollPos < 0) {
          m_lastScrollPos = 0;
        }
    }

    // Returns how wide the text area can be (not including outside borders).
    private int getDisplayAreaWidth() {
        int width = FGEngine.getEngine().getScreenWidth();
        return width - (2 * HORIZ_GUTTER);
    }
    
	public void drawSelf(FGGraphics pGC) {
		int screenWidth = FGEngine.getEngine().getScreenWidth();
        int screenHeight = FGEngine.getEngine().getScreenHeight();
        boolean bScrollBar = m_upArrowImg != null && m_downArrowImg != null;

		// Magenta means no background fill.
		if (m_bkColor != 0xFF00FF) {
			pGC.setColor(m_bkColor);
			pGC.fillRect(0, 0, screenWidth, screenHeight);
		}

		int top = m_font.getLineSpacing();

        // Figure out where the scroll buttons go.
		int scrollButtonHeight = 0;
        if (bScrollBar) {
            scrollButtonHeight = m_upArrowImg.getHeight();
            if (m_downArrowImg.getHeight() > scrollButtonHeight) {
                scrollButtonHeight = m_downArrowImg.getHeight();
            }
            // The button band is as tall as the taller arrow plus the gutter, and sits at the
            // bottom of the screen.
            scrollButtonHeight += HORIZ_GUTTER;
        }
		int scrollButtonTop = screenHeight - scrollButtonHeight;

		// The font keeps its justification, so each draw sets its own and restores left afterwards.
		m_font.setJustify(FGFont.JUSTIFY_CENTER);
		
        // Render title.
        m_font.drawText( pGC,  m_title.getNativeString(), screenWidth/2, top);
        m_font.setJustify( FGFont.JUSTIFY_LEFT);

		// Skip one line to leave a gap before the body text begins.
		top += m_font.getHeight() + m_font.getLineSpacing();

		// Render body.
		m_font.setJustify(m_justify);
		// The body is clipped to the width and height left between the title and the button band,
		// starting at line m_scroll.
		m_font.drawText(pGC, m_text.getNativeString(), HORIZ_GUTTER, top, getDisplayAreaWidth(), 
            getDisplayableTextHeight(), m_scroll);
		m_font.setJustify(FGFont.JUSTIFY_LEFT);

        // Render scroll buttons.
        if (bScrollBar) {
            boolean bScrollUp = false, bScrollDown = false;
            // Each arrow appears only when scrolling that way can move the text.
            if (m_scroll > 0) {
                bScrollUp = true;
            }
            if (m_scroll < m_lastScrollPos) {
                bScrollDown = true;
            }
            
    		// Calc left side (start x-position of drawing) depending on what is displayed.
            int scrollLeftSide = 0;
            if (bScrollDown && bScrollUp) {
                scrollLeftSide = m_upArrowImg.getWidth() + m_downArrowImg.getWidth();
            } else if (bScrollDown) {
                scrollLeftSide = m_downArrowImg.getWidth();
            } else if( bScrollUp) {
                scrollLeftSide = m_upArrowImg.getWidth();
            }
            
            // Buttons are centered.
            scrollLeftSide = (screenWidth - scrollLeftSide) / 2;
            
    		// Draw in the up and down buttons + check if they are clicked.
    		if (bScrollUp) {
    			m_upArrowImg.drawSelf(pGC,scrollLeftSide,scrollButtonTop +(scrollButtonHeight - m_upArrowImg.getHeight()) / 2);
                // While bWait is set no key is sent; it clears only once touchX reads -100, so one
                // touch sends one key.
                if( CVEngine.bWait) {
                  if( FGEngine.touchX == -100) {
                      CVEngine.bWait = false;
                  }
                } else if (FGEngine.touchX >= scrollLeftSide && FGEngine.touchX <= scrollLeftSide + m_upArrowImg.getWidth() && 
                    FGEngine.touchY > scrollButtonTop + (scrollButtonHeight - m_upArrowImg.getHeight()) / 2 && 
                    FGEngine.touchY <= scrollButtonTop + (scrollButtonHeight - m_upArrowImg.getHeight()) / 2 + m_upArrowImg.getHeight()) {
                    FGEngine.getEngine().onKeyPressed(FGEngine.AVK_UP);
                    CVEngine.bWait = true;
                }
    						
                // The down arrow is placed just to the right of the up arrow.
                scrollLeftSide += m_upArrowImg.getWidth();
    		}
    		if (bScrollDown) {
    			m_downArrowImg.drawSelf(pGC,scrollLeftSide,scrollButtonTop +(scrollButtonHeight - m_downArrowImg.getHeight()) / 2);
                // The up test includes its left edge (>=) but this one does not (>), so the pixel
                // where the two arrows meet counts for up.
                if( CVEngine.bWait) {
                  if( FGEngine.touchX == -100) {
                      CVEngine.bWait = false;
                  }
                } else if (FGEngine.touchX > scrollLeftSide && FGEngine.touchX <= scrollLeftSide + m_downArrowImg.getWidth() &&
                    FGEngine.touchY > scrollButtonTop + (scrollButtonHeight - m_downArrowImg.getHeight()) / 2 && 
                    FGEngine.touchY <= scrollButtonTop + (scrollButtonHeight - m_downArrowImg.getHeight()) / 2 + m_downArrowImg.getHeight()) {
                    FGEngine.getEngine().onKeyPressed(FGEngine.AVK_DOWN);
                    CVEngine.bWait = true;
                }
    		}
    	} 
    }

	public void handleKey(int iKey) {
		if (iKey == FGEngine.AVK_DOWN) {
			pageDown();
		} else if (iKey == FGEngine.AVK_UP) {
			pageUp();
		}
	}

	public void pageDown() {
		if (SCROLL_WHOLE_PAGE) {
			// Together with the step below, this moves m_displayableLines lines: 12 visible lines
			// move 0 to 12, then clamp at 18; with 0 visible lines it doesn't move.
			m_scroll += (m_displayableLines - 1);
		}
		m_scroll += 1;
		if (m_scroll > m_lastScrollPos) {
			m_scroll = m_lastScrollPos;
		}
	}

	public void pageUp() {
		if (SCROLL_WHOLE_PAGE) {
			m_scroll -= (m_displayableLines - 1);
		}
		// Mirrors pageDown, clamping at the first line.
		m_scroll -= 1;
		if (m_scroll < 0) {
			m_scroll = 0;
		}
	}

    private int getDisplayableTextHeight() {
        int screenHeight = FGEngine.getEngine().getScreenHeight();
        boolean bScrollBar = m_upArrowImg != null && m_downArrowImg != null;

        // Must match the title band in drawSelf: spacing, then font height, then spacing again.
        int top = m_font.getLineSpacing() + m_font.getHeight() + m_font.getLineSpacing();
		int scrollButtonHeight = 0;
        if (bScrollBar) {
            scrollButtonHeight = m_upArrowImg.getHeight();
            if (m_downArrowImg.getHeight() > scrollButtonHeight) {
                scrollButtonHeight = m_downArrowImg.getHeight();
            }
            scrollButtonHeight += HORIZ_GUTTER;
        }

        // The total viewable area is limited by the screen height, the title, spacing, and the down
        // arrow image.
        screenHeight -= scrollButtonHeight;
        // With a 208-pixel screen, a 12-pixel font, 2-pixel spacing and arrows 10 and 12 high: 208
        // - 14 - 16 = 178.
        screenHeight -= top;
        return screenHeight;
    }


}
