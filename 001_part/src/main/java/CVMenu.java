/**
 * A standard menu that draws each element centered with a banner behind the selection. While
 * drawing the selected element, it also turns touch positions into key presses. It shares the
 * engine's touch coordinates and bWait flag, and waits for a release after each emulated press.
 */
class CVMenu extends FGStdMenu
{
	public CVUIMode	m_UIMode;

	public void init( FGFont font, FGFont focusFont, FGImage frameEdge, FGImage frameTile, int x, int y, int width )
	{
		super.init( font, focusFont, frameEdge, frameTile, x, y, width );
		
		CVEngine eng = (CVEngine)FGEngine.getEngine();
		
		// Reads the UI mode from the engine, so that mode must exist before init.
		m_UIMode = eng.m_UIMode;
		
		System.out.println( "m_UIMode = " + eng.m_UIMode.m_mode );
	}
	
	// implements FGStdMenu //
	public void drawElement( FGGraphics g, int element, int y )
	{
		int x = FGEngine.getEngine().getScreenWidth();
		
		// horiz centering
		if ( m_x == -1 && m_y == -1 )
		{
			// Centers the menu when both coordinates are -1. For example, a 240-wide screen and
			// 160-wide menu give x = 40 and text center 120.
			x = ( x - m_menuWidth) >> 1;
		}
		else
		{
			x = m_x;
		}
		
		int textX = x + ( m_menuWidth >> 1 );
		
		FGString item = m_model.m_strings[element];
		
		if ( element == ( m_model.getSelectionIndex() ) )
		{
			// draw highlight banner
			int width = m_font.getDisplayLength(item.getNativeString()) + m_font.getSpaceWidth()*2 + m_UIMode.m_bannerEdge.getWidth()*2;
			
			int bannerX = textX - ( width >> 1 );

			if ( CVEngine.isSmall() ) {
				
				m_UIMode.m_engine.drawCappedElement( g, bannerX, y + 2, m_UIMode.m_bannerEdge, m_UIMode.m_bannerTile, width );
			} else {
				m_UIMode.m_engine.drawCappedElement( g, bannerX, y, m_UIMode.m_bannerEdge, m_UIMode.m_bannerTile, width );
			
			}
			
		}
		
		// Centers the text vertically inside the banner.
		int yMod = (m_UIMode.m_bannerTile.getHeight() - m_font.getHeight() ) >> 1;
		m_font.setJustify( FGFont.JUSTIFY_CENTER );
		m_font.drawText( g, item.getNativeString(), x + (m_menuWidth >> 1) , y + yMod );
		m_font.setJustify( FGFont.JUSTIFY_LEFT );
	    
		if ( m_UIMode.m_engine.bWait )   // waiting for key release
		{
			// After an emulated press, touches are ignored until touchX reads -100, so one tap
			// gives one key.
			if ( m_UIMode.m_engine.touchX != -100 )
				return;
			m_UIMode.m_engine.bWait = false;
		}
		
		// emulate keys from touch input
		if(m_UIMode.m_engine.touchY > 0)
		{	
			// Touches inside the softkey strip at the bottom are left to other handlers.
			if( m_UIMode.m_engine.touchY > FGEngine.getScreenHeight() - m_UIMode.m_engine.m_softkeyButtonCap.getHeight() ) {
				
			} else {
				// Only the selected element handles touch, so a tap above its banner moves up, one
				// below moves down, and one inside accepts.
				if (element == ( m_model.getSelectionIndex() ))
				{
					if ( m_UIMode.m_engine.touchY < yMod  + y ) {
						
						m_UIMode.m_engine.onKeyPressed( FGEngine.AVK_UP );
						System.out.println("Up click");
						m_UIMode.m_engine.bWait = true;	 
					}
					
					else if (m_UIMode.m_engine.touchY > yMod  + y + m_UIMode.m_bannerTile.getHeight())
					{  
						m_UIMode.m_engine.onKeyPressed(FGEngine.AVK_DOWN);
				        System.out.println("Down click");
				        m_UIMode.m_engine.bWait = true;	 
					} 
					else
					{
						m_UIMode.m_engine.onKeyPressed(FGEngine.AVK_LEFT_SOFT);
						System.out.println("Ok click");
						
						m_UIMode.m_engine.bWait = true;	 
					}
				}
			}
		}
	}
	
	public int getElementHeight()
	{
		// Rows are as tall as the banner edge, matching the highlight.
		return m_UIMode.m_bannerEdge.getHeight();
		
	}
	
	public int getCurrentMode(){
		return m_UIMode.m_mode;
	}
	
}
