/**
 * Runs one battle between the player side on the left and an enemy side on the right. It builds a
 * random terrain strip and map, advances the simulation each tick, draws the scene and HUD, and
 * turns keys and touches into actions. startNewGame sets difficulty and techs and leaves m_mode at
 * MODE_UNINITTED, so the next tick calls doStartNewGame, which hands off to the loading mode;
 * postEraLoad then generates the map and enters the intro or the tutorial. The two CVArmy objects,
 * the fixed-point border, the single skirmish record and m_scroll are shared by every step, and
 * setMode pauses all timers in every mode except MODE_PLAY.
 */
class CVGameMode extends CVMode {

	/**
	 * Values of m_mode; tick, doDrawSelf, keyPressed and setSoftkeys each branch on them.
	 * MODE_UNINITTED makes the next tick start loading a new game, and MODE_INTRO, MODE_TUTORIAL
	 * and MODE_SMACKTALK stop tick before any gameplay runs.
	 */
	public static final int MODE_UNINITTED = -1;
	public static final int MODE_TUTORIAL = 1;	
	public static final int MODE_SMACKTALK =2;
	public static final int MODE_PLAY = 3;
	public static final int MODE_ARTILLERY = 4;
	public static final int MODE_OVER = 5;
	public static final int MODE_INTRO = 6;


	/**
	 * Capacity of every per-tile terrain array. randomizeMap writes mapWidth / TERRAIN_PIECE_WIDTH
	 * + 1 tiles, so that count must stay at or below this value.
	 */
	public static final int MAX_TERRAIN_PIECES = 120;
	/**
	 * processMap calls fatal and stops reading the map when there are more forest elements than
	 * this.
	 */
	public static final int MAX_FORESTS = 20;
	// milliseconds for the clouds to travel one screen width
	public static final int CLOUD_TRAVERSE_TIME = 50000;
	
	// # of pixels apart to keep unit skirmishers
	public static final int SKIRMISH_OFFSET = 4;
	
	public static final int WALL_DISTANCE = 45;
	
	/**
	 * Index into m_armies and the side argument of most methods. Side 0's castle sits at x 0 and
	 * side 1's castle at the right edge of the map, so the player advances toward larger x.
	 */
	public static final int SIDE_PLAYER = 0;
	public static final int SIDE_ENEMY = 1;

	/**
	 * Number of unit slots in each army. getAvailableUnit scans these slots, and when all are
	 * valid addUnit returns -1 and nothing is built.
	 */
	public static final int MAX_UNITS_PER_SIDE = 16;
	
	// every 1/5 second, resources are increased.
	public static final int RESOURCE_DISTRIBUTION_TIME = 200;
	
	public static final int ANGLE_CHUNK = 5;
	
	/**
	 * Index into the engine's per-difficulty tables (m_difficultyLevels, m_plrWallHPs,
	 * m_enemyWallHPs), stored in m_difficulty by startNewGame.
	 */
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_MEDIUM = 1;
	public static final int DIFFICULTY_HARD = 2;
	public static final int NUM_DIFFICULTIES = DIFFICULTY_HARD + 1;
	
	/**
	 * How long, in milliseconds, a popup message stays shown before tick clears it.
	 */
	public static final int TIME_POPUP_DURATION = 1500;

	public static final int TIME_INTRO = 3000;
	
	public static final int COLOR_WALLSFORTS = 0x959595;
	
	public static final int COLOR_PLAYER_UNIT = 0x0072BC;
	public static final int COLOR_ENEMY_UNIT = 0xED1C24;
	
	public static final int COLOR_TERRAIN = 0x754C24;

	public static final int COLOR_SKY = 0xD6EDFF;

	public static final int COLOR_INTRO_BOX = 0x7F7F7F;
	
	/**
	 * Tech ids fall into groups of ten: 0-9 are military, 10-19 science, 20-29 engineering.
	 * hasTech treats a side as owning tech t when its level in that group is at least t minus the
	 * group base. TECH_GUILDS (14), for example, needs a science level of 4 or more.
	 */
	public static final int TECH_BRONZE = 0;
	public static final int TECH_ROADS = 1;
	public static final int TECH_ARCHERY = 2;
	public static final int TECH_IRON = 3;
	public static final int TECH_CIVIL = 4;
	public static final int TECH_TRADITION = 5;
	public static final int TECH_MEDICINE = 6;
	public static final int TECH_STEEL = 7;
	public static final int TECH_RADIO = 8;
	public static final int TECH_ADV_MUNITIONS = 9;
	public static final int TECH_AGRICULTURE = 10;
	public static final int TECH_MINING = 11;
	public static final int TECH_CURRENCY = 12;
	public static final int TECH_FEUDALISM = 13;
	public static final int TECH_GUILDS = 14;
	public static final int TECH_DEMOCRACY = 15;
	public static final int TECH_RIFLING = 16;
	public static final int TECH_INDUSTRIALISM = 17;
	public static final int TECH_CHEMISTRY = 18;
	public static final int TECH_MASSMEDIA = 19;
	public static final int TECH_MASONRY = 20;
	public static final int TECH_CONSTRUCTION = 21;
	public static final int TECH_MATH = 22;
	public static final int TECH_MACHINERY = 23;
	public static final int TECH_ENGINEERING = 24;
	public static final int TECH_GUNPOWDER = 25;
	public static final int TECH_STEAM = 26;
	public static final int TECH_RAILROAD = 27;
	public static final int TECH_PLASTICS = 28;
	public static final int TECH_SATELLITES = 29;
	public static final int NUM_TECHS = 30;
	
	/**
	 * Index of a tech group, used by addTechFloater to pick the floater icon and as the m_techMax
	 * index.
	 */
	public static final int TECH_TYPE_MILITARY = 0;
	public static final int TECH_TYPE_SCIENCE = 1;
	public static final int TECH_TYPE_ENGINEERING = 2;
	
	public static final int TECH_MAX_EASY = 7;
	public static final int TECH_MAX_MEDIUM = 8;
	public static final int TECH_MAX_HARD = 9;
	
	public static final int CASTLE_FLAT_LENGTH = 5;
	
	// terrain tiles

	public static final int TERRAIN_DOWN45 = 0;
	/**
	 * Terrain tile ids index m_terrainTileFileNames and m_terrainTileImages. The first five (0 to
	 * 4) are the surface tiles that randomizeMap picks from, and its weight array relies on that
	 * order. FILL is tiled below the surface, and CLIPL and CLIPR are corner pieces drawn under a
	 * step.
	 */
	public static final int TERRAIN_DOWN22 = 1;
	public static final int TERRAIN_FLAT = 2;
	public static final int TERRAIN_UP22 = 3;
	public static final int TERRAIN_UP45 = 4;
	public static final int TERRAIN_FILL = 5;
	public static final int TERRAIN_CLIPL = 6;
	public static final int TERRAIN_CLIPR = 7;
	public static final int NUM_TERRAINS =8;


	// -------------------- HUD info
	public static final int HUDCOLOR_FOODBACK = 0x0C360C;
	/**
	 * Background, fill and failure-blink colours for the food and ore HUD bars, applied by drawHud
	 * through fillHudBar.
	 */
	public static final int HUDCOLOR_OREBACK = 0x4D1F00;

	public static final int HUDCOLOR_FOODFILL = 0x29B427;
	public static final int HUDCOLOR_OREFILL = 0xFF6600;
	public static final int HUDCOLOR_FAILBLINK = 0xFD0309;	

	/**
	 * Duration in milliseconds of both the failed-purchase bar blink (blinkUI) and the icon glow
	 * after a purchase (blinkIcon).
	 */
	public static final int TIME_HUDBLINK = 400;

	public static final int TIME_HUDBLINK_CYCLE = 100;

	/**
	 * After entering MODE_OVER, keyPressed ignores every key for this many milliseconds.
	 */
	public static final int TIME_IGNORE_INPUT = 300;


	/**
	 * Upper limit in degrees of the aiming sweep in tickArtillery; the angle runs from 0 up to
	 * this value and back.
	 */
	public static final int MAX_ANGLE = 60;
	// -------------------- scroll reasons

	public static final int SCROLL_REASON_UNKNOWN = -1;
	/**
	 * Reasons passed to autoScroll. Only WINLOSE is handled specially: it always recenters and
	 * stops artillery tracking.
	 */
	public static final int SCROLL_REASON_WINLOSE = 0;
	public static final int SCROLL_REASON_RESOURCER = 1;
	public static final int SCROLL_REASON_FORTWALL = 2;
	public static final int SCROLL_REASON_UNITMAKE = 3;

	// -------------------- Difficulty Table Columns
	
	public static final int TABLE_PFARMS = 1;
	/**
	 * Column ids for m_levelTable.getTableValue, which postEraLoad and startNewGame read with a
	 * level row that starts at 1.
	 */
	public static final int TABLE_PMINES = 2;
	public static final int TABLE_PFORTS = 3;
	
	public static final int TABLE_EFARMS = 4;
	public static final int TABLE_EMINES = 5;
	public static final int TABLE_EFORTS = 6;
	
	public static final int TABLE_FORESTS = 7;
	public static final int TABLE_FWIDTH = 8;
	
	/**
	 * Map width as a percentage of the screen width. For example, 400 on a 240 px screen gives a
	 * 960 px map in randomizeMap.
	 */
	public static final int TABLE_MWIDTH = 9;
	
	
	/**
	 * Enemy food and ore production percentages and the enemy artillery miss distance.
	 * startNewGame scales each of them by the difficulty percentage.
	 */
	public static final int TABLE_FOOD_PRODUCE_DIFF = 10;
	public static final int TABLE_ORE_PRODUCE_DIFF = 11;
	public static final int TABLE_ARTILLERY_MISS_DIFF = 12;
	
	// -------------------- floaters
	
	public static final int MAX_FLOATERS = 5;
	/**
	 * Number of floater slots. addFloater drops a new floater when every slot is in use.
	 */
	public static final int FLOATER_SCREEN_TRAVERSE = 6000; // milliseconds for a floater to travel one screen height
	
	// -------------------- tech structures
	public static final int TECH_STRUCTURE_THRESHOLD = 4;
	// -------------------- Quickplay Tech Development
	
	public static final int MAX_QPTECH = 9; // most tech advances a quick play side can be given
	public static final int MAX_QPTECH_ADD = 3; // most advances a quick play side gets in one tech type
	public static final int MAX_QP_LEVEL_LINE = 10;
	/**
	 * Milliseconds per frame of the sparkle animation, loaded on large screens only.
	 */
	public static final int SPARKLE_ANIM_TIME = 150;
	/**
	 * Size of the power bar that drawArtilleryUI draws with plain rectangles on small screens,
	 * where no power bar images are loaded.
	 */
	public static final int SMALL_POWERBAR_WIDTH = 71;
	public static final int SMALL_POWERBAR_HEIGHT = 6;
	
	
	/**
	 * The constructor sets these from the screen size class. TERRAIN_PIECE_WIDTH is the pixel
	 * width of one terrain tile: every x to tile conversion divides by it, and the enemy miss
	 * distance is scaled by it.
	 */
	public int TERRAIN_PIECE_WIDTH;
	public int STEEP_HILL_HEIGHT;
	public int NUM_EXPLOSION_FRAMES;
	public int NUM_SMOKE_FRAMES;
	/**
	 * Vertical offset added to the y of HUD elements when they are drawn. touchHudBar does not add
	 * it.
	 */
	public int yOffset = 0;
	/**
	 * Set after a touch triggers an action. touchHudBar then ignores touches until it is called
	 * with x equal to -100.
	 */
	boolean bWait = false;
	/**
	 * m_winner is the side passed to win and selects the win or lose text in MODE_OVER.
	 */
	public int m_mode;
	public int m_subMode;
	public int m_winner;
	public int m_era;
	/**
	 * Seed for map generation. postEraLoad replaces -1 with a random value before seeding.
	 */
	public int m_mapID;
	/**
	 * While true, tick stops moving the clouds. pauseAction sets it and resumeAction clears it.
	 */
	boolean m_bPaused;
	/**
	 * Layout of every map element (castles, forests, trees, farms, mines, forts, walls) in map
	 * pixel coordinates. It is drawn shifted left by m_scroll.
	 */
	public FGLayout m_map = new FGLayout();
	public FGLayout m_background = new FGLayout();

	public FGLayout m_backgroundSky = new FGLayout();
	public FGLayout m_backgroundClouds = new FGLayout();
	public FGResLoader m_loader = new FGResLoader();
	
	
	
	/**
	 * Y at which the background layouts are drawn; processMap sets it to 0 on every screen size.
	 */
	int m_backgroundY;

	
	/**
	 * Map x shown at the left screen edge. setScroll keeps it between 0 and map width minus screen
	 * width.
	 */
	public int m_scroll;
	/**
	 * While set and the player's shell is in flight, tick recenters the view on the shell each
	 * frame. Any manual scroll clears it.
	 */
	public boolean m_bTrackArtillery;
	
	/**
	 * Pixels moved per left or right scroll key press, set by init to a quarter of the screen
	 * width.
	 */
	public int m_scrollDistance;
	
	// terrain bottom values
	
	public int m_terrainLeftHeights[] = new int[ MAX_TERRAIN_PIECES ];
	/**
	 * Per tile: surface y at the left and right edges (filled by processMap), top y of the tile
	 * image, tile type, and the corner clip drawn under the tile (-1 for none).
	 */
	public int m_terrainRightHeights[]= new int[ MAX_TERRAIN_PIECES ];
	public int m_terrainYValues[] = new int[ MAX_TERRAIN_PIECES ];
	public int m_terrainTypes[] = new int[ MAX_TERRAIN_PIECES ];
	public int m_cornerClipTypes[] = new int[ MAX_TERRAIN_PIECES ];
	public int m_numTerrainTiles;

	/**
	 * One army per side, indexed by SIDE_PLAYER and SIDE_ENEMY. Each holds resources, units,
	 * castle art, tech levels and the skirmisher list.
	 */
	CVArmy m_armies[] = new CVArmy[ 2 ];

	public int m_numForests;
	/**
	 * Fixed-point start and end x of each forest, filled by processMap and tested inclusively by
	 * isInForest.
	 */
	public int m_fixForestStarts[] = new int[ MAX_FORESTS ];
	public int m_fixForestEnds[] = new int[ MAX_FORESTS ];
	
	/**
	 * At most one skirmish exists at a time. X1 and X2 are the fixed-point outer edges of the
	 * player and enemy lines, and the center is where the two lead units meet.
	 */
	public int m_skirmishUnitType; // -1 if no skirmish
	public int m_fixSkirmishX1;
	public int m_fixSkirmishX2;
	public boolean m_bSkirmishExists;
	public int m_fixSkirmishCenter;
	
	/**
	 * Fixed-point x of the border. A farm or mine belongs to the player when the border is at or
	 * right of the element's center. boundsCheckBorder keeps the border between the two castle
	 * centers.
	 */
	int m_fixBorderX; // where's the border?
	/**
	 * Set during a tick when an infantry skirmish moves the border, which makes tick skip the mass
	 * media drift in that tick.
	 */
	boolean m_bBorderMoved;
	
	/**
	 * The engineering timer repeats every techValues[TECH_ENGINEERING] ms to repair walls and
	 * forts. The resource timer pays out every RESOURCE_DISTRIBUTION_TIME ms.
	 */
	FGTimer m_engineeringTimer = new FGTimer();
	FGTimer m_resourceGainTimer = new FGTimer();
	
	
	// ---------------------- enemy Ai
	
	int m_aiDesiredUnitType;
	
	// ---------------------- artillery stuff
	
	int m_maxPower; // depends on the map width
	/**
	 * m_maxPower is set in setMode when aiming starts. m_power and m_angle are the values the
	 * sweep currently shows.
	 */
	int m_power;
	int m_angle; // in degrees, 0 to MAX_ANGLE
	
	/**
	 * The player's last fired power and angle, drawn as marks on the aiming UI. Both are -1 until
	 * the first shot of a battle.
	 */
	int m_lastPower;
	int m_lastAngle;
	
	FGVector m_workingVector = new FGVector(); // for fixed point math
	
	/**
	 * Timer that drives the back-and-forth aiming sweep in tickArtillery.
	 */
	FGTimer m_artilleryUITimer = new FGTimer();
	
	/**
	 * True while the angle is being chosen. The first fire press locks the angle and starts the
	 * power sweep, and the second press fires.
	 */
	boolean m_bSelectingAngle;	
	/**
	 * Gates the enemy AI: building needs m_bEnemyCanBuild and firing needs m_bEnemyCanFire.
	 * doStartNewGame sets both to true.
	 */
	boolean m_bEnemyCanBuild;
	boolean m_bEnemyCanFire;
	
	
	/**
	 * Popup text shown under the HUD in MODE_PLAY until m_popupTimer runs out. A new popup
	 * replaces the current one.
	 */
	boolean m_bShowingPopup;
	FGString m_popupStr = new FGString();
	FGTimer m_popupTimer = new FGTimer();
	
	FGImage m_flag;
	
	// ---------------------- Hud stuff
	FGLayout m_hud = new FGLayout();
	FGImage m_powerBarEmpty;
	FGImage m_powerBarFull;
	FGImage m_lastPowerImg;
	FGImage m_terrainTileImages[] = new FGImage[NUM_TERRAINS];
	FGImage m_angleImg;
	FGImage m_angleCapImg;
	FGImage m_angleSelectImg;
	FGImage m_lastAngleImg;
	FGImage m_tutorialArrowUpImg;
	FGImage m_tutorialArrowDownImg;
	FGImage m_tutorialParchmentFill;	
	FGImage m_tutorialParchmentTop;
	FGImage m_tutorialParchmentBottom;
	FGImage m_milStructure;
	FGImage m_sciStructure;
	FGImage m_engStructure;
	
	FGImage m_skullImg;
	
	
	FGImage m_infIconOff;
	FGImage m_infIconOn;
	FGImage m_ranIconOff;
	FGImage m_ranIconOn;
	FGImage m_mobIconOff;
	FGImage m_mobIconOn;
	FGImage m_artIconOff;
	FGImage m_artIconOn;
	FGImage m_infIconGlow;
	FGImage m_ranIconGlow;
	FGImage m_mobIconGlow;
	FGImage m_artIconGlow;
	FGImage m_strongWall;
	FGImage m_strongFort;
	
	FGLayout m_redFrameLayout = new FGLayout();
	FGLayout m_blueFrameLayout = new FGLayout();
	FGImage m_dottedLine;
	FGImage m_sky;
	
	
	
	int m_angleSelectLength;
	int m_angleCapOffsetX;
	
	/**
	 * Failed-purchase blink: the food or ore bar flashes red up to m_blinkPct while m_uiBlinkTimer
	 * runs.
	 */
	FGTimer m_uiBlinkTimer = new FGTimer();
	boolean m_bBlinkingFoodBar;
	int m_blinkPct;
	
	/**
	 * Icon that glows after a purchase: a unit type, or -1 for the artillery icon.
	 */
	int m_blinkIcon;
	FGTimer m_iconBlinkTimer = new FGTimer();
		
	FGString m_terrainTileFileNames[] = new FGString[ NUM_TERRAINS ];
	
	
	FGAnimation m_explosion = new FGAnimation();
	
	// ---------------------- artillery redraw
	
	// if this is true, redraw the entire screen.  Otherwise just redraw the bars
	// used for keeping artillery performance up
	boolean m_bRedrawFull;
	/**
	 * Toggled by tickArtillery to put a one-frame full redraw between aiming sweeps.
	 */
	boolean m_bArtilleryStutter;
	
	
	/**
	 * Tutorial text table, read by key: NUM_STEPS, TEXT_n, POINT_n and PIC_n for step n.
	 */
	FGTweaks m_tutorial = new FGTweaks();
	String m_tutorialText;
	int m_numTutorialSteps;
	int m_tutorialPointAtX;
	int m_tutorialPointAtY;
	int m_tutorialBoxY;
	int m_tutorialBoxH;
	boolean m_bPointingUp;
	FGImage m_tutorialImage;
	int m_tutorialStep;
	
	/**
	 * Parallel arrays for the rising tech icons. A slot is live only while m_bFloaterExists is
	 * true.
	 */
	boolean m_bFloaterExists[] = new boolean[ MAX_FLOATERS ];
	FGVector m_floaterPos[] = new FGVector[ MAX_FLOATERS ];
	FGImage m_floaterImage[] = new FGImage[ MAX_FLOATERS ];

	/**
	 * Difficulty-scaled percentages that getEnemyProduction applies to enemy food and ore, and the
	 * enemy artillery miss range in pixels.
	 */
	int m_diffProduceFood;
	int m_diffProduceOre;
	int m_diffMiss;	
	int m_difficulty;

	int m_techMax[] = new int[ 3 ]; // maximum number of techs allowed, by type
	
	/**
	 * Chooses between campaign and quick play for difficulty tables, techs, smacktalk and what
	 * follows MODE_OVER.
	 */
	public boolean m_bIsCampaign;
	
	boolean m_bGameInProgress;
	
	boolean m_bExternalTutorial; // did we go directly from mainmenu to tutorial?

	boolean m_bTutorialReturnToHelpMenu; // we went from the help Menu into tutorial.  
		// Now return to help menu when there

	FGTimer m_ignoreInputTimer = new FGTimer(); // after a mode change, ignore any and all user input for
		// a short while

	FGAnimation m_sparkleAnim = new FGAnimation();
	
	/**
	 * Era and battle text shown on the intro screen, built in setMode.
	 */
	FGString m_introMsg = new FGString(); 
	FGTimer m_introTimer = new FGTimer();

