/**
 * Central game engine: it owns the loading, UI and game modes, the fonts, the string table, the
 * resource loader, every tuning value read from tweaks.txt, and the campaign state. Platform
 * callbacks for keys, mouse, ticks and drawing are passed on to the mode manager, with some keys
 * remapped first; softkey buttons are drawn over each frame and also hit-tested against the
 * current touch there. Startup is split across init, primaryInit, SetupInitialLanguageMenu,
 * SetupInitialSoundConfirm, postSoundConfirm and postMRC, which are driven from outside. Campaign
 * level, difficulty, civ, per-side tech levels and a play timer are advanced by startNewCampaign,
 * nextWar and startCurrentWar, while deservesTech and aiTechAdvance raise the enemy's techs. save
 * and load move that state and the high-score table to and from civ.sav in one fixed field order,
 * guarded by DATA_VERSION.
 */
class CVEngine extends FGEngine
{
   /**
    * Set after a softkey tap fires. While it is set, drawSoftkey ignores touches until touchX goes
    * back to -100, so one held touch gives one key press. It is static, so all instances share it.
    */
   static boolean bWait = false;
   
   /**
    * Hands the shared resource loader to the loading mode, tagged with CVEngine as the source.
    */
   public void postMRC()
   {
      m_loadingMode.takeControl(m_loader, CVLoadingMode.SOURCE_CVENGINE);
   }

   /**
    * Screen-size checks delegate to the project settings. isLarge picks the separate title font
    * and the name prefix in tech descriptions; isSmall drops portraits, the left arrow and seven
    * sounds.
    */
   static boolean isLarge()
   {
      return FGProjectSettings.isLarge();
   }

   static boolean isMedium()
   {
      return FGProjectSettings.isMedium();
   }

   static boolean isSmall()
   {
      return FGProjectSettings.isSmall();
   }

   /**
    * Written as the first int of civ.sav. load deletes any save whose first int differs, so raise
    * it whenever the field order in save and load changes.
    */
   public static final int DATA_VERSION = 7;

   /**
    * Added only to the title's top edge in drawScreenTitle.
    */
   public int yOffset = 0;

   //=============================================
   public static final int TERRAINMOD_FLAT = 0;
   public static final int TERRAINMOD_SHALLOWHILL = 1;
   public static final int TERRAINMOD_STEEPHILL = 2;
   /**
    * Sizes the second dimension of m_unitPPS.
    */
   public static final int NUM_TERRAINMODS = 3;
   //=============================================
   public static final int CIV_ROMANS = 0;
   public static final int CIV_JAPANESE = 1;
   public static final int CIV_RUSSIANS = 2;
   public static final int CIV_AMERICANS = 3;
   /**
    * Civ ids are also compared against era numbers in howManyTechsShouldSideHave, where the
    * enemy's civ is taken to be the current era.
    */
   public static final int NUM_CIVS = 4;

   public static final int ERA_ANCIENT = 0;
   public static final int ERA_FEUDAL = 1;
   public static final int ERA_REN = 2;
   public static final int ERA_MODERN = 3;
   
   /**
    * nextWar ends the campaign once the era reaches this value, so a campaign lasts NUM_ERAS *
    * m_campaignLevelsPerEra levels; with 5 levels per era that is levels 0 to 19.
    */
   public static final int NUM_ERAS = 4;

   /**
    * Set by SetMoreGamesExit; after that, the next onPause exits the app.
    */
   boolean bMoreGamesExit=false;
   //=============================================

   public static final int CONFRESP_SOUNDOFF = 0;
   public static final int CONFRESP_SOUNDON = 1;
   //=============================================

   public static final int SND_THEME = 1;
   public static final int SND_UNIT_DIES = 2;
   public static final int SND_ART_FIRE = 3;
   public static final int SND_ART_HIT = 4;
   public static final int SND_MODMOB_KILL = 5;
   public static final int SND_UNIT_CREATE = 6;
   public static final int SND_RANGED_KILL = 7;
   public static final int SND_LOSE_LEVEL = 8;
   public static final int SND_WIN_LEVEL = 9;
   public static final int SND_START_LEVEL = 10;
   public static final int SND_TECH_SELECT = 11;
   public static final int SND_WALL_DIES = 12;
   
   /**
    * Minimum gap in milliseconds between sounds played through playSound. A request inside the gap
    * is dropped, not queued.
    */
   public static final int TIME_SOUND_DELAY = 500;
   
