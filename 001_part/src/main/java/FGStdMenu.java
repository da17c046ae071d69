/**
 * Lays out and draws a bordered pop-up list for an FGMenuModel, with an optional wrapped title and
 * scroll arrows, centred unless setPos gave a position. After init and after any change to the
 * model's items, modelChanged must run to work out how many rows fit and how big the menu is.
 * selectionUp and selectionDown move the model's selection, and manageScroll then keeps it inside
 * the visible window starting at m_scroll. drawSelf paints the border, background, title, visible
 * rows (through drawElement) and arrows, and turns touches on an arrow into AVK_UP or AVK_DOWN key
 * presses.
 */
class FGStdMenu 
{
	/**
	 * Frame thickness in pixels on each side, so menu width is the internal width plus 4; the
	 * drawing code uses the same 2 as a literal.
	 */
	public static final int PIPING = 2;
	/**
	 * Vertical padding added to the menu height in modelChanged; it is also subtracted when
	 * capping the width.
	 */
	public static final int H_GUTTER = 2 + PIPING;
	public static final int ARROWS_V_GUTTER = 2;

	public FGMenuModel m_model = new FGMenuModel();

	FGFont m_font;
	FGFont m_titleFont;

	FGImage m_upArrowImage;
	FGImage m_downArrowImage;

	/**
	 * A value of 0xFF00FF in any of these colours means that fill is skipped.
	 */
	int m_backColor;
	int m_borderColor;
	int m_selectorColor;

	/**
	 * Top-left position; both set to -1 means the menu is centred on screen.
	 */
	int m_x, m_y;

	int m_menuWidth, m_menuInternalWidth, m_menuHeight;
	boolean m_bShowScrollArrows;
	/**
	 * Model index of the first visible row.
	 */
	public int m_scroll;
	int m_visibleItems;

	public FGStdMenu()
	{
	}

	public void init(FGFont titleFont, FGFont font, FGImage upArrowImage,
			FGImage downArrowImage, int backColor, int borderColor, int selectorColor)
	{
		m_titleFont = titleFont;
		m_font = font;
		m_upArrowImage = upArrowImage;
		m_downArrowImage = downArrowImage;
		m_backColor = backColor;
		m_borderColor = borderColor;
		m_selectorColor = selectorColor;
		
		m_x = -1;
		m_y = -1;

		m_model.reset();
	}

	public FGMenuModel getModel()
	{
		return m_model;
	}

	public void handleKey(int keyCode)
    {
		if(keyCode == FGEngine.getEngine().AVK_UP) selectionUp();
		if(keyCode == FGEngine.getEngine().AVK_DOWN) selectionDown();
    }

	public void selectionUp()
	{
		m_model.selectionUp();
		manageScroll();	
	}

	public void selectionDown()
	{
		m_model.selectionDown();
		manageScroll();	
	}

	public void manageScroll()
	{
		int selectionIndex = m_model.getSelectionIndex();

		// Moves the window just enough to show the selection. With 4 visible rows, scroll 0 and
		// selection 6, the test 0+4<=6 gives scroll 6-4+1=3, showing rows 3 to 6.
		if(m_scroll > selectionIndex) m_scroll = selectionIndex;
		else if(m_scroll + m_visibleItems <= selectionIndex)
		{
			m_scroll = selectionIndex - m_visibleItems + 1;
		}

		// Clamped to [0, numItems - visibleItems], so with 3 items and 3 visible rows the scroll
		// stays 0.
		if(m_scroll < 0) m_scroll = 0;
		else if(m_scroll > m_model.getNumItems() - m_visibleItems) 
		{
			m_scroll = m_model.getNumItems() - m_visibleItems;
		}
	}

