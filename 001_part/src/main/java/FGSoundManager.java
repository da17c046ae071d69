/*
 * Plays game sounds in one of three modes chosen by FGEngine flags: LCDUI alert sounds, tones
 * through Manager.playTone, or MMAPI Players run by a background thread. init picks the alert
 * types and, unless alerts and beeps are both enabled, starts the worker thread. registerSound
 * builds FGSoundData entries and keeps them in m_sounds. In Player mode, play and stop only post a
 * single pending action under m_synch; run polls every 100 ms and carries it out through doPlay or
 * doStop, which both work on m_lastPlayedSound. shutDown posts the terminate action that ends run.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class FGSoundManager implements Runnable
{
	
	public static final boolean VERBOSE = false;
	
	/**
	 * Type codes picked from the file name in registerSound; only TYPE_WAV gets MIME "audio/x-wav"
	 * when the Player is built at registration, and every other type gets "audio/midi".
	 */
	public static final byte TYPE_WAV = 0;
	public static final byte TYPE_MIDI = 1;
	
	/**
	 * Alert sounds used by play in alert mode: even ids use AlertType0 and odd ids use AlertType1;
	 * init may replace these INFO defaults.
	 */
	static AlertType AlertType0 = AlertType.INFO;
	static AlertType AlertType1 = AlertType.INFO;
	
	/**
	 * One registered sound. In preload mode m_player is built at registration and reused; in
	 * new-player mode it stays null until doPlay builds it from m_filename.
	 */
	class FGSoundData
	{
		public Player m_player; 
		public int m_id;
		public byte m_type;
		
		public String m_filename;
		
		FGData m_soundData;
	};

	Vector m_sounds = new Vector();
	
	/**
	 * The sound doStop acts on; doPlay sets it, and unregisterSound clears it when that sound is
	 * removed.
	 */
	FGSoundData m_lastPlayedSound;
	
	Thread m_thread;
	
	/**
	 * Pending-action codes for the worker; -1, which has no constant, means idle.
	 */
	public static final byte NEXT_ACTION_PLAY = 0;
	public static final byte NEXT_ACTION_STOP = 1;
	public static final byte NEXT_ACTION_TERMINATE = 3;
	
	/**
	 * Holds only one pending action, so a later play or stop overwrites one the worker has not
	 * picked up yet; play(3) followed by stop() within one 100 ms sleep only stops.
	 */
	private byte m_nextAction; 
	private int m_nextActionID;
	/**
	 * Static, so this lock is shared by every FGSoundManager instance.
	 */
	public static final Object m_synch = new Object();
	
	private boolean m_bSoundOn = true;
	
	public FGSoundManager()
	{
	}
	
	public void setNewPlayerCreation(boolean bEnabled)
	{
		m_bCreateNewPlayers = bEnabled;
	}
	
	public void init()
	{
		if(FGEngine.bInfAlertsOn)
		{
			// Codes 1 to 5 map to INFO, WARNING, ERROR, ALARM and CONFIRMATION; any other code
			// keeps the current type.
			switch(FGEngine.iInfAlertOne)
			{
				case 1:
					AlertType0 = AlertType.INFO;
				break;
				case 2:
					AlertType0 = AlertType.WARNING;
				break;
				case 3:
					AlertType0 = AlertType.ERROR;
				break;
				case 4:
					AlertType0 = AlertType.ALARM;
				break;
				case 5:
					AlertType0 = AlertType.CONFIRMATION;
				break;
			}
			switch(FGEngine.iInfAlertTwo)
			{
				case 1:
					AlertType1 = AlertType.INFO;
				break;
				case 2:
					AlertType1 = AlertType.WARNING;
				break;
				case 3:
					AlertType1 = AlertType.ERROR;
				break;
				case 4:
					AlertType1 = AlertType.ALARM;
				break;
				case 5:
					AlertType1 = AlertType.CONFIRMATION;
				break;
			}
		}
		
		if(!FGEngine.bInfAlertsOn || !FGEngine.bInfBeepsOn)
		{
			// Set to idle before the thread starts because the field defaults to 0, which equals
			// NEXT_ACTION_PLAY.
			m_nextAction = -1;
			m_thread = new Thread(this);
			m_thread.start();
		}
		
		if(!FGEngine.bInfAlertsOn || !FGEngine.bInfBeepsOn)
		{
			m_bCreateNewPlayers = FGEngine.bInfSoundReload;
		}
	}

	public void shutDown()
	{
		// Stops the current sound directly on the caller's thread, then posts terminate; run
		// returns on its next pass and leaves the action set.
		doStop();
		
		synchronized(m_synch)
		{
			m_nextAction = NEXT_ACTION_TERMINATE;
		}
	}
	
	public void unloadAllSounds()
	{
	}
	
	public void registerSound(String filename, int id)
	{
		if(!FGEngine.bInfAlertsOn || !FGEngine.bInfBeepsOn)
		{
			// Returns silently if the engine file system has no such file. ".wav" is tested first,
			// so a name like "a.mid.wav" counts as WAV.
			FGString fgFilename = new FGString(filename);
	
			FGData soundData = FGEngine.getEngine().
				getFileSystem().getFile(fgFilename.getNativeString());
			if(soundData == null)
			{
				return;
			}
	
			byte type;
			if(fgFilename.indexOf(new FGString(".wav")) != -1)
			{
				type = TYPE_WAV;
			}
			else if(fgFilename.indexOf(new FGString(".mid")) != -1)
			{
				type = TYPE_MIDI;
			}
			else
			{
				// unknown file type
				type = -1;
				// Unknown extensions are still registered, with type -1, and so get the MIDI MIME
				// type.
				registerSound( soundData, fgFilename.getNativeString(), id, type);
				return;
			}
	
			registerSound(soundData, fgFilename.getNativeString(), id, type);
		}
	}
	
	
	private boolean m_bCreateNewPlayers;

	public void registerSound(FGData rawData, String filename, int id, byte type)
	{
		if(!FGEngine.bInfAlertsOn || !FGEngine.bInfBeepsOn)
		{
			FGSoundData data = new FGSoundData();
			data.m_type = type;
			data.m_id = id;
	
			// m_registerError is "np" on entry and becomes the exception text if building the
			// Player fails; a failed entry is not added. Duplicate ids are all added, but getSound
			// finds only the first.
			m_registerError = "np";
			try
			{
				String mimeType = "audio/midi";
				if(data.m_type == TYPE_WAV) mimeType = "audio/x-wav";
				
				if(m_bCreateNewPlayers)
				{
					/** create new player everytime it is played **/
					data.m_player = null;
					data.m_soundData = null;
					data.m_filename = filename;
				}
				else
				{
					// Preload mode hands the whole byte array to the Player now, so the raw data
					// is not kept in the entry.
					ByteArrayInputStream stream = new ByteArrayInputStream(rawData.m_data);
					data.m_player = Manager.createPlayer(new DataInputStream(stream), mimeType);
					data.m_soundData = null;
					
				}
			}
			catch(Exception e)
			{
				m_registerError = e.toString();
				return;
			}
	
			m_sounds.addElement(data);
		}
	}
	
	public void unregisterSound(int id)
	{
		if(!FGEngine.bInfAlertsOn || !FGEngine.bInfBeepsOn)
		{
			FGSoundData soundData = getSound(id);
			if(soundData == null)
			{
				return;
			}
	
			// Queues a stop and drops the last-played reference before the entry is removed.
			if(m_lastPlayedSound == soundData)
			{
				stop();
				m_lastPlayedSound = null;
			}
			
			m_sounds.removeElement(soundData);
		}
	}
	
	/**
	 * Clamps the inputs to engine limits before playing: pitch into [iInfMinPitch, iInfMaxPitch],
	 * duration raised to at least iInfMinDuration, volume capped at iInfBeepVolume. With a max
	 * pitch of 30, a request for 40 plays at 30. Failures are ignored.
	 */
	static void GenericAudioDoTone(int pitch, int duration, int volume)
	{
		if(pitch > FGEngine.iInfMaxPitch)
			pitch = FGEngine.iInfMaxPitch;
		if(pitch < FGEngine.iInfMinPitch)
			pitch = FGEngine.iInfMinPitch;

		if(duration < FGEngine.iInfMinDuration)
			duration = FGEngine.iInfMinDuration;

		if(volume > FGEngine.iInfBeepVolume)
			volume = FGEngine.iInfBeepVolume;

		try 
		{
			Manager.playTone(pitch, duration, volume);
		} catch (Exception e)
		{
		}
	}

	public void play(int soundId)
	{		
		// Alert mode and beep mode play at once on the caller's thread and return; only when both
		// are off is the request queued for the worker.
		if(FGEngine.bInfAlertsOn)
		{
			// Java's remainder keeps the sign, so a negative odd id gives -1 and also takes the
			// else branch.
			if((soundId % 2) == 0)
			{
				AlertType0.playSound(Display.getDisplay(FGApp.g_app));
			}
			else
			{
				AlertType1.playSound(Display.getDisplay(FGApp.g_app));
			}
			
			return;
		}

		if(FGEngine.bInfBeepsOn)
		{
			if((soundId % 2) == 0)
			{
				// Even ids ask for tone 40 for 200 ms at volume 80 and odd ids for tone 50 for 120
				// ms at volume 70, both then clamped.
				int pitch = (int)40;
				int duration = (int)200;
				int volume = (int)80;
				GenericAudioDoTone(pitch,duration,volume);
			}
			else
			{
				int pitch = (int)50;
				int duration = (int)120;
				int volume = (int)70;
				GenericAudioDoTone(pitch,duration,volume);
			}
			
			return;
		}	
		// Id 1 is skipped when music is off, and ids 2 to 12 when sound effects are off.
		if(soundId == 1 && !FGEngine.bInfMusicOn)
		{
			return;
		}
		
		if(soundId >= 2 && soundId <= 12 && !FGEngine.bInfSFXOn)
		{
			return;
		}

		synchronized(m_synch)
		{
			m_nextAction = NEXT_ACTION_PLAY;
			m_nextActionID = soundId;
		}
	}
	
	public void stop()
	{
		synchronized(m_synch)
		{
			m_nextAction = NEXT_ACTION_STOP;
		}
	}
	
	
	/**
	 * Linear search by id that returns the first match, or null.
	 */
	private FGSoundData getSound(int id)
	{
		if(!FGEngine.bInfAlertsOn || !FGEngine.bInfBeepsOn)
		{
		for(int i=0; i<m_sounds.size(); i++)
		{
			FGSoundData data = (FGSoundData)m_sounds.elementAt(i);
			if(data.m_id == id) return data;
		}
		}
		return null;
	}
	
	public void run()
	{
		while(true)
		{
			// idle until an action is requested
			if(m_nextAction == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException ie)
				{
				}
				catch(Exception e)
				{
				}
				continue;
			}

			// The action runs while m_synch is held, so play and stop callers block until doPlay
			// or doStop finishes; both fields are then reset to idle.
			synchronized(m_synch)
			{
				switch(m_nextAction)
				{
					case NEXT_ACTION_PLAY: 
					{
						doPlay(m_nextActionID); 
					}
					break;
					
					case NEXT_ACTION_STOP: 
					{
						doStop(); 
					}
					break;
					
					case NEXT_ACTION_TERMINATE:
					{
						return;
					}
				}
				
				m_nextAction = -1;
				m_nextActionID = -1;
			}
		}
	}
	
	
	public String m_registerError;
	public String m_playError;
	
	public void doPlay(int id)
	{
		// Stops the previous sound first, so at most one tracked Player plays. m_lastPlayedSound
		// is set before the Player is built, so a later doStop reaches this sound. Any exception's
		// text is stored in m_playError.
		m_playError = "np";
		try
		{
			doStop();
			
			if(!m_bSoundOn) return;
			
			FGSoundData soundData = getSound(id);
			if(soundData == null) return;
			m_lastPlayedSound = soundData;
			if(soundData == null) return;
			
			if(m_bCreateNewPlayers)
			{
				System.out.println("sound.m_filename" + soundData.m_filename);
				// Reads the file as a classpath resource under "/", so "jump.mid" is loaded from
				// "/jump.mid".
				InputStream stream = "".getClass().getResourceAsStream("/"+soundData.m_filename);
				
				soundData.m_player = Manager.createPlayer(
						stream,
							"audio/midi");
			} 
			
			if(FGEngine.bInfSoundPrefetch)
			{
				soundData.m_player.prefetch();
			}	
			
			// Realize the Player
			if(FGEngine.bInfSoundRealize)
			{
				soundData.m_player.realize();
			}
			
			// Get a volume Control from the Player
			if(FGEngine.bInfSetVolume)
			{
				try
				{
					VolumeControl control = (VolumeControl) ((Controllable)soundData.m_player).getControl("javax.microedition.media.control.VolumeControl");
					if (control != null)
					{
						// MMAPI volume levels run from 0 to 100.
						control.setLevel(FGEngine.iInfMaxVolume);
					}
				} catch (Exception e)
				{
					 System.out.println(e.toString());
				}
			}	
			
			soundData.m_player.start();
		}
		catch(Exception e)
		{
			m_playError = e.toString();
		}
	}
	
	
	/**
	 * Restarts the last Player without rebuilding it. In new-player mode after doStop the Player
	 * is null, and the exception that follows is swallowed.
	 */
	public void startOverLastSoundPlayed(){
	
		System.out.println("Startoverlastsoundplayed");

		try
		{
			if(m_lastPlayedSound!=null){
			m_lastPlayedSound.m_player.start();
	        }
		}
		catch(Exception  e)
		{
			
		}
	}
	
	/**
	 * Errors are swallowed, and m_lastPlayedSound is kept. In new-player mode the Player is closed
	 * and the reference dropped so doPlay builds a fresh Player; otherwise it is only stopped, so
	 * it can play again.
	 */
	public void doStop()
	{
		try
		{
			if(m_lastPlayedSound != null)
			{
				m_lastPlayedSound.m_player.stop();
								
				if(FGEngine.bInfSoundDeallocate)
				{
					m_lastPlayedSound.m_player.deallocate();
				}
				
				if(m_bCreateNewPlayers)
				{
					m_lastPlayedSound.m_player.close();
					m_lastPlayedSound.m_player = null;
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Turning sound off only queues a stop for the worker. While sound is off, doPlay still stops
	 * the current sound but starts nothing.
	 */
	public void setSoundOn(boolean newSoundOn)
	{
		//if switching to off, stop the currently playing sound if it is playing
		if(m_bSoundOn && !newSoundOn) stop();
		m_bSoundOn = newSoundOn;
	}
	
	public boolean getSoundOn()
	{
		return m_bSoundOn;
	}
}