   //=============================================
   public static final int CAMPAIGN_UNDEFINED = -100; //Campaign level when no campaign is in progress
   /**
    * Length of both high-score arrays and the number of score/difficulty pairs written by save.
    */
   public static final int MAX_HIGH_SCORES = 10;

//=============================================
   public static final int LANGUAGE_ENGLISH = 0;
   public static final int LANGUAGE_FRENCH = 1;
   public static final int LANGUAGE_ITALIAN = 2;
   public static final int LANGUAGE_GERMAN = 3;
   public static final int LANGUAGE_SPANISH = 4;
   /**
    * Index range for m_bLanguagesSupported and for the switch in getLanguageFilename.
    */
   public static final int NUM_LANGUAGES = 5;


//=============================================   

public FGResLoader m_loader = new FGResLoader();
public CVLoadingMode m_loadingMode = new CVLoadingMode();
public CVUIMode m_UIMode = new CVUIMode();
public CVGameMode m_gameMode = new CVGameMode();
public FGLayout m_splash = new FGLayout();
/**
 * Receives every key, mouse, tick and draw call passed on by this engine.
 */
public FGModeManager m_modeManager = new FGModeManager();
public FGFont m_mainFont = new FGFont();
public FGFont m_titleFont = new FGFont();
public FGStringManager m_strings = new FGStringManager();
public final static int COLOR_GL_MENUSELECTOR = 0x796055;

//====================================================
// PERMANENT DATA    
//----------------------------------------------------

//Unit speeds, indexed by unit type and terrain mod
public int[][] m_unitPPS = new int[CVArmy.NUM_UNIT_TYPES][NUM_TERRAINMODS];
/**
 * Tuning values below are filled once by primaryInit from tweaks.txt and are not written by save.
 */
public int m_mobileForestPenalty;
/**
 * Indexed by unit type. Only the infantry, ranged and mobile slots are filled, so any other slot
 * keeps its default of zero.
 */
public int[] m_unitAttackTimes = new int[CVArmy.NUM_UNIT_TYPES];
public int m_pushPct;
public int m_rangedRange;

/**
 * Both wall HP tables are indexed by difficulty (easy, medium, hard).
 */
public int[] m_plrWallHPs = new int[CVGameMode.NUM_DIFFICULTIES];
public int[] m_enemyWallHPs = new int[CVGameMode.NUM_DIFFICULTIES];
public int m_fortHPPct;


public int m_rangedOdds;


/**
 * Indexed by unit type; slot 3 is set to 0 explicitly in primaryInit.
 */
public int[] m_unitCosts = new int[CVArmy.NUM_UNIT_TYPES];
public int m_foodBase;
public int m_foodPerFarm;
public int m_oreBase;
public int m_orePerMine;
public int m_artilleryCost;
public int m_artilleryImpactWidth;
public int m_artilleryPPS;
public int m_artilleryGravity;
public int m_artilleryWallDamage;
public int m_artilleryFoodDestroy;
public int m_artilleryOreDestroy;
public int m_artilleryPowerPeriod;
public int m_artilleryAnglePeriod;
public int m_forcedMapID;
/**
 * Divisor in getCampaignEra, so the tweak must be positive or integer division throws.
 */
public int m_campaignLevelsPerEra;
public int m_japanMobileCost;
public int m_japanRangedCost;
public int m_russiaInfantryCost;
public int m_russiaMobileCost;
public int m_usaRangedCost;
/**
 * Divisor in howManyTechsShouldSideHave for the American bonus, so it must be positive whenever
 * that civ's target is computed.
 */
public int m_usaBonusTechLevels;
public int m_maxFood;
public int m_maxOre;
public int m_meleeOdds;


public int m_foodStart;
public int m_oreStart;

public int m_qpFProd,m_qpOProd,m_qpArtMiss;
public int m_satelliteTechSpeed;

/**
 * Tech start levels are stored zero-based: primaryInit subtracts 1 from each tweak value.
 */
public int m_playerMTechStart;
public int m_playerSTechStart;
public int m_playerETechStart;

public int m_enemyMTechStart;
public int m_enemySTechStart;
public int m_enemyETechStart;


//====================================================
// CAMPAIGN MISSION DATA
//----------------------------------------------------


public int m_campaignPlayerCiv;
/**
 * CAMPAIGN_UNDEFINED when no campaign is running. startNewCampaign sets it to 0 and nextWar raises
 * it by one per war.
 */
public int m_campaignLevel;
public int m_campaignDifficulty;
/**
 * The three tech arrays are indexed by side (0 player, 1 enemy). A value of -1 means no level in
 * that line.
 */
public int[] m_campaignMTech = new int[2]; //"material" techs, per side
public int[] m_campaignSTech = new int[2]; //social techs, per side
public int[] m_campaignETech = new int[2]; //economic techs, per side

/**
 * Indexed by tech id. Every slot is zeroed before the listed techs are read, so a tech with no
 * tweak key stays 0.
 */
public int[] m_techValues = new int[CVGameMode.NUM_TECHS];
public int[] m_difficultyLevels = new int[CVGameMode.NUM_DIFFICULTIES];

//====================================================
// User Interface Support Data
//----------------------------------------------------
FGString m_softkeyLeft = new FGString();
/**
 * Filled by setSoftkeys; an empty string hides that button.
 */
FGString m_softkeyCenter = new FGString();
FGString m_softkeyRight = new FGString();

public FGImage m_softkeyButtonCap;
public FGImage m_softkeyButtonTile;
public FGImage m_leftArrow;
public FGImage m_softkeyBackArrow;
public FGImage m_softkeyPause;
/**
 * Filled only when the build is not small; otherwise every slot stays null.
 */
public FGImage[] m_portraits = new FGImage[4];



//====================================================
// CHEAT SUPPORT DATA
//----------------------------------------------------
public static final int CHEAT_ACTIVATE_CHEATS = 1;
public static final int CHEAT_BYPASS_MRC = 2;

FGCheats m_cheats = new FGCheats();
/**
 * Starts true only on the J2SE and emulator SKUs. The cheat sequence registered in init toggles
 * it.
 */
boolean m_bCheats;

FGTweaks m_levelTable = new FGTweaks();


/**
 * Both flags are stored at the end of civ.sav.
 */
boolean m_bShowedTutorial;
boolean m_bHardModeUnlocked;

/**
 * primaryInit leaves it untouched; startNewCampaign starts it at 0 and pauses it at once. getScore
 * reads it in seconds, and it is saved with the campaign.
 */
FGTimer m_campaignPlayTime = new FGTimer();
int[] m_highScores = new int[MAX_HIGH_SCORES]; //Campaign times in seconds, lower is better
/**
 * Parallel to m_highScores; -1 in both arrays marks an empty slot.
 */
int[] m_hsDifficulties = new int[MAX_HIGH_SCORES];

int m_currentLanguage;
int m_defaultLanguage;
/**
 * Filled in init from the language-list property.
 */
boolean[] m_bLanguagesSupported = new boolean[NUM_LANGUAGES];


/**
 * Throttles playSound so that sounds start at least TIME_SOUND_DELAY ms apart.
 */
FGTimer m_soundTimer = new FGTimer();
/**
 * False until SetupInitialSoundConfirm has loaded civ.sav. Until then save writes nothing, so the
 * stored file cannot be replaced by default values.
 */
boolean m_bCanSave;
//====================================================
// ENGINE FUNCS
//----------------------------------------------------

   public CVEngine()
   {
      m_bCanSave = false;
      m_campaignLevel = CAMPAIGN_UNDEFINED;

      // Marks every high-score slot empty; addHighScore fills the first empty slot it reaches.
      for (int i = 0; i < MAX_HIGH_SCORES; ++i)
      {
         m_highScores[i] = -1;
         m_hsDifficulties[i] = -1;
      }

      m_bShowedTutorial = false;
      m_bHardModeUnlocked = false;
   }


   public int getDefaultLanguage()
   {
      return m_defaultLanguage;
   }

   public boolean isLanguageAvailable(int lang)
   {
      // No bounds check: lang must be 0 to NUM_LANGUAGES-1.
      return m_bLanguagesSupported[lang];
   }

   /**
    * Counts supported languages and returns false as soon as a second one is found. It returns
    * true when one or none are supported.
    */
   public boolean isSingleLanguageBuild()
   {
      int numSupported = 0;
      for (int i = 0; i < NUM_LANGUAGES; ++i)
      {
         if (isLanguageAvailable(i))
         {
            ++numSupported;
         }

         if (numSupported > 1)
         {
            return false;
         }
      }

      return true;
   }

   public void init()
   {
      // Registers a key sequence with the cheat detector; onKeyPressed toggles m_bCheats when it
      // matches.
      m_cheats.registerCheat("7692004",CHEAT_ACTIVATE_CHEATS);

      // Every language starts supported and is cleared only when the property exists and lacks its
      // tag, so a missing property leaves all five on.
      for (int i = 0; i < NUM_LANGUAGES; ++i)
      {
         m_bLanguagesSupported[i] = true;
      }

      // Substring checks on the property value: for example "en-GB,fr-FR" keeps English and French
      // and clears Italian, German and Spanish.
      String langList = getProperty("C2M-LangList");
      if (langList != null)
      {
         FGString list = new FGString(langList);
         if (list.indexOf("en-GB") == -1)
         {
            m_bLanguagesSupported[LANGUAGE_ENGLISH] = false;
         }
         if (list.indexOf("fr-FR") == -1)
         {
            m_bLanguagesSupported[LANGUAGE_FRENCH] = false;
         }
         if (list.indexOf("it-IT") == -1)
         {
            m_bLanguagesSupported[LANGUAGE_ITALIAN] = false;
         }
         if (list.indexOf("de-DE") == -1)
         {
            m_bLanguagesSupported[LANGUAGE_GERMAN] = false;
         }
         if (list.indexOf("es-ES") == -1)
         {
            m_bLanguagesSupported[LANGUAGE_SPANISH] = false;
         }
      }

      // The main font and the softkey cap image are created here, before the UI mode starts. The
      // softkey code does nothing while the cap image is null.
      m_mainFont.init("smallfont.png", "smallfont.font");

      m_softkeyButtonCap = FGImage.createImage("buttonMenuL.png");
      m_softkeyButtonTile = FGImage.createImage("buttonMenuM.png");

      m_UIMode.init();
      m_loadingMode.init();
	  
	  
      // Opens the first confirm screen.
      m_UIMode.takeControlConfirm(CVUIMode.CONFIRM_OPENING);
   }
   
