/**
 * Shows a loading screen that loads resources in time-limited batches each tick, draws logos or a
 * splash with a progress bar, and then hands control on. Started at engine startup, it shows two
 * logo phases, calls primaryInit once the first logo has been drawn, and loads only after that. It
 * ends at the main menu. Started from the game, it is pushed over the game mode and is popped once
 * postEraLoad has run. Leaving requires the bar to have been drawn full with no logo showing.
 */
class CVLoadingMode extends CVMode {
	
	public static final int UPDATE_TIME  		= 200;
	
	public static final int SOURCE_CVENGINE		= 0; //coming from light up
	public static final int SOURCE_CVGAMEMODE	= 1; //coming from a save loading
	
	
	public static final int COLOR_LOGOBK		= ( 46 << 16 ) | ( 60 << 8 ) | (70 );
	public static final int COLOR_PROGBAR		= ( 249 << 16 ) | ( 93 << 8 ) | (0 );
	
	
	public static final int TIME_LOGO			= 2000;
	
	public static final int LOGO_OASYS		= 0;
	public static final int LOGO_FG			= 1;
	public static final int LOGO_NONE		= 2;
	
	
	
	public boolean m_bDoneLoading;
	
	FGResLoader m_loader;
	int m_source;
	
	boolean m_bDrewFull;
	
	int m_logoMode;
	FGTimer m_logoTimer = new FGTimer();
	FGImage m_logo;
	
	boolean m_bDrewOasysLogo;
	
	boolean m_bCalledPrimaryInit;
	
	
	
	public CVLoadingMode() {
		
	}
	
	
	public void init() {
		super.init();
		
		m_bDoneLoading = false;
	}
	
	
	
	public void takeControl( FGResLoader loader, int source ) {
		m_bDoneLoading = false;
		m_bDrewFull = false;
		
		m_loader = loader;
		m_source = source;
		
		
		if ( m_source != SOURCE_CVENGINE ) {
			// If everything is already loaded, the game is updated without pushing this mode, so
			// advanceMode must not pop it.
			if ( loader.allResourcesLoaded() ) {
				advanceMode( true );
				return;
			}
		}
		
		
		if ( m_source == SOURCE_CVENGINE ) {
			m_engine.m_modeManager.setMode( this );
			setLogoMode( LOGO_OASYS );
			m_bCalledPrimaryInit = false;
		} else {
			m_engine.m_modeManager.pushMode( this );
		}
	}
	
	
	public void setLogoMode( int mode ) {
		m_logoMode = mode;
		
		if ( m_logoMode == LOGO_OASYS ) {
			m_logo = FGImage.createImage( "ologo.png" );
			m_bDrewOasysLogo = false;
		} else if ( m_logoMode == LOGO_FG ) {
			if( !CVEngine.isSmall() ){
				m_logo = FGImage.createImage( "fglogo.png" );
			}
			
			m_bDrewOasysLogo = true;
		} else {
			m_logo = null;
		}
		
		int logoTime = TIME_LOGO;
		
		if ( CVEngine.isSmall() ) {
			logoTime /= 2;
		}
		
		// The timer is started paused and tick resumes it, so the logo time counts only while this
		// mode is ticking. Small screens halve it to 1000 ms.
		m_logoTimer.start( logoTime );
		m_logoTimer.pause();
	}
	
	
	public void advanceLogoMode() {
		if ( m_logoMode == LOGO_OASYS ) {
			//advance to FG logo
			setLogoMode( LOGO_FG );
		} else if ( m_logoMode == LOGO_FG ) {
			//advance to no logo
			setLogoMode( LOGO_NONE );
			
			// Leaving the last logo moves on immediately if loading has already finished.
			if ( m_loader.allResourcesLoaded() ) {
				advanceMode( false );
			}
			
		}
	}

	
	
	
	public void tick(){
		
		if ( m_logoTimer.isPaused() ) {
			m_logoTimer.resume();
		}
		
		// drawSelf sets this flag, so primaryInit runs once and only after a frame has been drawn.
		if ( m_bDrewOasysLogo && !m_bCalledPrimaryInit ) {
			m_bCalledPrimaryInit = true;
			m_engine.primaryInit();
		}
		

		if ( !(m_logoMode == LOGO_NONE) ) {
			if ( m_logoTimer.isOver() ) {
				
				if ( m_bCalledPrimaryInit ) {
					//advance the logoTimer if we can
					advanceLogoMode();
				}
			}
		}
		
		
		if ( !m_bCalledPrimaryInit ) {
			return;
		}
		
		
		
		if ( !m_bDoneLoading ) {
			
			FGTimer thisUpdate = new FGTimer();
			// Loads resources until all are done or 200 ms pass, so each tick stays short enough
			// to keep drawing.
			thisUpdate.start( UPDATE_TIME );
			
			while ( true ) {
				m_loader.loadNextResource();
				
				//check if the loader is done
				if ( m_loader.allResourcesLoaded() ) {
					
					// Leaving waits until drawSelf has shown a full bar and the logos are
					// finished. Until then the next tick retries.
					if ( m_bDrewFull ) {
						//but wait, we only advance mode once we've had chance to draw full once
						
						if ( m_logoMode == LOGO_NONE ) {
							advanceMode( false );
						}
					}
					break;
				}
				
				if ( thisUpdate.isOver() ) {
					break;
				}
			}
		}
	}
	
	
	public void advanceMode( boolean loaderOnly ) {
		m_bDoneLoading = true;
		
		if ( m_source == SOURCE_CVENGINE ) {
			m_engine.getNeededResources();
			
			m_engine.m_UIMode.takeControl( m_engine.m_UIMode.m_mainMenu );

		} else if ( m_source == SOURCE_CVGAMEMODE ) {
			m_engine.m_gameMode.postEraLoad();
			// Pops only when takeControl pushed this mode.
			if ( !loaderOnly ) {
				m_engine.m_modeManager.popMode();
			}
			
		} else {
			FGEngine.fatal( "illegal source sent to CVLoadingMode" );
		}

	}
	
	
	