	/**
	 * Fixed-point horizontal cloud drift. tick wraps it at the cloud layout width.
	 */
	int m_fixCloudOffset;
	
	
	/**
	 * Sets up the parts that do not depend on loaded art: both armies, the floater position
	 * vectors, the terrain tile file names, and per-screen-size sizes.
	 */
	public CVGameMode()	{
		// imagery
		
		int i;
		
		for ( i = 0; i < 2; i++ ) m_armies[ i ] = new CVArmy();		
		for ( i = 0; i < MAX_FLOATERS; i++ ) m_floaterPos[ i ] = new FGVector();
		
		
		m_terrainTileFileNames[ TERRAIN_FLAT ] = new FGString("terrain_flat.png");
		m_terrainTileFileNames[ TERRAIN_FILL ] = new FGString("terrain_fill1.png");
		m_terrainTileFileNames[ TERRAIN_DOWN45 ] = new FGString("terrain_down45.png");
		m_terrainTileFileNames[ TERRAIN_DOWN22 ] = new FGString("terrain_down22.png");
		m_terrainTileFileNames[ TERRAIN_CLIPR ] = new FGString("terrain_clipr.png");
		m_terrainTileFileNames[ TERRAIN_UP22 ] = new FGString("terrain_up22.png");
		m_terrainTileFileNames[ TERRAIN_UP45 ] = new FGString("terrain_up45.png");
		m_terrainTileFileNames[ TERRAIN_CLIPL ] = new FGString("terrain_clipl.png");

		m_bGameInProgress = false;
		m_bExternalTutorial = false;
		
		m_techMax[ TECH_TYPE_MILITARY ] = TECH_MAX_EASY;
		m_techMax[ TECH_TYPE_SCIENCE ] = TECH_MAX_MEDIUM;
		m_techMax[ TECH_TYPE_ENGINEERING ] = TECH_MAX_HARD;
		
		
		// Large screens use 24 px tiles, medium 18 px and small 12 px, with fewer explosion and
		// smoke frames on small screens.
		if ( this.m_engine.isLarge() ) {
			TERRAIN_PIECE_WIDTH = 24;
			NUM_EXPLOSION_FRAMES = 4;
			NUM_SMOKE_FRAMES = 5;
		}
		else if ( this.m_engine.isMedium() ) {
			TERRAIN_PIECE_WIDTH = 18;
			NUM_EXPLOSION_FRAMES = 4;
			NUM_SMOKE_FRAMES = 5;			
		}
		else if ( this.m_engine.isSmall() ) {
			TERRAIN_PIECE_WIDTH = 12;
			NUM_EXPLOSION_FRAMES = 2;
			NUM_SMOKE_FRAMES = 2;						
		}	
		
		// Derived from the tile width: 24 px tiles give 24 / 2 + 1 = 13.
		STEEP_HILL_HEIGHT = TERRAIN_PIECE_WIDTH / 2 +  1;

		
	} // constructor
	
	
	/**
	 * super.init runs first. Each army is then initialised with this mode and its side index.
	 */
	public void init() {
		int i;
		super.init();
		// For example, a 240 px wide screen scrolls 60 px per arrow press.
		m_scrollDistance = this.m_engine.getScreenWidth() / 4; // how far we scroll left/right with arrow keys
		for ( i = 0; i < 2; i++ ) m_armies[ i ].init( this, i );
		m_bPaused = false;
	} // init
		
	
	/**
	 * Order matters in this method. Mode checks run first, then clouds and touch input. The armies
	 * tick before the MODE_OVER return so lose animations keep running. MODE_ARTILLERY returns
	 * before any gameplay, so the battle freezes while aiming. After that come floaters, popups,
	 * resource payout, engineering repair, the AI, units, the skirmish, farm and mine ownership,
	 * shells and border drift.
	 */
	public void tick() {
		int i, foodBase, oreBase;
		int numFarmsControlled, numMinesControlled;
		boolean bArtilleryUp;
		CVUnit forwardMost;
		
		
		// startNewGame leaves the mode here, so the first tick afterwards starts loading the new
		// battle.
		if ( m_mode == MODE_UNINITTED ) {
			doStartNewGame();
			return;
		}
				
		// The intro ends after TIME_INTRO ms here, or earlier on any key in keyPressed.
		if ( m_mode == MODE_INTRO ) {
			// big campaign intro screens
			// press any key to continue	
			if ( m_introTimer.isOver() ) {
				advanceFromIntro();
			}
			return;
		}
		
		// Tutorial and smacktalk screens are static and wait for keys only.
		if ( m_mode == MODE_TUTORIAL || m_mode == MODE_SMACKTALK ) {
			return; // do nothing.
		}
		
		// Clouds cross one screen width every CLOUD_TRAVERSE_TIME ms; for example 240 * 1000 /
		// 50000 = 4 px/s after integer division. Subtracting the layout width keeps the offset in
		// range, and drawBackground draws two copies so no gap appears at the wrap.
		if ( ! this.m_engine.isSmall() && m_bPaused == false ) {
			int tickTime = FGFixed.toFixed( this.m_engine.getTickTime() );
			int xVel = FGFixed.toFixed( this.m_engine.getScreenWidth() * 1000 / CLOUD_TRAVERSE_TIME );
			m_fixCloudOffset = FGGeometry.applyPPSVel( m_fixCloudOffset, xVel, tickTime );
			int fixW = FGFixed.toFixed( m_backgroundClouds.getWidth() );
			if ( m_fixCloudOffset > fixW ) m_fixCloudOffset -= fixW;
		}
		
		// get if the touchscreen is doing anything
		touchHudBar( this.m_engine.touchX, this.m_engine.touchY );
		
		// Armies tick even in MODE_OVER so the castle and lose animations continue; the next check
		// stops gameplay updates after a win.
		m_armies[ SIDE_PLAYER ].tick();
		m_armies[ SIDE_ENEMY ].tick();
		
		if ( m_mode == MODE_OVER ) return;		
		

		// Only the aiming sweep runs while aiming; units, resources and the AI stay frozen.
		if ( m_mode == MODE_ARTILLERY ) {
			tickArtillery();
			return;
		}

		// Floaters move only in live play, because the intro, tutorial, smacktalk, over and
		// artillery modes return earlier.
		tickFloaters();

		
		// Cleared every tick; tickSkirmish sets it when an infantry skirmish drags the border.
		m_bBorderMoved = false;
		// update popups
		if ( m_bShowingPopup ) {
			if ( m_popupTimer.isOver() ) {
				m_bShowingPopup = false;
			}
		}
		
		// Pays both sides every RESOURCE_DISTRIBUTION_TIME ms. The per-second base rate is scaled
		// by one tech: Guilds takes precedence over Agriculture, and Machinery over Mining.
		// Per-farm and per-mine income is added, the total is cut to a 200 ms share, and the enemy
		// share is scaled by difficulty.
		if ( m_resourceGainTimer.isOver() ) {
			
			foodBase = this.m_engine.m_foodBase;
			
			// else-if: only one food tech applies. Owning Guilds (science 4 or more) also means
			// owning Agriculture (science 0 or more), so the stronger tech wins.
			if ( hasTech( SIDE_PLAYER, TECH_GUILDS ) ) {
				foodBase = percentifyTech( foodBase, SIDE_PLAYER, TECH_GUILDS );
			}
			else if ( hasTech( SIDE_PLAYER, TECH_AGRICULTURE ) ) {
				foodBase = percentifyTech( foodBase, SIDE_PLAYER, TECH_AGRICULTURE );				
			}

			// foodBase is reused for the enemy below, so the player's value is kept here.
			int playerFoodBase = foodBase;
			
			foodBase = this.m_engine.m_foodBase;
			
			if ( hasTech( SIDE_ENEMY, TECH_GUILDS ) ) {
				foodBase = percentifyTech( foodBase, SIDE_ENEMY, TECH_GUILDS );
			}
			else if ( hasTech( SIDE_ENEMY, TECH_AGRICULTURE ) ) {
				foodBase = percentifyTech( foodBase, SIDE_ENEMY, TECH_AGRICULTURE );				
			}

			int enemyFoodBase = foodBase;
			
			
			oreBase = this.m_engine.m_oreBase;
			
			if ( hasTech( SIDE_PLAYER, TECH_MACHINERY ) ) {
				oreBase = percentifyTech( oreBase, SIDE_PLAYER, TECH_MACHINERY );
			}
			else if ( hasTech( SIDE_PLAYER, TECH_MINING ) ) {
				oreBase = percentifyTech( oreBase, SIDE_PLAYER, TECH_MINING );				
			}
			
			int playerOreBase = oreBase;
			
			oreBase = this.m_engine.m_oreBase;
			
			if ( hasTech( SIDE_ENEMY, TECH_MACHINERY ) ) {
				oreBase = percentifyTech( oreBase, SIDE_ENEMY, TECH_MACHINERY );
			}
			else if ( hasTech( SIDE_ENEMY, TECH_MINING ) ) {
				oreBase = percentifyTech( oreBase, SIDE_ENEMY, TECH_MINING );				
			}
			
			int enemyOreBase = oreBase;
			
			// The shared locals still hold enemy values, so they are reset to the player's saved
			// bases before income is added.
			oreBase = playerOreBase;
			
			// weight by percentage of time between ticks.
			foodBase = playerFoodBase;
			
			
			// For example, base 10 food/s plus 5 per farm with 2 farms gives 20 food per second.
			foodBase += ( this.m_engine.m_foodPerFarm * m_armies[SIDE_PLAYER].m_farmsControlled );
			
			enemyFoodBase += ( this.m_engine.m_foodPerFarm * m_armies[SIDE_ENEMY].m_farmsControlled );
			
			oreBase += ( this.m_engine.m_orePerMine * m_armies[SIDE_PLAYER].m_minesControlled );
			
			enemyOreBase += ( this.m_engine.m_orePerMine * m_armies[SIDE_ENEMY].m_minesControlled );
			
			// Converts per-second income to one 200 ms payout: 20 * 200 / 1000 = 4. The division
			// truncates, so a rate below 5 per second pays nothing.
			foodBase = foodBase * RESOURCE_DISTRIBUTION_TIME / 1000;
			
			enemyFoodBase = enemyFoodBase * RESOURCE_DISTRIBUTION_TIME / 1000;
			
			
			oreBase = oreBase * RESOURCE_DISTRIBUTION_TIME / 1000;
			
			enemyOreBase = enemyOreBase * RESOURCE_DISTRIBUTION_TIME / 1000;
			
			// Difficulty scales only the enemy's payout. For example, 4 food at m_diffProduceFood
			// 150 gives 6.
			int enemyFoodProduction = getEnemyProduction( enemyFoodBase, true );
			
			int enemyOreProduction = getEnemyProduction( enemyOreBase, false );
			
			m_armies[ SIDE_PLAYER ].m_food += foodBase;
			
			m_armies[ SIDE_PLAYER ].m_ore += oreBase;

			m_armies[ SIDE_ENEMY ].m_food += enemyFoodProduction;
			
			m_armies[ SIDE_ENEMY ].m_ore += enemyOreProduction;

			// Raising and then capping keeps both stockpiles within whatever limit capResources
			// enforces.
			m_armies[ SIDE_PLAYER ].capResources();
			m_armies[ SIDE_ENEMY ].capResources();
			
			// Restarted only after a payout, so the interval counts from the tick that noticed the
			// timer had run out.
			m_resourceGainTimer.start( RESOURCE_DISTRIBUTION_TIME );
		}
		
		// Sides with Engineering repair every existing wall and fort by 1 HP per period. HP never
		// goes above getStartHP for its type. The repair floater appears only when the HP actually
		// rose, so a wall already at full HP shows nothing.
		if ( m_engineeringTimer.isOver() ) {
			boolean tickPassed;
			int unitHPMax;
			int maxWall, maxFort;
			CVUnit unit;
			
			// repair walls and forts by one hit point
			
			for ( i = 0; i < 2; i++ ) {
				// Sides without Engineering are skipped entirely, so their walls never regenerate.
				if ( ! hasTech( i, TECH_ENGINEERING ) ) continue;

				maxWall = getStartHP( CVUnit.TYPE_WALL, i );
				maxFort = getStartHP( CVUnit.TYPE_FORT, i );
				
				for ( int j = 0; j < MAX_UNITS_PER_SIDE; j++ ) {  
					unit = m_armies[ i ].m_units[ j ];
					if ( ! unit.mechanicallyExists() ) continue;
					if ( ! unit.isFortOrWall() ) continue;
					
					// Raised first and clamped afterwards, so a unit that was already at its
					// maximum is detected by going over it.
					unit.m_hp++;
					
					tickPassed = true;
					unitHPMax = maxWall;
					if ( unit.m_type == CVUnit.TYPE_FORT ) {
						unitHPMax = maxFort;
					}
					// Going over the maximum means the unit was already full: it is clamped back
					// and no floater is shown.
					if ( unit.m_hp > unitHPMax ) {
						unit.m_hp = unitHPMax;
						tickPassed = false;
					}
					
					if ( tickPassed ) {
						unit.addFloater( TECH_TYPE_ENGINEERING );
					}
					
				} // going through units
			} // going through sides
			
			// The engine's Engineering tech value is used as the repair period in milliseconds.
			m_engineeringTimer.start( m_engine.m_techValues[ TECH_ENGINEERING ] );
		} // engineering timer is over
		
	
		// The AI acts before units tick, so a unit it builds ticks in this same frame.
		ai(); // take AI actions
		
		// Reset to -1 so an army with no existing units reports -1 instead of a stale position.
		m_armies[ SIDE_PLAYER ].m_fixForwardMost = -1;
		m_armies[ SIDE_ENEMY ].m_fixForwardMost = -1;
		
		forwardMost = getForwardMostUnit( -1, SIDE_PLAYER );
			
		if ( forwardMost != null ) m_armies[ SIDE_PLAYER ].m_fixForwardMost = forwardMost.m_fixX;
		
		forwardMost = getForwardMostUnit( -1, SIDE_ENEMY );
		
		if ( forwardMost != null ) m_armies[ SIDE_ENEMY ].m_fixForwardMost = forwardMost.m_fixX;
		
		// Player units tick before enemy units, and each army walks its slots in order.
		for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
			if ( m_armies[ SIDE_PLAYER ].m_units[ i ].isValid() ) {
				m_armies[ SIDE_PLAYER ].m_units[ i ].tick();
			}
		}
		
		for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
			if ( m_armies[ SIDE_ENEMY ].m_units[ i ].isValid() ) {
				m_armies[ SIDE_ENEMY ].m_units[ i ].tick();
			}
		}
		
		// tickSkirmish can call win, so the MODE_OVER check must come right after it.
		tickSkirmish();
		if ( m_mode == MODE_OVER ) return;
		
		// Control counts are saved before updateFarmsAndMines so changes made this tick can be
		// detected. Only the player's counts are compared: each farm or mine belongs to exactly
		// one side, so a player loss is an enemy gain.
		numMinesControlled = m_armies[ SIDE_PLAYER ].m_minesControlled;
		numFarmsControlled = m_armies[ SIDE_PLAYER ].m_farmsControlled;
		
		updateFarmsAndMines();
		
		// A lost mine gives the enemy the Steam ore bump, and a gained mine gives it to the
		// player. Farms do the same below with Democracy's free infantry.
		if ( numMinesControlled > m_armies[ SIDE_PLAYER ].m_minesControlled ) {
			popup( this.m_engine.m_strings.getString( "STR_ALERT_LOSE_MINE" ) );
			if ( hasTech( SIDE_ENEMY, TECH_STEAM ) ) { // enemy gets ore bump
				addSteamOre( SIDE_ENEMY );
			}
		}
		
		if ( numMinesControlled < m_armies[ SIDE_PLAYER ].m_minesControlled ) {
			popup( this.m_engine.m_strings.getString( "STR_ALERT_GET_MINE" ) );
			if ( hasTech( SIDE_PLAYER, TECH_STEAM ) ) { // player gets ore bump
				addSteamOre( SIDE_PLAYER );
			}
		}
		
		// A farm lost by the player is an enemy gain, so Democracy rewards the enemy.
		if ( numFarmsControlled > m_armies[ SIDE_PLAYER ].m_farmsControlled ) {
			popup( this.m_engine.m_strings.getString( "STR_ALERT_LOSE_FARM" ) );

			if ( hasTech( SIDE_ENEMY, TECH_DEMOCRACY ) ) {
				addDemocracyArmy( SIDE_ENEMY );
			}
		}

		if ( numFarmsControlled < m_armies[ SIDE_PLAYER ].m_farmsControlled ) {
			popup( this.m_engine.m_strings.getString( "STR_ALERT_GET_FARM" ) );
			if ( hasTech( SIDE_PLAYER, TECH_DEMOCRACY ) ) {
				addDemocracyArmy( SIDE_PLAYER );
			}
		}
				
		// Activity is read before the shell ticks, so the frame in which the shell lands is still
		// seen, and tracking stops then instead of recentering.
		bArtilleryUp = false;
		if ( m_armies[ SIDE_PLAYER ].m_artillery.m_bActive ) bArtilleryUp = true;
		m_armies[ SIDE_PLAYER ].m_artillery.tick();
		m_armies[ SIDE_ENEMY ].m_artillery.tick();
		// When the shell is gone, tracking ends and the view stays where it was.
		if ( bArtilleryUp && m_bTrackArtillery ) {
			if ( m_armies[ SIDE_PLAYER ].m_artillery.m_bActive ) {
				centerScroll( FGFixed.toInt( m_armies[ SIDE_PLAYER ].m_artillery.m_pos.m_fixX ) );				
			}
			else m_bTrackArtillery = false;
		}
		
		// Mass Media pushes the border toward the other side at techValues px/s for each side that
		// owns it, so two owners cancel out. For example, a player-only value of 10 moves the
		// border right 10 px/s. The drift is skipped in any tick where a skirmish already moved
		// the border, and the result is clamped to the castles.
		if ( ! m_bBorderMoved ) {
			int borderSpeed = m_engine.m_techValues[ TECH_MASSMEDIA ];
			int fixBorderSpeed = 0;
			if ( hasTech( SIDE_PLAYER, TECH_MASSMEDIA ) ) { // border expansion due to mass media
				fixBorderSpeed = FGFixed.toFixed( borderSpeed );
			}
			if ( hasTech( SIDE_ENEMY, TECH_MASSMEDIA ) ) { // border expansion due to mass media
				fixBorderSpeed -= FGFixed.toFixed( borderSpeed );
			}
			if ( fixBorderSpeed != 0 ) {
				int fixTickTime = FGFixed.toFixed( this.m_engine.getTickTime() );
				m_fixBorderX = FGGeometry.applyPPSVel( m_fixBorderX, fixBorderSpeed, fixTickTime );
				boundsCheckBorder();
			}
		}
		
	} // tick

	/**
	 * Democracy reward: one infantry unit spawned SKIRMISH_OFFSET px behind the border on the
	 * side's own half, plus a science floater at that spot.
	 */
	public void addDemocracyArmy( int side ) {
		int borderX = FGFixed.toInt( m_fixBorderX );
		// For example, a border at 300 spawns player infantry at 296 and enemy infantry at 304.
		if ( side == SIDE_PLAYER ) borderX -= SKIRMISH_OFFSET;
		else borderX += SKIRMISH_OFFSET;
	
		addUnit( CVUnit.TYPE_INFANTRY, side, borderX );
		
		addTechFloater( borderX, TECH_TYPE_SCIENCE ); 
	} // addDemocracyArmy
	
	/**
	 * Steam reward: ore is raised to exactly one artillery shot when the side has no more than
	 * that. For example, with a cost of 100, ore 40 becomes 100 while ore 150 is left alone and no
	 * floater appears.
	 */
	public void addSteamOre( int side ) {
		if ( m_armies[ side ].m_ore > m_engine.m_artilleryCost ) return;
		m_armies[ side ].m_ore = m_engine.m_artilleryCost;
		addTechFloater( FGFixed.toInt( m_fixBorderX ), TECH_TYPE_ENGINEERING ); 
	}
	
	/**
	 * Moves the view to x for game events. Win and lose always recenter. Other reasons are ignored
	 * while a shell is being tracked, and otherwise act only when x is outside the visible span.
	 */
	public void autoScroll( int x, int reason ) {
		if ( reason == SCROLL_REASON_WINLOSE ) {
			m_bTrackArtillery = false;
			centerScroll( x );
			return;
		}
		
		// A flying shell keeps the camera; other events must not pull it away.
		if ( m_bTrackArtillery ) return;
		
		// Strict bounds: for example, with scroll 100 on a 240 px screen, x 200 leaves the view
		// alone and x 400 recenters it.
		if ( x > m_scroll && x < m_scroll + this.m_engine.getScreenWidth() ) {
			return;
		}
		centerScroll( x );
	} // autoScroll 
	
	/**
	 * Clamps the border to the span between the two castle centers. The integer part is compared,
	 * but the stored value is reset to an exact fixed-point castle x.
	 */
	public void boundsCheckBorder() {
		int x = FGFixed.toInt( m_fixBorderX );
		if ( x < m_armies[SIDE_PLAYER].m_unitsStart ) {
			m_fixBorderX = FGFixed.toFixed( m_armies[ SIDE_PLAYER ].m_unitsStart );
			return;
		}
		if ( x > m_armies[SIDE_ENEMY].m_unitsStart ) {
			m_fixBorderX = FGFixed.toFixed( m_armies[ SIDE_ENEMY ].m_unitsStart );
			return;
		}		
	} // boundsCheckBorder
	
	/** 
	 * update number of farms/mines controlled
	 * each farm and mine belongs to the side of the border its center is on.
	 * 
	 * Also swaps in the controlling side's farm/mine image.
	 */	
	
	public void updateFarmsAndMines() {
		// Both sides' counts are zeroed and rebuilt from scratch each call, so elements that
		// changed hands need no separate bookkeeping.
		int e, borderX, side;
		m_armies[ SIDE_PLAYER ].m_minesControlled = 0;
		m_armies[ SIDE_ENEMY ].m_minesControlled = 0;		
		
		m_armies[ SIDE_PLAYER ].m_farmsControlled = 0;
		m_armies[ SIDE_ENEMY ].m_farmsControlled = 0;		
		
		
		// The border is compared in whole pixels against each element's center.
		borderX = FGFixed.toInt( m_fixBorderX );
		
		for ( e = 0; e < m_map.m_numElements; e++ ) {
			side = SIDE_ENEMY;
			// At or right of center belongs to the player. For example, an element at x 100 and
			// width 20 has center 110: a border at 110 gives it to the player, and 109 gives it to
			// the enemy.
			if ( borderX >= m_map.m_xValues[ e ] + m_map.m_widths[ e ] / 2 ) {
				side = SIDE_PLAYER;
			}
			
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "farm" ) ) {
				m_armies[ side ].m_farmsControlled++;
				m_map.m_images[ e ] = m_armies[ side ].m_farmImg;
			}
				
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "mine" ) )  {
				m_armies[ side ].m_minesControlled++;
				m_map.m_images[ e ] = m_armies[ side ].m_mineImg;
			}
		} // elements
	} // updateFarmsAndMines
	
	/**
	 * Artillery hit on a castle: the hit side loses fixed food and ore, reduced by that side's own
	 * Construction tech, with totals capped and a hit animation started.
	 */
	public void castleHit( int side ) {
		int foodHit, oreHit;
		// For example, a 50 food loss with a Construction value of 50 becomes 25. Without the tech
		// the full loss applies.
		foodHit = percentifyTech( m_engine.m_artilleryFoodDestroy, side, TECH_CONSTRUCTION );
		oreHit = percentifyTech( m_engine.m_artilleryOreDestroy, side, TECH_CONSTRUCTION );
		m_armies[ side ].m_food -= foodHit;
		m_armies[ side ].m_ore -= oreHit;
		m_armies[ side ].capResources();
		m_armies[ side ].startCastleHitAnim();
	} // castleHit
	
	