   public void SetupInitialLanguageMenu()
   {
      // The menu is built before control passes to it.
      m_UIMode.initInitialLanguageMenu();
      m_UIMode.takeControl(m_UIMode.m_languageMenu);
   }

   public void SetupInitialSoundConfirm()
   {
      // Loading first applies the saved sound setting and campaign data before the sound confirm
      // appears. Only after that are saves allowed.
      load();
      
      m_bCanSave = true;
   
      m_UIMode.takeControlConfirm(CVUIMode.CONFIRM_SOUND);
   }

   public void primaryInit()
   {
   
      m_bCheats = false;
      // Cheats start enabled only for the desktop and emulator SKUs.
      if(getSku().equals("SKU_J2SE") || getSku().equals("SKU_EMULATOR"))
      {
         m_bCheats = true;
      }
   
      // The splash layout is built and its images loaded right away through a private loader.
      prepSplash();
   
   
      getSoundManager().registerSound("theme.mid", SND_THEME);
   
      // On screens that are not large, the title font is the same object as the main font, so
      // justify changes on one affect the other.
      if (isLarge())
      {
         m_titleFont.init("fontLarge.png", "fontLarge.font");
      }
      else
      {
         m_titleFont = m_mainFont;
      }


   
   
      m_levelTable.initTable("ltable.txt");
   
      int i;

   
      // Local tweak table: each value is copied into a field and the table itself is not kept.
      FGTweaks gt = new FGTweaks();
      gt.init("tweaks.txt");
   
      // unit types: 0 infantry, 1 ranged, 2 mobile, 3 HQ
      m_unitPPS[CVUnit.TYPE_INFANTRY][TERRAINMOD_FLAT] = gt.getIntTweak("INFANTRY_PPS");
      m_unitPPS[CVUnit.TYPE_RANGED][TERRAINMOD_FLAT] = gt.getIntTweak("RANGED_PPS");
      m_unitPPS[CVUnit.TYPE_MOBILE][TERRAINMOD_FLAT] = gt.getIntTweak("MOBILE_PPS");
   
      m_unitPPS[CVUnit.TYPE_INFANTRY][TERRAINMOD_SHALLOWHILL] = gt.getIntTweak("INFANTRY_PPS_SHALLOWHILL");
      m_unitPPS[CVUnit.TYPE_RANGED][TERRAINMOD_SHALLOWHILL] = gt.getIntTweak("RANGED_PPS_SHALLOWHILL");
      m_unitPPS[CVUnit.TYPE_MOBILE][TERRAINMOD_SHALLOWHILL] = gt.getIntTweak("MOBILE_PPS_SHALLOWHILL");
   
      m_unitPPS[CVUnit.TYPE_INFANTRY][TERRAINMOD_STEEPHILL] = gt.getIntTweak("INFANTRY_PPS_STEEPHILL");
      m_unitPPS[CVUnit.TYPE_RANGED][TERRAINMOD_STEEPHILL] = gt.getIntTweak("RANGED_PPS_STEEPHILL");
      m_unitPPS[CVUnit.TYPE_MOBILE][TERRAINMOD_STEEPHILL] = gt.getIntTweak("MOBILE_PPS_STEEPHILL");
   
      m_unitAttackTimes[CVUnit.TYPE_INFANTRY] = gt.getIntTweak("INFANTRY_ATTACK_TIME");
      m_unitAttackTimes[CVUnit.TYPE_RANGED] = gt.getIntTweak("RANGED_ATTACK_TIME");
      m_unitAttackTimes[CVUnit.TYPE_MOBILE] = gt.getIntTweak("MOBILE_ATTACK_TIME");
   
      m_mobileForestPenalty = gt.getIntTweak("MOBILE_FOREST_PENALTY");
      m_pushPct = gt.getIntTweak("PUSH_PERCENT");
      m_rangedRange = gt.getIntTweak("RANGED_RANGE");
   
   
      // difficulties: 0 easy, 1 medium, 2 hard
      m_plrWallHPs[CVGameMode.DIFFICULTY_EASY] = gt.getIntTweak("PLR_WALL_HPS_EASY");
      m_plrWallHPs[CVGameMode.DIFFICULTY_MEDIUM] = gt.getIntTweak("PLR_WALL_HPS_MEDIUM");
      m_plrWallHPs[CVGameMode.DIFFICULTY_HARD] = gt.getIntTweak("PLR_WALL_HPS_HARD");
   
      m_enemyWallHPs[CVGameMode.DIFFICULTY_EASY] = gt.getIntTweak("ENEMY_WALL_HPS_EASY");
      m_enemyWallHPs[CVGameMode.DIFFICULTY_MEDIUM] = gt.getIntTweak("ENEMY_WALL_HPS_MEDIUM");
      m_enemyWallHPs[CVGameMode.DIFFICULTY_HARD] = gt.getIntTweak("ENEMY_WALL_HPS_HARD");
   
      m_fortHPPct = gt.getIntTweak("FORT_HP_PCT");
      m_rangedOdds = gt.getIntTweak("RANGED_ODDS");
      m_meleeOdds = gt.getIntTweak("MELEE_ODDS");
   
      m_foodBase = gt.getIntTweak("FOOD_GAIN_BASE");
      m_foodPerFarm = gt.getIntTweak("FOOD_GAIN_PER_FARM");
      m_oreBase = gt.getIntTweak("ORE_GAIN_BASE");
      m_orePerMine = gt.getIntTweak("ORE_GAIN_PER_MINE");
   
      m_maxFood = gt.getIntTweak("FOOD_MAX");
      m_maxOre = gt.getIntTweak("ORE_MAX");
   
   
      m_foodStart = gt.getIntTweak("FOOD_START");
      m_oreStart = gt.getIntTweak("ORE_START");
   
      m_unitCosts[CVUnit.TYPE_INFANTRY] = gt.getIntTweak("INFANTRY_COST");
      m_unitCosts[CVUnit.TYPE_RANGED] = gt.getIntTweak("RANGED_COST");
      m_unitCosts[CVUnit.TYPE_MOBILE] = gt.getIntTweak("MOBILE_COST");
      // The HQ slot is set to cost nothing.
      m_unitCosts[3] = 0;
      m_artilleryCost = gt.getIntTweak("ARTILLERY_COST");
   
      m_artilleryImpactWidth = gt.getIntTweak("ARTILLERY_IMPACT_WIDTH");
      m_artilleryPPS = gt.getIntTweak("ARTILLERY_PPS");
   
      m_artilleryGravity = gt.getIntTweak("ARTILLERY_GRAVITY_PPSPS");
      m_artilleryWallDamage = gt.getIntTweak("ARTILLERY_WALL_DAMAGE");
      m_artilleryFoodDestroy = gt.getIntTweak("ARTILLERY_FOOD_DESTROY");
      m_artilleryOreDestroy = gt.getIntTweak("ARTILLERY_ORE_DESTROY");
   
      m_artilleryPowerPeriod = gt.getIntTweak("ARTILLERY_POWER_PERIOD");
      m_artilleryAnglePeriod = gt.getIntTweak("ARTILLERY_ANGLE_PERIOD");
   
      m_forcedMapID = gt.getIntTweak("FORCE_MAPID");
      m_campaignLevelsPerEra = gt.getIntTweak("CAMPAIGN_LEVELS_PER_ERA");
   
      m_japanMobileCost = gt.getIntTweak("JAPAN_MOBILE_COST");
      m_japanRangedCost = gt.getIntTweak("JAPAN_RANGED_COST");
   
      m_russiaInfantryCost = gt.getIntTweak("RUSSIA_INFANTRY_COST");
      m_russiaMobileCost = gt.getIntTweak("RUSSIA_MOBILE_COST");
   
      m_usaRangedCost = gt.getIntTweak("USA_RANGED_COST");
   
      m_usaBonusTechLevels = gt.getIntTweak("USA_BONUS_TECH_LEVELS");
   
      m_difficultyLevels[CVGameMode.DIFFICULTY_EASY] = gt.getIntTweak("DIFF_EASY");
      m_difficultyLevels[CVGameMode.DIFFICULTY_MEDIUM] = gt.getIntTweak("DIFF_MEDIUM");
      m_difficultyLevels[CVGameMode.DIFFICULTY_HARD] = gt.getIntTweak("DIFF_HARD");
   
   
      // Clears every tech slot first, so techs not read below stay at 0.
      for (i = 0; i < CVGameMode.NUM_TECHS; ++i)
      {
         m_techValues[i] = 0; //off by default
      }
   
      m_techValues[CVGameMode.TECH_ROADS] = gt.getIntTweak("TECH_ROADS");
      m_techValues[CVGameMode.TECH_ARCHERY] = gt.getIntTweak("TECH_ARCHERY");
      m_techValues[CVGameMode.TECH_IRON] = gt.getIntTweak("TECH_IRON");
      m_techValues[CVGameMode.TECH_CIVIL] = gt.getIntTweak("TECH_CIVIL");
   
   
      m_techValues[CVGameMode.TECH_CHEMISTRY] = gt.getIntTweak("TECH_CHEMISTRY");
      m_techValues[CVGameMode.TECH_STEEL] = gt.getIntTweak("TECH_STEEL");
      m_techValues[CVGameMode.TECH_RADIO] = gt.getIntTweak("TECH_RADIO");
   
      m_techValues[CVGameMode.TECH_ADV_MUNITIONS] = gt.getIntTweak("TECH_ADV_MUNITIONS");
   
   
      m_techValues[CVGameMode.TECH_AGRICULTURE] = gt.getIntTweak("TECH_AGRICULTURE");
      m_techValues[CVGameMode.TECH_MINING] = gt.getIntTweak("TECH_MINING");
      m_techValues[CVGameMode.TECH_CURRENCY] = gt.getIntTweak("TECH_CURRENCY");
   
      m_techValues[CVGameMode.TECH_FEUDALISM] = gt.getIntTweak("TECH_FEUDALISM");
      m_techValues[CVGameMode.TECH_GUILDS] = gt.getIntTweak("TECH_GUILDS");
      m_techValues[CVGameMode.TECH_RIFLING] = gt.getIntTweak("TECH_RIFLING");
   
      m_techValues[CVGameMode.TECH_DEMOCRACY] = gt.getIntTweak("TECH_DEMOCRACY");
   
      m_techValues[CVGameMode.TECH_MASSMEDIA]= gt.getIntTweak("TECH_MASSMEDIA");
      m_techValues[CVGameMode.TECH_MASONRY]= gt.getIntTweak("TECH_MASONRY");
   
      m_techValues[CVGameMode.TECH_CONSTRUCTION] = gt.getIntTweak("TECH_CONSTRUCTION");
      m_techValues[CVGameMode.TECH_MACHINERY] = gt.getIntTweak("TECH_MACHINERY");
   
      m_techValues[CVGameMode.TECH_ENGINEERING] = gt.getIntTweak("TECH_ENGINEERING");
   
      m_techValues[CVGameMode.TECH_GUNPOWDER] = gt.getIntTweak("TECH_GUNPOWDER");
   
      m_techValues[CVGameMode.TECH_STEAM] = gt.getIntTweak("TECH_STEAM");
      m_techValues[CVGameMode.TECH_MEDICINE] = gt.getIntTweak("TECH_MEDICINE");
      // The TECH_PLASTICS slot is filled from the TECH_COMPOSITES key.
      m_techValues[CVGameMode.TECH_PLASTICS] = gt.getIntTweak("TECH_COMPOSITES");
   
   
      // Satellites take two tweaks: a hit value stored with the other techs and a separate speed.
      m_techValues[CVGameMode.TECH_SATELLITES] = gt.getIntTweak("TECH_SATELLITES_HIT");
      m_satelliteTechSpeed = gt.getIntTweak("TECH_SATELLITES_SPD");
   
      // tweak files count tech starts from 1
      m_playerMTechStart = gt.getIntTweak("PLAYER_MTECH_START") - 1;
      m_playerSTechStart = gt.getIntTweak("PLAYER_STECH_START") - 1;
      m_playerETechStart = gt.getIntTweak("PLAYER_ETECH_START") - 1;
      m_enemyMTechStart = gt.getIntTweak("ENEMY_MTECH_START") - 1;
      m_enemySTechStart = gt.getIntTweak("ENEMY_STECH_START") - 1;
      m_enemyETechStart = gt.getIntTweak("ENEMY_ETECH_START") - 1;
   
      m_qpFProd = gt.getIntTweak("QP_FPROD");
      m_qpOProd = gt.getIntTweak("QP_OPROD");
      m_qpArtMiss = gt.getIntTweak("QP_ART_MISS");
   
   
      // Runs after every tweak field above has been set.
      m_gameMode.init();
   
      // Registers all images and sounds with m_loader, then starts the theme.
      registerNeededResources();
      getSoundManager().play(SND_THEME);
   }
   