	public void modelChanged()
	{
		//reset scroll back to the top and recalculate dimensions
		m_scroll = 0;

		int screenWidth = FGEngine.getEngine().getScreenWidth();
		int screenHeight = FGEngine.getEngine().getScreenHeight();

		int titleHeight = getTitleAreaHeight();
		int elementHeight = getElementHeight();
		int arrowAreaHeight = getArrowAreaHeight();

		int acc = H_GUTTER;

		if(titleHeight > 0) acc += 2;

		// Room for rows is the screen less title, padding and two element heights. On a 320 px
		// screen with no title, padding 4 and 20 px rows, that is 320-0-4-40=276, so 13 rows fit.
		int itemsHeight = screenHeight - titleHeight - acc - elementHeight * 2;
	System.out.println("" + itemsHeight + " " + elementHeight);

		int fittingItems = itemsHeight / elementHeight;
	System.out.println("" + fittingItems );
	System.out.println("" + m_model.getNumItems() );

		// If every item fits, there are no arrows. Otherwise the arrow area is taken out first:
		// with a 12 px arrow area, 264/20 still gives 13 rows.
		if(fittingItems >= m_model.getNumItems())
		{
			m_bShowScrollArrows = false;
			m_visibleItems = m_model.getNumItems();
		}
		else
		{
			m_bShowScrollArrows = true;

			itemsHeight -= arrowAreaHeight;

			m_visibleItems = itemsHeight / elementHeight;

		}

		// If either arrow image is missing, no arrow area is reserved.
		if(arrowAreaHeight == 0) m_bShowScrollArrows = false;

		m_menuHeight = 0;
		// Continuing the example, with 13 rows and arrows the height is 0+20*13+4+12=276.
		m_menuHeight += titleHeight + elementHeight * m_visibleItems + acc;
		if(m_bShowScrollArrows) m_menuHeight += arrowAreaHeight;

		m_menuInternalWidth = getInternalWidth();
		m_menuWidth = m_menuInternalWidth + PIPING*2;
	}
	
	public void drawSelf(FGGraphics graphics)
	{
		int screenWidth = FGEngine.getEngine().getScreenWidth();
		int screenHeight = FGEngine.getEngine().getScreenHeight();

		int x, y;

		if(m_x == -1 && m_y == -1)
		{
			// Centres using the size computed by modelChanged, so that must have run first.
			x = (screenWidth - m_menuWidth)/2;
			y = (screenHeight - m_menuHeight)/2;
		}
		else
		{
			x = m_x;
			y = m_y;
		}

		// FILL BORDER COLOUR 
		int iX = x + 2; 
		if ( m_borderColor!=0xFF00FF )
		{
			graphics.setColor(m_borderColor);
			graphics.fillRect(x, y, m_menuWidth, m_menuHeight);
		}
		// FILL (INSIDE) BACKGROUND COLOUR
		if ( m_backColor!=0xFF00FF )
		{
			graphics.setColor(m_backColor);
			graphics.fillRect(x+2, y+2,
				m_menuWidth-4, m_menuHeight-4);
		}
		
		// Moves below the top border.
		y += 2;
		FGString title = m_model.getTitle();
		if(title.length() > 0)
		{
			y += m_titleFont.getLineSpacing(); // start a bit down, so font does not touch border

			// Justification is set only for this call and reset to left because the font object is
			// shared.
			m_titleFont.setJustify(FGFont.JUSTIFY_CENTER);
			m_titleFont.drawText(graphics, title.getNativeString(), 
				iX, y, m_menuInternalWidth);
			m_titleFont.setJustify(FGFont.JUSTIFY_LEFT);
			
			y += m_titleFont.getDisplayHeight(title.getNativeString(), m_menuInternalWidth) + m_titleFont.getLineSpacing();

			if(m_borderColor != 0xFF00FF)
			{
				graphics.setColor(m_borderColor);
				graphics.fillRect(x, y, m_menuWidth, 2); //border around title 
			}
			y += 2;

			
		}
		
		for(int i=0;i<m_visibleItems;i++)
		{
			drawElement(graphics, i + m_scroll, y);
			// Rows are reserved at full element height in m_menuHeight but drawn 3 px apart less,
			// so the list ends above the bottom of its reserved area.
			y += getElementHeight()-3; // a bit less than full, so text nearly touches edge
		}

		if(m_bShowScrollArrows)
		{
			int arrowAreaHeight = getArrowAreaHeight();

			if(m_scroll > 0)
			{
				int drawX = screenWidth/2 - ARROWS_V_GUTTER - m_upArrowImage.getWidth();
				int drawY = y + (arrowAreaHeight - m_upArrowImage.getHeight())/2;
				m_upArrowImage.drawSelf(graphics, drawX, drawY);
				// After an arrow hit, CVEngine.bWait makes drawSelf return here, before drawing
				// the rest, until FGEngine.touchX reads -100; this clears the flag, so one held
				// touch fires only one key press.
				if( CVEngine.bWait )
				{
					if( FGEngine.touchX == -100 ) 
						CVEngine.bWait = false;
					else return;
				}
				
				// The hit test leaves out the image's left column and top row of pixels.
				if( FGEngine.touchX > drawX
					&& FGEngine.touchX <= drawX+ m_upArrowImage.getWidth()
					&& FGEngine.touchY > drawY
					&& FGEngine.touchY <= drawY+ m_upArrowImage.getHeight() )
				{
					FGEngine.getEngine().onKeyPressed( FGEngine.AVK_UP );
					CVEngine.bWait = true;
				}
			}

			if(m_scroll + m_visibleItems < m_model.getNumItems())
			{
				int drawX = screenWidth/2 + ARROWS_V_GUTTER;
				int drawY = y + (arrowAreaHeight - m_downArrowImage.getHeight())/2;
				m_downArrowImage.drawSelf(graphics, drawX, drawY);				
				if( CVEngine.bWait )
				{
					if( FGEngine.touchX == -100 ) 
						CVEngine.bWait = false;
					else return;
				}
				if( FGEngine.touchX > drawX
					&& FGEngine.touchX <= drawX+ m_downArrowImage.getWidth()
					&& FGEngine.touchY > drawY
					&& FGEngine.touchY <= drawY+ m_downArrowImage.getHeight() )
				{
					FGEngine.getEngine().onKeyPressed( FGEngine.AVK_DOWN );
					CVEngine.bWait = true;
				}
			}

			y += arrowAreaHeight;
		}
	}