/** 
 * Enemy AI
 * 
 * + build the desired unit as soon as we can afford it
 * + when firing artillery:
 * + 1) target a player unit standing at our forward wall
 * + 2) target an evenly matched skirmish
 * + 3) target the player castle, the player's forward wall, or a random spot
 */
	
	public void ai() {
		// The enemy saves food for one chosen unit type and re-rolls that type only after a build
		// succeeds. It fires whenever canFireArtillery allows, picking the first target found by
		// the rules in the doc comment and adding a difficulty-based random miss.
		CVUnit unit;
		int i, startX, targetX, enemyDeviance;
		CVUnit enemyWall;
		
		// build units
		
		if ( m_armies[ SIDE_ENEMY ].m_food >= getUnitCost( SIDE_ENEMY, m_aiDesiredUnitType ) ) {
			// don't build if we've won or something else where; food goes only for a unit built.
			if ( m_bEnemyCanBuild && buildUnit( m_aiDesiredUnitType, SIDE_ENEMY ) ) {
				// Food is deducted only after buildUnit reports success, so a full army keeps its
				// food.
				m_armies[ SIDE_ENEMY ].m_food -= getUnitCost( SIDE_ENEMY, m_aiDesiredUnitType );
				// The next type is uniformly one of the three buildable types 0 to 2, the same
				// ones shown on the HUD food bar.
				m_aiDesiredUnitType = m_engine.rand() % 3;
			}
		}
		
		// use artillery
		
		if ( canFireArtillery( SIDE_ENEMY ) ) {
			// Shots start from the enemy castle center. targetX -1 means no target has been chosen
			// yet.
			startX = FGFixed.toInt( m_armies[ SIDE_ENEMY ].m_artilleryStart.m_fixX );
			targetX = -1;
			// A player unit whose fixed-point x equals the enemy forward wall's x exactly is taken
			// as the target; if several match, the last slot wins.
			enemyWall = getForwardWall( SIDE_ENEMY );
			if ( enemyWall != null ) {
				// look for a player unit at the position of our forward wall
				for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
					unit = m_armies[ SIDE_PLAYER ].m_units[ i ];
					if ( ! unit.isValid() ) continue;
					if ( unit.m_fixX == enemyWall.m_fixX ) {
						targetX = FGFixed.toInt( unit.m_fixX );
					}
				} // each unit
			}
			
			// An even skirmish is targeted only when the wall rule found nothing, so the blast
			// hits both sides' lines equally.
			if ( m_bSkirmishExists && targetX == -1 
				&& m_armies[ SIDE_PLAYER ].m_numUnitsInSkirmish 
					== m_armies[ SIDE_ENEMY ].m_numUnitsInSkirmish ) {
				// explode a skirmish
				targetX = FGFixed.toInt( m_fixSkirmishCenter );				
			}
			// Fallback: a random choice between the player castle (0), the player's forward wall
			// (1), and a random map x, which is also used when there is no wall.
			if ( targetX == -1 ) {
				// just use a random one
				int x = m_engine.rand() % 3;
				if ( x == 0 ) targetX = m_armies[ SIDE_PLAYER ].m_unitsStart;
				else if ( x == 1 ) {
					enemyWall = getForwardWall( SIDE_PLAYER );
					if ( enemyWall != null ) {
						targetX = FGFixed.toInt( enemyWall.m_fixX );
					}
				}
				if ( targetX == -1 ) targetX = m_engine.rand() % this.m_map.getWidth();
				
			}
			
			// The horizontal distance from the enemy castle to the target is what the enemy
			// artillery's fire takes.
			int delta = startX - targetX;
			
			/// artillery range is extra chancy.
			
			enemyDeviance = getEnemyDeviance();
			// Long shots get a random error in the range -d to d-1, but only when the distance is
			// more than 2d. For example, with d 10 a 200 px shot lands between 190 and 209. The
			// result is clamped so it is never negative.
			if ( enemyDeviance > 0 && delta > enemyDeviance * 2 ) {
				int offset = m_engine.rand() % ( enemyDeviance * 2 ) - enemyDeviance;
				delta += offset;
				if ( delta < 0 ) delta = 0;
			}
			
			
			
			// canFireArtillery already checked that the ore covers the cost, so this deduction
			// cannot go below zero.
			m_armies[ SIDE_ENEMY ].m_artillery.fire( delta );
			
			m_armies[ SIDE_ENEMY ].m_ore -= m_engine.m_artilleryCost;
			playArtilleryFire( SIDE_ENEMY );
	
		}
	} // ai
	
	/**
	 * Returns the opposite side; any value other than SIDE_PLAYER counts as the enemy.
	 */
	public int getOtherSide( int side ) {
		if ( side == SIDE_PLAYER ) return SIDE_ENEMY;
		return SIDE_PLAYER;
	} // getOtherSide
	
	/**
	 * Finds the existing unit nearest the opposing castle: the largest x for the player and the
	 * smallest for the enemy. A unitType of -1 matches any type. Ties keep the earlier slot
	 * because passed is strict. Returns null when no unit matches.
	 */
	public CVUnit getForwardMostUnit( int unitType, int side ) {
		int i;
		CVUnit unit;
		CVUnit forwardMostUnit = null;
		
		for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
			unit = m_armies[ side ].m_units[ i ];
			if ( ! unit.mechanicallyExists() ) continue;
			// -1 acts as a wildcard for the type filter.
			if ( unitType != -1 && unit.m_type != unitType ) continue;
			
			if ( forwardMostUnit == null ) forwardMostUnit = unit;
			else {
				// A unit replaces the current pick only when it is strictly further forward for
				// this side.
				if ( passed( unit.m_fixX, forwardMostUnit.m_fixX, side ) ) {
					forwardMostUnit = unit;
				}
			}
			
		} // all units
		
		return forwardMostUnit;
	} //getForwardMostUnit
	
	/**
	 * Same search as getForwardMostUnit but skipping forts and walls, so only mobile units count.
	 * The 8 key uses it to scroll to the lead unit.
	 */
	public CVUnit getForwardMostNonWallUnit( int side ) {
		int i;
		CVUnit unit;
		CVUnit forwardMostUnit = null;
		
		for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
			unit = m_armies[ side ].m_units[ i ];
			if ( ! unit.mechanicallyExists() ) continue;
			if ( unit.isFortOrWall() ) continue;
			
			if ( forwardMostUnit == null ) forwardMostUnit = unit;
			else {
				if ( passed( unit.m_fixX, forwardMostUnit.m_fixX, side ) ) {
					forwardMostUnit = unit;
				}
			}
			
		} // all units
		
		return forwardMostUnit;
	} //getForwardMostNonWallUnit
	
	
	/**
	 * True when x is strictly beyond castleX in the side's direction of advance: right for the
	 * player, left for the enemy. Equal positions do not count. Both arguments must use the same
	 * scale, pixels or fixed point.
	 */
	public boolean passed( int x, int castleX, int side ) {
		if ( side == SIDE_PLAYER ) {
			if ( x > castleX ) return true;
			return false;
		}
		if ( x < castleX ) return true;
		return false;
	} // passed
	
	/**
	 * Any exception while drawing is printed as text at the screen's top left instead of
	 * propagating out of the draw call.
	 */
	public void drawSelf( FGGraphics g ) {
		try {
			doDrawSelf( g );
		} 
		catch ( Exception e ) {
			m_engine.m_mainFont.drawText( g, e.toString(), 0, 0, this.m_engine.getScreenWidth() );
		}
	}
	
	  /**
	   * Paints back to front: background, terrain tiles, map elements, castles, border flag,
	   * early-drawing units, other units, burns, shells, then the overlay for the current mode. In
	   * artillery mode most frames redraw only the aiming UI.
	   */
	  public void doDrawSelf( FGGraphics g ) {
	    int terrainBottomY;
	    int screenWidth, screenHeight;
	    int x, y;
	    
	    
	    int c,startIdx,endIdx;
	    if ( m_mode == MODE_UNINITTED ) return;
	    
	    if ( m_mode == MODE_ARTILLERY ) {
	    	// Without a pending full redraw only the aiming UI is painted over the previous frame;
	    	// the flag is cleared after each full frame.
	    	if ( ! m_bRedrawFull ) {
	    		drawArtilleryUI( g );
	    		return;
	    	}
	    	m_bRedrawFull = false;
	    }
	    
	    screenWidth = this.m_engine.getScreenWidth();
	    screenHeight = this.m_engine.getScreenHeight();
		
	    // paint over previous stuff
	    g.setColor( 0x020C31 );
	    
	    // Clears the whole screen to a solid colour before the layers are drawn.
	    g.fillRect( 0, 0, screenWidth, screenHeight );
	    
	    drawBackground( g );
	    
	    // Only tiles under the screen are drawn. For example, scroll 100 with 24 px tiles and a
	    // 240 px screen draws tiles 4 to 14, and the end is clamped to the last tile.
	    startIdx = m_scroll / TERRAIN_PIECE_WIDTH;
	    endIdx = ( m_scroll + screenWidth ) / TERRAIN_PIECE_WIDTH;
	    
	    if ( startIdx < 0 ) startIdx = 0;
	    // Without this clamp the end index could run past m_numTerrainTiles at the right edge.
	    if ( endIdx >= m_numTerrainTiles ) endIdx = m_numTerrainTiles - 1;
	    
	    FGImage landscapeFill = getTerrainTileImage( TERRAIN_FILL );
	    for ( c = startIdx; c <= endIdx; c++ ) {
	    
	      	x = c * TERRAIN_PIECE_WIDTH - m_scroll;
	    	y = m_terrainYValues[ c ];
	    	FGImage img = getTerrainTileImage( m_terrainTypes[ c ] );
	    	img.drawSelf( g, x, y );
	    	// A corner clip, when present, is drawn right under its tile and pushes the fill start
	    	// further down.
	    	terrainBottomY = y + img.getHeight();
	    	
	    	if ( m_cornerClipTypes[ c ] != -1 ) {
	    		img = getTerrainTileImage( m_cornerClipTypes[ c ] );
	    		img.drawSelf( g, x, terrainBottomY );
	    		terrainBottomY += img.getHeight();
	    	}
	    	
			// Fill is tiled from under the tile (and clip) to the screen bottom, so no gaps appear
			// below the surface.
			landscapeFill.drawTiled( g, x, terrainBottomY, TERRAIN_PIECE_WIDTH, screenHeight - terrainBottomY );
	    }	
	  
	  // Map elements are drawn after the terrain, shifted by the scroll, so they sit on top of it.
	  m_map.drawSelf( g, -m_scroll, 0 );
	  
	  m_armies[ SIDE_PLAYER ].drawCastle( g );
	  m_armies[ SIDE_ENEMY ].drawCastle( g );
	  
	  // The flag is centred on the border with its bottom at the terrain height, lowered by the
	  // army's unit y offset.
	  x = FGFixed.toInt( m_fixBorderX );
	  y = getTerrainY( x );
	  x = x - m_scroll - m_flag.getWidth() / 2;
	  y = y - m_flag.getHeight() + m_armies[ SIDE_PLAYER ].m_unitOffsetY;
	  m_flag.drawSelf( g, x, y );
	  
	  // walking units
	  
	  for ( int side = 0; side < 2; side++ ) {
		  // Units marked as early drawers are painted in a first pass so all other units overlap
		  // them.
		  for ( int u = 0; u < MAX_UNITS_PER_SIDE; u++ ) {
			  if ( ! m_armies[ side ].m_units[ u ].isValid() ) continue;
			  if ( ! m_armies[ side ].m_units[ u ].isEarlyDrawer() ) continue;
			  
			  m_armies[ side ].m_units[ u ].drawSelf( g );
		  }
	  }

	  
	  //  other units 

	  for ( int side = 0; side < 2; side++ ) {
		  // Second pass: every remaining valid unit, drawn above the early drawers.
		  for ( int u = 0; u < MAX_UNITS_PER_SIDE; u++ ) {
			  if ( ! m_armies[ side ].m_units[ u ].isValid() ) continue;
			  if ( m_armies[ side ].m_units[ u ].isEarlyDrawer() ) continue;
			  m_armies[ side ].m_units[ u ].drawSelf( g );
		  }
	  }

	  m_armies[ SIDE_PLAYER ].drawBurn( g );
	  m_armies[ SIDE_ENEMY ].drawBurn( g );
	  m_armies[ SIDE_PLAYER ].m_artillery.drawSelf( g, -m_scroll, 0 );
	  m_armies[ SIDE_ENEMY ].m_artillery.drawSelf( g, -m_scroll, 0 );

	  // Game over shows only the win or lose text under the HUD area and returns before the HUD,
	  // popups, floaters and tutorial.
	  if ( m_mode == MODE_OVER ) {
		  FGString s = new FGString();
		  if ( m_winner == SIDE_PLAYER ) s.set( this.m_engine.m_strings.getString( "STR_YOU_WIN" ) );
		  else s.set( this.m_engine.m_strings.getString( "STR_YOU_LOSE" ) );
		  FGFont f = m_engine.m_mainFont;
		  // under hud
		  y = m_hud.getHeight() + f.getHeight() / 2;
		  f.setJustify( FGFont.JUSTIFY_CENTER );
		  f.drawText( g, s.getNativeString(), 0, y, screenWidth );
		  f.setJustify( FGFont.JUSTIFY_LEFT );
		  return;
	  }	  
	  
	  // The aiming UI goes on top of a full frame. The HUD is drawn in every mode except smacktalk
	  // and intro, which draw their own screens instead.
	  if ( m_mode == MODE_ARTILLERY ) drawArtilleryUI( g );	  
	  if ( m_mode == MODE_SMACKTALK ) {
		  drawSmacktalk( g );
	  } else if ( m_mode == MODE_INTRO ) {
		  drawIntro( g );		  
	  }
	  else {
		  drawHud( g );
	  }
	  
	  // Popups show only during live play and are never drawn over the other screens.
	  if ( m_bShowingPopup && m_mode == MODE_PLAY ) {
		  FGFont f = m_engine.m_mainFont;
		  // under hud
		  y = m_hud.getHeight() + f.getHeight() / 2;
		  f.setJustify( FGFont.JUSTIFY_CENTER );
		  f.drawText( g, m_popupStr.getNativeString(), 0, y, this.m_engine.getScreenWidth() );
		  f.setJustify( FGFont.JUSTIFY_LEFT );
	  }
	  
	  // Floaters and the tutorial box are drawn last, above everything else.
	  drawFloaters( g );
	  
	  if ( m_mode == MODE_TUTORIAL ) drawTutorial( g );
	  
	}
	
	/** 
	 * Draws the scrolling background.
	 * Large screens get a background colour, the sky layout, clouds and the era's hills,
	 * all scrolled in parallax with the map.
	 * Medium screens get a tiled sky and clouds; small screens just the sky colour.
	 */	
	public void drawBackground( FGGraphics g ) {
		// Draws the background that sits behind the terrain.
		int x;
		int bootsRatio;
		
		int screenW = this.m_engine.getScreenWidth();
		int screenH = this.m_engine.getScreenHeight();
		
		if ( this.m_engine.isLarge() ) {
			
			// color
			g.setColor( m_background.m_backgroundColor );
			g.fillRect( 0, 0, screenW, screenH );
			
			// hills
			
			bootsRatio = m_scroll * ( m_background.getWidth() - screenW ) / ( m_map.getWidth() - screenW );
			// bootsRatio maps the scroll range 0 to mapW-screenW onto 0 to bgW-screenW, so the
			// background reaches its right edge when the map does. For example, a 960 px map, 240
			// px screen, 480 px background and scroll 360 give 360 * 240 / 720 = 120.
			m_backgroundSky.drawSelf( g, -bootsRatio, m_backgroundY );

			g.setColor( 0x647BAA );
			// The band below the background layout is filled with a flat colour so nothing from
			// the earlier clear shows through.
			g.fillRect( 0, m_background.getHeight(), screenW, screenH - m_background.getHeight() );
			
			
			// clouds
			
			
			x = FGFixed.toInt( m_fixCloudOffset ) - bootsRatio;
					
			// Two copies one layout width apart cover the seam as m_fixCloudOffset wraps.
			m_backgroundClouds.drawSelf( g, x, m_backgroundY );
			m_backgroundClouds.drawSelf( g, x - m_backgroundClouds.getWidth(), m_backgroundY );
			
			m_background.drawSelf( g, -bootsRatio, m_backgroundY );
			
		}
		else if ( this.m_engine.isMedium() ) {
			// sky
			m_sky.drawTiled( g, 0, 0, screenW, m_sky.getHeight() );
			
			// Medium screens have no era background, so the parallax range comes from the cloud
			// layout's width instead.
			bootsRatio = m_scroll * ( m_backgroundClouds.getWidth() - screenW ) / ( m_map.getWidth() - screenW );
			
			// clouds	
			x = FGFixed.toInt( m_fixCloudOffset ) - bootsRatio;		
			m_backgroundClouds.drawSelf( g, x, m_backgroundY );
			m_backgroundClouds.drawSelf( g, x - m_backgroundClouds.getWidth(), m_backgroundY );
		}
		else {
			// just color
			g.setColor( COLOR_SKY );
			// Small screens get only the sky colour.
			g.fillRect( 0, 0, screenW, screenH );			
		}
	}
	
	
	/**
	 * Draws the battle intro. Small screens show a single centred line made of both civilisation
	 * names around the STR_VS text. Larger screens show both portraits with the vs text between
	 * them, the names under them, and m_introMsg below.
	 */
	public void drawIntro( FGGraphics g ) {
		int y;
		int screenW = m_engine.getScreenWidth();
		int screenH = m_engine.getScreenHeight();
		
		FGFont f = m_engine.m_mainFont;
		
		// Small screens have no portrait frames, so the intro is reduced to text.
		if ( this.m_engine.isSmall() ) {
			String vs = m_engine.m_strings.getString( "STR_VS" );
			FGString s = new FGString();
			s.add( m_armies[ SIDE_PLAYER ].m_civName.getNativeString() );
			s.add( " " );
			s.add( vs );
			s.add( " " );
			s.add( m_armies[ SIDE_ENEMY ].m_civName.getNativeString() );
			y = (screenH - f.getHeight() ) / 2;
			f.setJustify( FGFont.JUSTIFY_CENTER );
			f.drawText( g, s.getNativeString(), 0, y, screenW );
			f.setJustify( FGFont.JUSTIFY_LEFT );
		}
		else {
			
			// [portrait] vs [portrait]
			// name         name
			//
			// battle number and era
			
			f = m_engine.m_titleFont;
			
			int unitW = getPortraitWidth();
			int unitH = getPortraitHeight();
			
			int fontH =m_engine.m_mainFont.getHeight(); 
			String vsStr = m_engine.m_strings.getString( "STR_VS" );
			// The vs gap is twice the title-font width of the text.
			int vsW = 2 * f.getDisplayLength( vsStr );
			
			// The block of two portraits plus the gap is centred. For example, on a 240 px screen
			// with 60 px portraits and an 80 px gap, the left portrait is at 20, the gap at 80 and
			// the right portrait at 160.
			int leftUnitX = (screenW - ( unitW * 2 + vsW ) ) / 2;		
			int vsX = leftUnitX + unitW;
			int rightUnitX = vsX + vsW;
			int unitXTop = fontH;
			
			drawPortrait( g, leftUnitX, unitXTop, m_armies[ SIDE_PLAYER ].m_civID, SIDE_PLAYER );
			drawPortrait( g, rightUnitX, unitXTop, m_armies[ SIDE_ENEMY ].m_civID, SIDE_ENEMY );
			
			y = unitXTop + (unitH - f.getHeight() ) / 2;
			f.setJustify( FGFont.JUSTIFY_CENTER );
			f.drawText( g, vsStr, screenW / 2, y );
			f.setJustify( FGFont.JUSTIFY_LEFT );
	
			y = unitXTop + unitH + fontH / 4;
			
			int nameLeftX = leftUnitX + unitW / 2;
			int nameRightX = rightUnitX + unitW / 2;
			
			f = m_engine.m_mainFont;
			f.setJustify( FGFont.JUSTIFY_CENTER );
			f.drawText( g, m_armies[ SIDE_PLAYER ].m_civName.getNativeString(), nameLeftX, y );
			f.drawText( g, m_armies[ SIDE_ENEMY ].m_civName.getNativeString(), nameRightX, y );
			
			// The era message starts two main-font lines below the names and may span several
			// lines.
			y += m_engine.m_mainFont.getHeight() * 2;
			f.drawText( g, m_introMsg.getNativeString(), 0, y, screenW );
			f.setJustify( FGFont.JUSTIFY_LEFT );
		}
		
		
	}
	
	/**
	 * Shows the enemy's taunt screen: a battle title, the enemy portrait centred below it, and the
	 * taunt text wrapped inside 5 px margins.
	 */
	public void drawSmacktalk( FGGraphics g ) {
		String smackStr = null;
		String battleStr = null;
		
		int screenW = this.m_engine.getScreenWidth();
		
		// Enemy civilisation ids 0 to 3 each select their own taunt and battle-title string keys.
		switch ( m_armies[ SIDE_ENEMY ].m_civID ) {
		case 0:
			smackStr = "STR_SMACKTALK_0";
			battleStr = "STR_BATTLE_ROME";
			break;
		case 1:
			smackStr = "STR_SMACKTALK_1";
			battleStr = "STR_BATTLE_TOKYO";
			break;
		case 2:
			smackStr = "STR_SMACKTALK_2";
			battleStr = "STR_BATTLE_MOSCOW";
			break;
		case 3:
			smackStr = "STR_SMACKTALK_3";
			battleStr = "STR_BATTLE_WASHINGTON";
			break;
		}		
		
		FGFont f = m_engine.m_mainFont;
		String s = m_engine.m_strings.getString( smackStr );
		String battleTitle = m_engine.m_strings.getString( battleStr );
		int margin = 5;
		
		m_engine.drawScreenTitle( g, battleTitle );
		int portW = getPortraitWidth();
		int portH = getPortraitHeight();		
		// The portrait is placed right under however tall the drawn title turned out to be.
		int portY = m_engine.getScreenTitleHeight( battleTitle );
		drawPortrait( g, ( screenW - portW ) / 2, portY, m_armies[ SIDE_ENEMY ].m_civID, SIDE_ENEMY );
		
		// The text starts 5 px below the portrait and is wrapped to the screen width minus both
		// margins.
		int strY = portY + portH + margin;
		int strW = screenW - 2 * margin;
				
		f.setJustify( FGFont.JUSTIFY_CENTER );
		f.drawText( g, s, margin, strY, strW );
		f.setJustify( FGFont.JUSTIFY_LEFT );
	}

	/**
	 * Draws the current tutorial step: a parchment box with an optional image and text, plus an
	 * arrow at the point set by setTutorialStep. Small screens have no tutorial art, so nothing is
	 * drawn there.
	 */
	public void drawTutorial( FGGraphics g ) {

      	if ( this.m_engine.isSmall() ) {
      		return;
      	}
      			
		int x, y, w, h;
		
		int screenW = this.m_engine.getScreenWidth();
		
		FGFont f = m_engine.m_mainFont;

		
		// draw box
		
		y = m_tutorialBoxY;
		// if we're cut off on y axis; move it down until it isn't
		if ( y < -5 ) y = -5;
		
		m_tutorialParchmentTop.drawTiled( g, 0, y, screenW, m_tutorialParchmentTop.getHeight() );		
		y += m_tutorialParchmentTop.getHeight();
		
		// y coordinate of the text box, if any
		int textY = y;
		
		// The fill height is the box height minus the top and bottom caps, which setTutorialStep
		// added on.
		h = m_tutorialBoxH - m_tutorialParchmentTop.getHeight() - m_tutorialParchmentBottom.getHeight();
		
		m_tutorialParchmentFill.drawTiled( g, 0, y, screenW, h );
		y += h;
		int tutorialBoxBottom = y;
		m_tutorialParchmentBottom.drawTiled( g, 0, y, screenW, m_tutorialParchmentBottom.getHeight() );
		
		// draw box text
		x = f.getSpaceWidth();
		w = this.m_engine.getScreenWidth() - x * 2;
		
		// An optional image is centred at the top of the box, and the text starts one space width
		// below it.
		if ( m_tutorialImage != null ) {
			x = ( screenW - m_tutorialImage.getWidth() ) / 2;
			m_tutorialImage.drawSelf( g, x, textY );
			textY += m_tutorialImage.getHeight() + f.getSpaceWidth(); // leave a space between the image and the text
		}
		
		
		f.setJustify( FGFont.JUSTIFY_CENTER );
		f.drawText( g, m_tutorialText, 0, textY, w );
		f.setJustify( FGFont.JUSTIFY_LEFT );		
		
		
		// -1 means the step points at nothing. An up arrow hangs below its point, and a down arrow
		// ends at its point.
		if ( m_tutorialPointAtX != -1 ) {
			if ( m_bPointingUp ) {
				x = m_tutorialPointAtX - m_tutorialArrowUpImg.getWidth() / 2;
				y = m_tutorialPointAtY;
				m_tutorialArrowUpImg.drawSelf( g, x, y );
			}
			else {				
				x = m_tutorialPointAtX - m_tutorialArrowDownImg.getWidth() / 2;
				y = m_tutorialPointAtY - m_tutorialArrowDownImg.getHeight();
				
				// When the box would cover a down arrow, the arrow moves below the box by the
				// height of the bottom cap.
				if ( y < tutorialBoxBottom ) { //if the text box is going to cover the pointing arrow...
					y = tutorialBoxBottom + m_tutorialParchmentBottom.getHeight();
				}
				
				m_tutorialArrowDownImg.drawSelf( g, x, y );				
			}
		}		
		
	} // drawTutorial
	
	
	/**
	 * Draws the aiming UI above the player castle: the arc and its cap, the last-angle mark and
	 * current-angle ball, and, once the angle is locked, a power bar centred horizontally with the
	 * last-power mark.
	 */
	public void drawArtilleryUI( FGGraphics g ) {
		int w, h, maxW;
		int x = FGFixed.toInt( m_armies[ SIDE_PLAYER ].m_artilleryStart.m_fixX );
		int y = FGFixed.toInt( m_armies[ SIDE_PLAYER ].m_artilleryStart.m_fixY );				
		
		// The arc sits just above the artillery start point, which is the top of the castle image.
		y -= m_angleImg.getHeight();
		m_angleImg.drawSelf( g, x, y );
		
		m_angleCapImg.drawSelf( g, x + m_angleCapOffsetX, y + m_angleImg.getHeight() );
		
		// The last-angle mark is drawn first so the live ball covers it when they coincide.
		drawArtilleryIndicator( g, m_lastAngleImg, m_lastAngle );
		drawArtilleryIndicator( g, m_angleSelectImg, m_angle );
		
		// The power bar appears only after the first fire press has locked the angle.
		if ( ! m_bSelectingAngle ) {
			// what power to use?
			
			if ( this.m_engine.isSmall() ) {
				maxW = SMALL_POWERBAR_WIDTH;
				h = SMALL_POWERBAR_HEIGHT;
				
				// On small screens the bar is drawn 3 px above the arc. Larger screens leave a gap
				// of half the bar's height.
				y = y - SMALL_POWERBAR_HEIGHT - 3;
			}
			else {
				maxW = m_powerBarEmpty.getWidth();
				h = m_powerBarEmpty.getHeight();
				
				y = y - m_powerBarEmpty.getHeight() - m_powerBarEmpty.getHeight() / 2;

			}
			
			x = (this.m_engine.getScreenWidth() - maxW ) / 2;
			
			// The fill is proportional to power. For example, a 71 px bar at power 30 out of 60
			// fills 35 px.
			w = maxW * m_power / m_maxPower;
			
			if ( this.m_engine.isSmall() ) {
				g.setColor( 0x7F7F7F );
				g.fillRect( x, y, maxW, h );
				g.setColor( 0xFF0000 );				
				g.fillRect( x, y, w, h );
				g.setColor( 0x000000 );
				g.drawRect( x, y, maxW, h );
			}
			else {				
				m_powerBarEmpty.drawSelf( g, x, y );
				m_powerBarFull.drawTiled( g, x, y, w, m_powerBarFull.getHeight() );
			}
			
			// The last-power mark is centred at its own proportion of the bar and is skipped until
			// a first shot sets it.
			if ( m_lastPower != -1 ) {
				y += ( h - m_lastPowerImg.getHeight() ) / 2;
				x = x + maxW * m_lastPower / m_maxPower -  m_lastPowerImg.getWidth() / 2;
				m_lastPowerImg.drawSelf( g, x, y );
			}
		}
	} // drawArtilleryUI
	
	/**
	 * Draws img on the aiming circle at the given angle. -1 means there is no value, and nothing
	 * is drawn.
	 */
	public void drawArtilleryIndicator( FGGraphics g, FGImage img, int angle ) {
		int fixAngle;
		if ( angle == -1 ) return;
		
		int x = FGFixed.toInt( m_armies[ SIDE_PLAYER ].m_artilleryStart.m_fixX );
		int y = FGFixed.toInt( m_armies[ SIDE_PLAYER ].m_artilleryStart.m_fixY );
		
		// The angle is negated because screen y grows downward, so a positive angle must point up.
		// It is converted with FGFixed.toFixedFourkays for the vector math.
		fixAngle = FGFixed.toFixedFourkays( - angle );
		
		// The point lies m_angleSelectLength px from the artillery start, at the given angle.
		m_workingVector.setRTheta( FGFixed.toFixed( m_angleSelectLength ), fixAngle );
		m_workingVector.addVector( m_armies[ SIDE_PLAYER ].m_artilleryStart );
		
		x = FGFixed.toInt( m_workingVector.m_fixX );
		y = FGFixed.toInt( m_workingVector.m_fixY );
		
		// Centred using the ball image's size for either indicator image.
		img.drawSelf( g, x - m_angleSelectImg.getWidth() / 2, y - m_angleSelectImg.getHeight() / 2 );
		
	} // drawArtilleryIndicator
	
	/**
	 * Counts map elements with the given id on the side's territory, using the same border rule as
	 * updateFarmsAndMines but without changing counts or images.
	 */
	public int getNumResourcersControlled( int side, String resourcerType ) {
		int numFound = 0;
		boolean bControlled;
		int borderX = FGFixed.toInt( m_fixBorderX );
		for ( int e = 0; e < m_map.m_numElements; e++ ) {
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), resourcerType ) ) {
				// is it controlled?  Is it on the player's side of the screen?
				bControlled = false;
				// At or right of the element center belongs to the player; otherwise it belongs to
				// the enemy.
				if ( borderX >= m_map.m_xValues[ e ] + m_map.m_widths[ e ] / 2 ) {
					if ( side == SIDE_PLAYER ) bControlled = true;
				}
				else {
					if ( side == SIDE_ENEMY ) bControlled = true;
				}
				if ( bControlled ) numFound++;
			}
		}
		
		return numFound;
		
	} // getNumResourcersControlled
	
	/**
	 * A full food bar equals the base cost of a mobile unit, and a full ore bar equals one
	 * artillery shot, so the HUD shows costs as fractions of these.
	 */
	public int getFoodBarMax() {
		return this.m_engine.m_unitCosts[ CVUnit.TYPE_MOBILE ];
	}
	
	public int getOreBarMax() {
		return this.m_engine.m_artilleryCost;
	}
	
	/**
	 * Portrait frames are not loaded on small screens, so sizes there are 0.
	 */
	public int getPortraitHeight() {
		if ( this.m_engine.isSmall() ) return 0;
		return m_redFrameLayout.getHeight();
	}
	
	public int getPortraitWidth() {
		if ( this.m_engine.isSmall() ) return 0;
		return m_redFrameLayout.getWidth();
	}
	
	/**
	 * Draws the enemy in the red frame and the player in the blue frame. The portrait is inset by
	 * the frame's top element height and left element width.
	 */
	public void drawPortrait( FGGraphics g, int x, int y, int civID, int side ) {
		
		if ( this.m_engine.isSmall() ) return;
		
		// These two frame measures give the inner offset where the portrait goes.
		int h = m_redFrameLayout.getElementHeight( "top" );
		int w =m_redFrameLayout.getElementWidth( "left" );
		
		if ( side == SIDE_ENEMY ) {
			m_redFrameLayout.drawSelf( g, x, y );
		}
		else {
			m_blueFrameLayout.drawSelf( g, x, y );
		}
		
		m_engine.m_portraits[ civID ].drawSelf( g, x + w, y + h );
	} // drawPortrait
	
	
	/**
	 * The x that centres the HUD layout on screen; all HUD element x values are relative to it.
	 */
	public int getHudX() {
		return ( this.m_engine.getScreenWidth() - m_hud.getWidth() ) / 2;
	}
	
	/**
	 * Builds the HUD from layered fills and icons. Both bars are first cleared to 100% background,
	 * then the failure blink, then the current stock, cost dots, icons and portraits.
	 */
	public void drawHud( FGGraphics g ) {
		int x, y;
		int foodPct, orePct, unitType;
		int foodBarMax = getFoodBarMax();
		int oreBarMax = getOreBarMax();
		
		int hudX = this.getHudX();
		m_hud.drawSelf( g, hudX, yOffset );

		// Full-width background fills erase the previous frame's bars before the new levels go on
		// top.
		fillHudBar( g, "food", 100, HUDCOLOR_FOODBACK );
		fillHudBar( g, "ore", 100, HUDCOLOR_OREBACK );
		if ( ! m_uiBlinkTimer.isOver() ) {
			// not enough resources: flash the bar up to the needed amount
			int iconBlinkCycle = m_uiBlinkTimer.elapsedTime() / TIME_HUDBLINK_CYCLE;
			// The red blink goes under the stock fill, so the red part visible past the fill is
			// the shortfall.
			if ( m_bBlinkingFoodBar ) fillHudBar( g, "food", m_blinkPct, HUDCOLOR_FAILBLINK );
			else fillHudBar( g, "ore", m_blinkPct, HUDCOLOR_FAILBLINK );
		}
		
		int foodCount = m_armies[ SIDE_PLAYER ].m_food;
		int oreCount = m_armies[ SIDE_PLAYER ].m_ore;
		
		// For example, 30 food against a 60 max is 50%; fillHudBar caps any value above 100%.
		foodPct = foodCount * 100 / foodBarMax;
		orePct = m_armies[ SIDE_PLAYER ].m_ore * 100 / oreBarMax;
		fillHudBar( g, "food", foodPct, HUDCOLOR_FOODFILL );
		fillHudBar( g, "ore", orePct, HUDCOLOR_OREFILL );
		
		int index = m_hud.getFirstIdx( "food" );
		int foodLeft = m_hud.m_xValues[ index ] + hudX;
		int foodTop = m_hud.m_yValues[ index ] + yOffset;
		int foodW = m_hud.m_widths[ index ];
		int foodH = m_hud.m_heights[ index ];
		int iconTop = foodTop;
		int iconBottom = iconTop + foodH;
		
		index = m_hud.getFirstIdx( "ore" );
		int oreLeft = m_hud.m_xValues[ index ] + hudX;
		int oreTop = m_hud.m_yValues[ index ] + yOffset;
		int oreW = m_hud.m_widths[ index ];
		int iconBottom2 = oreTop + m_hud.m_heights[ index ];
		
		// find cost dots
		int unitCost1 = getUnitCost( SIDE_PLAYER, 0 );
		int unitCost2 = getUnitCost( SIDE_PLAYER, 1 );
		int unitCost3 = getUnitCost( SIDE_PLAYER, 2 );
		int oreCost = this.m_engine.m_artilleryCost;
		
		
		// Cost dots sit at each unit's cost as a fraction of the bar. For example, costs 20, 40
		// and 60 on a 120 px bar with a max of 60 put dots 40, 80 and 120 px from the left edge.
		int dotX1 = foodLeft + unitCost1 * foodW / foodBarMax;
		int dotX2 = foodLeft + unitCost2 * foodW / foodBarMax;
		int dotX3 = foodLeft + unitCost3 * foodW / foodBarMax;
		
		
		// cost dots
		
		m_dottedLine.drawTiled( g, dotX1, foodTop, m_dottedLine.getWidth(), foodH );
		m_dottedLine.drawTiled( g, dotX2, foodTop, m_dottedLine.getWidth(), foodH );
		m_dottedLine.drawTiled( g, dotX3, foodTop, m_dottedLine.getWidth(), foodH );
		
		
		// Each unit icon is centred in the bar segment that ends at its own cost dot, and turns on
		// when food covers that cost.
		int iconLeft = foodLeft;
		int iconRight = dotX1;
		
		FGImage img = null;
		
		img = m_infIconOff;
		if ( foodCount >= unitCost1 ) img = m_infIconOn;
		// A glow icon replaces the normal one while the last purchase's blink timer runs. Glows
		// are not loaded on small screens.
		if ( ! this.m_engine.isSmall() && ! m_iconBlinkTimer.isOver() ) {
			unitType = m_blinkIcon;
			if ( unitType == CVUnit.TYPE_INFANTRY ) {
				img = m_infIconGlow;
			}
		}
		drawHudComponent( g, img, iconLeft, iconRight, iconTop , iconBottom );
		
		iconLeft = dotX1;
		iconRight = dotX2;
		
		img = m_ranIconOff;
		if ( foodCount >= unitCost2 ) img = m_ranIconOn;
		if ( ! this.m_engine.isSmall() && ! m_iconBlinkTimer.isOver() ) {
			unitType = m_blinkIcon;
			if ( unitType == CVUnit.TYPE_RANGED ) {
				img = m_ranIconGlow;
			}
		}
		drawHudComponent( g, img, iconLeft, iconRight, iconTop , iconBottom );
		
		iconLeft = dotX2;
		iconRight = dotX3;
		
		img = m_mobIconOff;
		if ( foodCount >= unitCost3 ) img = m_mobIconOn;
		if ( ! this.m_engine.isSmall() && ! m_iconBlinkTimer.isOver() ) {
			unitType = m_blinkIcon;
			if ( unitType == CVUnit.TYPE_MOBILE ) {
				img = m_mobIconGlow;
			}
		}
		drawHudComponent( g, img, iconLeft, iconRight, iconTop , iconBottom );
		
		iconLeft = oreLeft; 
		iconRight = oreLeft + oreW;
		
		img = m_artIconOff;
		if ( oreCount >= oreCost ) img = m_artIconOn;
		if ( ! this.m_engine.isSmall() && ! m_iconBlinkTimer.isOver() ) {
			unitType = m_blinkIcon;
			// blinkIcon(-1), used after firing, makes the artillery icon glow.
			if ( unitType == -1 ) {
				img = m_artIconGlow;
			}
		}
		
		drawHudComponent( g, img, iconLeft, iconRight, oreTop , iconBottom2 );
		
		// Portraits are not drawn on small screens, so the method ends here.
		if ( this.m_engine.isSmall() ) return;
		
		x = m_hud.getElementX( "portrait_player" );
		y = m_hud.getElementY( "portrait_player" );
		
		int x2 = m_hud.getElementX( "portrait_enemy" );
		int y2 = m_hud.getElementY( "portrait_enemy" );
		
		x += hudX;
		x2 += hudX;
		
		
		drawPortrait( g, x, y, m_armies[ SIDE_PLAYER ].m_civID, SIDE_PLAYER );
		drawPortrait( g, x2, y2, m_armies[ SIDE_ENEMY ].m_civID, SIDE_ENEMY );
	} // drawHud
	
	/**
	 * Fills pct percent of a HUD element's rectangle with a colour. Nothing is drawn when the
	 * element is absent, and widths over 100% are capped at the element width.
	 */
	public void fillHudBar( FGGraphics g, String idString, int pct, int color )  {
		int index = m_hud.getFirstIdx( idString );
		
		if ( index == -1 ) {
			return;
		}	
		
		int x = m_hud.m_xValues[ index ];
		int y = m_hud.m_yValues[ index ] + yOffset;
		int w = m_hud.m_widths[ index ];
		int h = m_hud.m_heights[ index ];
		
		// For example, pct 150 on an 80 px element gives 120, which is capped to 80.
		w = w * pct / 100;
		if ( w > m_hud.m_widths[ index ] ) w = m_hud.m_widths[ index];
		
		x += getHudX();
		
		
		g.setColor( color );
		g.fillRect( x, y, w, h );
	} //fillHudBar
	
	/***
	 * if the player touches the screen, respond accordingly
	 * 
	 * touching the food bar builds the unit whose section was touched
	 * touching the ore bar fires artillery
	 * touching elsewhere fires in artillery mode, otherwise scrolls left or right
	 * @param x
	 * @param y
	 */
	public void touchHudBar( int x, int y ) {
		// Turns a touch into the matching key action. The food bar segments build units, the ore
		// bar fires, and elsewhere a touch fires while aiming or scrolls toward the touched half.
		int foodBarMax, dotX1, dotX2, dotX3;
		
		// After a touch triggers an action, further calls return early until one arrives with x
		// equal to -100. That call clears the flag and is processed normally.
		if ( bWait ) {
			if ( x != -100 ) return;
			bWait = false;
		}
		
		// x becomes relative to the HUD origin; y is used as it is.
		x -= getHudX();		
		
		foodBarMax = getFoodBarMax();
		
		int unitCost1 = getUnitCost( SIDE_PLAYER, 0 );
		int unitCost2 = getUnitCost( SIDE_PLAYER, 1 );
		int unitCost3 = getUnitCost( SIDE_PLAYER, 2 );
		
		int index = m_hud.getFirstIdx( "food" );
		int foodLeft = m_hud.m_xValues[ index ];
		int foodTop = m_hud.m_yValues[ index ];
		int foodW = m_hud.m_widths[ index ];
		int foodH = m_hud.m_heights[ index ];
		
		dotX1 = foodLeft + unitCost1 * foodW / foodBarMax;
		dotX2 = foodLeft + unitCost2 * foodW / foodBarMax;
		dotX3 = foodLeft + unitCost3 * foodW / foodBarMax;

		// The same segment boundaries as the drawn cost dots map the touched part of the food bar
		// to keys 1, 2 or 3.
		if ( x >= foodLeft && x <= foodLeft + foodW && y >= foodTop && y <= foodTop + foodH ) {
	         // 1st unit
	        if ( x < dotX1 ) {
	        	keyPressed( 49 ); // '1'
	        	bWait = true;
	        	return;
	        }
	        if ( x < dotX2 ) {
	        	keyPressed( 50 ); // '2'
	        	bWait = true;
	        	return;
	        }
	        if ( x <= dotX3 ) {
	        	keyPressed( 51 ); // '3'
	        	bWait = true;
	        	return;
	        }
		}

		
		index = m_hud.getFirstIdx( "ore" ); 
		
		
		
		int oreLeft = m_hud.m_xValues[ index ];
		int oreTop = m_hud.m_yValues[ index ];
		int oreW = m_hud.m_widths[ index ];
		int oreH = m_hud.m_heights[ index ];

		// A touch on the ore bar acts like the fire key, which starts aiming when a shot is
		// affordable.
		if ( x >= oreLeft && x <= oreLeft + oreW && y >= oreTop && y <= oreTop + oreH ) {
	        keyPressed( FGEngine.AVK_FIRE );
			bWait = true;
	        return;
		}
		
		
		// A negative HUD-relative x ends handling without any scroll or fire.
		if ( x < 0 ) return;
		
		if ( m_mode == MODE_ARTILLERY ) {
	        keyArtillery( FGEngine.AVK_FIRE );
			bWait = true;
	        return;
		}
		
		// An x exactly at half the screen width triggers neither scroll.
		if ( x < this.m_engine.getScreenWidth() >> 1 ) {
			
	        keyPressed( FGEngine.AVK_LEFT );
			bWait = true;
	        return;
		}
		
		if ( x > this.m_engine.getScreenWidth() >> 1 ) {
			
	        keyPressed( FGEngine.AVK_RIGHT );
			bWait = true;
	        return;
		}		
			
	} // touchHudBar
	
	
	/**
	 * Centres img inside the given rectangle. For example, a 16 px image in a 40 px span is drawn
	 * 12 px in from the left.
	 */
	public void drawHudComponent( FGGraphics g, FGImage img, int left, int right, int top, int bottom ) {
		int w = right - left;
		int h = bottom - top;
		
		// A negative remainder, when the image is larger than the span, shifts it left and up by
		// half the overflow.
		w = w - img.getWidth();
		h = h - img.getHeight();
		img.drawSelf( g, left + w / 2, top + h / 2 );
	}
	
	/**
	 * Small screens have no tutorial, so they behave as if it had just been finished.
	 */
	public void toTutorial() {
		if ( this.m_engine.isSmall() ) {
			finishTutorial();
			return;
		}
		setMode( MODE_TUTORIAL );
		m_bTutorialReturnToHelpMenu = false;
	} 

	public void pause() {
	}
	public void resume() {
	}	
	
	/**
	 * Sets the three softkey labels for the current mode. The tutorial's right key reads Finish
	 * once the tutorial has been seen or was opened from outside a game, and Quit otherwise.
	 */
	public void setSoftkeys() {
	    if ( m_mode == MODE_ARTILLERY ) {
	    	m_engine.setSoftkeys( null, null, this.m_engine.m_strings.getString( "STR_CANCEL" ) );
	    }
	    else if ( m_mode == MODE_TUTORIAL ) {
	    	// The right softkey label chosen here matches what backFromtutorial does.
	    	if ( m_bExternalTutorial || this.m_engine.m_bShowedTutorial ) m_engine.setSoftkeys( this.m_engine.m_strings.getString( "STR_NEXT" ),
					null, this.m_engine.m_strings.getString( "STR_FINISH" ) );
	    	else m_engine.setSoftkeys( this.m_engine.m_strings.getString( "STR_NEXT" ),
					null, this.m_engine.m_strings.getString( "STR_QUIT" ) );
	    }
	    else if ( m_mode == MODE_INTRO ) {
	    	m_engine.setSoftkeys( null, null, this.m_engine.m_strings.getString( "STR_QUIT" ) );
	    }
	    else if ( m_mode == MODE_SMACKTALK ) {
	    	m_engine.setSoftkeys( null, null, this.m_engine.m_strings.getString( "STR_NEXT" ) ); 	
	    }
	    else if ( m_mode == MODE_OVER ) {
	    	m_engine.setSoftkeys( null, null, this.m_engine.m_strings.getString( "STR_NEXT" ) );
	    }
	    else if ( m_mode == MODE_PLAY ) {
	        m_engine.setSoftkeys( null, null, this.m_engine.m_strings.getString( "STR_PAUSE" ) );
	    }
	    else {
	        m_engine.setSoftkeys(null, null, null );
	    }

	}    
	
	/**
	 * Dispatches by mode, in order: uninitialised and input-lock checks, tutorial keys, any key in
	 * smacktalk, continue keys in MODE_OVER, intro keys, cheat keys, then aiming or play keys.
	 */
	public void keyPressed(int keyCode) {
		
		if ( m_mode == MODE_UNINITTED ) return;
		// ignore input for a short while after a mode change.
		if ( ! m_ignoreInputTimer.isOver() ) return;
		
		// Tutorial: the right softkey leaves, star skips to the end, left goes back a step, and
		// the left softkey or right goes forward. Other keys are ignored.
		if ( m_mode == MODE_TUTORIAL ) {
			if ( keyCode == this.m_engine.AVK_RIGHT_SOFT ) {
				backFromtutorial(); 
				return;
			}
			if ( keyCode == this.m_engine.AVK_STAR ) {
				m_engine.m_bShowedTutorial = true;
				finishTutorial();
				return;
			}
			
			if ( keyCode == this.m_engine.AVK_LEFT ) {
				backUpTutorialStep();
				return;
			}
			
			if ( keyCode == this.m_engine.AVK_LEFT_SOFT || keyCode == this.m_engine.AVK_RIGHT ) {
				advanceTutorialStep();
				return;
			}			
			
			return;
		}
		// Any key ends the taunt screen and starts play.
		if ( m_mode == MODE_SMACKTALK ) {
			beginGameplay();
			
			return;
		}
				
		// After the battle, only the right softkey or fire continue. In a campaign, a win goes to
		// the tech screen when m_engine.nextWar() returns true and to UI screen 2 otherwise, while
		// a loss goes to the defeat menu. Quick play goes to UI screen 10.
		if ( m_mode == MODE_OVER ) {
			if ( keyCode == this.m_engine.AVK_RIGHT_SOFT
					|| keyCode == this.m_engine.AVK_FIRE ) {
				
				
				// Only campaign games move on to another battle.
				if ( m_bIsCampaign ) {					
					if ( m_winner == SIDE_PLAYER ) {
						if ( m_engine.nextWar() ) {
							m_engine.m_UIMode.takeControlTech();
						}
						else {
							this.m_engine.m_UIMode.takeControl( 2 );							
						}
						
					}
					else this.m_engine.m_UIMode.takeControl( this.m_engine.m_UIMode.m_defeatMenu );
				}
				else {
					System.out.println( "Thank You for playing demo" );
					this.m_engine.m_UIMode.takeControl( 10 );
				}
			}			
			return;
		}
		
		if ( m_mode == MODE_INTRO ) {
			if ( keyCode == this.m_engine.AVK_RIGHT_SOFT ) {
				// jump to the main menu altogether.
				this.m_engine.m_UIMode.takeControl( this.m_engine.m_UIMode.m_mainMenu );
				return;
			}			
			advanceFromIntro();
			
			return; // any other button takes us out of the intro
		}
		
		// Cheats: star adds 1000 food and ore, capped by capResources. Pound sets campaign level
		// 19 in a campaign and wins, and 0 wins at once.
		if ( this.m_engine.m_bCheats ) {
			if ( keyCode == this.m_engine.AVK_STAR ) {
				m_armies[ SIDE_PLAYER ].m_food += 1000;
				m_armies[ SIDE_PLAYER ].m_ore += 1000;
				m_armies[ SIDE_PLAYER ].capResources();
			}
			if ( keyCode == this.m_engine.AVK_POUND ) {
				if ( m_bIsCampaign ) {
					m_engine.m_campaignLevel = 19;
				}	
				
				win( 0 );
				return;
			}
			if ( keyCode == this.m_engine.AVK_0 ) {
				win( 0 );
				return;
			}
		}
		
		// While aiming, keyArtillery handles every key, including scrolling.
		if ( m_mode == MODE_ARTILLERY ) {
			keyArtillery( keyCode );
			
		}
		else {
										
			// Outside aiming, the right softkey opens the pause menu before any other key is
			// handled.
			if ( keyCode == this.m_engine.AVK_RIGHT_SOFT ) {
				
				this.m_engine.m_UIMode.takeControl( this.m_engine.m_UIMode.m_pauseMenu );										
				return;
			}
				
			checkScrollKeys( keyCode );
			
			if ( keyCode == this.m_engine.AVK_1 ) {
				playerTriesToBuildUnit( CVUnit.TYPE_INFANTRY );
			}
			if ( keyCode == this.m_engine.AVK_2 ) {
				playerTriesToBuildUnit( CVUnit.TYPE_RANGED );
			}
			if ( keyCode == this.m_engine.AVK_3 ) {
				playerTriesToBuildUnit( CVUnit.TYPE_MOBILE );
			}
			// Fire enters aiming only when a shot is possible. Otherwise the ore bar blinks up to
			// the artillery cost.
			if ( keyCode == this.m_engine.AVK_FIRE ) {
				if ( canFireArtillery( SIDE_PLAYER ) ) {
					setMode( MODE_ARTILLERY );
					m_bRedrawFull = true;
					m_bArtilleryStutter = false;
				}
				else {
					blinkUI( false, this.m_engine.m_artilleryCost );					
				}
			}
		}		
	} // keyPressed
	
	/**
	 * Leaves the intro. Small screens go straight to the smacktalk step. Larger screens show the
	 * tutorial unless it has been seen and this is not a tutorial opened from outside a game.
	 */
	private void advanceFromIntro() {
		if ( this.m_engine.isSmall() ) {
			doSmackTalk();
			return;
		}
		
		// doSmackTalk may skip the taunt screen and begin play directly.
		if ( this.m_engine.m_bShowedTutorial && ! m_bExternalTutorial ) {
			doSmackTalk();
		}
		else {
			toTutorial();
		}
	}
	
	/**
	 * 		 return true if we actually scrolled
	 */
	public boolean checkScrollKeys( int keyCode ) {
		// Right and left move by m_scrollDistance. 7, 8 and 9 centre on the player castle, the
		// lead player unit and the enemy castle. Any scroll stops artillery tracking, and the
		// return value tells keyArtillery to redraw in full.
		boolean bScrolled = false;
		
		if ( keyCode == this.m_engine.AVK_RIGHT ) {
			bScrolled = true;
			setScroll( m_scroll + m_scrollDistance );
			m_bTrackArtillery = false;
		}
		else if ( keyCode == this.m_engine.AVK_LEFT ) {
			bScrolled = true;
			setScroll( m_scroll - m_scrollDistance );
		}
		
		else if ( keyCode == this.m_engine.AVK_7 ) {
			bScrolled = true;
			centerScroll( m_armies[ SIDE_PLAYER ].m_unitsStart );
		}
		else if ( keyCode == this.m_engine.AVK_8 ) {
			// With no lead unit, key 8 does nothing and reports no scroll.
			CVUnit unit = getForwardMostNonWallUnit( 0 );
			if ( unit != null ) {
			
				bScrolled = true;
				centerScroll( FGFixed.toInt( unit.m_fixX ) );
			}
		}
		else if ( keyCode == this.m_engine.AVK_9 ) {
			bScrolled = true;
			centerScroll( m_armies[ SIDE_ENEMY ].m_unitsStart );			
		}
		
		// Scrolling here is a manual choice, so it always ends shell tracking.
		if ( bScrolled ) m_bTrackArtillery = false;
		return bScrolled;
	} // checkScrollKeys
	
	
	/**
	 * Checks food first. Food is spent only if buildUnit placed a unit, after which the icon glows
	 * and sound 6 plays at the player castle if it is on screen. A shortfall blinks the food bar
	 * up to the cost.
	 */
	public void playerTriesToBuildUnit( int unitType ) {
		
		
	      int unitCost = getUnitCost( SIDE_PLAYER, unitType );
	      if ( m_armies[ SIDE_PLAYER ].m_food >= unitCost ) {
	    	// A full army keeps its food and gives no feedback.
	    	if ( ! buildUnit( unitType, SIDE_PLAYER ) ) return;
	        m_armies[ SIDE_PLAYER ].m_food -= unitCost;
	        blinkIcon( unitType );
	        playSound( m_armies[ SIDE_PLAYER ].m_unitsStart, 6 );
	      }
	      else {
	    	  blinkUI( true, unitCost );
	      }
		
	} // playerTriesToBuildUnit
	
	/***
	 * With industrialism, infantry is built as two units instead of one.
	 * @param unitType
	 * @param side
	 */
	public boolean buildUnit( int unitType, int side ) {
		
		// With Industrialism, infantry is built as two units instead of one.
		if ( unitType == CVUnit.TYPE_INFANTRY && hasTech( side, TECH_INDUSTRIALISM ) ) {
			return addTwoUnits( unitType, side );
		}
		
		int i = addUnit( unitType, side );
		
		if ( i == -1 ) return false;
		return true;
	}
	
	/**
	 * Puts a unit into the side's first free slot and returns the slot index, or -1 when every
	 * slot is in use.
	 */
	public int addUnit( int unitType, int side ) {
		int i = getAvailableUnit( side );
	    if ( i == -1 ) return -1;
	    
	    m_armies[ side ].m_units[ i ].init( unitType, side );
	    
	    return i;		
	}
	
	/**
	 * Same as addUnit but starting at the given map x.
	 */
	public int addUnit( int unitType, int side, int initialX ) {
		int i = getAvailableUnit( side );
		if ( i == -1 ) return -1;
		
	    m_armies[ side ].m_units[ i ].init( unitType, side, initialX  );    	
	    return i;
	}
	
	/**
	 * Places two units 10 px on each side of the castle center. For example, a castle at 100 gives
	 * 90 and 110. Returns false only when even the first unit found no slot.
	 */
	public boolean addTwoUnits( int unitType, int side ) {
		int unit2Idx;
		
		// Both units start around the side's castle center.
		int initialX = m_armies[ side ].m_unitsStart;
		int x1 = initialX - 10;
		int x2 = initialX + 10;
		
		// If the first unit fails, nothing was placed and the build reports failure, so no food is
		// spent.
		if ( addUnit( unitType, side, x1 ) == -1 ) return false;
		unit2Idx = addUnit( unitType, side, x2 );
		
		// With one free slot the pair is one unit, built and paid for.
		if ( unit2Idx == -1 ) return true;
		
		m_armies[ side ].m_units[ unit2Idx ].addFloater( TECH_TYPE_SCIENCE );
		return true;
	}
	
	public void unitDisappears( CVUnit u ) {
	} // unitDisappears
	
	public void keyReleased(int keyCode) {
		
	} // keyReleased
	
	/**
	 * Registers the art that stays the same across battles with the loader. Images are chosen by
	 * screen size, so getNeededResources must later fetch the same set under the same conditions.
	 */
	public void registerNeededResources( FGResLoader r ) {
		m_hud.init( "hud.lyt" );
		m_hud.registerNoteName( "portrait_player" );
		m_hud.registerNoteName( "portrait_enemy" );
		m_hud.registerNoteName( "food" );
		m_hud.registerNoteName( "ore" );
		m_hud.registerNoteName( "vs" );
		m_hud.registerNeededImages( r );
		r.registerImage( "dottedLine.png" );
		
		// The sky, clouds and bg1a image are registered only above small size; the sky layout only
		// on large.
		if ( ! this.m_engine.isSmall() ) {
			if ( this.m_engine.isLarge() ) {
				m_backgroundSky.init( "back_back.lyt" );
				m_backgroundSky.registerNeededImages( r );
			}
			m_backgroundClouds.init( "back_clouds.lyt" );
			m_backgroundClouds.registerNeededImages( r );
			r.registerImage( "bg1a.png" );
		}
		
		if ( ! this.m_engine.isSmall() ) {
			m_redFrameLayout.init( "redframe.lyt" );
			m_redFrameLayout.registerNeededImages( r );
			m_blueFrameLayout.init( "blueframe.lyt" );
			m_blueFrameLayout.registerNeededImages( r );
		}
		
		// explosion
		r.registerImageSet( "explosion", ".png", NUM_EXPLOSION_FRAMES, false, false );
		
		// The arc layout is read only for geometry: where the angle ball sits and where the cap
		// sits relative to the arc.
		FGLayout arcLayout = new FGLayout();
		// angle selection arc and balls
		arcLayout.init( "arc.lyt" );
		int arcX = arcLayout.getElementX( "arc" );
		int arcBallX = arcLayout.getElementX( "ball" );
		int arcBallW = arcLayout.getElementWidth( "ball" );
		// The radius from the arc origin to the ball center, plus 1. For example, arc x 10, ball x
		// 40 and ball width 8 give 35.
		m_angleSelectLength = arcBallX + arcBallW / 2 + 1 - arcX;
		
		int capX = arcLayout.getElementX( "cap" );
		// The cap is drawn at this offset from the arc in drawArtilleryUI.
		m_angleCapOffsetX = capX - arcX;
		
		r.registerImage( "arc.png" );
		r.registerImage( "arc_cap.png" );
		r.registerImage( "arc_ball.png" );
		r.registerImage( "arc_tic.png" );		
		
		
		if ( !  this.m_engine.isSmall() ) {
			r.registerImage( "powerBarEmpty.png" );
			r.registerImage( "powerBarFull.png" );
		}
		
		r.registerImage( "powerBarTic.png" );		
		
		r.registerImage( "flag.png" );
		
		// Every terrain tile image is registered, including the fill and clip pieces.
		for ( int i = 0; i < NUM_TERRAINS; i++ ) {
			r.registerImage( getTerrainTileFileName( i ) );
		}
		
		r.registerImage( "arrowUp.png" );
		r.registerImage( "arrowDown.png" );
		if ( ! this.m_engine.isSmall() ) {
			r.registerImage( "parchment_fill.png" );
			r.registerImage( "parchment_top.png" );
			r.registerImage( "parchment_bot.png" );
		}
		
		r.registerImage( "skull.png" );

		r.registerImage( "iconInfantry_off.png" );
		r.registerImage( "iconInfantry_on.png" );
		r.registerImage( "iconRanged_off.png" );
		r.registerImage( "iconRanged_on.png" );
		r.registerImage( "iconMobile_off.png" );
		r.registerImage( "iconMobile_on.png" );
		r.registerImage( "iconShot_off.png" );
		r.registerImage( "iconShot_on.png" );
		
		if ( ! this.m_engine.isSmall() ) {
			r.registerImage( "iconInfantry_glow.png" );
			r.registerImage( "iconRanged_glow.png" );
			r.registerImage( "iconMobile_glow.png" );
			r.registerImage( "iconShot_glow.png" );						
		}
		
		if ( this.m_engine.isLarge() ) {
			r.registerImageSet( "sparkle", ".png", 5, false, false );

			r.registerImage( "structure_wep.png" );
			r.registerImage( "structure_sci.png" );
			r.registerImage( "structure_eng.png" );			
		}
		
		r.registerImage( "wallStrong.png" );
		r.registerImage( "fortStrong.png" );
		
		
	} // registerNeededResources
	
	/**
	 * Fetches the images registered by registerNeededResources into fields, using the same screen
	 * size conditions, and loads the tutorial text.
	 */
	public void getNeededResources( FGResLoader r ) {
		
		int i;
		
		m_hud.getNeededImages( r );
		m_dottedLine = r.getImage( "dottedLine.png" );
		
		
		if ( ! this.m_engine.isSmall() ) {
			if ( this.m_engine.isLarge() ) m_backgroundSky.getNeededImages( r );
			m_backgroundClouds.getNeededImages( r );
		}
		
		// set note names
		for ( i = 0; i < m_hud.getNumElements(); i++ ) {
			// HUD elements whose id starts with "filled" are flagged with setNote.
			FGString idString = new FGString( m_hud.getElementIDString( i ) );
			if ( idString.startsWith( "filled" ) ) {
				m_hud.setNote( i, true );
			}
		}
		
		if ( ! this.m_engine.isSmall() ) {
			m_redFrameLayout.getNeededImages( r );
			m_blueFrameLayout.getNeededImages( r );
		}
		
		
		
		if ( ! this.m_engine.isSmall() ) m_sky = r.getImage( "bg1a.png" );
		
		// explosion
		m_explosion.init( 25 );
		m_explosion.addFrameSet( r, "explosion", ".png", NUM_EXPLOSION_FRAMES, false, false );
		
		// artillery ui
		
		m_angleImg = r.getImage( "arc.png" );
		m_angleCapImg = r.getImage( "arc_cap.png" );
		m_angleSelectImg = r.getImage( "arc_ball.png" );
		m_lastAngleImg = r.getImage( "arc_tic.png" );
		if ( ! this.m_engine.isSmall() ) {
			m_powerBarEmpty = r.getImage( "powerBarEmpty.png" );	
			m_powerBarFull = r.getImage( "powerBarFull.png" );
		}
		m_lastPowerImg = r.getImage( "powerBarTic.png" );
		
		m_flag = r.getImage( "flag.png" );
				
		for ( i = 0; i < NUM_TERRAINS; i++ ) {
			m_terrainTileImages[ i ] = r.getImage( getTerrainTileFileName( i ) );
		}
		
		m_tutorialArrowUpImg = r.getImage( "arrowUp.png" );
		m_tutorialArrowDownImg = r.getImage( "arrowDown.png" );
		
		// languageChanged loads the tutorial table, which must happen before NUM_STEPS is read
		// below.
		languageChanged();
		
		if ( ! this.m_engine.isSmall() ) {
			m_tutorialParchmentFill = r.getImage( "parchment_fill.png" );	
			m_tutorialParchmentTop = r.getImage( "parchment_top.png" );
			m_tutorialParchmentBottom = r.getImage( "parchment_bot.png" );
			
			// The tutorial step count comes from the language-specific tutorial file.
			m_numTutorialSteps = m_tutorial.getIntTweak( "NUM_STEPS" );
		}
		
		
		if ( this.m_engine.isLarge() ) {
			m_milStructure = r.getImage( "structure_wep.png" );
			m_sciStructure = r.getImage( "structure_sci.png" );
			m_engStructure = r.getImage( "structure_eng.png" );			
		}
		
		m_skullImg = r.getImage( "skull.png" );
		
		
		m_infIconOff = r.getImage( "iconInfantry_off.png" );
		m_infIconOn = r.getImage( "iconInfantry_on.png" );
		m_ranIconOff = r.getImage( "iconRanged_off.png" );
		m_ranIconOn = r.getImage( "iconRanged_on.png" );
		m_mobIconOff = r.getImage( "iconMobile_off.png" );
		m_mobIconOn = r.getImage( "iconMobile_on.png" );
		m_artIconOff = r.getImage( "iconShot_off.png" );
		m_artIconOn = r.getImage( "iconShot_on.png" );
		
		if ( ! this.m_engine.isSmall() ) {
			m_infIconGlow = r.getImage( "iconInfantry_glow.png" );
			m_ranIconGlow = r.getImage( "iconRanged_glow.png" );
			m_mobIconGlow = r.getImage( "iconMobile_glow.png" );
			m_artIconGlow = r.getImage( "iconShot_glow.png" );						
		}
		
		if ( this.m_engine.isLarge() ) {
			m_sparkleAnim.init( SPARKLE_ANIM_TIME );
			m_sparkleAnim.addFrameSet( r, "sparkle", ".png", 5, false, false );
		}		
		
		m_strongWall = r.getImage( "wallStrong.png" );
		m_strongFort = r.getImage( "fortStrong.png" );
		
		
		
	}	
	
	/**
	 * Only live play needs resuming on activation, because setMode has already paused action in
	 * every other mode.
	 */
	public void activate() {
		super.activate();
		if ( m_mode == MODE_PLAY ) {
			resumeAction();
		} 
		setSoftkeys();
	}
	/**
	 * Leaving the mode during play pauses units, shells, timers and play time.
	 */
	public void deactivate() {
		super.deactivate();
		if ( m_mode == MODE_PLAY ) {
			pauseAction();
		} 				
	}

	/** copy tech numbers from the campaign
	 * 
	 */
	
	public void adoptTechsFromCampaign() {
		// Copies the engine's per-side campaign tech levels into both armies, overwriting their
		// current levels.
		int i;
		
		for ( i = 0; i < 2; i++ ) {
			m_armies[ i ].m_militaryTechLevel = m_engine.m_campaignMTech[ i ];
			m_armies[ i ].m_scienceTechLevel = m_engine.m_campaignSTech[ i ];
			m_armies[ i ].m_engineeringTechLevel = m_engine.m_campaignETech[ i ];
		}
		
	} // adoptTechsFromCampaign
	
	
	/**
	 * Prepares a new battle but loads nothing: the first tick afterwards starts loading, because
	 * the mode becomes MODE_UNINITTED. Difficulty tables come from the campaign level row or from
	 * quick-play settings.
	 */
	public void startNewGame( int mapID, int difficulty, int era, int playerID, int enemyID, boolean bIsCampaign ) {
		int levelNum;
		int farmFoodPct, mineOrePct;
		
		m_bIsCampaign = bIsCampaign;
		// Level table rows start at 1, so campaign level n reads row n + 1.
		if ( m_bIsCampaign ) {
			levelNum = m_engine.m_campaignLevel + 1;
			m_diffProduceFood = m_engine.m_levelTable.getTableValue( TABLE_FOOD_PRODUCE_DIFF, levelNum );
			m_diffProduceOre = m_engine.m_levelTable.getTableValue( TABLE_ORE_PRODUCE_DIFF, levelNum );
			m_diffMiss = m_engine.m_levelTable.getTableValue( TABLE_ARTILLERY_MISS_DIFF, levelNum );	
		}
		else {
			m_diffProduceFood = m_engine.m_qpFProd;
			m_diffProduceOre = m_engine.m_qpOProd;
			m_diffMiss = m_engine.m_qpArtMiss;
		}
		
	
		
		// One difficulty percentage scales food, ore and miss distance alike.
		farmFoodPct = m_engine.m_difficultyLevels[ difficulty ];
		mineOrePct = m_engine.m_difficultyLevels[ difficulty ];
		m_difficulty = difficulty;
		
		// For example, an enemy food base of 100 at difficulty 120% becomes 120.
		m_diffProduceFood = m_diffProduceFood * farmFoodPct / 100;
		m_diffProduceOre = m_diffProduceOre * mineOrePct / 100;
		// Misses shrink as difficulty rises: 100% leaves the miss unchanged, 150% gives 50/150 of
		// it, and 200% gives 0. Values that come out negative are clamped to 0.
		m_diffMiss = m_diffMiss * (200 - farmFoodPct ) / farmFoodPct;		
		if ( m_diffMiss < 0 ) m_diffMiss = 0;
		
		// Converts the table's miss value to pixels in units of 1/100 tile. For example, 50 with
		// 24 px tiles gives 12 px.
		m_diffMiss = m_diffMiss * TERRAIN_PIECE_WIDTH / 100;
		
		m_era = era;
		m_armies[ SIDE_ENEMY ].m_civID = enemyID;
		m_armies[ SIDE_PLAYER ].m_civID = playerID;		
		m_mapID = mapID;
		// -1 hides the last-shot marks until the player fires.
		m_lastPower = m_lastAngle = -1;
		
		m_armies[ SIDE_PLAYER ].m_militaryTechLevel = m_engine.m_playerMTechStart;
		m_armies[ SIDE_PLAYER ].m_scienceTechLevel = m_engine.m_playerSTechStart;
		m_armies[ SIDE_PLAYER ].m_engineeringTechLevel = m_engine.m_playerETechStart;	
		
		m_armies[ SIDE_ENEMY ].m_militaryTechLevel = m_engine.m_enemyMTechStart;
		m_armies[ SIDE_ENEMY ].m_scienceTechLevel = m_engine.m_enemySTechStart;
		m_armies[ SIDE_ENEMY ].m_engineeringTechLevel = m_engine.m_enemyETechStart;
		m_mode = MODE_UNINITTED;
		// Quick play borrows setUpTechForCiv, which writes the engine's campaign tech arrays.
		// Those arrays are saved first and restored afterwards, so the campaign's tech levels are
		// left untouched.
		if ( ! m_bIsCampaign ) {
			// get random techs
			int mTechs[] = new int[ 2 ];
			int sTechs[] = new int[ 2 ];
			int eTechs[] = new int[ 2 ];
			
			int numTechLevels;
			
			for ( int i = 0; i < 2; i++ ) {
				mTechs[ i ] = m_engine.m_campaignMTech[ i ];
				sTechs[ i ] = m_engine.m_campaignSTech[ i ];
				eTechs[ i ] = m_engine.m_campaignETech[ i ];
			}

			
			// Fills the campaign arrays with each civilisation's default techs, which
			// adoptTechsFromCampaign then copies into the armies.
			m_engine.setUpTechForCiv( 0, m_armies[ SIDE_PLAYER ].m_civID );
			m_engine.setUpTechForCiv( 1, m_armies[ SIDE_ENEMY ].m_civID );
			
			adoptTechsFromCampaign();
			
			// put the campaign's tech numbers back
			for ( int i = 0; i < 2; i++ ) {
				m_engine.m_campaignMTech[ i ] = mTechs[ i ];
				m_engine.m_campaignSTech[ i ] = sTechs[ i ];
				m_engine.m_campaignETech[ i ] = eTechs[ i ];

			}


			// Both sides receive the same random number of extra advances, from 0 to 9, but spread
			// over tech groups independently.
			numTechLevels = m_engine.rand() % 10;	

			QPTechAdvances( 0, numTechLevels );

			QPTechAdvances( 1, numTechLevels );	

		} // not campaign			
		
		
		m_bExternalTutorial = false;
		
	}
	
	/**
	 * Spreads numAdvances random tech levels over the three groups, with at most MAX_QPTECH_ADD
	 * per group, and adds them to the side.
	 */
	public void QPTechAdvances( int side, int numAdvances ) {
		// The three groups hold at most 3 × 3 = 9 advances, so this guard ensures the retry loop
		// below can always find room.
		if ( MAX_QPTECH < numAdvances ) {
			m_engine.fatal( "MAX_QPTECH_ADD is too small for the numAdvances sent in" );
			return;
		}
		
		int used[] = new int[ 3 ];
		for ( int i = 0; i < 3; i++ ) {
			used[ i ] = 0;
		}
		
		// Each advance re-rolls a random group until it finds one below its limit. For example, 9
		// advances always end with exactly 3 in each group.
		for ( int i = 0; i < numAdvances; i++ ) {
			// get a random type
			boolean bOK = false;
			while ( bOK == false ) {
				int t = m_engine.rand() % 3; // 0 = mil, 1 = sci, 2 = eng
				if ( used[ t ] < MAX_QPTECH_ADD ) {
					// we have room
					bOK = true;
					used[ t ]++;
				}
			} // OK
		} // adding advances
		
		// The chosen counts are added on top of the side's current levels.
		m_armies[ side ].m_militaryTechLevel += used[ 0 ];
		m_armies[ side ].m_scienceTechLevel += used[ 1 ];
		m_armies[ side ].m_engineeringTechLevel += used[ 2 ];
	}

	/**
	 * Resets skirmish, armies, AI gates, popups and tracking, clears the previous battle's art,
	 * registers this battle's art and hands control to the loading mode, which continues with
	 * postEraLoad.
	 */
	public void doStartNewGame() {
		int i;

		// The skirmish is cleared before the armies so their skirmisher lists are reset together.
		clearSkirmish();		
		for ( i = 0; i < 2; i++ ) {
			m_armies[ i ].clear();
		}

		m_bEnemyCanBuild = true;
		m_bEnemyCanFire = true;
		
		m_bShowingPopup = false;
	
		m_bTrackArtillery = false;
		
		
		
		
		clearGameArt();
		
		// Registration must be bracketed by begin and end before the loading mode can fetch
		// anything.
		m_loader.beginRegistration();
		registerNeededGameResources( m_loader );		
		m_loader.endRegistration();
		clearFloaters();
		// Loading continues in the loading mode; postEraLoad picks up after the resources have
		// been loaded.
		this.m_engine.m_loadingMode.takeControl( m_loader, CVLoadingMode.SOURCE_CVGAMEMODE );
		
	}
	
	/***
	 * After we load up the big demands of the era, we do the stuff that would go into a tick
	 * and other things that come up after the big resources load.
	 *  Then we go to the intro, or straight to the tutorial when it was started from outside a game.
	 */
	public void postEraLoad() {
		// Finishes setting up the battle after loading: the level row, the random map, terrain
		// processing, border and timers, free Bronze units, then the intro or tutorial.
		int i;
		int tablePFarms, tablePMines, tablePForts;
		int tableEFarms, tableEMines, tableEForts;
		int tableForests, tableForestWidth;
		int tableMWidth;
		int levelNum = 0;
		
		getNeededGameResources( m_loader );
				
		// Seeding with the map id makes the same id reproduce the same map and the same quick-play
		// level row.
		if ( m_mapID == -1 ) m_mapID = m_engine.rand();
		
		// The random generator is seeded only for map generation; it is reseeded afterwards so
		// gameplay randomness does not repeat.
		m_engine.srand( m_mapID );		
		
		levelNum = m_engine.m_campaignLevel;
		if ( ! m_bIsCampaign ) {
			// Quick play picks a random row from 0 to 9 before the shift to 1-based rows.
			levelNum = m_engine.rand() % 10;
		}
		// Converts to the table's 1-based row.
		levelNum++;
		
		tablePFarms = m_engine.m_levelTable.getTableValue( TABLE_PFARMS, levelNum );
		tablePMines = m_engine.m_levelTable.getTableValue( TABLE_PMINES, levelNum );
		tablePForts = m_engine.m_levelTable.getTableValue( TABLE_PFORTS, levelNum );

		tableEFarms = m_engine.m_levelTable.getTableValue( TABLE_EFARMS, levelNum );
		tableEMines = m_engine.m_levelTable.getTableValue( TABLE_EMINES, levelNum );
		tableEForts = m_engine.m_levelTable.getTableValue( TABLE_EFORTS, levelNum );

		tableForests = m_engine.m_levelTable.getTableValue( TABLE_FORESTS, levelNum );
		tableForestWidth = m_engine.m_levelTable.getTableValue( TABLE_FWIDTH, levelNum );
		tableMWidth = m_engine.m_levelTable.getTableValue( TABLE_MWIDTH, levelNum );
		// The farm, mine and fort counts per side, forest count and size, and map width all come
		// from the chosen table row.
		randomizeMap( m_loader, tablePFarms, tableEFarms, tablePMines, tableEMines, tablePForts, tableEForts, tableMWidth, tableForests, tableForestWidth );
			

		// Reseeds without an argument once the map exists, so gameplay randomness no longer
		// follows the map seed.
		m_engine.srand();
		
		// register map stuff
		m_map.registerNoteName( "forest" );		
		// The note names are registered before images are fetched and processMap looks up elements
		// by id.
		m_map.registerNoteName( "wall" );
		m_map.registerNoteName( "fort" );
		m_map.registerNoteName( "castle_player" );
		m_map.registerNoteName( "castle_enemy" );
		
		// Map images are fetched before processMap, which reads castle image sizes for placement.
		m_map.getNeededImages( m_loader );
		processMap( m_loader );
		// The battle starts scrolled fully left, over the player castle.
		setScroll( 0 );
		
		// The border starts at mid-map, and ownership below is computed from it.
		m_fixBorderX = FGFixed.toFixed( m_map.getWidth() / 2 );
		m_bBorderMoved = false;
		// Both repeating timers start now so the first payout and repair come one period into the
		// battle.
		m_resourceGainTimer.start( RESOURCE_DISTRIBUTION_TIME );
		m_engineeringTimer.start( this.m_engine.m_techValues[ TECH_ENGINEERING ] );
		
		// The AI's first saving target is random, from 0 to 2.
		m_aiDesiredUnitType = m_engine.rand() % 3;
	
		// update who controls what.
		updateFarmsAndMines();
		
		for ( i = 0; i < 2; i++ ) {
			// Bronze is tech 0, so any military level of 0 or more owns it. Each such side starts
			// with a free infantry unit and a military floater if a slot is free.
			if ( hasTech(  i, TECH_BRONZE ) ) {
				
				// start with a free infantry unit
				int iUnit = addUnit( CVUnit.TYPE_INFANTRY, i );
				if ( iUnit != -1 ) m_armies[ i ].m_units[ iUnit ].addFloater( TECH_TYPE_MILITARY ); 
			}
		}				
		
		// A tutorial opened from outside a game skips the intro.
		if ( m_bExternalTutorial ) toTutorial();
		else setMode( MODE_INTRO );
		
		
	}
	
	
	/**
	 * Marks that the next game was entered only to show the tutorial, which changes the intro,
	 * softkeys and exits.
	 */
	public void toExternalTutorialMode() {
		m_bExternalTutorial = true;
	}
	
	/**
	 * The taunt screen appears only in a campaign, when the next campaign level is in a different
	 * era; otherwise play begins at once.
	 */
	public void doSmackTalk() {
		if ( ! m_bIsCampaign ) {
			beginGameplay();			
		}
		else {
			// Compares the era of the current level with that of the next.
			if ( m_engine.getCampaignEra( m_engine.m_campaignLevel ) == m_engine.getCampaignEra( m_engine.m_campaignLevel + 1 ) ) {
				beginGameplay();
			}
			else {
				setMode( MODE_SMACKTALK );
			}
		}
	}
	
	/**
	 * Starts live play, saves, and resumes the campaign play-time clock.
	 */
	public void beginGameplay() {
		setMode( MODE_PLAY );
		this.m_engine.save();
		m_engine.m_campaignPlayTime.resume();
	}
	
	/**
	 * Saves first and marks the UI as not needing another save. It then animates the loser,
	 * scrolls to the loser's castle, enters MODE_OVER and records which end sound the loser plays
	 * after its animation.
	 */
	public void win( int side ) {
		m_engine.save();
		// The save has just been made, so the UI need not save again.
		CVUIMode.bNeedsSaving = false;
		
	  	m_winner = side;
	  	// animate other side
	  	int otherSide = getOtherSide( m_winner );
	  	// The losing side plays the lose-battle animation, which keeps running because armies tick
	  	// in MODE_OVER.
	  	m_armies[ otherSide ].startLoseBattleAnim();
	  	
	  	// WINLOSE always recenters, even over a tracked shell.
	  	autoScroll( m_armies[ otherSide ].m_unitsStart, SCROLL_REASON_WINLOSE );
	  	setMode( MODE_OVER );
	  	m_engine.m_campaignPlayTime.pause();
	  	// The value 1 or 2 tells the loser's army which sound to play once its animation ends.
	  	if ( m_winner == SIDE_PLAYER ) {
	  		m_armies[ otherSide ].AfterLoseAnimPlaySound = 1;
	  	}
	  	else {
	  		m_armies[ otherSide ].AfterLoseAnimPlaySound = 2;
	  	}
	}
	
	/**
	 * Switches the mode and runs that mode's entry steps. Every mode except MODE_PLAY pauses
	 * units, shells and timers, and the softkeys are refreshed at the end.
	 */
	public void setMode( int mode ) {
		m_mode = mode;
		
		if ( m_mode == MODE_ARTILLERY ) {
			// Maximum power is the square root of gravity times map width. For example, gravity 10
			// on a 960 px map gives about 97.
			m_maxPower = FGFixed.toInt( 
					FGFixed.sqrt( FGFixed.toFixed( m_engine.m_artilleryGravity * m_map.getWidth() ))
					);			
			// Aiming starts centred on the player castle with the angle being selected first.
			centerScroll( m_armies[ SIDE_PLAYER ].m_unitsStart );
			m_power = m_maxPower;
			m_angle = 0;
			// A full redraw is needed the first time the aiming screen is drawn.
			m_bSelectingAngle = true;
			m_bRedrawFull = true;
			m_bArtilleryStutter = false;
		}
		else if ( m_mode == MODE_TUTORIAL ) {
			setTutorialStep( 0 );
		}
		else if ( m_mode == MODE_OVER ) {
			m_bGameInProgress = false;
			// Locks input for TIME_IGNORE_INPUT ms so a key pressed during battle does not skip
			// the result.
			m_ignoreInputTimer.start( TIME_IGNORE_INPUT );
		}
		else if ( m_mode == MODE_INTRO ) {
			m_introMsg.set( "" );
			if ( m_bIsCampaign ) {
				// Five battles per era, so campaign level 7 shows battle 3.
				int battleNum = ( this.m_engine.m_campaignLevel % 5 ) + 1; // 5 battles per era
				m_introMsg.add( this.m_engine.m_strings.getString( "STR_BATTLE" ) );
				m_introMsg.add( " " );
				m_introMsg.add( battleNum );
				m_introMsg.add( "\n\n" );
			}
			
			switch ( m_era ) {
			case 0: // ancient
				m_introMsg.add( this.m_engine.m_strings.getString( "STR_ANCIENT_ERA" ) );
				break;
			case 1: // feudal
				m_introMsg.add( this.m_engine.m_strings.getString( "STR_FEUDAL_ERA" ) );
				break;
			case 2: // renaissance
				m_introMsg.add( this.m_engine.m_strings.getString( "STR_REN_ERA" ) );
				break;
			case 3: // modern
				m_introMsg.add( this.m_engine.m_strings.getString( "STR_MODERN_ERA" ) );
				break;
			}
			m_introTimer.start( TIME_INTRO );
			
			playSound( 10 );
		}
		// Aiming pauses action too, which is why units stand still while the player aims.
		if ( m_mode == MODE_PLAY ) {
			m_bGameInProgress = true;
			resumeAction();
		} 
		else pauseAction();
		setSoftkeys();		
		
	} // setMode
	
	/**
	 * Puts xCoord at the screen center, within setScroll's clamp.
	 */
	public void centerScroll( int xCoord ) {
		setScroll( xCoord - this.m_engine.getScreenWidth() / 2 );
	} // centerScroll
	
	
	/**
	 * Clamps to the map. For example, a 960 px map on a 240 px screen allows 0 to 720.
	 */
	public void setScroll( int s ) {
		int stage = this.m_engine.getScreenWidth();
		
		m_scroll = s;
		if ( m_scroll < 0 ) m_scroll = 0;
		// Applied after the lower clamp, so a map narrower than the screen would end with a
		// negative scroll.
		if ( m_scroll > m_map.getWidth() - stage ) {
			m_scroll = m_map.getWidth() - stage;
		}
	}	
	
	
	/**
	 * Pauses every unit slot, both shells, the resource timer, both armies and the campaign clock,
	 * and hides any popup.
	 */
	public void pauseAction() {
	    m_bPaused = true;
	    for ( int i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
	    	m_armies[ SIDE_PLAYER ].m_units[ i ].pause();  	
	    	m_armies[ SIDE_ENEMY ].m_units[ i ].pause();
	    }	
	    m_armies[ SIDE_PLAYER ].m_artillery.pause();
	    m_armies[ SIDE_ENEMY ].m_artillery.pause();
	    
	    // Only the resource timer is paused here, not the engineering timer.
	    m_resourceGainTimer.pause();  	
	    
	    	// pause all the timers!
	    for ( int side = 0; side < 2; side++ ) m_armies[ side ].pause();
	    
	    m_engine.m_campaignPlayTime.pause();
	    
	    // A popup that was showing is hidden instead of resuming.
	    m_bShowingPopup = false;
	}	
	
	/**
	 * Reverses pauseAction for units, shells, the resource timer, armies and the campaign clock.
	 */
	public void resumeAction() {
		System.out.println( "ZZZ Resume Action" );
	    m_bPaused = false;
	    int i;
	    
	    for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
	    	m_armies[ SIDE_PLAYER ].m_units[ i ].resume();  	
	    	m_armies[ SIDE_ENEMY ].m_units[ i ].resume();
	    }
	    m_armies[ SIDE_PLAYER ].m_artillery.resume();
	    m_armies[ SIDE_ENEMY ].m_artillery.resume();	    
	    m_resourceGainTimer.resume();  	
	    
	    for ( int side = 0; side < 2; side++ ) m_armies[ side ].resume();	    	
	    
	    m_engine.m_campaignPlayTime.resume();
	  
	  }
	
	/**
	 * Derives gameplay data from the generated map: surface heights per tile, castle centers and
	 * draw spots, forest extents, wall and fort units, element heights on the terrain, and
	 * artillery launch points.
	 */
	public void processMap( FGResLoader r ) {
		int i;
		int y;
		int terrainY, terrainType;
		FGImage terrainTileImg;
		
		// find terrain heights at the left and right edge of each tile
		
		int bottomY;
		
		bottomY = 0;
		
		// Each tile's edge heights are its surface y at its left and right borders, which
		// getTerrainY interpolates between.
		for ( i = 0; i < m_numTerrainTiles; i++ ) {
			terrainType = m_terrainTypes[ i ];
			
			terrainTileImg = getTerrainTileImage( terrainType );
			
			terrainY = m_terrainYValues[ i ];
			terrainY += terrainTileImg.getHeight();
			
			
			// A falling tile starts at its top and ends at its bottom; a rising tile the reverse.
			// For example, a down tile at y 100 that is 12 high has edges 100 and 112.
			switch ( terrainType ) {
			case TERRAIN_DOWN45:			
			case TERRAIN_DOWN22:
				m_terrainLeftHeights[ i ] = m_terrainYValues[ i ];
				m_terrainRightHeights[ i ] = terrainY;
				break;
			case TERRAIN_UP22:
			case TERRAIN_UP45:
				m_terrainRightHeights[ i ] = m_terrainYValues[ i ];
				m_terrainLeftHeights[ i ] = terrainY;				
				break;
			default:
				m_terrainRightHeights[ i ] = m_terrainYValues[ i ];
				m_terrainLeftHeights[ i ] = m_terrainYValues[ i ];
				break;
			}
			
			if ( bottomY < terrainY ) bottomY = terrainY;
		}
		
		// -1 marks a castle that has not been found yet.
		m_armies[ SIDE_PLAYER ].m_unitsStart = -1; // how to we know if we've found our castle?
		m_armies[ SIDE_ENEMY ].m_unitsStart = -1;
		
		m_numForests = 0;
		
		// Castle elements give each army its unit start x (the castle center) and a draw position
		// bottom-aligned to the element.
		for ( int e = 0; e < m_map.getNumElements(); e++ ) {
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "castle_player" ) ) {
				int x = m_map.m_xValues[ e ];
				int w = m_map.m_widths[ e ];
				// Units spawn at the castle center, and passing this x wins the battle.
				m_armies[ SIDE_PLAYER ].m_unitsStart = x + w / 2;
				m_armies[ SIDE_PLAYER ].m_castleDrawLocX = m_armies[ SIDE_PLAYER ].m_unitsStart - 
					m_armies[ SIDE_PLAYER ].m_castleGFX.getWidth() / 2;
				// The castle image's bottom sits on the element's bottom edge.
				m_armies[ SIDE_PLAYER ].m_castleDrawLocY = m_map.m_yValues[ e ] + m_map.m_heights[ e ] -
					m_armies[ SIDE_PLAYER ].m_castleGFX.getHeight();
			}
			else if ( FGString.nativeEquals( m_map.getElementIDString( e ), "castle_enemy" ) ) {
				int x = m_map.m_xValues[ e ];
				int w = m_map.m_widths[ e ];
				m_armies[ SIDE_ENEMY ].m_unitsStart = x + w / 2;		
				m_armies[ SIDE_ENEMY ].m_castleDrawLocX = m_armies[ SIDE_ENEMY ].m_unitsStart -
					m_armies[ SIDE_ENEMY ].m_castleGFX.getWidth() / 2;
				m_armies[ SIDE_ENEMY ].m_castleDrawLocY = m_map.m_yValues[ e ] + m_map.m_heights[ e ] -
					m_armies[ SIDE_ENEMY ].m_castleGFX.getHeight();				
			}
			else if ( FGString.nativeEquals( m_map.getElementIDString( e ), "forest" ) ) {
				// Capacity of the forest arrays.
				if ( m_numForests >= MAX_FORESTS ) {
					m_engine.fatal( "too many forests in map" );
					return;
				}
				m_fixForestStarts[ m_numForests ] = FGFixed.toFixed( m_map.m_xValues[ e ] );
				m_fixForestEnds[ m_numForests ] = m_fixForestStarts[ m_numForests ] + FGFixed.toFixed( m_map.m_widths[ e ] );
				m_numForests++;
			}
			
		}
		
		// create units for forts and walls
		
		int unitType;
		// Each wall or fort element becomes a unit (types 3 and 4) of the side whose half holds
		// its left x.
		for ( int e = 0; e < m_map.getNumElements(); e++ ) {
			unitType = -1;
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "wall" ) ) {
				unitType = 3; // wall
			}
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "fort" ) ) {
				unitType = 4; // fort
			}		
			if ( unitType == -1 ) {
				// this isn't a fort or a wall
				continue; 
			}	
			
			int side, x;
			// Player units sit at the element's right edge and enemy units at its left, so each
			// faces the middle.
			side = SIDE_PLAYER;
			x = m_map.m_xValues[ e ];
			// Elements at exactly half the map width belong to the player.
			if ( m_map.m_xValues[ e ] > m_map.getWidth() / 2 ) {
				side = 1;
			} else x += m_map.m_widths[ e ];
				
			addUnit( unitType, side, x );
		} // fort/wall units		
		
		// put each farm, mine and tree onto the terrain.
		for ( int e = 0; e < m_map.getNumElements(); e++ ) {
			// Farms, mines and trees are placed on the terrain at their center x, lowered by the
			// unit y offset.
			boolean bBuildLevel = false;
			int offsetY = m_armies[ SIDE_PLAYER ].m_unitOffsetY;

			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "mine" ) ) {
				bBuildLevel = true;
			}
			if ( FGString.nativeEquals( m_map.getElementIDString( e ), "farm" ) ) {
				bBuildLevel = true;
			}
			FGString nameStr = new FGString( m_map.getElementName( e ) );
			// Trees are lowered twice as far as farms and mines.
			if ( nameStr.startsWith( "tree" ) ) {
				bBuildLevel = true;
				offsetY *= 2;
			}
			
			if ( bBuildLevel ) {
				// The element's bottom goes to the surface height under its center.
				int x = m_map.m_xValues[ e ] + m_map.m_widths[ e ] / 2;
				y = getTerrainY( x ) - m_map.m_heights[ e ] + offsetY;
				m_map.m_yValues[ e ] = y;
			}
		}
		
		// Shots launch from the castle center x at the castle image top.
		int x = m_armies[ SIDE_PLAYER ].m_unitsStart;
		y = m_armies[ SIDE_PLAYER ].m_castleDrawLocY;
		m_armies[ SIDE_PLAYER ].m_artilleryStart.setXY( FGFixed.toFixed( x ), FGFixed.toFixed( y ) );

		x = m_armies[ SIDE_ENEMY ].m_unitsStart;
		y = m_armies[ SIDE_ENEMY ].m_castleDrawLocY;
		m_armies[ SIDE_ENEMY ].m_artilleryStart.setXY( FGFixed.toFixed( x ), FGFixed.toFixed( y ) );


		
		if ( this.m_engine.isLarge() ) {
			m_backgroundY = 0;
		}
		else {
			m_backgroundY = 0;		
		}
	} // processMap
	
	/**
	 * Returns the surface y at a map x by linear interpolation across the tile. For example, with
	 * 24 px tiles, tile 3 with edges 100 and 112 gives 106 at x 84.
	 */
	public int getTerrainY( int tileX ) {
		int eX = getGridX( tileX );
		// x left of the map returns the first tile's left height.
		if ( eX < 0 ) return m_terrainLeftHeights[ 0 ];
		if ( eX >= m_numTerrainTiles ) return m_terrainRightHeights[ 0 ];
		
		// The offset of x inside its tile, from 0 to tile width minus 1.
		int xFragment = tileX - eX * TERRAIN_PIECE_WIDTH;
					
		int ySlope = m_terrainRightHeights[ eX ] - m_terrainLeftHeights[ eX ];
		int terrainY = m_terrainLeftHeights[ eX ] + xFragment * ySlope / TERRAIN_PIECE_WIDTH;
		
		return terrainY;
	} // getTerrainY
	
	/**
	 * Integer division maps a map x to its tile index.
	 */
	public int getGridX( int tileX ) {
		return tileX / TERRAIN_PIECE_WIDTH;
	}
	
	/**
	 * The first slot whose unit is not valid, or -1 when the army is full.
	 */
	public int getAvailableUnit( int side ) {
		int i;
		for ( i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
	        if ( m_armies[ side ].m_units[ i ].isValid() == false ) {
	          return i;
	        }
		}
		return -1;
	}
	
	/**
	 * Finds the side's wall or fort nearest the opposing castle. For example, for the player that
	 * is the existing wall or fort with the largest x above 0. Returns null if there is none.
	 */
	public CVUnit getForwardWall( int side ) {
		CVUnit unit, wallUnit;
		
		
		wallUnit = null;
		// The search starts from the side's own map edge so any wall or fort further forward
		// replaces it.
		int castleX = 0;
		if ( side == SIDE_ENEMY ) {
			castleX = FGFixed.toFixed( m_map.getWidth() );
		}
		
		
		for ( int i = 0; i < MAX_UNITS_PER_SIDE; i++ ) {
			unit = m_armies[ side ].m_units[ i ];
			if ( ! unit.mechanicallyExists() ) continue;
			if ( ! unit.isFortOrWall() ) continue;
						
			// Strict comparison: a later wall at the same x does not replace the current pick.
			if ( passed( unit.m_fixX, castleX, side ) ) {
				castleX = unit.m_fixX;
				wallUnit = unit;				
			}
		}
		
		return wallUnit;
	}
	
	/**
	 * Empties both armies' skirmisher lists and resets every skirmish field to its "no skirmish"
	 * value.
	 */
	public void clearSkirmish() {
		m_armies[ SIDE_PLAYER ].clearSkirmish();
		m_armies[ SIDE_ENEMY ].clearSkirmish(); 
		
		
		m_skirmishUnitType = -1;
		m_fixSkirmishX1 = -1;
		m_fixSkirmishX2 = -1;
		m_bSkirmishExists = false;
		m_fixSkirmishCenter = -1;
	} // clearSkirmish
	
	/**
	 * Starts the single skirmish between two same-type units on opposite sides. Each becomes its
	 * army's first skirmisher and the center is set at the first unit's x. Any broken rule is
	 * reported through fatal.
	 */
	public void beginSkirmish( CVUnit siding1, CVUnit siding2 ) {
		// Only one skirmish may exist at a time.
		if ( m_bSkirmishExists ) {
			this.m_engine.fatal( "beginSkirmish called with skirmish in progress" );
			return;
		}
		if ( siding1.m_side == siding2.m_side ) {
			this.m_engine.fatal( "beginSkirmish called with two units that are on the same side" );
			return;
		}
		if ( siding1.m_type != siding2.m_type ) {
			this.m_engine.fatal( "beginSkirmish called with two units that are not the same type" );
			return;
		}
		
		// mark them as in skirmishes
		m_armies[ siding1.m_side ].m_skirmishers[ 0 ] = siding1;
		// Both lists now hold one unit each, and positionSkirmishers lines them up.
		m_armies[ siding2.m_side ].m_skirmishers[ 0 ] = siding2;
		
		siding1.m_bInSkirmish = true;
		siding2.m_bInSkirmish = true;
		
		m_armies[ SIDE_PLAYER ].m_numUnitsInSkirmish = 1;
		m_armies[ SIDE_ENEMY ].m_numUnitsInSkirmish = 1;
	
		// Only this unit type may join the skirmish later.
		m_skirmishUnitType = siding1.m_type;		
		m_fixSkirmishCenter = siding1.m_fixX;
		m_bSkirmishExists = true;
		
		positionSkirmishers(); 
	}
	
	/**
	 * Appends a unit of the skirmish type to its army's line, sets it walking, and repositions
	 * both lines.
	 */
	public void addToSkirmish( CVUnit unit ) {
		
		if ( ! m_bSkirmishExists ) {			
			this.m_engine.fatal( "addToSkirmish called with no skirmish in progress" );
			return; 
		}
		
		if ( unit.m_type != m_skirmishUnitType ) {
			this.m_engine.fatal( "addToSkirmish called with a unit that is not the skirmish type" );
			return;
		}
		
		int side = unit.m_side;
		
		// The next free list entry is at the current count.
		m_armies[ side ].m_skirmishers[ m_armies[ side ].m_numUnitsInSkirmish ] = unit;
		m_armies[ side ].m_numUnitsInSkirmish++;
		
		unit.m_bInSkirmish = true;
		unit.m_mode = CVUnit.MODE_WALK;
		
		positionSkirmishers();		
	}

	/**
	 * Removes a unit together with every unit added after it from its army's line. For example,
	 * removing entry 1 of 4 leaves only entry 0. When no units remain, the whole skirmish ends.
	 */
	public void removeFromSkirmish( CVUnit unit ) {
		int side = unit.m_side;
		
		int unitIdx = -1;
		int c;
		for ( c = 0; c < m_armies[ side ].m_numUnitsInSkirmish; c++ ) {
			if ( m_armies[ side ].m_skirmishers[ c ] == unit ) {
				unitIdx = c;
			}
		}
		if ( unitIdx == -1 ) return;
		
		// Units cut from the line are released and their entries set to null.
		for ( c = unitIdx; c < m_armies[ side ].m_numUnitsInSkirmish; c++ ) {
			m_armies[ side ].m_skirmishers[ c ].m_bInSkirmish = false;
			m_armies[ side ].m_skirmishers[ c ] = null;
		}
		
		m_armies[ side ].m_numUnitsInSkirmish = unitIdx;
		
		// An empty line means the skirmish is over for both sides.
		if ( m_armies[ side ].m_numUnitsInSkirmish == 0 ) {
			clearSkirmish();
		}
	} // removeFromSkirmish
	
	
	/**
	 * Lines both armies up on the center: player unit i at center minus 4i px, enemy unit i at
	 * center plus 4i px. The outer edges are set one offset past the last unit.
	 */
	public void positionSkirmishers() {
		int skirmishIndex;
		
		if ( ! m_bSkirmishExists ) return;
		// For example, 3 player units around center 200 stand at 200, 196 and 192, with X1 at 188.
		for ( skirmishIndex = 0; skirmishIndex < m_armies[ SIDE_PLAYER ].m_numUnitsInSkirmish; skirmishIndex++ ) {
			m_armies[ SIDE_PLAYER ].m_skirmishers[ skirmishIndex ].m_fixX = 
					// the player army is on the left
				m_fixSkirmishCenter - FGFixed.toFixed( skirmishIndex * SKIRMISH_OFFSET );
			
		} // left army
		
		for ( skirmishIndex = 0; skirmishIndex < m_armies[ SIDE_ENEMY ].m_numUnitsInSkirmish; skirmishIndex++ ) {
			m_armies[ SIDE_ENEMY ].m_skirmishers[ skirmishIndex ].m_fixX = 
					// the enemy army is on the right
				m_fixSkirmishCenter + FGFixed.toFixed( skirmishIndex * SKIRMISH_OFFSET );
			
		} // right army
				
		// The edges are what intersectsSkirmish tests against.
		m_fixSkirmishX1 = m_fixSkirmishCenter - FGFixed.toFixed( m_armies[ SIDE_PLAYER ].m_numUnitsInSkirmish * SKIRMISH_OFFSET );
		m_fixSkirmishX2 = m_fixSkirmishCenter + FGFixed.toFixed( m_armies[ SIDE_ENEMY ].m_numUnitsInSkirmish * SKIRMISH_OFFSET );
		
		
	} // positionSkirmishers
	
	/**
	 * True once fixX is strictly beyond the side's own edge of the skirmish, which means a unit
	 * walking forward has reached the line.
	 */
	public boolean intersectsSkirmish( int fixX, int side ) {
		if ( ! m_bSkirmishExists ) return false;
		
		int fixSkirmishX = m_fixSkirmishX1;
		if ( side == SIDE_ENEMY ) fixSkirmishX = m_fixSkirmishX2;
		
		return passed( fixX, fixSkirmishX, side );
	} // intersectsSkirmish
	
	/**
	 * Each tick: handles a pending pause request, drops dead skirmishers, moves the center by the
	 * force balance, stops it at forward walls (where the pushers attack), checks the castle win
	 * condition, lets infantry drag the border, and repositions the lines.
	 */
	public void tickSkirmish() {
		int i, j;
		int netSkirmishVelocity;
		CVUnit unit;
		int leftArmyWallX;
		int rightArmyWallX;
		int tickTime;
		
		
	    // The engine's pause request is handled here, before any skirmish checks, so it opens the
	    // pause menu even when no skirmish exists.
	    if ( FGEngine.needToPause == true ) {
	        FGEngine.needToPause = false;
	        this.m_engine.m_UIMode.takeControl( this.m_engine.m_UIMode.m_pauseMenu );
	        return;
	      }			
	    
		if ( ! m_bSkirmishExists ) return;
		
		// make sure each unit is still alive
		for ( j = 0; j < 2; j++ ) {
			// Units that no longer exist leave the line, which also drops any units added after
			// them.
			for ( i = 0; i < m_armies[ j ].m_numUnitsInSkirmish; i++ ) {
				unit = m_armies[ j ].m_skirmishers[ i ];
				if ( ! unit.mechanicallyExists() ) {
					removeFromSkirmish( unit );
				}
			}			
		} // army
		
		if ( ! m_bSkirmishExists ) return;
			
		// The center moves only when one side outnumbers the other. Two or more extra units push
		// at the lead unit's full speed. One extra unit pushes at m_pushPct percent of it: for
		// example, 20 px/s at 50 gives 10 px/s. Equal numbers hold still.
		netSkirmishVelocity = 0;
		
		int numLeft = m_armies[ SIDE_PLAYER ].m_numUnitsInSkirmish;
		int numRight = m_armies[ SIDE_ENEMY ].m_numUnitsInSkirmish;
		
		if ( numLeft >= numRight + 2 ) {
			netSkirmishVelocity = m_armies[ SIDE_PLAYER ].m_skirmishers[ 0 ].getFixDesiredMovement();
		} else	if ( numLeft == numRight + 1 ) {
			// The multiply and divide in fixed point apply the percentage.
			netSkirmishVelocity = FGFixed.multiply( m_armies[ SIDE_PLAYER ].m_skirmishers[ 0 ].getFixDesiredMovement(), 
					FGFixed.toFixed( m_engine.m_pushPct ) );
			netSkirmishVelocity = FGFixed.divide( netSkirmishVelocity, FGFixed.toFixed( 100 ) );
		} else if ( numRight == numLeft + 1 ) {
			netSkirmishVelocity = FGFixed.multiply( -m_armies[ SIDE_ENEMY ].m_skirmishers[ 0 ].getFixDesiredMovement(),
					FGFixed.toFixed( m_engine.m_pushPct ) );
			netSkirmishVelocity = FGFixed.divide( netSkirmishVelocity, FGFixed.toFixed( 100 ) );
		} else if ( numRight >= numLeft + 2 ) {
			netSkirmishVelocity = -m_armies[ SIDE_ENEMY ].m_skirmishers[ 0 ].getFixDesiredMovement();
		}
		
		
		
		// Velocity is in pixels per second, applied over the tick time.
		tickTime = FGFixed.toFixed( m_engine.getTickTime() );
		
		m_fixSkirmishCenter = FGGeometry.applyPPSVel( m_fixSkirmishCenter, netSkirmishVelocity, tickTime );
		

		// A forward wall stops the center at its x, and the units pushing into it call tryAttack
		// instead of advancing.
		CVUnit wall0 = getForwardWall( SIDE_PLAYER );
		CVUnit wall1 = getForwardWall( SIDE_ENEMY );
		
		
		// A push past the player's wall is held at the wall while the enemy line attacks it.
		if ( wall0 != null && m_fixSkirmishCenter < wall0.m_fixX ) {
			m_fixSkirmishCenter = wall0.m_fixX;
			// attack each enemy unit
			for ( i = 0; i < m_armies[ SIDE_ENEMY ].m_numUnitsInSkirmish; i++ ) {
				m_armies[ SIDE_ENEMY ].m_skirmishers[ i ].tryAttack();
			}
		}
		// Mirror case: a push past the enemy's wall is held there while the player line attacks
		// it.
		if ( wall1 != null && m_fixSkirmishCenter > wall1.m_fixX ) {
			m_fixSkirmishCenter = wall1.m_fixX;
			// attack each enemy unit
			for ( i = 0; i < m_armies[ SIDE_PLAYER ].m_numUnitsInSkirmish; i++ ) {
				m_armies[ SIDE_PLAYER ].m_skirmishers[ i ].tryAttack();
			}
		}		
		
		
		// The win line is each castle's center, in fixed point to match the center.
		leftArmyWallX = FGFixed.toFixed( m_armies[ SIDE_PLAYER ].m_unitsStart );
		rightArmyWallX = FGFixed.toFixed( m_armies[ SIDE_ENEMY ].m_unitsStart );
		
		// A center left of the player castle means the enemy wins; right of the enemy castle means
		// the player wins.
		if ( passed( m_fixSkirmishCenter, leftArmyWallX, SIDE_ENEMY ) ) {					
			win( SIDE_ENEMY );
		}
		if ( passed( m_fixSkirmishCenter, rightArmyWallX, SIDE_PLAYER ) ) {
			win( SIDE_PLAYER );
			
		}
			
		// During an infantry skirmish the border is set to the skirmish center whenever they
		// differ, so it follows the fight in either direction and blocks the mass media drift for
		// this tick.
		if ( m_skirmishUnitType == 0 ) { // infantry
			// advance border
			
			if ( passed( m_fixSkirmishCenter, m_fixBorderX, SIDE_ENEMY ) ) {
				m_fixBorderX = m_fixSkirmishCenter;
				m_bBorderMoved = true;
			}
			if ( passed( m_fixSkirmishCenter, m_fixBorderX, SIDE_PLAYER ) ) {
				m_fixBorderX = m_fixSkirmishCenter;
				m_bBorderMoved = true;
			}
			
		}	
		
		// Lines are rebuilt around the moved center.
		positionSkirmishers();
		 
	} // tickSkirmish
	
	/**
	 * Moves the aiming sweep. The timer runs for twice the sweep time: the value rises during the
	 * first half and falls back during the second. When the timer ends, one tick requests a full
	 * redraw, and the next tick restarts the timer.
	 */
	public void tickArtillery() {
		boolean bUpSweep;
		int sweepT;
		
		// The sweep time is the angle or power period, shortened or lengthened by the player's
		// Radio tech.
		int totalTime = getArtilleryUITime( m_bSelectingAngle );
				
		// The alternating flag puts a full redraw between sweeps, so the terrain is repainted only
		// then.
		if ( m_artilleryUITimer.isOver() ) {
			if ( m_bArtilleryStutter ) {
				m_bArtilleryStutter = false;
				m_artilleryUITimer.start( totalTime * 2 );
			}
			else {
				m_bArtilleryStutter = true;			
				// time to get fresh terrain
				m_bRedrawFull = true;
			}
		}
		
		
		// Mirrors the second half: for example, with a 1000 ms sweep, elapsed 1500 becomes 500.
		sweepT = m_artilleryUITimer.elapsedTime();
		
		if ( sweepT >= m_artilleryUITimer.totalTime() / 2 ) bUpSweep = false;
		else bUpSweep = true;
		
		// After this mirror sweepT runs 0 to T and back to 0.
		if ( ! bUpSweep ) {
			sweepT = m_artilleryUITimer.totalTime() - sweepT;
		}
		// get percentage
		if ( m_bSelectingAngle ) {		
			// For example, elapsed 250 of a 1000 ms sweep gives 250 * 60 / 1000 = 15 degrees. The
			// result is clamped to 0 to MAX_ANGLE.
			m_angle = sweepT * MAX_ANGLE / totalTime;
			if ( m_angle < 0 ) m_angle = 0;
			if ( m_angle > MAX_ANGLE ) m_angle = MAX_ANGLE;			
		}
		else {
			m_power = sweepT * m_maxPower / totalTime;
			if ( m_power < 0 ) m_power = 0;
			if ( m_power > m_maxPower ) m_power = m_maxPower;
		}
	} // tickArtillery
	
	/**
	 * Aiming keys. The right softkey cancels back to play. Fire first locks the angle, then fires
	 * with the shown angle and power. Scroll keys work too and force a full redraw.
	 */
	public void keyArtillery( int keyCode ) {
		
		// Canceling spends nothing, and a shot tracked from before stops being tracked.
		if ( keyCode == this.m_engine.AVK_RIGHT_SOFT ) {
			setMode( MODE_PLAY );
			m_bTrackArtillery = false;
			return;
		}
		
		// Each fire press moves one step through the aiming stages.
		if ( keyCode == this.m_engine.AVK_FIRE ) {
	        // A zero-length timer ends at once, so the next tick starts the power sweep after one
	        // full redraw.
	        if ( m_bSelectingAngle ) {
	          m_power = 0;
	          m_artilleryUITimer.start( 0 );
	          m_bSelectingAngle = false;
	          m_bRedrawFull = true;
	          m_bArtilleryStutter = false;
	        }
	        else {	          
	          // The shot is recorded for the last-shot marks and tracked by the camera, ore is
	          // paid, play resumes, and the artillery icon glows.
	          m_lastPower = m_power;
	          m_lastAngle = m_angle;
	          m_bTrackArtillery = true;
	          m_armies[ SIDE_PLAYER ].m_artillery.fireAP( m_angle, m_power );
	          m_armies[ SIDE_PLAYER ].m_ore -= m_engine.m_artilleryCost;
	          setMode( MODE_PLAY );
	          blinkIcon( -1 );  
	          playArtilleryFire(SIDE_PLAYER);

	        }
	    }
		
		
		// Scrolling changes the terrain on screen, so the partial redraw is not enough.
		if ( checkScrollKeys( keyCode ) ) {
			m_bRedrawFull = true;
		}
	} // keyArtillery
	
	
	/**
	 * A side may fire only when its shell is not in flight and its ore covers one shot; the enemy
	 * also needs m_bEnemyCanFire.
	 */
	public boolean canFireArtillery( int side ) {
		// the enemy may only fire while m_bEnemyCanFire is set
		if ( ! m_bEnemyCanFire && side == SIDE_ENEMY ) return false;
		
		// One shell per side at a time.
		if ( m_armies[ side ].m_artillery.m_bActive ) return false;
		
		if ( m_armies[ side ].m_ore < m_engine.m_artilleryCost ) return false;		
		
		return true;
		
	} // canFireArtillery
	
	/**
	 * True when the fixed-point x lies within any forest, both ends included.
	 */
	public boolean isInForest( int fixUnitX ) {
		for ( int i = 0; i < m_numForests; i++ ) {			
			if ( fixUnitX < m_fixForestStarts[ i ] ) continue;
			if ( fixUnitX > m_fixForestEnds[ i ] ) continue;
			
			return true;
		}
		
		return false;
	} // isInForest
	
	
	/**
	 * Scales an enemy income by the difficulty percentage for food or ore. For example, 4 food at
	 * 150 gives 6.
	 */
	public int getEnemyProduction( int enemyProduction, boolean bIsFood ) {

		if ( bIsFood ) return enemyProduction * m_diffProduceFood / 100;
		
		return enemyProduction * m_diffProduceOre / 100;
		
	} // getEnemyProduction
	
	/**
	 * Random miss range for enemy shots. Radio divides it by the tech's percentage: for example,
	 * miss 12 with a value of 200 gives 6.
	 */
	public int getEnemyDeviance() {
		int deviance = m_diffMiss;
		if ( hasTech( SIDE_ENEMY, TECH_RADIO ) ) {
			deviance = m_diffMiss * 100 / m_engine.m_techValues[ TECH_RADIO ];
		}
		return deviance;
	}
	/**
	 * Shows s under the HUD for TIME_POPUP_DURATION ms, replacing any popup already shown.
	 */
	public void popup( String s ) {
		m_bShowingPopup = true;
		m_popupStr.set( s );
    	m_popupTimer.start( TIME_POPUP_DURATION );			
	}
	
	
	/**
	 * Blinks the food or ore bar up to the amount that was needed. For example, needing 45 food
	 * with a 60 max blinks 75%.
	 */
	public void blinkUI( boolean bBlinkFoodBar, int failCount ) {
		
		m_bBlinkingFoodBar = bBlinkFoodBar;
		if ( m_bBlinkingFoodBar ) {
			m_blinkPct = failCount * 100 / getFoodBarMax();
		}
		else {
			m_blinkPct = failCount * 100 / getOreBarMax();			
		}
		
		m_uiBlinkTimer.start( TIME_HUDBLINK );
		
	}
	
	/**
	 * Makes the icon for unitType glow for TIME_HUDBLINK ms; -1 selects the artillery icon.
	 */
	public void blinkIcon( int unitType ) {
		m_blinkIcon = unitType;
		
		m_iconBlinkTimer.start( TIME_HUDBLINK );
	}

	
	/**
	 * Registers the art that changes per battle: each army's art, the era background on large
	 * screens, tree images, and smoke frames.
	 */
	public void registerNeededGameResources( FGResLoader r ) {
		int i;
		for ( i = 0; i < 2; i++ ) m_armies[ i ].registerNeededResources( r );
		
		
		// The era background file name is built as back_<era>.lyt.
		if ( this.m_engine.isLarge() ) {
			FGString fName = new FGString();
			fName.add( "back_" );
			fName.add( m_era );
			fName.add( ".lyt" );
			m_background.init( fName.getNativeString() );
			m_background.registerNeededImages( r );
		}
		
		
		// Small screens use only tree2; randomizeMap reads the tree images to size the forests.
		if ( this.m_engine.isSmall() ) {
			r.registerImage( "tree2.png" );
		}
		else {
			r.registerImage( "tree1.png" );
			r.registerImage( "tree2.png" );
			r.registerImage( "tree3.png" );					
		}


		// smoke
		r.registerImageSet( "smoke", ".png", NUM_SMOKE_FRAMES, false, false );			
		
	} // registerNeededGameResources
	
	
	/**
	 * Fetches the per-battle art registered by registerNeededGameResources and resets the cloud
	 * drift.
	 */
	public void getNeededGameResources( FGResLoader r ) {
		if ( this.m_engine.isLarge() ) {
			m_background.getNeededImages( r );
		}	
		
		// Each battle starts with the clouds at their origin.
		m_fixCloudOffset = 0;
		
		for ( int i = 0; i < 2; i++ ) {
			m_armies[ i ].getNeededResources( r );
		}
		
	}
	
	
	/**
	 * Releases the previous battle's map, era background and army art before new art is
	 * registered.
	 */
	public void clearGameArt() {
		
		m_map.clearArt();
		if ( this.m_engine.isLarge()  ) {
			m_background.clearArt();  
		}		
		for ( int i = 0; i < 2; i++ ) m_armies[ i ].clearArt(); 
	}
	
	/**
	 * Looks up the localized name under the key STR_CIVNAME_ followed by the id.
	 */
	public String getCivName( int placeID ) {
		FGString idStr = new FGString();
		idStr.set( "STR_CIVNAME_" );
		idStr.add( placeID );
		
		return m_engine.m_strings.getString( idStr.getNativeString() );
	}
	
	/**
	 * The lowest surface y allowed, two tiles above the map bottom; doAddTerrainCell swaps in a
	 * rising tile to stay above it.
	 */
	private int getTerrainMaxY() {
		return m_map.getHeight() - TERRAIN_PIECE_WIDTH * 2;
	}
	
	/** 
	 *  create a map of width relative to the screen size
	 * 
	 * This fills the m_map layout with castles, forests and trees, farms, mines,
	 * forts and walls, and fills the terrain arrays.
	 */
	private void randomizeMap( FGResLoader r, int playerFarms, int enemyFarms, int playerMines, int enemyMines
			, int playerForts, int enemyForts, int mapWidthPct, int numForests, int forestSize ) {
		// Generates the whole map. It lays out the tiles (five flat on each end and weighted
		// random slopes between), then sets map elements in a fixed order: castles, forests with
		// their trees, each side's farms, mines and forts in partitions, and two walls.
		int minY, maxY;
		int x, y, i, c, piece, type, numPieces;
		int forestW;
		int numElements;
		int weightSum, selection, rand2;
		int bottomY;
		int e;
		FGImage img;
		
		// One weight per surface tile type, indexed by terrain id 0 to 4.
		int[] typeWeights = new int[ NUM_TERRAINS - 3 ];		
		
		// For example, 400% of a 240 px screen gives 960 px, which is 40 tiles of 24 px.
		int mapWidth = mapWidthPct * this.m_engine.getScreenWidth() / 100;
		int numFlatPieces = 5; // 5 pieces on each end that are flat

		int numPiecesPerForest;
				
		// figure out how much space we're allocating for these forest and
		// pieces
		
		numPieces = mapWidth / TERRAIN_PIECE_WIDTH;
		// Forest width in pixels is forestSize tiles.
		forestW = forestSize * TERRAIN_PIECE_WIDTH;
		
		int treeW;
		// Large and medium screens space trees at half a tree width so they overlap.
		if ( this.m_engine.isSmall() ) {
			img = r.getImage( "tree2.png" );
			treeW = img.getWidth();
		}
		else {	
			img = r.getImage( "tree1.png" );
			treeW = img.getWidth() / 2;
		}
		// For example, a forest 96 px wide with 16 px spacing holds 6 trees.
		numPiecesPerForest = forestW / treeW;
		
		// The element count must equal the number of setImage calls below: every farm, mine, fort
		// and forest, each tree, 2 castles and 2 walls.
		numElements = playerFarms + enemyFarms + playerMines + enemyMines + 
			playerForts + enemyForts + numForests;
		
		numElements += numForests * numPiecesPerForest;
		numElements += 2; // number of castles
		
		
		numElements += 2; // walls
		
		FGLayout map = this.m_map;
		// initManual sizes the layout to this element count, the generated map width and the
		// screen height.
		map.initManual( numElements, FGLayout.NO_BACKGROUND, mapWidth, this.m_engine.getScreenHeight() );
		
		// pick a y for the flat areas
		
		minY = 80 * this.m_map.getHeight() / 100;
		// The flat ends sit at a random height between 80% of the map height and the terrain
		// limit.
		maxY = getTerrainMaxY();
		// When both limits coincide, the range is widened to 90% so the modulo below has a
		// non-zero divisor.
		if ( minY == maxY ) {
			maxY = ( 80 + 10 ) * this.m_map.getHeight() / 100;			
		}
		y = minY + this.m_engine.rand() % ( maxY - minY );
		int flatY = y;
		
		// Every tile starts with no corner clip; doAddTerrainCell adds clips where steps occur.
		for ( i = 0; i < MAX_TERRAIN_PIECES; i++ ) {
			m_cornerClipTypes[ i ] = -1;
		}
		
		// The first five tiles are flat at the chosen height and form the player castle's ground.
		piece = 0;
		for ( c = 0; c < numFlatPieces; c++ ) {
			m_terrainTypes[ piece ] = TERRAIN_FLAT;
			m_terrainYValues[ piece ] = y;
			piece++;
		}
		
		type = TERRAIN_FLAT;
		
		rand2 = 1;
		
		// The random middle tiles plus both flat ends total numPieces + 1; for example, 40 gives 5
		// + 31 + 5 = 41.
		c = numPieces - numFlatPieces * 2 + 1;
		for ( i = 0; i < c; i++ ) {
			// type is the one chosen on the previous pass
			
			// get weights
			switch ( type ) {
				
			case TERRAIN_DOWN45:
			case TERRAIN_DOWN22:
				typeWeights[ TERRAIN_UP45 ] = 10;
				typeWeights[ TERRAIN_UP22 ] = 10;
				typeWeights[ TERRAIN_FLAT ] = 30;
				typeWeights[ TERRAIN_DOWN22 ] = 25;
				typeWeights[ TERRAIN_DOWN45 ] = 25;
				break;
			case TERRAIN_UP45:
			case TERRAIN_UP22:
				typeWeights[ TERRAIN_UP45 ] = 25;
				typeWeights[ TERRAIN_UP22 ] = 25;
				typeWeights[ TERRAIN_FLAT ] = 30;
				typeWeights[ TERRAIN_DOWN22 ] = 10;
				typeWeights[ TERRAIN_DOWN45 ] = 10;
				break;
				
			case TERRAIN_FLAT:
				typeWeights[ TERRAIN_UP45 ] = 20;
				typeWeights[ TERRAIN_UP22 ] = 20;
				typeWeights[ TERRAIN_FLAT ] = 20;
				typeWeights[ TERRAIN_DOWN22 ] = 20;
				typeWeights[ TERRAIN_DOWN45 ] = 20;
				break;				
			}

			// The weights depend on the previous tile's type: slopes tend to continue and flat
			// ground is even odds. They are then limited by the previous tile's height.
			y = m_terrainYValues[ piece - 1 ];
				
			// how do we respond to top and bottom limits?
			if ( y < minY ) {
				// Above minY no rising tile may follow.
				typeWeights[ TERRAIN_UP45 ] = 0;
				typeWeights[ TERRAIN_UP22 ] = 0;
			}
			// Below maxY no falling tile may follow, and after a falling tile a flat one is also
			// barred, because a flat after a fall steps down again.
			if ( y > maxY ) {
				typeWeights[ TERRAIN_DOWN22 ] = 0;
				typeWeights [ TERRAIN_DOWN45 ] = 0;
				if ( type == TERRAIN_DOWN22 || type == TERRAIN_DOWN45 ) {
					typeWeights[ TERRAIN_FLAT ] = 0;
				}
			}
			// A 45-degree rise may not directly follow a 45-degree fall.
			if ( type == TERRAIN_DOWN45 ) typeWeights[ TERRAIN_UP45 ] = 0;
						
			// The weights of the types still allowed are summed to form the selection range.
			weightSum = 0;			
			for ( int w = 0; w < typeWeights.length; w++ ) {
				weightSum += typeWeights [ w ];
			}
			
			// Weighted pick. For example, equal weights of 20 with rand2 45 subtract to 25, 5 and
			// then -15, so index 2, FLAT, is chosen.
			rand2 = m_engine.rand() % weightSum;
			
			selection = TERRAIN_FLAT;
			
			for ( int typeChoice = 0; typeChoice < typeWeights.length; typeChoice++ ) {
				rand2 -= typeWeights[ typeChoice ];
				if ( rand2 < 0 ) {
					selection = typeChoice;
					break;					
				}
			}
			
			// The pick becomes the previous type for the next pass.
			type = selection;
			addTerrainCell( r, piece, type );			
			piece++;
		} // all pieces but the flat ends
		
		// clean end
		
		for ( i = 0; i < numFlatPieces; i++ ) {
			// The end flats go through addTerrainCell, so they continue from the last slope's
			// height instead of reusing flatY.
			type = TERRAIN_FLAT;
			addTerrainCell( r, piece, type );			
			piece++;			
		}
		
		// The final tile count bounds every terrain loop.
		m_numTerrainTiles = piece;
		
		// place castles
		
		e = 0;		
		
		
		// The enemy castle sits at the last tile's height, and the player castle at the first
		// flats' height.
		bottomY = m_terrainYValues[ m_numTerrainTiles - 1 ];
		
		int g = 0;
		// Castles take elements 0 and 1.
		addCastle( SIDE_PLAYER, flatY, e );
		e++;
		addCastle( SIDE_ENEMY, bottomY, e );
		e++;
		
		// place forests
		
		int startX, endX;
		
		// get valid begin and end positions for forest
		startX = TERRAIN_PIECE_WIDTH * numFlatPieces;
		// Forests may be centred anywhere between the two five-tile flat ends.
		endX = m_map.getWidth() - ( startX ); 

		int forestAreaW = endX - startX;
		
		FGString elementName1 = new FGString();

		for ( i = 0; i < numForests; i++ ) {
			// The center is random within the inner area, so a forest can extend up to half its
			// width past that area.
			x = startX + ( m_engine.rand() % forestAreaW ) - forestW / 2;
			
			// The forest itself is an invisible element with id "forest" that processMap reads for
			// its extent.
			m_map.setImage( e, x, 0, true, forestW, 5, "invalid", "forest", false );
			e++;
						
			// get trees
			x += ( forestW - numPiecesPerForest * treeW ) / 2;
			// Each tree is its own element, spaced treeW apart.
			for ( c = 0; c < numPiecesPerForest; c++ ) {
				elementName1.set( "tree" );
				// The tree image is chosen at random from 1 to 3, except on small screens, which
				// always use tree2.
				g = m_engine.rand() % 3 + 1;
				if ( this.m_engine.isSmall() ) g = 2;
				elementName1.add( g );
				elementName1.add( ".png" );
				img = r.getImage( elementName1.getNativeString() );
				m_map.setImage( e, x, 0, false, img.getWidth(), img.getHeight(), elementName1.getNativeString(), "", false );
				e++;
				x += treeW;
			}						
		}
		
		// place farms, mines, forts
		
		// partition out the number of slots for building spaces
		// we need this for both the player and enemy

		boolean[] playerPartitions = new boolean[ playerFarms + playerMines + playerForts ];
		// Each side's farms, mines and forts share one slot array, so they spread across separate
		// slots of that side's half.
		int playerNumPartitions = playerFarms + playerMines + playerForts;
		for ( i = 0; i < playerNumPartitions; i++ )  playerPartitions[ i ] = false;
		
		boolean[] enemyPartitions = new boolean[ enemyFarms + enemyMines + enemyForts ];
		int enemyNumPartitions = enemyFarms + enemyMines + enemyForts;
		for ( i = 0; i < enemyNumPartitions; i++ ) enemyPartitions[ i ] = false;
				
				
		String farmString = "farm";
		String mineString = "mine";
		
		String farmFile = "farmRed.png";
		String mineFile = "mineRed.png";
				
		String farmFileEnemy = "farmBlue.png";
		String mineFileEnemy = "mineBlue.png";
		
		// Small screens use the blue farm and mine images for the player too.
		if ( this.m_engine.isSmall() ) {
			farmFile = farmFileEnemy;
			mineFile = mineFileEnemy;
		}
		
		// Elements are added in a fixed order, player then enemy. e advances only when a slot was
		// actually placed.
		for ( i = 0; i < playerFarms; i++ ) {
			e += addPartitionedElement( e, r, farmFile, farmString, SIDE_PLAYER, playerNumPartitions, playerPartitions );
		}

		for ( i = 0; i < playerMines; i++ ) {
			e += addPartitionedElement( e, r, mineFile, mineString, SIDE_PLAYER, playerNumPartitions, playerPartitions );				
		}

		for ( i = 0; i < playerForts; i++ ) {
			e += addPartitionedElement( e, r, "invalid", "fort", SIDE_PLAYER, playerNumPartitions, playerPartitions );				
		}

		for ( i = 0; i < enemyFarms; i++ ) {
			e += addPartitionedElement( e, r, farmFileEnemy, farmString, SIDE_ENEMY, enemyNumPartitions, enemyPartitions );				
		}

		for ( i = 0; i < enemyMines; i++ ) {
			e += addPartitionedElement( e, r, mineFileEnemy, mineString, SIDE_ENEMY, enemyNumPartitions, enemyPartitions );				
		}

		for ( i = 0; i < enemyForts; i++ ) {
			e += addPartitionedElement( e, r, "invalid", "fort", SIDE_ENEMY, enemyNumPartitions, enemyPartitions );				
		}

		// walls
		
		x = TERRAIN_PIECE_WIDTH * ( numFlatPieces - 1);
		// Walls are 8×8 elements one tile inside each flat end. For example, with 24 px tiles the
		// walls are at 96 and, on a 960 px map, at 960 - 96 - 8 = 856.
		m_map.setImage( e, x, 0, false, 8, 8, "invalid", "wall", false );
		e++;
		m_map.setImage( e, m_map.getWidth() - x - 8, 0, false, 8, 8, "invalid", "wall", false );				
		e++;
		
		// The count check builds a message from the two counts.
		if ( m_map.m_numElements != e ) {
			FGString e1 = new FGString();
			e1.add( "element count mismatch in randomizeMap: ");
			e1.add( m_map.m_numElements );
			e1.add( " != ");
			e1.add( e );
		}
		
	} // randomizeMap	
	
	 /* partitions is an array of which of the side's building slots are already taken.
	  * 
	  * Picks a free slot at random, marks it as taken and puts the element somewhere inside it,
	  * along with its id string and sprite file name.
	  * 
	  * If no free slot could be found, return 0.  Otherwise return 1;
	  */
	private int addPartitionedElement( int bottomIdx, FGResLoader r, String elementImage, String elementDescrip, int side, int numPartitions, boolean[] partitions ) {		
		// make sure we have room
		boolean bFoundRoom = false;
		// Each side's zone is (map width / 2 - 5 tiles) wide. The player zone starts 5 tiles from
		// the left edge, and the enemy zone starts at mid-map.
		int offset;
		
		// Five tiles keeps player buildings off the flat castle ground.
		int halfW = 5 * TERRAIN_PIECE_WIDTH;
		int startX = m_map.getWidth() / 2  - halfW;
		offset = halfW;
		if ( side == SIDE_ENEMY ) {
			offset = m_map.getWidth() / 2;
		}
		
		// If every slot is taken, the element is skipped and 0 is returned.
		for ( int i = 0; i < numPartitions; i++ ) {
			if ( ! partitions[ i ] ) {
				bFoundRoom = true;
			}
		}
		if ( ! bFoundRoom ) return 0;
		
		
		boolean bFound = false;
		
		int safetyBail = 0;
		int partition = -1;
		// Free slots are found by random retries, giving up with 0 after 50 tries.
		while ( ! bFound ) {
			safetyBail++;
			if ( safetyBail > 50 ) {
				return 0;
			}
			partition = m_engine.rand() % numPartitions;
			if ( partitions[ partition ] == true ) {
				continue;
			}
			partitions[ partition ] = true;
			bFound = true;
		}
		
		// Placeholder elements such as forts use 8×8 when their image is not loaded.
		int imgW = 8, imgH = 8;
		FGImage img;
		if ( r.isResourceLoaded( elementImage ) ) {
			img = r.getImage( elementImage );
			imgW = img.getWidth();
			imgH = img.getHeight();
		}
		
		// Slot p starts at zone * p / n after the zone offset, with random jitter inside the slot,
		// minus half the image width. For example, a 360 px zone with 4 slots puts slot 2 at 180 +
		// 120 = 300, jittered from 0 to 89 px.
		int x = ( startX * partition / numPartitions ) + offset;
		int partWidth = startX / numPartitions;
		x = x + ( m_engine.rand() % partWidth ) - imgW / 2;
		m_map.setImage( bottomIdx, x, 0, false, imgW, imgH, elementImage, elementDescrip, false );
		return 1;		
	} // addPartitionedElement
	

	/**
	 * Places a castle element at the left edge for the player or flush with the right edge for the
	 * enemy, with its bottom 4 px below the given ground y.
	 */
	private void addCastle( int side, int maxY, int e ) {
		FGImage castle;
		int x, y;
		String idNote ;
		
		
		castle = m_armies[ side ].m_castleGFX;
		
		// The id note marks the element so processMap can find it.
		if ( side == SIDE_PLAYER ) {
			x = 0;
			idNote = "castle_player";
		}
		else {
			x = m_map.getWidth() - castle.getWidth();
			idNote = "castle_enemy";
		}
		// Bottom-aligned on the ground, then lowered 4 px.
		y = maxY - castle.getHeight();
		y += 4; // account for offset
		
		m_map.setImage( e, x, y, false, castle.getWidth(), castle.getHeight(), "invalid", idNote, true );
		
	} // addCastle
	
	/**
	 * Adds a tile, allowing one correction if it would sink too low.
	 */
	private void addTerrainCell( FGResLoader r, int piece, int type ) {
		this.doAddTerrainCell( r, piece, type, true );
		
	} // AddTerrainCell
	
	/**
	 * Sets a tile's type and top y from the previous tile, so the surfaces join. If the new tile
	 * would reach the terrain limit, it is replaced once by a shallow rise.
	 */
	private void doAddTerrainCell( FGResLoader r, int piece, int type, boolean bChanceToCorrect ) {
		int y;
		FGImage img;
		FGImage newImg;
		int terrainMaxY = getTerrainMaxY();		

		int terrainType;
		
		// The previous tile's type and image decide how the new tile connects.
		terrainType = m_terrainTypes[ piece - 1 ];
		
		img = getTerrainTileImage( type );
		newImg = getTerrainTileImage( terrainType ); // the previous one
		
		// Three cases: a tile placed above the previous one for rises, below it after falls, or
		// level with it.
		int newImgDisposition = 0; // 0 = adjacent, -1 = new tile is above the previous one, 1 = new tile is below it
		int effectiveNewImgHeight = 1;
		
		// After a fall, a flat or falling tile drops by the previous tile's height. A rise after a
		// fall shares the previous tile's bottom. A rise after anything else sits its own height
		// above.
		switch ( type ) {
		case TERRAIN_FLAT:
			if ( terrainType == TERRAIN_DOWN22 || terrainType == TERRAIN_DOWN45 ) {
				newImgDisposition = 1;
			}		
			break;
		case TERRAIN_DOWN45:			
		case TERRAIN_DOWN22:
			if ( terrainType == TERRAIN_DOWN22 || terrainType == TERRAIN_DOWN45 ) {
				newImgDisposition = 1;
			}
			break;
		case TERRAIN_UP22:
		case TERRAIN_UP45:
			if ( terrainType == TERRAIN_DOWN22 || terrainType == TERRAIN_DOWN45 ) {
				effectiveNewImgHeight = 0;
				newImgDisposition = 0;
			}
			else {
				newImgDisposition = -1;
			}
			break;
		default:
			this.m_engine.fatal( "Unknown terrain type sent to addTerrainTile" );
			return;
		}

		
		
		// For example, a 12 px rise after a flat at y 200 gets y 188, and a flat after a 12 px
		// fall at y 200 gets y 212.
		y = m_terrainYValues[ piece - 1 ];
		
		if ( newImgDisposition == -1 ) {
			y = y - img.getHeight();
		}
		else if ( newImgDisposition == 1 ) {
			y = y + newImg.getHeight();
		} else {
			if ( effectiveNewImgHeight == 0 ) {
				y = y + ( newImg.getHeight() - img.getHeight() );
			}
		}
				
		// The retry passes false, so the swapped-in rise is placed even if it also reaches the
		// limit.
		if ( bChanceToCorrect ) {
			if ( y >= terrainMaxY ) {
				// swap in an uphill slope
				doAddTerrainCell( r, piece, TERRAIN_UP22, false );
				return;
			}
		} // counteract going off the map
		
		// The tile is recorded only after the correction check, so a rejected type never reaches
		// the arrays.
		m_terrainTypes[ piece ] = type;
		m_terrainYValues[ piece ] = y;
		
		// A rise needs a left corner clip under itself, and a drop needs a right clip under the
		// previous tile, so the step is drawn without a gap.
		if ( newImgDisposition == -1 ) {
			// we need to add a clip corner to the new image
			m_cornerClipTypes[ piece ] = TERRAIN_CLIPL;
		}
		else if ( newImgDisposition == 1 ) {
			m_cornerClipTypes[ piece - 1 ] = TERRAIN_CLIPR;
		}
	} // doAddTerrainCell
	
	/**
	 * Passes straight to m_map.setImage.
	 */
	public void setMapImage( int element, int x, int y, boolean bGrowDown, int width, int height, String imageFilename, String desc, boolean blocking ) {
		m_map.setImage( element, x, y, bGrowDown, width, height, imageFilename, desc, blocking );
	}
	
	
	/**
	 * File name for a terrain tile type; the type must be 0 to NUM_TERRAINS - 1.
	 */
	public String getTerrainTileFileName( int type ) {
		return m_terrainTileFileNames[ type ].getNativeString();
	}
	
	/**
	 * Loaded image for a terrain tile type, null before getNeededResources has run.
	 */
	public FGImage getTerrainTileImage( int type ) {
		return m_terrainTileImages[ type ];
	}
	
	/**
	 * Tech ownership by group threshold.
	 */
	public boolean hasTech( int side, int tech ) {
		// Ids below 10 are military and compared directly. Ids 10-19 and 20-29 subtract their
		// group base; for example, TECH_MASONRY (20) needs an engineering level of 0 or more.
		if ( tech < 10 ) {
			if ( m_armies[ side ].m_militaryTechLevel >= tech ) return true;
			return false;
		}
		else if ( tech < 20 ) {
			if ( m_armies[ side ].m_scienceTechLevel >= tech - 10 ) return true;
			return false;
		}
		
		if ( m_armies[ side ].m_engineeringTechLevel >= tech - 20 ) return true;
		return false;		
	} // hasTech

	// multiply current by tech %
	public int percentifyTech( int current, int side, int tech ) {
		// Returns current unchanged when the side lacks the tech; otherwise scales it by the
		// tech's percentage, so 200 with a value of 75 gives 150.
		if ( ! hasTech( side, tech ) ) return current;
		return percentify( current, m_engine.m_techValues[ tech ] );
	}

	/**
	 * Integer percentage; truncates toward zero.
	 */
	public int percentify( int current, int pct ) {
		return current * pct / 100;		
	}
	
	/** get the starting HP of a wall or fort, based on side and tech.
	 *  other units get 1.
	 * 
	 * @param unit
	 * @param side
	 * @return
	 */
	public int getStartHP( int unit, int side ) {
		// Walls use the side's per-difficulty HP, forts that value scaled by m_fortHPPct.
		// Plastics, when owned, replaces Masonry as the scaling tech. Other unit types get 1.
		int wallHP;
		
		if ( unit != 3 && unit != 4 ) return 1; // not a wall or fort
		
		// Player and enemy walls come from separate difficulty tables.
		if ( side == SIDE_PLAYER ) {
			wallHP = m_engine.m_plrWallHPs[ m_difficulty ];
		} else wallHP = m_engine.m_enemyWallHPs[ m_difficulty ];
		
		// For example, a 20 HP wall with a fort percentage of 150 gives a 30 HP fort.
		if ( unit == 4 ) { // fort
			wallHP = percentify( wallHP, m_engine.m_fortHPPct );
		}
		
		// Plastics needs engineering level 8; owning it skips the Masonry scaling.
		if ( hasTech( side, TECH_PLASTICS ) ) {
			return percentifyTech( wallHP, side, TECH_PLASTICS ); 
		} 
		
		return percentifyTech( wallHP, side, TECH_MASONRY );
				
	} // getStartHP
	
	/**
	 * Blast width, scaled by the side's Chemistry tech when owned.
	 */
	public int getArtilleryImpactWidth( int side ) {
		return percentifyTech( m_engine.m_artilleryImpactWidth, side, TECH_CHEMISTRY );
	}
	
	/**
	 * Starts from the base cost, applies the type's discount tech (Iron for infantry, Civil for
	 * ranged, Feudalism for mobile), then the civilisation's own percentage. For example, 40 with
	 * Iron at 75 gives 30, and a Russian 80% then gives 24.
	 */
	public int getUnitCost( int side, int unitType ) {
		int cost;
		
		cost = m_engine.m_unitCosts[ unitType ];
		
		if ( unitType == CVUnit.TYPE_INFANTRY ) {
			cost = percentifyTech( cost, side, TECH_IRON );
		}
		if ( unitType == CVUnit.TYPE_RANGED ) {
			cost = percentifyTech( cost, side, TECH_CIVIL );
		}
		
		if ( unitType == CVUnit.TYPE_MOBILE ) {
			cost = percentifyTech( cost, side, TECH_FEUDALISM );
		}	
		
		// Civilisation modifiers apply after the tech discount, and each covers only some unit
		// types.
		if ( m_armies[ side ].m_civID == CVEngine.CIV_JAPANESE ) {
			if (  unitType == CVUnit.TYPE_MOBILE ) {
				cost = percentify( cost, m_engine.m_japanMobileCost );
			}
			else if ( unitType == CVUnit.TYPE_RANGED ) {
				cost = percentify( cost, m_engine.m_japanRangedCost );				
			}
		}
		if ( m_armies[ side ].m_civID == CVEngine.CIV_RUSSIANS ) {
			if (  unitType == CVUnit.TYPE_INFANTRY ) {
				cost = percentify( cost, m_engine.m_russiaInfantryCost );
			}
			if (  unitType == CVUnit.TYPE_MOBILE ) {
				cost = percentify( cost, m_engine.m_russiaMobileCost );
			}
		}		
		
		if ( m_armies[ side ].m_civID == CVEngine.CIV_AMERICANS ) {
			if ( unitType == CVUnit.TYPE_RANGED ) {
				cost = percentify( cost, m_engine.m_usaRangedCost );
			}
		} // boost ranged units
		
		return cost;
	} // getUnitCost
	
	/****
	 * radio tech changes the player's artillery sweep time by a percentage
	 * @param bAngle
	 * @return
	 */
	public int getArtilleryUITime( boolean bAngle ) {
		// Sweep period in milliseconds for the angle or power stage, scaled by the player's Radio
		// tech when owned.
		int tmp;
		if ( bAngle )  tmp = m_engine.m_artilleryAnglePeriod;
		else tmp = m_engine.m_artilleryPowerPeriod;
		
		return percentifyTech( tmp, SIDE_PLAYER, TECH_RADIO );
	}
	
	/**
	 * Shows the icon for a tech group rising from map x. Unknown group ids add nothing.
	 */
	public void addTechFloater( int x, int typeID ) {
		FGImage img = null;
		switch ( typeID ) {
		case TECH_TYPE_MILITARY:
			img = this.m_engine.m_UIMode.m_milTechIcon;
			break;
		case TECH_TYPE_SCIENCE:
			img = this.m_engine.m_UIMode.m_sciTechIcon;
			break;
		case TECH_TYPE_ENGINEERING:
			img = this.m_engine.m_UIMode.m_engTechIcon;
			break;		
		}
		// No icon for the group means no floater.
		if ( img == null ) return;
		
		addFloater( x, img );
		
	}
	
	/**
	 * Claims the first free floater slot. The icon is centred on x and starts above the ground by
	 * the height of a player walk frame plus its own height. When every slot is busy the floater
	 * is dropped.
	 */
	public void addFloater( int x, FGImage img ) {
		int i, y, newFloater;
		newFloater = -1;
		for ( i = 0; i < MAX_FLOATERS; i++ ) {
			if ( ! m_bFloaterExists[ i ] ) {
				newFloater = i;
				break;
			}
		}
		
		// All slots busy: this floater is not shown.
		if ( newFloater == -1 ) return;
		
		
		m_floaterImage[ newFloater ] = img;
		int drawX = x - img.getWidth() / 2;
		m_floaterPos[ newFloater ].m_fixX = FGFixed.toFixed( drawX );
		// Starts above the terrain at x so the icon appears over a standing unit.
		y = getTerrainY( x );
		y = y - m_armies[ SIDE_PLAYER ].m_unitWalkGFX[ 3 ].getFrame( 0 ).getHeight() - img.getHeight();
		m_floaterPos[ newFloater ].m_fixY = FGFixed.toFixed( y );
		
		m_bFloaterExists[ newFloater ] = true;		
	} // addFloater
	
	/**
	 * Frees every floater slot; called when a new game starts.
	 */
	public void clearFloaters() {
		for ( int i = 0; i < MAX_FLOATERS; i++ ) {
			m_bFloaterExists[ i ] = false;
			m_floaterImage[ i ] = null;
		}
	} // clearFloaters
	
	/**
	 * Moves each live floater up and frees it once it rises above the screen's middle.
	 */
	public void tickFloaters() {
		int tickTime = FGFixed.toFixed( this.m_engine.getTickTime() );
		// Floaters rise one screen height per FLOATER_SCREEN_TRAVERSE ms; for example, a 320 px
		// screen gives 320 * 1000 / 6000 = 53 px/s, negative because up is smaller y.
		int yVel = -FGFixed.toFixed( this.m_engine.getScreenHeight() * 1000 / FLOATER_SCREEN_TRAVERSE );		
		for ( int i = 0; i < MAX_FLOATERS; i++ ) {
			if ( ! m_bFloaterExists[ i ] ) continue;
			m_floaterPos[ i ].m_fixY = FGGeometry.applyPPSVel( m_floaterPos[ i ].m_fixY, yVel, tickTime );
			// Removal is measured against the screen's half height.
			if ( FGFixed.toInt( m_floaterPos[ i ].m_fixY ) < this.m_engine.getScreenHeight() / 2 ) {
				m_bFloaterExists[ i ] = false;
				m_floaterImage[ i ] = null;
			}
		}		
	} // tickFloaters
	
	/**
	 * Draws live floaters; their x is in map space and is shifted by the scroll.
	 */
	public void drawFloaters( FGGraphics g ) {
		for ( int i = 0; i < MAX_FLOATERS; i++ ) {
			if ( m_bFloaterExists[ i ] ) {
				// Only x is scrolled; y is already a screen coordinate.
				int x = FGFixed.toInt( m_floaterPos[ i ].m_fixX ) - m_scroll;
				int y = FGFixed.toInt( m_floaterPos[ i ].m_fixY );
				m_floaterImage[ i ].drawSelf( g, x, y );
			}
		}

	} // drawFloaters
	
	/**
	 * Moves to the next tutorial step. Stepping past the last one marks the tutorial as seen and
	 * finishes it.
	 */
	void advanceTutorialStep() {
		m_tutorialStep++;
		if ( m_tutorialStep >= m_numTutorialSteps ) {
			//back to game mode
			m_engine.m_bShowedTutorial = true;
			finishTutorial();
		}
		else setTutorialStep( m_tutorialStep );		
	}
	
	/**
	 * Moves back one step. At step 0 the step is kept and nothing is reloaded.
	 */
	void backUpTutorialStep() {
		m_tutorialStep--;
		if ( m_tutorialStep < 0 ) m_tutorialStep = 0;
		else setTutorialStep( m_tutorialStep );				
	}

	/**
	 * Ends the tutorial. One opened from outside a game returns to the help menu with the main
	 * menu as its return target. Otherwise play begins, and the help menu opens if the tutorial
	 * was entered from it.
	 */
	private void finishTutorial() {
		if ( m_bExternalTutorial ) {
			m_bGameInProgress = false;
			m_bExternalTutorial = false;
			m_engine.m_UIMode.m_helpMenuReturn = m_engine.m_UIMode.m_mainMenu;
			m_engine.m_UIMode.takeControl( m_engine.m_UIMode.m_helpMenu );
		}		
		else {
			setMode( MODE_PLAY );
			if ( m_bTutorialReturnToHelpMenu ) m_engine.m_UIMode.takeControl( m_engine.m_UIMode.m_helpMenu );
		}
	}
	/**
	 * Right softkey in the tutorial. From outside a game it goes back to the help menu. If the
	 * tutorial has been seen, play starts and the help menu opens with the pause menu as its
	 * return target. Otherwise it goes to the main menu.
	 */
	private void backFromtutorial() {
		if ( m_bExternalTutorial ) {
			m_bGameInProgress = false;
			m_bExternalTutorial = false;
			m_engine.m_UIMode.m_helpMenuReturn = m_engine.m_UIMode.m_mainMenu;
			m_engine.m_UIMode.takeControl( m_engine.m_UIMode.m_helpMenu );
		}		
		else {
			// Matches the Finish or Quit label chosen in setSoftkeys.
			if ( m_engine.m_bShowedTutorial ) {
				setMode( MODE_PLAY );
				m_engine.m_UIMode.m_helpMenuReturn = m_engine.m_UIMode.m_pauseMenu;
				m_engine.m_UIMode.takeControl( m_engine.m_UIMode.m_helpMenu );
			}
			else {
				m_engine.m_UIMode.takeControl( m_engine.m_UIMode.m_mainMenu );
			}
		}		
		
	}
	
	
	
	/**
	 * Loads step n from the tutorial table: text from TEXT_n, an optional target from POINT_n, and
	 * an optional unit image from PIC_n. It then sizes the box and places it next to the arrow, or
	 * centres it when there is no target. Small screens have no tutorial.
	 */
	void setTutorialStep( int step ) {
		if ( this.m_engine.isSmall() ) return;
		m_tutorialStep = step;
		
		FGString idStr = new FGString();
		// Step keys are built as a prefix followed by the step number.
		idStr.add( "TEXT_" );
		idStr.add( m_tutorialStep );
		
		m_tutorialText = m_tutorial.getStrTweak( idStr.getNativeString() ).getNativeString();
		
		m_tutorialPointAtX = -1;
		m_tutorialPointAtY = -1;
		boolean bChase;
		int offScreenY = 1;
		
		// The target is "border", "fmeter" or "ameter" for the HUD bars, or otherwise a map
		// element id.
		idStr.set( "POINT_" );
		idStr.add( m_tutorialStep );
		if ( m_tutorial.tweakExists( idStr.getNativeString() ) ) {
			FGString target = m_tutorial.getStrTweak( idStr.getNativeString() );
			
			bChase = false;
			int x = -1;
			m_bPointingUp = false;
			// Map targets ("border" and map elements) scroll the view to themselves; the arrow
			// then points down at them.
			if ( target.equals( "border" ) )  {
				bChase = true;
				x = FGFixed.toInt( m_fixBorderX );
				int y = getTerrainY( x ) - m_flag.getHeight();
				m_tutorialPointAtY = y - offScreenY;						
			}
			else if ( target.equals( "fmeter" ) ) {
				// HUD bar targets get an up arrow under the bar. These x values are relative to
				// the HUD layout, and the view is not scrolled.
				int index = m_hud.getFirstIdx( "food" );
				m_tutorialPointAtX = m_hud.m_xValues[ index ] + m_hud.m_widths[ index ] / 2;
				m_tutorialPointAtY = m_hud.m_yValues[ index ] + m_hud.m_heights[ index ];
				m_tutorialPointAtY -= offScreenY;
				m_bPointingUp = true;
			}
			else if ( target.equals( "ameter" ) ) {
				int index = m_hud.getFirstIdx( "ore" );
				m_tutorialPointAtX = m_hud.m_xValues[ index ] + m_hud.m_widths[ index ] / 2;
				m_tutorialPointAtY = m_hud.m_yValues[ index ] + m_hud.m_heights[ index ];
				m_tutorialPointAtY -= offScreenY;
				m_bPointingUp = true;
			}
			else { // check map
				// An unknown id leaves the step with no arrow.
				int index = m_map.getFirstIdx( target.getNativeString() );
				if ( index != -1 ) {
					bChase = true;
					x = m_map.m_xValues[ index ] + m_map.m_widths[ index ] / 2;
					m_tutorialPointAtY = m_map.m_yValues[ index ];
					m_tutorialPointAtY -= offScreenY;
				}				
			}
			// The view is centred on the target first, and the arrow x is then converted to screen
			// space using the new scroll.
			if ( bChase ) {
				centerScroll( x );
				m_tutorialPointAtX = x - m_scroll;
			}
			
		} // point
		
		// The image is cleared each step so a step without PIC_n shows none.
		m_tutorialImage = null;
		idStr.set( "PIC_" );
		idStr.add( m_tutorialStep );
		if ( m_tutorial.tweakExists( idStr.getNativeString() ) ) {
			FGString imgStr = m_tutorial.getStrTweak( idStr.getNativeString() );
			m_tutorialImage = m_armies[ SIDE_PLAYER ].m_unitGFX.getElementImage( imgStr.getNativeString() );
		}
		
		
		// prepare box
		FGFont f = m_engine.m_mainFont;
		// The text width is the screen width minus a space width of margin on each side, matching
		// drawTutorial.
		int w = f.getSpaceWidth(); // margin			
		w = this.m_engine.getScreenWidth() - w * 2;
		
		// The box height adds the wrapped text, the image and its gap, and both parchment caps.
		m_tutorialBoxH = f.getDisplayHeight( m_tutorialText, w );
		if ( m_tutorialImage != null ) {
			m_tutorialBoxH += m_tutorialImage.getHeight();
			m_tutorialBoxH += f.getSpaceWidth();
		} // if the image needs height; account for its presence
		
		m_tutorialBoxH += m_tutorialParchmentTop.getHeight();
		m_tutorialBoxH += m_tutorialParchmentBottom.getHeight();
		
		// place box
		
		if ( m_tutorialPointAtX == -1 ) {
			// With no target the box is centred vertically.
			m_tutorialBoxY = ( this.m_engine.getScreenHeight() - m_tutorialBoxH  ) / 2;
		} 
		else {
			// An up arrow puts the box below it; a down arrow puts the box above it.
			if ( m_bPointingUp ) {
				m_tutorialBoxY = m_tutorialPointAtY + m_tutorialArrowUpImg.getHeight() + offScreenY;
			} else { // pointing down
				m_tutorialBoxY = m_tutorialPointAtY - m_tutorialArrowDownImg.getHeight() - offScreenY - m_tutorialBoxH;
			}
		}
		
		
	} // setTutorialStep
	
	/**
	 * Reloads the tutorial text for the current language (except on small screens) and hides any
	 * popup whose text may be in the old language.
	 */
	public void languageChanged() {
		if ( ! this.m_engine.isSmall() ) {
			m_tutorial.init( this.m_engine.getLanguageFilename( "tutorial" ).getNativeString() );
		}
		m_bShowingPopup = false;
	} // languageChanged
	
	
	/**
	 * Plays the fire sound at the side's castle, and only when that castle is on screen.
	 */
	public void playArtilleryFire(int side) {
		playSound( m_armies[side].m_unitsStart, 3 );
		
	}
	
	/**
	 * Plays without a position check.
	 */
	public void playSound( int sound ) {
		doPlaySound( sound );			
	}
	
	
	/**
	 * Single-position form: the same x is used for both ends.
	 */
	public void playSound( int idx, int sound ) {
		playSound( idx, idx, sound );
	}
	
	/**
	 * Plays the sound when either x lies within the visible span, edges included. A left x of -1
	 * always plays.
	 */
	public void playSound( int leftIdx, int rightIdx, int sound ) {
		if ( leftIdx == -1 ) {
			doPlaySound( sound );
			return;
		}
		
		// Each end is checked separately, so a span crossing the screen still plays.
		boolean bLeftOnScreen = true;
		boolean bRightOnScreen = true;
		if ( leftIdx < m_scroll ) bLeftOnScreen = false;
		if ( leftIdx > m_scroll + this.m_engine.getScreenWidth() ) bLeftOnScreen = false;
		if ( rightIdx < m_scroll ) bRightOnScreen = false;
		if ( rightIdx > m_scroll + this.m_engine.getScreenWidth() ) bRightOnScreen = false;
		if ( ! bLeftOnScreen && ! bRightOnScreen ) return; // offscreen.  don't bother playing
		
		doPlaySound( sound );		
	} // playSound
		
	/**
	 * All sounds go through here to the engine.
	 */
	private void doPlaySound( int sound ) {
		m_engine.playSound( sound );
		
	} // doPlaySound

}