   public void playTheme()
   {
      getSoundManager().play(SND_THEME);
   } 

   /**
    * Height of the softkey bar, or 0 while the cap image has not been created.
    */
   public int getSoftkeyAreaHeight()
   {
      if (m_softkeyButtonCap == null)
      {
         return 0;
      }
      return m_softkeyButtonCap.getHeight();
   }

   public void drawSoftkeys(FGGraphics g)
   {
      if (m_softkeyButtonCap == null)
      {
         return;
      }
   
      // The left button sits at x 0, the center one is centered by its own width, and the right
      // one is flush with the right edge. For example, a 240 px screen with a 60 px center button
      // puts it at x 90.
      drawSoftkey(g, m_softkeyLeft.getNativeString(), 0);
      int pieceWidth = getSoftkeyButtonWidth(m_softkeyCenter.getNativeString());
      drawSoftkey(g, m_softkeyCenter.getNativeString(), (FGEngine.getScreenWidth() - pieceWidth) / 2);
      pieceWidth = getSoftkeyButtonWidth(m_softkeyRight.getNativeString());
      drawSoftkey(g, m_softkeyRight.getNativeString(), FGEngine.getScreenWidth() - pieceWidth);
   }

   /**
    * Draws one button and, in the same pass, hit-tests the current touch against it, so softkey
    * taps are handled during drawing on every frame.
    */
   private void drawSoftkey(FGGraphics g, String text, int x)
   {
      if (FGString.nativeLength(text) == 0)
      {
         return;
      }
   
      int y = FGEngine.getScreenHeight() - m_softkeyButtonCap.getHeight();
      // Text width plus one cap on each side: 40 px of text with 8 px caps gives a 56 px button.
      int buttonWidth = m_mainFont.getDisplayLength(text);
      buttonWidth += 2 * m_softkeyButtonCap.getWidth();
   
      drawCappedElement(g, x, y, m_softkeyButtonCap, m_softkeyButtonTile, buttonWidth);
   
      // Horizontal center of the button, because the text is drawn center-justified.
      int dx = x + (buttonWidth / 2);
      int dy = y + (m_softkeyButtonCap.getHeight() - m_mainFont.getHeight()) / 2;
   
      // The font is shared, so left justify is restored after drawing.
      m_mainFont.setJustify(FGFont.JUSTIFY_CENTER);
      m_mainFont.drawText(g, text, dx, dy);
      m_mainFont.setJustify(FGFont.JUSTIFY_LEFT);
      
      // wait for the touch to be released before accepting another press
      if(bWait){
         // -100 is the engine's touch coordinate when nothing is pressed.
         if(FGEngine.touchX != -100){
            return;
         }
         else
         {
            bWait=false;
         }
      }

      // Inclusive rectangle test against the button just drawn.
      if (FGEngine.touchY >= y &&
         FGEngine.touchY <= y + m_softkeyButtonCap.getHeight() &&
         FGEngine.touchX >= x &&
         FGEngine.touchX <= x + buttonWidth
      )
      {

         // The key sent depends on which half of the screen the touch falls in, not on which
         // button was hit. On a 240 px screen, a tap at x 100, even on the center button, sends
         // the left softkey.
         if (FGEngine.touchX < (FGEngine.getScreenWidth() >> 1))
         {
            System.out.println("Left click");
            onKeyPressed(FGEngine.AVK_LEFT_SOFT);
            bWait=true;
         }
         else
         {
            System.out.println("Right click");
            onKeyPressed(FGEngine.AVK_RIGHT_SOFT);
                        bWait=true;
         }
      }
   
   
   }

