/**
 * Simulates one artillery shell for a side, from launch through a gravity arc to a timed ground
 * explosion, and draws the shell, its smoke trail and the blast. fire or fireAP sets the launch
 * velocity through fireXY. After that, tick moves the shell each frame and drawSelf renders
 * whichever mode is current. Velocities are given as for the player side and mirrored in X for the
 * enemy. On ground contact tick damages enemy units and the castle inside the impact width, then
 * the explosion timer ends the shell. pause and resume freeze its timers and animations.
 */
class CVArtillery {
	
	public static final int MODE_FLIGHT				= 0;
	public static final int MODE_EXPLODE			= 1;
	 
	public static final int TIME_EXPLODE			= 500;
	
	public static final int TIME_SMOKE_SPAWN		= 100;
	public static final int NUM_SMOKE_ANIMS			= 5;

	int m_mode;

	CVGameMode m_game;
	/**
	 * While false, tick and drawSelf return at once.
	 */
	public boolean m_bActive;

	FGVector		m_pos					= new FGVector();
	FGVector		m_velPPS				= new FGVector();
	FGVector		m_workingVector			= new FGVector();
	
	FGTimer			m_explodeTimer			= new FGTimer();
	
	int				m_side;
	
	FGAnimation		m_shotAnim				= new FGAnimation();
	
	/**
	 * Five reusable smoke slots. Each slot's position is fixed when it spawns, and a slot is free
	 * while its flag is false.
	 */
	FGAnimation		m_smokeAnims[]			= new FGAnimation[NUM_SMOKE_ANIMS];
	int				m_smokeX[]				= new int[NUM_SMOKE_ANIMS];
	int				m_smokeY[]				= new int[NUM_SMOKE_ANIMS];
	boolean			m_bSmokeActive[]		= new boolean[NUM_SMOKE_ANIMS];
	FGTimer			m_smokeSpawnTimer		= new FGTimer();
	
	boolean			m_bPaused;
	