	/**
	 * i is a model index and must be below getNumItems, since it indexes m_strings directly.
	 */
	public void drawElement(FGGraphics graphics, int i, int y)
	{
		int screenWidth = FGEngine.getEngine().getScreenWidth();

		int x;
		if(m_x == -1 && m_y == -1)
		{
			x = (screenWidth - m_menuWidth)/2;
		}
		else
		{
			x = m_x;
		}
		int iX = x + 2;

		if(i == m_model.getSelectionIndex() && m_selectorColor != 0xFF00FF)
		{
			graphics.setColor(m_selectorColor);
			// The selector bar is drawn at the full element height.
			graphics.fillRect(iX, y, m_menuInternalWidth, getElementHeight() );
		}

		y += m_font.getLineSpacing();

		FGString elementString = m_model.m_strings[i];

		m_font.setJustify(FGFont.JUSTIFY_CENTER);
		// The text is centred on the middle of the menu.
		m_font.drawText(graphics, elementString.getNativeString(), x + m_menuWidth/2, y);
		m_font.setJustify(FGFont.JUSTIFY_LEFT);
	}

	public int getTitleAreaHeight()
	{
		// An empty title takes no space. Otherwise the height is the wrapped title height plus one
		// line spacing above and one below.
		if(m_model.getTitle().length() == 0) return 0;

		int screenWidth = FGEngine.getEngine().getScreenWidth();
		int maxWidth = screenWidth - H_GUTTER - PIPING*4;

		return m_titleFont.getDisplayHeight(m_model.getTitle().getNativeString(), maxWidth) + m_titleFont.getLineSpacing() * 2;
	}

	public int getCurrentMode()
    {
        return -1;
    } 

	public int getElementHeight()
	{
		// Font height plus one line spacing above and one below.
		return m_font.getHeight() + m_font.getLineSpacing() * 2;
	}

	public int getArrowAreaHeight()
	{
		// Arrow area is the taller arrow image plus ARROWS_V_GUTTER above and below; if either
		// image is missing it is 0, which turns the arrows off in modelChanged.
		if(m_upArrowImage == null || m_downArrowImage == null) return 0;

		int upHeight = m_upArrowImage.getHeight();
		int downHeight = m_downArrowImage.getHeight();

		if(upHeight < downHeight) upHeight = downHeight;

		upHeight += ARROWS_V_GUTTER * 2;
		return upHeight;
	}

	public int getInternalWidth()
	{
		int screenWidth = FGEngine.getEngine().getScreenWidth();
		int maxWidth = screenWidth - H_GUTTER - PIPING*4;

		// The title width is measured wrapped at maxWidth, while items are measured unwrapped. The
		// wider of the two, plus 8, is capped at maxWidth: on a 240 px screen, 240-4-8=228.
		int width = m_titleFont.getDisplayLength(m_model.getTitle().getNativeString(), maxWidth);

		int bestNonTitleWidth = 0;
		for(int i=0;i<m_model.getNumItems();i++)
		{
			int len = m_font.getDisplayLength(m_model.m_strings[i].getNativeString());
			if(len > bestNonTitleWidth) bestNonTitleWidth = len;
		}

		if(width < bestNonTitleWidth) width = bestNonTitleWidth;

		width += PIPING*4;

		if(width > maxWidth) return maxWidth;
		return width;
	}

	public int getWidth()
	{
		return m_menuWidth;
	}

	public int getHeight()
	{
		return m_menuHeight;
	}

	public void setPos(int x, int y)
	{
		m_x = x;
		m_y = y;
	}
}