   /**
    * Returns 0 for empty text, which matches drawSoftkey skipping it, so layout stays consistent
    * when a button is hidden.
    */
   private int getSoftkeyButtonWidth(String text)
   {
      if (m_softkeyButtonCap == null)
      {
         return 0;
      }
   
      if (FGString.nativeLength(text) == 0)
      {
         return 0;
      }
   
      int buttonWidth = m_mainFont.getDisplayLength(text);
      buttonWidth += 2 * m_softkeyButtonCap.getWidth();
   
      return buttonWidth;
   }

   /**
    * A null label becomes an empty string, which hides that button.
    */
   public void setSoftkeys(String left,
      String center,
      String right)
   {
      if (left == null)
      {
         m_softkeyLeft.set("");
      }
      else
      {
         m_softkeyLeft.set(left);
      }
   
      if (center == null)
      {
         m_softkeyCenter.set("");
      }
      else
      {
         m_softkeyCenter.set(center);
      }
   
      if (right == null)
      {
         m_softkeyRight.set("");
      }
      else
      {
         m_softkeyRight.set(right);
      }
   }

   public void onKeyPressed(int key)
   {
   
      // Every key is fed to the cheat detector first. It then goes on to the modes whether or not
      // a cheat matched.
      int cheat = m_cheats.keyPressed(key);
      if (cheat == CHEAT_ACTIVATE_CHEATS)
      {
         //Toggle bcheats
         m_bCheats = !m_bCheats;
      }
      else if (cheat == CHEAT_BYPASS_MRC)
      {
         if (m_UIMode != null)
         {
            m_UIMode.bypassMRC();
         }
      }
   
      // Backspace acts as the right softkey.
      if (key == AVK_BACKSPACE)
      {
         key = FGEngine.AVK_RIGHT_SOFT;
      }
   
   // Map numeric keys 4, 5, 6 (and 2, 8 outside the game) to directions
      if (key == AVK_4)
      {
         key = FGEngine.AVK_LEFT;
      }
      if (key == AVK_5)
      {
         key = FGEngine.AVK_FIRE;
      }
      if (key == AVK_6)
      {
         key = FGEngine.AVK_RIGHT;
      }
   
      // The 2 and 8 keys become up and down only outside the game mode; inside it they reach the
      // mode unchanged.
      if (m_modeManager.getCurrentMode() != m_gameMode)
      {
         if (key == AVK_2)
         {
            key = FGEngine.AVK_UP;
         }
         if (key == AVK_8)
         {
            key = FGEngine.AVK_DOWN;
         }
      }
   
      m_modeManager.keyPressed(key);
   }
   public void postSoundConfirm(){
      // After the sound confirm, control passes to the MRC screen.
      m_UIMode.takeControlMRC();
   }

   public void onKeyReleased(int key)
   {
      m_modeManager.keyReleased(key);
   }

   public void onDrawSelf(FGGraphics g)
   {
      m_modeManager.drawSelf(g);
      drawSoftkeys(g);
   }

   public void onMousePressed(int button)
   {
      m_modeManager.mousePressed(button);
   }

   public void onMouseReleased(int button)
   {
      m_modeManager.mouseReleased(button);
   }

   public void onMouseWheel(int rotated)
   {
      m_modeManager.mouseWheel(rotated);
   }

   public void onTick()
   {
      m_modeManager.tick();
   }

   /**
    * Static buffer that keeps every string logged since startup.
    */
   private static FGString m_log = new FGString();

   public void log(String str)
   {
      // Each call adds the string and rewrites log.txt with the whole buffer, so the file always
      // holds the full log.
      m_log.add(str);
      FGData data = new FGData();
      data.adopt(m_log.getNativeString().getBytes(), m_log.length());
      getFileSystem().putFile("log.txt", data);
   }

    public void SetMoreGamesExit(){
      bMoreGamesExit=true;
   }

   /**
    * Set from civ.sav in load and applied again in onResume after the sound manager is
    * re-initialized.
    */
   public boolean sndOn;
   /* Game being paused */
   public void onPause(){
      System.out.println("onPause");
      System.out.println(sndOn);
      // Pausing exits the app only after SetMoreGamesExit has been called.
      if(bMoreGamesExit){
         exitApp();
      }
   }