	public CVArtillery() {
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			m_smokeAnims[i] = new FGAnimation();
		}
	}


	/**
	 * Must run before getNeededImages or any firing, since those read the army at
	 * m_armies[m_side].
	 */
	public void init( CVGameMode game, int side ) {
		m_game = game;
		m_side = side;
	}
	
	
	public void clearArt() {
		m_shotAnim.clearArt();
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			m_smokeAnims[i].clearArt();
		}
	}
	
	
	public void getNeededImages( FGLayout layout, FGResLoader loader ) {
		
		m_shotAnim.init(100);
		m_game.m_armies[m_side].fillAnimFromEraGraphics( m_shotAnim, "shot_" );
		
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			if ( CVEngine.isSmall() ) {
				// Small screens use 200 rather than 100 as the smoke animation's init value.
				m_smokeAnims[i].init(200);
			} else {
				m_smokeAnims[i].init(100);
			}
			m_smokeAnims[i].addFrameSet( loader, "smoke", ".png", m_game.NUM_SMOKE_FRAMES, false, false );
		}
	}
	
	
	public void fire( int dx ) {
		// fires at 45 degrees with a speed derived from the target distance
		
		int startX = FGFixed.toInt( m_game.m_armies[m_side].m_artilleryStart.m_fixX );
		int endX = startX + dx;
		
		// Enemy shots travel toward smaller X, so the target lies dx to the left.
		if ( m_side == CVGameMode.SIDE_ENEMY ) {
			endX = startX - dx;
		}
		
		int startY = FGFixed.toInt( m_game.m_armies[m_side].m_artilleryStart.m_fixY );
		// The target's height relative to the launch point is subtracted from dx.
		int dy = dx - ( m_game.getTerrainY( endX ) - startY );
		// v² = dy·g/2 in fixed point. For example, dy 100 and gravity 200 give 10000, so each
		// velocity component is 100.
		int velMagSquared = FGFixed.divide(
				FGFixed.multiply( FGFixed.toFixed(dy ), FGFixed.toFixed( m_game.m_engine.m_artilleryGravity) ),
				FGFixed.toFixed( 2 ) );
		// Keeps the square root's input non-negative when the target sits high enough to make dy
		// negative.
		if ( velMagSquared < 0 ) {
			velMagSquared = -velMagSquared;
		}
		int velX = FGFixed.sqrt( velMagSquared );
		
		// Equal components with negative Y give a 45° upward launch, because Y grows downward (see
		// the ground check in tick).
		fireXY( velX, -velX );
	}
	
	
	public void fireAP( int degrees, int power ) {
		// The angle is negated before conversion, and the vector's X and Y become the launch
		// velocity.
		m_workingVector.setRTheta( FGFixed.toFixed( power ), FGFixed.toFixedFourkays( -degrees ) );
		fireXY( m_workingVector.m_fixX, m_workingVector.m_fixY );
	}
	
	
	private void fireXY( int velX, int velY ) {
		// Every shot restarts from the army's artillery start point, so firing again replaces a
		// shell still in flight.
		m_pos.set( m_game.m_armies[m_side].m_artilleryStart );
		
		m_velPPS.setXY( velX, velY );
		
		if ( m_side == CVGameMode.SIDE_ENEMY ) {
			// Callers pass player-facing velocity, and the enemy side mirrors it here.
			m_velPPS.m_fixX = -m_velPPS.m_fixX;
		}

		
		m_bActive = true;
		m_mode = MODE_FLIGHT;
		
		// Zero delay, so a smoke puff can spawn on the first tick.
		m_smokeSpawnTimer.start(0);
		
		// Drops smoke left over from the previous shot.
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			m_bSmokeActive[i] = false;
		}
	}
	
	
	public void tick() {
		if ( !m_bActive ) {
			return;
		}
		
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			// Frees a slot once its one-shot animation has played.
			if ( m_bSmokeActive[i] && m_smokeAnims[i].finishedPlaying() ) {
				m_bSmokeActive[i] = false;
			}
		}
		
		// During the explosion the shell no longer moves, and it stays active until the timer
		// ends.
		if ( m_mode == MODE_EXPLODE ) {
			if ( m_explodeTimer.isOver() ) {
				m_bActive = false;
			}
			return;
		}
		
		if ( m_smokeSpawnTimer.isOver() ){
			for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
				if ( !m_bSmokeActive[i] ) {
					m_bSmokeActive[i] = true;
					m_smokeX[i] = FGFixed.toInt( m_pos.m_fixX );
					m_smokeY[i] = FGFixed.toInt( m_pos.m_fixY );
					m_smokeAnims[i].playOnce();
					// The timer restarts only when a slot is taken. If all five are busy, the
					// check repeats next tick.
					m_smokeSpawnTimer.start( TIME_SMOKE_SPAWN );
					break;
				}
			}
		}
		
		int tickTime = m_game.m_engine.getTickTime();

		//process in 20ms increments
		boolean bContinue = true;
		
		int vX = 0;
		int vY = 0;
		
		// Splits the frame into 20 ms steps, so a 50 ms tick runs steps of 20, 20 and 10. A zero
		// tick still runs one empty step.
		while ( bContinue ) {
			int metaTickTime;
			if ( tickTime > 20 ) {
				metaTickTime = FGFixed.toFixed(20);
				tickTime -= 20;
				
			} else {
				bContinue = false;
				metaTickTime = FGFixed.toFixed(tickTime);
			}
			
			// Position advances with the current velocity, and only then does gravity change the Y
			// velocity.
			FGGeometry.applyPPSVel( m_pos, m_velPPS, metaTickTime, m_workingVector );
			m_pos.set( m_workingVector );
			m_velPPS.m_fixY = FGGeometry.applyPPSVel( m_velPPS.m_fixY, FGFixed.toFixed(m_game.m_engine.m_artilleryGravity), metaTickTime );			
			
			int xInt = FGFixed.toInt( m_pos.m_fixX );
			int yInt = FGFixed.toInt( m_pos.m_fixY );
			
			//check if it is outside the world
			if ( xInt < 0 || xInt > m_game.m_map.getWidth() ) {
				// Leaving the map sideways ends the shell with no explosion, damage or sound.
				m_bActive = false;
				return;
			}
			
			int terrY = m_game.getTerrainY(xInt);
			
			//check for ground contact
			if ( yInt >= terrY ) {
				// Snaps the shell onto the terrain surface so the explosion draws at ground level.
				m_pos.m_fixY = FGFixed.toFixed(terrY);
				
				int wallWidth = m_game.getArtilleryImpactWidth( m_side );
				int rightEdge = FGFixed.toInt( m_pos.m_fixX );
				// The sound spans the impact width centered on the hit point.
				m_game.playSound(rightEdge - wallWidth/2, rightEdge + wallWidth/2, 4 );
				
				//damage enemy units within the impact width
				int victimSide = m_game.getOtherSide( m_side );
				for ( int j=0; j < CVGameMode.MAX_UNITS_PER_SIDE; j++ ) {
					CVUnit unit = m_game.m_armies[victimSide].m_units[j];
					if ( unit.isValid() ) {
						int unitX = unit.m_fixX;
						
						// Shifts the unit's X by half its visual width: left for player units,
						// right for enemy units.
						int translatedXMod = FGFixed.toFixed( unit.getVisualWidth() / 2 );
						
						int translatedUnitX;
						if ( victimSide == CVGameMode.SIDE_PLAYER ) {
							translatedUnitX = unitX - translatedXMod;
						} else {
							translatedUnitX = unitX + translatedXMod;
						}
						
						int delta = translatedUnitX - m_pos.m_fixX;
						if ( delta < 0 ) {
							delta = -delta;
						}
						
						// With an impact width of 40, a unit is hit when that shifted X lies
						// within 20 pixels of the impact.
						if ( delta < FGFixed.toFixed( wallWidth/2 ) ) {
							unit.takeHit( m_game.m_engine.m_artilleryWallDamage, -1 );
						}
					}
				}
				
				//check against castle
				boolean bCastleHit = false;
				// Signed distance from the victim army's m_unitsStart to the impact. The castle is
				// hit when its magnitude is under xMod/2 plus half the impact width.
				int castleCenterX = m_game.m_armies[victimSide].m_unitsStart - FGFixed.toInt( m_pos.m_fixX );
				int xMod = m_game.m_armies[victimSide].m_castleGFX.getWidth() / 2;

				if ( castleCenterX < 0 ) {
					if ( -castleCenterX < xMod/2 + wallWidth/2 ) {
						bCastleHit = true;
					}
				} else {
					if ( castleCenterX < xMod/2 + wallWidth/2 ) {
						bCastleHit = true;
					}
				}
				
				if ( bCastleHit ) {
					m_game.castleHit( victimSide );
				}
				
				//doExplosion
				m_explodeTimer.start( TIME_EXPLODE );
				m_mode = MODE_EXPLODE;
				
				// If the firing side has tech 9, a burn strip as wide as the impact starts at its
				// left edge.
				if ( m_game.hasTech( m_side, 9 ) ) {
					int burnX = FGFixed.toInt( m_pos.m_fixX ) - wallWidth/2;
					
					m_game.m_armies[m_side].startBurn( burnX, wallWidth );
				}

				// Ends the step loop. Any frame time left after the impact is dropped.
				bContinue = false;
			}
			
		}
	}
	
	
	public void drawSelf( FGGraphics g, int modX, int modY ) {
		if ( !m_bActive ) {
			return;
		}
		
		int x = FGFixed.toInt( m_pos.m_fixX );
		int y = FGFixed.toInt( m_pos.m_fixY );
		
		int drawX = x + modX;
		int drawY = y + modY;
		
		boolean bDrawSmoke = false;
		// Smoke is drawn outside era 0, and always on small screens.
		if ( m_game.m_era != 0 ) {
			bDrawSmoke = true;
		}
		
		if ( CVEngine.isSmall() ) {
			bDrawSmoke = true;
		}
		
		if ( bDrawSmoke ) {
			//draw smoke first
			for ( int j=0; j <NUM_SMOKE_ANIMS; j++ ) {
				if ( m_bSmokeActive[j] ) {
					
					int smokeDrawX = m_smokeX[j] + modX;
					int smokeDrawY = m_smokeY[j] + modY;
					FGImage img = m_smokeAnims[j].getCurrentFrame();
					img.drawSelf( g, smokeDrawX - img.getWidth()/2, smokeDrawY - img.getHeight()/2 );
				}
			}
		}
		
		
		if ( m_mode == MODE_FLIGHT ) {
			FGImage img = null;
			
			// Era 3 on large screens picks a frame from the flight direction instead of the
			// running animation.
			if ( CVEngine.isSmall() || m_game.m_era != 3 ) {
				img = m_shotAnim.getCurrentFrame();
			} else {
				int drawVelX = m_velPPS.m_fixX;
				int drawVelY = m_velPPS.m_fixY;
				
				if ( m_side == CVGameMode.SIDE_ENEMY ) {
					// Undoes the enemy mirroring, because the image is flipped horizontally when
					// drawn.
					drawVelX = -drawVelX;
				}
				
				// In a 4096-unit turn, an angle of 0 becomes 1024, then 896 after the offset,
				// which divides to frame 3.
				int ang = FGFixed.toInt( FGFixed.atan2( drawVelX, drawVelY ) );
				ang += 1024; //rotate by a quarter turn
				ang %= 4096;
				
				//offset so each frame covers a centered range of angles
				ang -= 128;
				
				int frame = ang / (256);
				
				// Clamps to the seven frames 0–6. Small negative values also truncate to 0.
				if ( frame < 0 ) {
					frame = 0;

				}
				if ( frame > 6 ) {
					frame = 6;
				}
				
				img = m_shotAnim.getFrame(frame);
			}
			
			
			drawX -= img.getWidth()/2;
			drawY -= img.getHeight()/2;
			
			
			if ( m_side == CVGameMode.SIDE_PLAYER ) {
				img.drawSelf( g, drawX, drawY );
			} else {
				img.drawSelfFlippedH( g, drawX, drawY );
			}
			
		} else if ( m_mode == MODE_EXPLODE ) {
			
			//determine size for explosion
			int explodeWidth = m_game.getArtilleryImpactWidth( m_side );
			int dotX = FGFixed.toInt( m_pos.m_fixX );
			

			FGAnimation explode = m_game.m_explosion;
			
			if ( !bDrawSmoke ) {
				// Without smoke, the first smoke animation stands in for the shared explosion
				// animation.
				explode = m_smokeAnims[0];
			}
			
			FGImage first, mid, last;
			
			if ( CVEngine.isSmall() ) {
				first = explode.getFrame(0);
				last = explode.getFrame( explode.m_numFrames-1 );
				mid = last;
			} else {
				last = explode.getFrame( explode.m_numFrames - 1 );
				mid = explode.getFrame( explode.m_numFrames - 2 );
				first = explode.getFrame( 0 );
			}
			
			
			// With an impact width of 100 and 20-pixel frames, availSpace is 80 and there are
			// 80/20+1 = 5 dots, 20 pixels apart at 0, 20, 40, 60 and 80.
			int availSpace = explodeWidth - mid.getWidth();
			int dotStart = dotX - (availSpace/2);
			
			int numExplodeDots = availSpace / last.getWidth() + 1;
			
			if ( CVEngine.isSmall() ) {
				// Small screens pack three extra dots into the same span.
				numExplodeDots += 3;
			}
			
			int eachOffset = availSpace / (numExplodeDots-1);
			
			for ( int i=0; i <= availSpace; i+=eachOffset ) {
				//randomly use any of the frames
				
				int frameIndex = m_game.m_engine.rand() % explode.m_numFrames;
				
				//use only the later "darkish" frames during the last third
				if ( bDrawSmoke ) {
					// In the last third of the explosion, only the later half of the frames is
					// used.
					if ( m_explodeTimer.remainingTime() < TIME_EXPLODE/3 ) {
						frameIndex = (m_game.m_engine.rand() % (explode.m_numFrames/2)) + (explode.m_numFrames/2);
					}
				}
				
				//use deterministic non-random frame
				if ( m_bPaused ) {
					// While paused, dots alternate frames 0 and 1, so the frozen picture does not
					// change between draws.
					frameIndex = (i/eachOffset) % 2;
				}
				
				if ( i == 0 || i > availSpace ) {
					// The first dot always uses one of the last two frames.
					frameIndex = (explode.m_numFrames - 2) + m_game.m_engine.rand() % 2;
				}
				
				FGImage frame = explode.getFrame(frameIndex);
				
				int thisX = dotStart + i;
				
				// Each dot is centered vertically on the terrain height under it.
				int dy = m_game.getTerrainY(thisX) - (frame.getHeight()/2);
				
				frame.drawSelf( g, thisX+modX-frame.getWidth()/2, dy+modY );
			}
			

		}
	}
	
	
	/**
	 * Freezes the explosion timer, so the blast lasts its full time across a pause.
	 */
	public void pause() {
		m_bPaused = true;
		m_explodeTimer.pause();
		m_shotAnim.pause();
		
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			m_smokeAnims[i].pause();
		}
	}
	
	
	public void resume() {
		m_bPaused = false;
		m_explodeTimer.resume();
		m_shotAnim.resume();
		
		for ( int i=0; i <NUM_SMOKE_ANIMS; i++ ) {
			m_smokeAnims[i].resume();
		}
	}
}
