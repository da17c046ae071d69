/**
 * The game's screens outside play: the opening (language, sound, notice), the menus, and the
 * screens between battles. Each screen is one of the MODE_ values in m_mode; menu screens show a
 * CVMenu.
 */
class CVUIMode extends CVMode
{
	public static final int MODE_MENU = 0;
	public static final int MODE_CONFIRM = 1;
	public static final int MODE_MRC = 2;

	/** takeControlConfirm types: 0 asks whether to play sound, 8 starts the opening. */
	public static final int CONFIRM_SOUND = 0;
	public static final int CONFIRM_OPENING = 8;

	/** Menu item ids. */
	public static final int ITEM_NEW_CAMPAIGN = 0;
	public static final int ITEM_CONTINUE = 1;
	public static final int ITEM_QUICK_BATTLE = 2;
	public static final int ITEM_HELP = 3;
	public static final int ITEM_SETTINGS = 4;
	public static final int ITEM_HIGH_SCORES = 5;
	public static final int ITEM_ABOUT = 6;
	public static final int ITEM_EXIT = 7;
	/** Language menu items carry LANGUAGE_FIRST + the language's index. */
	public static final int ITEM_LANGUAGE_FIRST = 100;

	/** The languages' own names, by language index. */
	static final String[] LANGUAGE_NAMES = { "English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol" };
	static final String[] LANGUAGE_CODES = { "en", "fr", "it", "de", "es" };

	/** Set once the game has saved on its way out, so the exit does not save again. */
	public static boolean bSavedAlready;
	/** Set while there is play that a save has not kept yet. */
	public static boolean bNeedsSaving;

	public int m_mode;

	public FGImage m_bannerEdge;
	public FGImage m_bannerTile;
	public FGImage m_milTechIcon;
	public FGImage m_sciTechIcon;
	public FGImage m_engTechIcon;

	public CVMenu m_languageMenu = new CVMenu();
	public CVMenu m_mainMenu = new CVMenu();
	public CVMenu m_pauseMenu = new CVMenu();
	public CVMenu m_defeatMenu = new CVMenu();
	public CVMenu m_helpMenu = new CVMenu();
	/** The menu the help menu goes back to. */
	public CVMenu m_helpMenuReturn;

	/** The menu on screen in MODE_MENU. */
	CVMenu m_menu;
	int m_confirmType;

	public void init()
	{
		super.init();
		m_bannerEdge = FGImage.createImage("bannerEdge.png");
		m_bannerTile = FGImage.createImage("bannerTile.png");

		int language = -1;
		String locale = System.getProperty("microedition.locale");
		for (int i = 0; i < CVEngine.NUM_LANGUAGES; i++)
		{
			if (m_engine.isLanguageAvailable(i) && (language == -1
				|| (locale != null && locale.startsWith(LANGUAGE_CODES[i]))))
			{
				language = i;
			}
		}
		m_engine.m_defaultLanguage = language;
		m_engine.setLanguage(language);
	}

	/** Shows the confirmation of the given type. */
	public void takeControlConfirm(int type)
	{
		if (type == CONFIRM_OPENING)
		{
			if (m_engine.isSingleLanguageBuild())
			{
				m_engine.SetupInitialSoundConfirm();
			}
			else
			{
				m_engine.SetupInitialLanguageMenu();
			}
			return;
		}
		m_confirmType = type;
		m_mode = MODE_CONFIRM;
		m_engine.setSoftkeys(getString("STR_YES"), null, getString("STR_NO"));
		m_engine.m_modeManager.setMode(this);
	}

	/** Shows the notice that comes before loading. */
	public void takeControlMRC()
	{
		m_mode = MODE_MRC;
		m_engine.setSoftkeys(getString("STR_CONTINUE"), null, null);
		m_engine.m_modeManager.setMode(this);
	}

	/** Leaves the notice at once. */
	public void bypassMRC()
	{
		if (m_mode == MODE_MRC && m_engine.m_modeManager.getCurrentMode() == this)
		{
			m_mode = MODE_MENU;
			m_engine.postMRC();
		}
	}

	/** Shows the menu. */
	public void takeControl(CVMenu menu)
	{
		m_menu = menu;
		m_mode = MODE_MENU;
		menu.modelChanged();
		m_engine.setSoftkeys(getString("STR_SELECT"), null, null);
		m_engine.m_modeManager.setMode(this);
	}

	/** Shows the screen of the given number. */
	public void takeControl(int screen)
	{
		takeControl(m_mainMenu);
	}

	/** Shows the choice of the next tech. */
	public void takeControlTech()
	{
		takeControl(m_mainMenu);
	}

