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
	/** A scrolling text page: help, about or the high scores. */
	public static final int MODE_FORM = 3;
	/** The choice of a tech between wars: the tech menu with the selected tech's description. */
	public static final int MODE_TECH = 4;
	/** A result: the campaign won, or the end of a quick battle. */
	public static final int MODE_RESULT = 5;

	/** takeControl screens: the campaign won, and the end of a quick battle. */
	public static final int SCREEN_CAMPAIGN_WON = 2;
	public static final int SCREEN_DEMO_END = 10;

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
	public static final int ITEM_RESUME = 8;
	public static final int ITEM_SOUND = 9;
	public static final int ITEM_QUIT = 10;
	public static final int ITEM_RETRY = 11;
	public static final int ITEM_MAIN_MENU = 12;
	public static final int ITEM_TUTORIAL = 13;
	public static final int ITEM_HELP_CONTROLS = 14;
	public static final int ITEM_HELP_RULES = 15;
	public static final int ITEM_LANGUAGE = 16;
	/** Language menu items carry LANGUAGE_FIRST + the language's index; civ, difficulty and tech
	 * items likewise carry their first id + the civ, difficulty or tech track. */
	public static final int ITEM_LANGUAGE_FIRST = 100;
	public static final int ITEM_CIV_FIRST = 200;
	public static final int ITEM_DIFFICULTY_FIRST = 300;
	public static final int ITEM_TECH_FIRST = 400;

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

	CVMenu m_civMenu = new CVMenu();
	CVMenu m_difficultyMenu = new CVMenu();
	CVMenu m_techMenu = new CVMenu();
	CVMenu m_settingsMenu = new CVMenu();

	/** The menu on screen in MODE_MENU and MODE_TECH. */
	CVMenu m_menu;
	int m_confirmType;
	/** The page on screen in MODE_FORM, and the menu its Back returns to. */
	FGForm m_form = new FGForm();
	CVMenu m_formReturn;
	/** The text on screen in MODE_RESULT, and whether it is the end of a quick battle. */
	String m_resultText;
	boolean m_bDemoEnd;
	/** The civ chosen for a new campaign. */
	int m_chosenCiv;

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

	/**
	 * Shows the menu. The main menu is built again each time, since Continue depends on the
	 * campaign, and so are the menus that show the sound setting and the civs' names.
	 */
	public void takeControl(CVMenu menu)
	{
		if (menu == m_mainMenu)
		{
			buildMainMenu();
		}
		else if (menu == m_pauseMenu || menu == m_settingsMenu)
		{
			buildSoundMenus();
		}
		else if (menu == m_civMenu)
		{
			initMenu(m_civMenu, "STR_CHOOSE_CIV");
			for (int civ = 0; civ < CVEngine.NUM_CIVS; civ++)
			{
				m_civMenu.m_model.addItem(m_engine.m_gameMode.getCivName(civ), ITEM_CIV_FIRST + civ);
			}
		}
		m_menu = menu;
		m_mode = menu == m_techMenu ? MODE_TECH : MODE_MENU;
		menu.modelChanged();
		m_engine.setSoftkeys(getString("STR_SELECT"), null, backMenu(menu) != null ? getString("STR_BACK") : null);
		m_engine.m_modeManager.setMode(this);
	}

	/**
	 * Shows a result screen: SCREEN_CAMPAIGN_WON puts the campaign's time into the high scores and
	 * unlocks hard mode; SCREEN_DEMO_END thanks the player for the demo, with a link to more games
	 * where the JAD names one (MIDlet-Info-URL).
	 */
	public void takeControl(int screen)
	{
		m_bDemoEnd = screen == SCREEN_DEMO_END;
		String link = null;
		if (screen == SCREEN_CAMPAIGN_WON)
		{
			m_engine.addHighScore();
			m_engine.m_bHardModeUnlocked = true;
			m_engine.save();
			m_resultText = getString("STR_CAMPAIGN_WON") + "\n\n" + formatTime(m_engine.getScore());
		}
		else
		{
			m_resultText = getString("STR_DEMO_END");
			if (m_engine.getProperty("MIDlet-Info-URL") != null)
			{
				link = getString("STR_MORE_GAMES");
			}
		}
		m_mode = MODE_RESULT;
		m_engine.setSoftkeys(link, null, getString("STR_CONTINUE"));
		m_engine.m_modeManager.setMode(this);
	}

	/**
	 * Between wars: the player advances one tech track for each tech the campaign says is due, a
	 * track at the difficulty's maximum no longer offered; then the next war starts.
	 */
	public void takeControlTech()
	{
		int max = m_engine.m_gameMode.m_techMax[m_engine.m_campaignDifficulty];
		int[] levels = { m_engine.m_campaignMTech[CVGameMode.SIDE_PLAYER], m_engine.m_campaignSTech[CVGameMode.SIDE_PLAYER], m_engine.m_campaignETech[CVGameMode.SIDE_PLAYER] };
		initMenu(m_techMenu, "STR_CHOOSE_TECH");
		for (int track = 0; track < 3; track++)
		{
			if (levels[track] < max)
			{
				m_techMenu.m_model.addItem(m_engine.getTechName(track, levels[track] + 1), ITEM_TECH_FIRST + track);
			}
		}
		if (!m_engine.deservesTech(CVGameMode.SIDE_PLAYER) || m_techMenu.m_model.getNumItems() == 0)
		{
			startWar();
			return;
		}
		takeControl(m_techMenu);
	}

	/** Starts the campaign's current war. */
	private void startWar()
	{
		bNeedsSaving = true;
		m_engine.startCurrentWar();
		m_engine.m_modeManager.setMode(m_engine.m_gameMode);
	}

	/** Shows a page of text from the file, with Up and Down to scroll, that Back leaves for the menu. */
	private void showForm(String fileName, String title, CVMenu returnMenu)
	{
		m_form.init(m_engine.m_mainFont, getImage("arrowUp.png"), getImage("arrowDown.png"), fileName, title, 0xFF00FF);
		showForm(returnMenu);
	}

	private void showForm(CVMenu returnMenu)
	{
		m_formReturn = returnMenu;
		m_mode = MODE_FORM;
		m_engine.setSoftkeys(null, null, getString("STR_BACK"));
		m_engine.m_modeManager.setMode(this);
	}

	/** The high scores: each entry's time and difficulty, best first. */
	private void showHighScores()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < CVEngine.MAX_HIGH_SCORES && m_engine.m_highScores[i] != -1; i++)
		{
			text.append(i + 1).append(". ").append(formatTime(m_engine.m_highScores[i])).append(' ')
				.append(m_engine.getDifficultyStr(m_engine.m_hsDifficulties[i])).append('\n');
		}
		if (text.length() == 0)
		{
			text.append(getString("STR_NO_HIGH_SCORES"));
		}
		m_form.init(m_engine.m_mainFont, getImage("arrowUp.png"), getImage("arrowDown.png"), 0xFF00FF);
		m_form.setTitle(getString("STR_HIGH_SCORES"));
		m_form.setText(text.toString());
		showForm(m_mainMenu);
	}

	/** Seconds as minutes and seconds, such as 12:05. */
	static String formatTime(int seconds)
	{
		int secs = seconds % 60;
		return (seconds / 60) + (secs < 10 ? ":0" : ":") + secs;
	}

	public void initInitialLanguageMenu()
	{
		initMenu(m_languageMenu, null);
		addLanguages(m_languageMenu);
	}

	private void addLanguages(CVMenu menu)
	{
		for (int i = 0; i < CVEngine.NUM_LANGUAGES; i++)
		{
			if (m_engine.isLanguageAvailable(i))
			{
				if (i == m_engine.m_currentLanguage)
				{
					menu.m_model.setSelectionIndex(menu.m_model.getNumItems());
				}
				menu.m_model.addItem(LANGUAGE_NAMES[i], ITEM_LANGUAGE_FIRST + i);
			}
		}
	}

	/** Builds the menus again in the current language. */
	public void languageChanged()
	{
		buildMainMenu();
		initMenu(m_defeatMenu, "STR_DEFEAT");
		m_defeatMenu.m_model.addItem(getString("STR_RETRY"), ITEM_RETRY);
		m_defeatMenu.m_model.addItem(getString("STR_MAIN_MENU"), ITEM_MAIN_MENU);
		initMenu(m_helpMenu, "STR_HELP");
		m_helpMenu.m_model.addItem(getString("STR_TUTORIAL"), ITEM_TUTORIAL);
		m_helpMenu.m_model.addItem(getString("STR_HELP_CONTROLS"), ITEM_HELP_CONTROLS);
		m_helpMenu.m_model.addItem(getString("STR_HELP_RULES"), ITEM_HELP_RULES);
		buildSoundMenus();
	}

	/** The menus that show whether sound is on. */
	private void buildSoundMenus()
	{
		String sound = getString(m_engine.getSoundManager().getSoundOn() ? "STR_SOUND_ON" : "STR_SOUND_OFF");
		initMenu(m_pauseMenu, "STR_PAUSED");
		m_pauseMenu.m_model.addItem(getString("STR_RESUME"), ITEM_RESUME);
		m_pauseMenu.m_model.addItem(getString("STR_HELP"), ITEM_HELP);
		m_pauseMenu.m_model.addItem(sound, ITEM_SOUND);
		m_pauseMenu.m_model.addItem(getString("STR_QUIT"), ITEM_QUIT);
		initMenu(m_settingsMenu, "STR_SETTINGS");
		m_settingsMenu.m_model.addItem(sound, ITEM_SOUND);
		if (!m_engine.isSingleLanguageBuild())
		{
			m_settingsMenu.m_model.addItem(getString("STR_LANGUAGE"), ITEM_LANGUAGE);
		}
	}

	private void buildMainMenu()
	{
		initMenu(m_mainMenu, null);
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

	/** Starts the menu empty, with the title of the string id, if any. */
	private void initMenu(CVMenu menu, String titleID)
	{
		menu.init(m_engine.m_mainFont, m_engine.m_mainFont, getImage("arrowUp.png"), getImage("arrowDown.png"),
			0xFF00FF, 0xFF00FF, 0xFF00FF);
		if (titleID != null)
		{
			menu.m_model.setTitle(getString(titleID));
		}
	}

	/** The loaded image, or null while the game's resources are not loaded yet. */
	private FGImage getImage(String fileName)
	{
		return m_engine.m_loader.isResourceLoaded(fileName) ? m_engine.m_loader.getImage(fileName) : null;
	}

	/** The menu Back goes to from the menu, or null where there is no going back. */
	private CVMenu backMenu(CVMenu menu)
	{
		if (menu == m_civMenu || menu == m_settingsMenu)
		{
			return m_mainMenu;
		}
		if (menu == m_difficultyMenu)
		{
			return m_civMenu;
		}
		if (menu == m_helpMenu)
		{
			return m_helpMenuReturn;
		}
		if (menu == m_languageMenu && m_engine.m_loadingMode.m_bDoneLoading)
		{
			return m_settingsMenu;
		}
		return null;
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
		boolean bBack = key == FGEngine.AVK_RIGHT_SOFT;
		if (m_mode == MODE_CONFIRM)
		{
			if (bAccept || bBack)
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
		else if (m_mode == MODE_FORM)
		{
			if (bBack)
			{
				takeControl(m_formReturn);
			}
			else
			{
				m_form.handleKey(key);
			}
		}
		else if (m_mode == MODE_RESULT)
		{
			if (m_bDemoEnd && key == FGEngine.AVK_LEFT_SOFT && m_engine.getProperty("MIDlet-Info-URL") != null)
			{
				openMoreGames();
			}
			else if (bAccept || bBack)
			{
				takeControl(m_mainMenu);
			}
		}
		else if (m_menu != null)
		{
			if (bAccept)
			{
				menuSelected(m_menu.m_model.getSelectedID());
			}
			else if (bBack && backMenu(m_menu) != null)
			{
				takeControl(backMenu(m_menu));
			}
			else if (bBack && m_menu == m_pauseMenu)
			{
				menuSelected(ITEM_RESUME);
			}
			else
			{
				m_menu.handleKey(key);
			}
		}
	}

	/** Opens the more games link; the app leaves when the platform pauses it to do so. */
	private void openMoreGames()
	{
		try
		{
			if (FGApp.g_app.platformRequest(m_engine.getProperty("MIDlet-Info-URL")))
			{
				m_engine.exitApp();
				return;
			}
			m_engine.SetMoreGamesExit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void confirmed(int response)
	{
		if (m_confirmType == CONFIRM_SOUND)
		{
			setSound(response == CVEngine.CONFRESP_SOUNDON);
			m_engine.postSoundConfirm();
		}
	}

	/** Turns sound on or off; the theme plays when it is turned on. */
	private void setSound(boolean bOn)
	{
		m_engine.sndOn = bOn;
		m_engine.getSoundManager().setSoundOn(bOn);
		if (bOn && m_engine.m_loadingMode.m_bDoneLoading)
		{
			m_engine.playTheme();
		}
	}

	private void menuSelected(int id)
	{
		CVGameMode game = m_engine.m_gameMode;
		if (id >= ITEM_TECH_FIRST)
		{
			int track = id - ITEM_TECH_FIRST;
			int[] techs = track == 0 ? m_engine.m_campaignMTech : track == 1 ? m_engine.m_campaignSTech : m_engine.m_campaignETech;
			techs[0]++;
			m_engine.playSound(CVEngine.SND_TECH_SELECT);
			takeControlTech();
		}
		else if (id >= ITEM_DIFFICULTY_FIRST)
		{
			bNeedsSaving = true;
			m_engine.startNewCampaign(m_chosenCiv, id - ITEM_DIFFICULTY_FIRST);
		}
		else if (id >= ITEM_CIV_FIRST)
		{
			m_chosenCiv = id - ITEM_CIV_FIRST;
			initMenu(m_difficultyMenu, "STR_CHOOSE_DIFFICULTY");
			for (int d = 0; d < CVGameMode.NUM_DIFFICULTIES; d++)
			{
				if (d != CVGameMode.DIFFICULTY_HARD || m_engine.m_bHardModeUnlocked)
				{
					m_difficultyMenu.m_model.addItem(m_engine.getDifficultyStr(d), ITEM_DIFFICULTY_FIRST + d);
				}
			}
			takeControl(m_difficultyMenu);
		}
		else if (id >= ITEM_LANGUAGE_FIRST)
		{
			m_engine.setLanguage(id - ITEM_LANGUAGE_FIRST);
			if (m_engine.m_loadingMode.m_bDoneLoading)
			{
				takeControl(m_settingsMenu);
			}
			else
			{
				m_engine.SetupInitialSoundConfirm();
			}
		}
		else
		{
			switch (id)
			{
			case ITEM_NEW_CAMPAIGN:
				takeControl(m_civMenu);
				break;
			case ITEM_CONTINUE:
			case ITEM_RETRY:
				startWar();
				break;
			case ITEM_QUICK_BATTLE:
				int playerCiv = m_engine.rand() % CVEngine.NUM_CIVS;
				int enemyCiv = (playerCiv + 1 + m_engine.rand() % (CVEngine.NUM_CIVS - 1)) % CVEngine.NUM_CIVS;
				int era = m_engine.rand() % CVEngine.NUM_ERAS;
				game.startNewGame(-1, CVGameMode.DIFFICULTY_MEDIUM, era, playerCiv, enemyCiv, false);
				m_engine.m_modeManager.setMode(game);
				break;
			case ITEM_HELP:
				if (m_menu != m_helpMenu)
				{
					m_helpMenuReturn = m_menu;
				}
				takeControl(m_helpMenu);
				break;
			case ITEM_TUTORIAL:
				// From the pause menu's help the tutorial runs in the battle in progress, and goes
				// back to the help menu.
				if (m_helpMenuReturn == m_pauseMenu)
				{
					game.toTutorial();
					game.m_bTutorialReturnToHelpMenu = true;
				}
				else
				{
					game.startNewGame(-1, CVGameMode.DIFFICULTY_EASY, CVEngine.ERA_ANCIENT, CVEngine.CIV_ROMANS,
						CVEngine.CIV_JAPANESE, false);
					game.toExternalTutorialMode();
				}
				m_engine.m_modeManager.setMode(game);
				break;
			case ITEM_HELP_CONTROLS:
				showForm(m_engine.getLanguageFilename("help_controls").getNativeString(), getString("STR_HELP_CONTROLS"), m_helpMenu);
				break;
			case ITEM_HELP_RULES:
				showForm(m_engine.getLanguageFilename("help_rules").getNativeString(), getString("STR_HELP_RULES"), m_helpMenu);
				break;
			case ITEM_SETTINGS:
				takeControl(m_settingsMenu);
				break;
			case ITEM_SOUND:
				setSound(!m_engine.getSoundManager().getSoundOn());
				int selection = m_menu.m_model.getSelectionIndex();
				takeControl(m_menu);
				m_menu.m_model.setSelectionIndex(selection);
				break;
			case ITEM_LANGUAGE:
				initMenu(m_languageMenu, "STR_LANGUAGE");
				addLanguages(m_languageMenu);
				takeControl(m_languageMenu);
				break;
			case ITEM_HIGH_SCORES:
				showHighScores();
				break;
			case ITEM_ABOUT:
				showForm("about.txt", getString("STR_ABOUT"), m_mainMenu);
				break;
			case ITEM_EXIT:
				m_engine.save();
				bSavedAlready = true;
				bNeedsSaving = false;
				m_engine.exitApp();
				break;
			case ITEM_RESUME:
				m_engine.m_modeManager.setMode(game);
				break;
			case ITEM_QUIT:
				if (bNeedsSaving)
				{
					m_engine.save();
				}
				takeControl(m_mainMenu);
				break;
			case ITEM_MAIN_MENU:
				takeControl(m_mainMenu);
				break;
			}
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
		FGFont font = m_engine.m_mainFont;
		if (m_mode == MODE_FORM)
		{
			m_form.drawSelf(g);
			return;
		}
		if ((m_mode == MODE_MENU || m_mode == MODE_TECH) && m_menu != null)
		{
			m_menu.drawSelf(g);
			if (m_mode == MODE_TECH)
			{
				String desc = techDescription();
				font.drawText(g, desc, FGStdMenu.H_GUTTER, FGEngine.getScreenHeight() - m_engine.getSoftkeyAreaHeight()
					- font.getDisplayHeight(desc, width - 2 * FGStdMenu.H_GUTTER), width - 2 * FGStdMenu.H_GUTTER);
			}
			return;
		}
		String text = m_mode == MODE_RESULT ? m_resultText : getString(m_mode == MODE_CONFIRM ? "STR_ENABLE_SOUND" : "STR_MRC");
		font.setJustify(FGFont.JUSTIFY_CENTER);
		font.drawText(g, text, FGStdMenu.H_GUTTER, (FGEngine.getScreenHeight() - font.getDisplayHeight(text, width)) / 2,
			width - 2 * FGStdMenu.H_GUTTER);
		font.setJustify(FGFont.JUSTIFY_LEFT);
	}

	/** The description of the tech selected in the tech menu. */
	String techDescription()
	{
		int track = m_techMenu.m_model.getSelectedID() - ITEM_TECH_FIRST;
		int level = track == 0 ? m_engine.m_campaignMTech[CVGameMode.SIDE_PLAYER] : track == 1 ? m_engine.m_campaignSTech[CVGameMode.SIDE_PLAYER] : m_engine.m_campaignETech[CVGameMode.SIDE_PLAYER];
		return m_engine.getTechDesc(track, level + 1);
	}

	private String getString(String id)
	{
		return m_engine.m_strings.getString(id);
	}
}