   /* Game resuming from paused state */
   public void onResume(){
      System.out.println("On resume");
      // When no mode switch is pending and play was in progress, resuming opens the pause menu
      // instead of going straight back into the game.
      if(m_modeManager.m_nextAction == -1 && m_modeManager.getCurrentMode() == m_gameMode){
         if(m_gameMode.m_mode == CVGameMode.MODE_PLAY)
            m_UIMode.takeControl(m_UIMode.m_pauseMenu);
      }
      System.out.println("Setting sound "+sndOn);
      // The sound manager is re-initialized and the stored sound setting restored; the last sound
      // is replayed only when sound is on.
      getSoundManager().init();
      getSoundManager().setSoundOn(sndOn);
      if(getSoundManager().getSoundOn()){
         getSoundManager().startOverLastSoundPlayed();
      }
   };
   public void onExitApp(){
      // Skips saving when the UI mode has already saved.
      if(!CVUIMode.bSavedAlready){
         save();
      }
   }
   public void drawSplash(FGGraphics g,boolean bNotesOff)
   {
      // Draws nothing if the splash layout has no elements.
      if (m_splash.getNumElements() == 0)
      {
         return;
      }
   
      // The title's notes flag is set only for this draw and cleared afterwards, so other draws of
      // the splash see it off.
      int i = m_splash.getFirstIdx("title");
      m_splash.m_bNotes[i]=!bNotesOff;
      m_splash.drawSelf(g, 0, 0);
      m_splash.m_bNotes[i]=false;
      
	  FGFont font = m_titleFont;

	  // Text is drawn only on even seconds, so it blinks with a two-second period.
	  if( (System.currentTimeMillis()/1000)%2 ==0)
        font.drawText(g, "Demo", 195, 2);

   }

   public void drawScreenTitle(FGGraphics g, String title)
   {
      // Despite its name, this holds the full screen width: the title is centered across the whole
      // width.
      int titleCenter = FGEngine.getScreenWidth();
      FGFont theFont = m_titleFont;
      // Centers the text within getScreenTitleHeight, which is the text height plus one font line,
      // so the top is half a line down. For example, 20 px text with a 20 px line gives a 40 px
      // area and top 10, plus yOffset.
      int titleTop = (getScreenTitleHeight(title) - theFont.getDisplayHeight(title, titleCenter)) / 2;
      titleTop += yOffset;
      theFont.setJustify(FGFont.JUSTIFY_CENTER);
      theFont.drawText(g, title, 0, titleTop, titleCenter);
      theFont.setJustify(FGFont.JUSTIFY_LEFT);
   }

   public int getScreenTitleHeight(String title)
   {
      int titleCenter = FGEngine.getScreenWidth();
      FGFont theFont = m_titleFont;
      int titleHeight = theFont.getDisplayHeight(title, titleCenter);
      titleHeight += theFont.getHeight();

      return titleHeight;
   }

   public void prepSplash()
   {
      // A separate loader loads the splash images at once, independent of m_loader.
      FGResLoader loader = new FGResLoader();
      m_splash.init("splash.lyt");
      m_splash.registerNeededImages(loader);
      loader.loadAllResources();
      m_splash.getNeededImages(loader);
   
      int width = FGEngine.getScreenWidth();
      int height = FGEngine.getScreenHeight();
   
      m_splash.m_width = width;
      m_splash.m_height = height;
      int idx = m_splash.getFirstIdx("image");
      // The splash image is centered horizontally and sits on the bottom edge; a 150 px image on a
      // 176 px screen goes at x 13.
      m_splash.m_xValues[idx] = (width - m_splash.m_widths[idx]) / 2;
      m_splash.m_yValues[idx] = height - m_splash.m_heights[idx];
      int titleIdx = m_splash.getFirstIdx("title");
      m_splash.m_xValues[titleIdx] = (width - m_splash.m_widths[titleIdx]) / 2;
      // Screens 128 px or shorter put the title at y 1. Taller ones center it in the space above
      // the image, for example image top 100 and title height 40 gives y 30.
      if (height <= 128)
      {
         // Cram on the top
         m_splash.m_yValues[titleIdx] = 1;
      }
      else
      {
         m_splash.m_yValues[titleIdx] = (m_splash.m_yValues[idx] - m_splash.m_heights[titleIdx]) / 2;
      }
      // Clamps the title to the top when it is taller than the space above the image.
      if (m_splash.m_yValues[titleIdx] < 0)
      {
         m_splash.m_yValues[titleIdx] = 0;
      }
   }

   public void registerNeededResources()
   {

      // Small builds skip the portraits and the left arrow; getNeededResources uses the same test,
      // so those fields stay null there.
      if (!isSmall())
      {
         m_loader.registerImage("port_0.png");
         m_loader.registerImage("port_1.png");
         m_loader.registerImage("port_2.png");
         m_loader.registerImage("port_3.png");
         m_loader.registerImage("arrowLeft.png");
      }
      m_loader.registerImage("buttonBack.png");
      m_loader.registerImage("buttonPause.png");
      m_UIMode.registerNeededResources(m_loader);
      m_gameMode.registerNeededResources(m_loader);
      registerSounds();
   }

   /**
    * Must run after m_loader has loaded what registerNeededResources registered.
    */
   public void getNeededResources()
   {
      if (!isSmall())
      {
         m_portraits[0] = m_loader.getImage("port_0.png");
         m_portraits[1] = m_loader.getImage("port_1.png");
         m_portraits[2] = m_loader.getImage("port_2.png");
         m_portraits[3] = m_loader.getImage("port_3.png");
         m_leftArrow = m_loader.getImage("arrowLeft.png");
      }
      m_softkeyBackArrow = m_loader.getImage("buttonBack.png");
      m_softkeyPause = m_loader.getImage("buttonPause.png");
      m_UIMode.getNeededResources(m_loader);
      m_gameMode.getNeededResources(m_loader);
   }
   
   // sides: 0 player, 1 enemy
   public void startNewCampaign(int civ, int diff)
   {
      m_campaignPlayerCiv = civ;
      m_campaignLevel = 0;
   
      // The player's techs follow the chosen civ; the enemy is set up as civ 0, which gives all
      // three lines level 0.
      setUpTechForCiv(CVGameMode.SIDE_PLAYER, m_campaignPlayerCiv);
      setUpTechForCiv(CVGameMode.SIDE_ENEMY, 0);
   
      m_campaignDifficulty = diff;
      // The timer starts at 0 but paused, so no campaign time counts until it is resumed.
      m_campaignPlayTime.start(0);
      m_campaignPlayTime.pause();
   
      // The first war is set up before the game mode takes control.
      startCurrentWar();
      m_modeManager.setMode(m_gameMode);
   }

   public void setUpTechForCiv(int side, int civ)
   {
      // Civ 0 gives every line level 0, civ 1 gives only the M line level 1, and any other civ
      // leaves all three at -1.
      m_campaignMTech[side] = -1;
      m_campaignSTech[side] = -1;
      m_campaignETech[side] = -1;
   
      if (civ == 0)
      {
         m_campaignMTech[side] = 0;
         m_campaignSTech[side] = 0;
         m_campaignETech[side] = 0;
      }
      else if (civ == 1)
      {
         m_campaignMTech[side] = 1;
      }
   }