	public void initInitialLanguageMenu()
	{
		m_languageMenu.init(m_engine.m_mainFont, m_engine.m_mainFont, null, null, 0xFF00FF, 0xFF00FF, 0xFF00FF);
		for (int i = 0; i < CVEngine.NUM_LANGUAGES; i++)
		{
			if (m_engine.isLanguageAvailable(i))
			{
				if (i == m_engine.getDefaultLanguage())
				{
					m_languageMenu.m_model.setSelectionIndex(m_languageMenu.m_model.getNumItems());
				}
				m_languageMenu.m_model.addItem(LANGUAGE_NAMES[i], ITEM_LANGUAGE_FIRST + i);
			}
		}
	}

	/** Builds the menus again in the current language. */
	public void languageChanged()
	{
		m_mainMenu.init(m_engine.m_mainFont, m_engine.m_mainFont, null, null, 0xFF00FF, 0xFF00FF, 0xFF00FF);
		if (m_engine.m_campaignLevel != CVEngine.CAMPAIGN_UNDEFINED)
		{
			m_mainMenu.m_model.addItem(getString("STR_CONTINUE_CAMPAIGN"), ITEM_CONTINUE);
		}
		m_mainMenu.m_model.addItem(getString("STR_NEW_CAMPAIGN"), ITEM_NEW_CAMPAIGN);
		m_mainMenu.m_model.addItem(getString("STR_QUICK_BATTLE"), ITEM_QUICK_BATTLE);
		m_mainMenu.m_model.addItem(getString("STR_HELP"), ITEM_HELP);
		m_mainMenu.m_model.addItem(getString("STR_SETTINGS"), ITEM_SETTINGS);
		m_mainMenu.m_model.addItem(getString("STR_HIGH_SCORES"), ITEM_HIGH_SCORES);
		m_mainMenu.m_model.addItem(getString("STR_ABOUT"), ITEM_ABOUT);
		m_mainMenu.m_model.addItem(getString("STR_EXIT"), ITEM_EXIT);
	}

	public void registerNeededResources(FGResLoader loader)
	{
		loader.registerImage("techMilitary.png");
		loader.registerImage("techScience.png");
		loader.registerImage("techEngineering.png");
	}

	public void getNeededResources(FGResLoader loader)
	{
		m_milTechIcon = loader.getImage("techMilitary.png");
		m_sciTechIcon = loader.getImage("techScience.png");
		m_engTechIcon = loader.getImage("techEngineering.png");
	}

	public void keyPressed(int key)
	{
		boolean bAccept = key == FGEngine.AVK_LEFT_SOFT || key == FGEngine.AVK_FIRE;
		if (m_mode == MODE_CONFIRM)
		{
			if (bAccept || key == FGEngine.AVK_RIGHT_SOFT)
			{
				confirmed(bAccept ? CVEngine.CONFRESP_SOUNDON : CVEngine.CONFRESP_SOUNDOFF);
			}
		}
		else if (m_mode == MODE_MRC)
		{
			if (bAccept)
			{
				m_mode = MODE_MENU;
				m_engine.postMRC();
			}
		}
		else if (m_menu != null)
		{
			if (bAccept)
			{
				menuSelected(m_menu.m_model.getSelectedID());
			}
			else
			{
				m_menu.handleKey(key);
			}
		}
	}

	private void confirmed(int response)
	{
		if (m_confirmType == CONFIRM_SOUND)
		{
			m_engine.sndOn = response == CVEngine.CONFRESP_SOUNDON;
			m_engine.getSoundManager().setSoundOn(m_engine.sndOn);
			m_engine.postSoundConfirm();
		}
	}

	private void menuSelected(int id)
	{
		if (id >= ITEM_LANGUAGE_FIRST)
		{
			m_engine.setLanguage(id - ITEM_LANGUAGE_FIRST);
			m_engine.SetupInitialSoundConfirm();
		}
	}

	public void drawSelf(FGGraphics g)
	{
		int width = FGEngine.getScreenWidth();
		g.setColor(CVLoadingMode.COLOR_LOGOBK);
		g.fillRect(0, 0, width, FGEngine.getScreenHeight());
		if (m_engine.m_loadingMode.m_bDoneLoading)
		{
			m_engine.drawSplash(g, false);
		}
		if (m_mode == MODE_MENU)
		{
			if (m_menu != null)
			{
				m_menu.drawSelf(g);
			}
			return;
		}
		String text = getString(m_mode == MODE_CONFIRM ? "STR_ENABLE_SOUND" : "STR_MRC");
		FGFont font = m_engine.m_mainFont;
		font.setJustify(FGFont.JUSTIFY_CENTER);
		font.drawText(g, text, FGStdMenu.H_GUTTER, (FGEngine.getScreenHeight() - font.getDisplayHeight(text, width)) / 2,
			width - 2 * FGStdMenu.H_GUTTER);
		font.setJustify(FGFont.JUSTIFY_LEFT);
	}

	private String getString(String id)
	{
		return m_engine.m_strings.getString(id);
	}
}