	public void drawSelf( FGGraphics g ) {
		
		
		int w = m_engine.getScreenWidth();
		int h = m_engine.getScreenHeight();
		
		
		int percent = m_loader.getProgress(0);
		
		boolean bLogo = false;
		int solidColor = 0;


		
		
		if ( m_logoMode == LOGO_OASYS ) {
			solidColor = COLOR_LOGOBK;
			bLogo = true;
			m_bDrewOasysLogo = true;

		} else if ( m_logoMode == LOGO_FG ) {
			// Small screens keep the logo background and also draw the bar over the logo.
			if( CVEngine.isSmall() ){
				solidColor = COLOR_LOGOBK;
				m_bDrewOasysLogo = true;
			}
			
			bLogo = true;
			
		} 
		
		if ( bLogo ) {
			if ( m_logo != null ) {
				g.setColor( solidColor );
				g.fillRect(0, 0, w, h );
				
				int xMod = (w - m_logo.getWidth())/2;
				int yMod = (h - m_logo.getHeight())/2;
				m_logo.drawSelf( g, xMod, yMod );
			}
			
			if( !CVEngine.isSmall() ){
				return;
			}
		} else {
			m_engine.drawSplash( g, true );
		}
		

		int desiredBarWidth = 5;
		int desiredBarXMod = 10;
		int desiredBarYMod = desiredBarWidth * 2;


		// The bar is 5 pixels tall, 10 pixels above the bottom, with 10-pixel side margins. A
		// 240-wide screen at 50% fills 110 of its 220 pixels.
		int barY = h-desiredBarYMod;
		
		int barXMod = desiredBarXMod;
		int barWidth = w - (desiredBarXMod*2);
		
		g.setColor( COLOR_PROGBAR );
		g.drawRect( barXMod, barY, barWidth, desiredBarWidth );
		
		g.fillRect( barXMod, barY, barWidth*percent/100, desiredBarWidth );
		
		if ( percent >= 100 ) {
			m_bDrewFull = true;
		}
	}
	
	
	public void keyPressed( int key ){
		
		boolean bEmulator = false;
		
		// Only the two listed SKU strings may skip logos with a key.
		if ( m_engine.getSku().equals( "SKU_J2SE" ) || m_engine.getSku().equals( "SKU_EMULATOR" ) ) {
			bEmulator = true;
		}
		
		// The right softkey is ignored while loading from the game.
		if ( key == m_engine.AVK_RIGHT_SOFT && m_source != SOURCE_CVENGINE && m_source == SOURCE_CVGAMEMODE ) {
			return;
		}
		
		if ( !bEmulator ) {
			return;
		}
		
		if ( m_bCalledPrimaryInit ) {
			advanceLogoMode();
		}
		
	}
	
	
	public void activate() {
		super.activate();
		
		m_engine.setSoftkeys( null, null, null );
		
	}
	
	
	public void deactivate() {
		super.deactivate();
	}
	
	
	public void pause(){
	}
	
	public void resume(){
	}

}