   public void aiTechAdvance()
   {
      // Works on local copies and writes them back once at the end.
      int mTech = m_campaignMTech[CVGameMode.SIDE_ENEMY];
      int sTech = m_campaignSTech[CVGameMode.SIDE_ENEMY];
      int eTech = m_campaignETech[CVGameMode.SIDE_ENEMY];
      // Per-difficulty cap that applies to each tech line separately.
      int maxLevel = m_gameMode.m_techMax[m_campaignDifficulty];
   
      // Returns at once when every line is at the cap, since no advance is possible.
      if ((mTech + sTech + eTech) == (maxLevel * 3))
      {
         return;
      }
      int done = 0;
      while (done == 0)
      {
         done = 1;
         // With a 625 in 1000 chance, the highest line advances, with ties going to M and then S.
         // Otherwise a random line advances. For example, M2 S1 E1 advances M on the first branch.
         if ((rand() % 1000) < 625)
         {
            //advance in whatever area is longest
            if (mTech >= sTech && mTech >= eTech)
            {
               ++mTech;
            }
            else if (sTech >= mTech && sTech >= eTech)
            {
               ++sTech;
            }
            else
            {
               ++eTech;
            }
         
         }
         else
         {
            switch (rand() % 3)
            {
               case 0:
                  ++mTech;
                  break;
               case 1:
                  ++sTech;
                  break;
               case 2:
                  ++eTech;
                  break;
            }
         
         }
      
         // capped at the difficulty's max level; retry the advance elsewhere
         if (mTech > maxLevel)
         {
            mTech = maxLevel;
            done = 0;
         }
         if (sTech > maxLevel)
         {
            sTech = maxLevel;
            done = 0;
         }
         if (eTech > maxLevel)
         {
            eTech = maxLevel;
            done = 0;
         }
      
      }
   
      m_campaignMTech[CVGameMode.SIDE_ENEMY] = mTech;
      m_campaignSTech[CVGameMode.SIDE_ENEMY] = sTech;
      m_campaignETech[CVGameMode.SIDE_ENEMY] = eTech;
   }

   public boolean nextWar()
   {
      // Era of the war just finished, taken before the level is incremented.
      int lastEra = getCampaignEra(m_campaignLevel);
   
      ++m_campaignLevel;
   
      int nextLevel = m_campaignLevel;
      int nextEra = getCampaignEra(nextLevel);
   
      // Past the last era the campaign ends: the level becomes undefined and false is returned.
      if (nextEra >= NUM_ERAS)
      {
         m_campaignLevel = CAMPAIGN_UNDEFINED;
         return false;
      }
      // On an era change the enemy's techs are reset with the era number used as the civ, so era 1
      // gives M 1 and the rest -1, and eras 2 and 3 give all -1.
      if (lastEra != nextEra)
      {
         //They get techd
         setUpTechForCiv(CVGameMode.SIDE_ENEMY, nextEra);
      }
      // The enemy gains one tech per call until its total reaches the target from
      // howManyTechsShouldSideHave.
      while (deservesTech(CVGameMode.SIDE_ENEMY))
      {
         aiTechAdvance();
      }
   
      return true;
   }

   public void startCurrentWar()
   {
      // Both sides fight in the current campaign era on a random map.
      int lastEra = getCampaignEra(m_campaignLevel);
   
      m_gameMode.startNewGame(-1, //Random map
         m_campaignDifficulty, //Difficulty
         lastEra, //Era of player
         m_campaignPlayerCiv, //Player civ
         lastEra, //era of enemy
         true);
   
      // Campaign tech levels are copied into the new game after it has been set up.
      m_gameMode.adoptTechsFromCampaign();
   }

   public int getCampaignEra(int level)
   {
      // Integer division: with 5 levels per era, level 7 gives era 1.
      return level / m_campaignLevelsPerEra;
   }

   /**
    * The target is the campaign level plus a civ bonus: Americans get level /
    * m_usaBonusTechLevels, Romans 3, Japanese 2, and others 0. For the enemy, the current era
    * stands in for the civ.
    */
   public int howManyTechsShouldSideHave(int side)
   {
      int civ = m_campaignPlayerCiv;
   
      if (side == CVGameMode.SIDE_ENEMY)
      {
         civ = getCampaignEra(m_campaignLevel);
      }
   
      int num = m_campaignLevel;
      int bonusId = 0;
      // For example, at level 4 with a bonus interval of 2, an American side should have 4 + 2 =
      // 6.
      if (civ == CIV_AMERICANS)
      {
         bonusId = (m_campaignLevel / m_usaBonusTechLevels);
      }
      else if (civ == CIV_ROMANS) //gets 3
      {
         bonusId += 3;
      }
      else if (civ == CIV_JAPANESE)
      {
         bonusId += 2;
      }
      return (num + bonusId);
   }

   public boolean deservesTech(int side)
   {
      int totalTechs = m_campaignMTech[side] + m_campaignSTech[side] + m_campaignETech[side];
   
      // Each line counts from -1, so adding 3 turns the stored values into the number of levels
      // held. M0 S0 E0 gives 3.
      totalTechs += 3;
   
      // Romans at level 0 have a target of 3, so starting at all zeros already meets it and no
      // tech is due.
      if (totalTechs < howManyTechsShouldSideHave(side))
      {
         return true;
      }
   
      return false;
   }

   public void save()
   {
      // No-op until SetupInitialSoundConfirm has run load.
      if(!m_bCanSave)
      {
         return;
      }
   
      FGDataWriter writer = new FGDataWriter();
      writer.init();
      // The field order here must match load exactly; change both together and raise DATA_VERSION.
      writer.writeInt(DATA_VERSION);
   
      writer.writeBoolean(getSoundManager().getSoundOn());
   
      writer.writeInt(m_campaignLevel);
   
      writer.writeInt(m_campaignDifficulty);
   
      writer.writeInt(m_campaignPlayerCiv);
      // The timer writes its own fields between the civ and the tech levels.
      m_campaignPlayTime.save(writer);
      for (int i = 0; i < 2; ++i)
      {
         writer.writeInt(m_campaignMTech[i]);
         writer.writeInt(m_campaignSTech[i]);
         writer.writeInt(m_campaignETech[i]);
      }
   
      for (int i = 0; i < MAX_HIGH_SCORES; ++i)
      {
         writer.writeInt(m_highScores[i]);
         writer.writeInt(m_hsDifficulties[i]);
      }
   
      writer.writeBoolean(m_bShowedTutorial);
      writer.writeBoolean(m_bHardModeUnlocked);
   
      FGData data = writer.getData();
      getFileSystem().putFile("civ.sav", data);
   }

   public boolean load()
   {
      FGData data = getFileSystem().getFile("civ.sav");
      if (data == null)
      {
         return false;
      }
   
      FGDataReader reader = new FGDataReader();
      reader.init(data);
   
      // A save with a different version is deleted and ignored, so the game continues with its
      // defaults.
      if (reader.readInt() != DATA_VERSION)
      {
         getFileSystem().deleteFile("civ.sav"); // old save file, purge
         return false;
      }
      // Kept in sndOn so that onResume can restore it.
      sndOn = reader.readBoolean();
      getSoundManager().setSoundOn(sndOn);
   
      m_campaignLevel = reader.readInt();
   
      m_campaignDifficulty = reader.readInt();
   
      m_campaignPlayerCiv = reader.readInt();
      m_campaignPlayTime.load(reader);
      for (int i = 0; i < 2; ++i)
      {
         m_campaignMTech[i] = reader.readInt();
         m_campaignSTech[i] = reader.readInt();
         m_campaignETech[i] = reader.readInt();
      }
   
      for (int i = 0; i < MAX_HIGH_SCORES; ++i)
      {
         m_highScores[i] = reader.readInt();
         m_hsDifficulties[i] = reader.readInt();
      }
   
      m_bShowedTutorial = reader.readBoolean();
      m_bHardModeUnlocked = reader.readBoolean();
   
      return true;
   }

   public void drawCappedElement(FGGraphics g, int x, int y, FGImage caps, FGImage center, int totalLength)
   {
      caps.drawSelf(g, x, y);
      // The center image is tiled between a left cap and a mirrored copy of it on the right;
      // totalLength must be at least two cap widths.
      int centerLength = totalLength - 2 * caps.getWidth();
      center.drawTiled(g, x + caps.getWidth(), y, centerLength, center.getHeight());
      caps.drawSelfFlippedH(g, x + totalLength - caps.getWidth(), y);
   }

   public String getTechName(int era, int techNum) //get from resource file
   {
      FGString id = new FGString();
      id.set("STR_TECHNAME_");
      switch (era)
      {
         case 0:
            id.add("M");
            break;
         case 1:
            id.add("S");
            break;
         case 2:
            id.add("E");
            break;
      }
      id.add(techNum);
      String n = m_strings.getString(id.getNativeString());
   
      return n;
   }

   public String getTechDesc(int era, int techNum)
   {
   
      FGString id = new FGString();
      id.set("STR_TECHDESC_");
      switch (era)
      {
         case 0:
            id.add("M");
            break;
         case 1:
            id.add("S");
            break;
         case 2:
            id.add("E");
            break;
      }
      id.add(techNum);
   
      String d = m_strings.getString(id.getNativeString());
   
      FGString finalText = new FGString();
      // On large screens the description is preceded by the tech name and a blank line.
      if (isLarge())
      {
         finalText.set(getTechName(era, techNum));
         finalText.add(":\n\n");
      }
   
      finalText.add(d);
      return finalText.getNativeString();
   
   }

   public int getScore()
   {
      // Play time in whole seconds: 125400 ms gives 125.
      return m_campaignPlayTime.elapsedTime() / 1000;
   }

   /**
    * The table is kept ordered by difficulty descending, then time ascending. The new score goes
    * into the first slot that has a lower difficulty, the same difficulty with a slower time, or
    * is empty.
    */
   public void addHighScore()
   {
      int index = -1;
   
      int curScore = getScore();
   
      for (int i = 0; i < MAX_HIGH_SCORES; ++i)
      {
         // An empty slot has difficulty -1, so it is also picked here for any real difficulty.
         if (m_campaignDifficulty > m_hsDifficulties[i])
         {
            index = i;
            break;
         }
         else if (m_campaignDifficulty == m_hsDifficulties[i])
         {
            // For example, with slots (hard 300), (medium 200) and the rest empty, a medium time
            // of 150 goes into slot 1.
            if (curScore < m_highScores[i])
            {
               index = i;
               break;
            }
         }
         if (m_highScores[i] == -1)
         {
            index = i;
            break;
      
         }
      
      }
   
      // No slot qualified, so the score does not make the table.
      if (index == -1)
      {
         return;
      }
   
      // Shifts entries down from the end; the last entry falls off.
      for (int i = MAX_HIGH_SCORES - 1; i > index; --i)
      {
         m_highScores[i] = m_highScores[i - 1];
         m_hsDifficulties[i] = m_hsDifficulties[i - 1];
      }
   
      m_highScores[index] = curScore;
      m_hsDifficulties[index] = m_campaignDifficulty;
   }

   public String getDifficultyStr(int d)
   {
   
      switch (d)
      {
         case 0:
            return(m_strings.getString("STR_EASY"));
         case 1:
            return(m_strings.getString("STR_MEDIUM"));
         case 2:
            return(m_strings.getString("STR_HARD"));
      }
   
      // Returns null for any difficulty other than 0 to 2.
      return null;
   }

   public void setLanguage(int index)
   {
      // Set first, because getLanguageFilename reads it.
      m_currentLanguage = index;
   
      // For example, French loads strings_f.txt.
      m_strings.init(getLanguageFilename("strings").getNativeString());
   
      m_UIMode.languageChanged();
   
      // The game mode is told about the change only once loading has finished.
      if (m_loadingMode.m_bDoneLoading)
      {
         m_gameMode.languageChanged();
      }
   }

   public FGString getLanguageFilename(String base)
   {
      FGString result = new FGString();
      result.set(base);
      switch (m_currentLanguage)
      {
         case LANGUAGE_ENGLISH:
            result.add("_e");
            break;
         case LANGUAGE_FRENCH:
            result.add("_f");
            break;
         case LANGUAGE_ITALIAN:
            result.add("_i");
            break;
         case LANGUAGE_GERMAN:
            result.add("_g");
            break;
         case LANGUAGE_SPANISH:
            result.add("_s");
            break;
      }
      // An index outside the switch adds no suffix, giving for example strings.txt.
      result.add(".txt");
      return result;
   }
   
   public void registerSounds()
   {
      // Small builds skip seven of the sounds; the four below are registered for every size.
      if (!isSmall())
      {
         m_loader.registerSound("clashing_swords.mid", SND_UNIT_DIES);
         m_loader.registerSound("cannon_shell_hit.mid", SND_ART_HIT);
         m_loader.registerSound("cannon_shot.mid", SND_MODMOB_KILL);
         m_loader.registerSound("menu_movement.mid", SND_UNIT_CREATE);
         m_loader.registerSound("gun_shot.mid", SND_RANGED_KILL);
         m_loader.registerSound("tech_selection_sound.mid", SND_TECH_SELECT);
         m_loader.registerSound("wall_crumbling.mid", SND_WALL_DIES);
      }
      m_loader.registerSound("artillery_piece_firing.mid", SND_ART_FIRE);
      m_loader.registerSound("level_end_lose.mid", SND_LOSE_LEVEL);
      m_loader.registerSound("level_end_win.mid", SND_WIN_LEVEL);
      m_loader.registerSound("level_start.mid", SND_START_LEVEL);
   }

   public void playSound(int sound)
   {
      // Drops any sound requested within TIME_SOUND_DELAY ms of the last one played here, then
      // restarts the gap.
      if (m_soundTimer.isOver())
      {
         getSoundManager().play(sound);
         m_soundTimer.start(TIME_SOUND_DELAY);
      }
   }
   
   
}
