/*
 * Plays MIDI sounds whose resource names are listed in the [files] section of /sound.txt, using
 * one shared instance that keeps every file's bytes in memory from construction on. Each start
 * goes through startPlayer, which first releases every player flagged as playing, so a new sound
 * replaces the flagged ones. playerStates holds a playing flag and a loop count for each sound.
 * Both the start calls and the playerUpdate listener events keep it current, and the listener
 * restarts the last sound after the audio device is lost.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements PlayerListener {
	/**
	 * Stays null if the constructor throws, for example when /sound.txt cannot be read and
	 * soundFiles.length fails on null; the next getInstance call then tries again.
	 */
	private static SoundManager instance = null;
	/**
	 * Column of playerStates that holds the playing flag: 1 while started, 0 once stopped or
	 * released. Column 1 holds the loop count of the sound's last start.
	 */
	public static int STATE_SLOT = 0;
	public static int activeFlag = 1;
	/**
	 * Index of the sound most recently started, set by startPlayer or a STARTED event; -1 until
	 * then.
	 */
	public int currentPlayer = -1;
	public int playerStates[][];
	private String[] soundFiles = null;
	private Player[] players;
	/**
	 * Bytes of each listed file, read once; an entry is null if its resource could not be read.
	 */
	private byte[][] soundData = null;
	
	public static SoundManager getInstance() {
		if (instance == null)
			try {
				instance = new SoundManager();
			} catch (Exception ex) {
			}
		return instance;
	}
	
	private SoundManager() {
		// Runs first because every array below is sized from soundFiles.length.
		loadSoundList();
		this.players = new Player[this.soundFiles.length];
		playerStates = new int[soundFiles.length][2];
		soundData = new byte[soundFiles.length][];
		for (int i = 0; i < soundFiles.length; i++) {
			soundData[i] = readResource(soundFiles[i]);
		}
	}
	
	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			// A player not found in the array falls back to index 0.
			int index = 0;
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null && players[i] == player) {
					index = i;
				}
			}
			if (event == PlayerListener.STARTED) {
				playerStates[index][STATE_SLOT] = 1;
				currentPlayer = index;
			} else if (event == PlayerListener.STOPPED) {
				playerStates[index][STATE_SLOT] = 0;
			} else if (event == PlayerListener.END_OF_MEDIA && player.getState() != Player.STARTED) {
				// Played through all its loops: closed, so a later request starts it again.
				player.close();
				playerStates[index][STATE_SLOT] = 0;
			}
			// When the audio device is lost, everything is freed and the code waits three seconds.
			// The sound is then forced to start again with the loop count it was started with.
			if (event == PlayerListener.DEVICE_UNAVAILABLE) {
				try {
					releasePlayers();
					Thread.sleep(3000);
					playSound(index, playerStates[index][1], true);
				} catch (Exception e) {
				}
			}
			
		} catch (Exception e) {
			log("Error: playerUpdate()");
			e.printStackTrace();
		}
	}
	
	public void play(int sound, int loopCount) {
		playSound(sound, loopCount, false);
	}
	
	public void playSound(int sound, int loopCount, boolean forceFlag) {
		try {
			
			// Without force, a sound already flagged as playing is left running, so repeated calls
			// do not restart it.
			if (!forceFlag && playerStates[sound][STATE_SLOT] == 1)
				return;
			if (forceFlag) {
				// Forcing first runs three create, start and release cycles of a one-loop player
				// before the real start.
				for (int i = 0; i < 3; i++) {
					preloadSound(sound);
				}
				startPlayer(sound, loopCount);
			} else {
				startPlayer(sound, loopCount);
			}
			
		} catch (Exception e) {
			log("Error: playSound()");
			e.printStackTrace();
		}
	}
	
	private void startPlayer(int sound, int loopCount) {
		try {
			// The release stops whichever flagged sound was playing before this one is created.
			releasePlayers();
			ByteArrayInputStream in = new ByteArrayInputStream(soundData[sound]);
			this.players[sound] = Manager.createPlayer(in, "audio/midi");
			this.players[sound].realize();
			this.players[sound].prefetch();
			// In MMAPI -1 repeats indefinitely, and 0 is rejected with an exception that lands in
			// the catch below.
			this.players[sound].setLoopCount(loopCount);
			this.players[sound].addPlayerListener(this);
			this.players[sound].start();
			playerStates[sound][STATE_SLOT] = 1;
			// Kept so the DEVICE_UNAVAILABLE restart can reuse the same loop count.
			playerStates[sound][1] = loopCount;
			currentPlayer = sound;
		} catch (Exception ex) {
			log("Error: startPlayer()");
			ex.printStackTrace();
		}
	}
	
	public void preloadSound(int sound) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(soundData[sound]);
			this.players[sound] = Manager.createPlayer(in, "audio/midi");
			this.players[sound].realize();
			this.players[sound].prefetch();
			this.players[sound].setLoopCount(1);
			this.players[sound].addPlayerListener(this);
			this.players[sound].start();
			// Set so that the releasePlayers call just after closes this player, since it closes
			// only flagged ones.
			playerStates[sound][STATE_SLOT] = 1;
			releasePlayers();
		} catch (Exception ex) {
			log("Error: preloadSound()");
			ex.printStackTrace();
		}
	}
	
	public void releasePlayers() {
		for (int i = 0; i < players.length; i++) {
			
			try {
				// Closes only flagged players, but the flag is cleared for every sound.
				if (players[i] != null && playerStates[i][STATE_SLOT] == 1) {
					players[i].removePlayerListener(this);
					players[i].deallocate();
					players[i].stop();
					players[i].close();
					players[i] = null;
				}
			} catch (Exception ex) {
			}
			playerStates[i][STATE_SLOT] = 0;
		}
	}
	
	public byte[] readResource(String resName) {
		byte[] data = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(resName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A missing resource leaves is null, so this throws, the name is logged, and null is
			// returned.
			int c = is.read();
			while (c >= 0) {
				out.write(c);
				
				c = is.read();
			}
			data = out.toByteArray();
			if (is != null)
				is.close();
			is = null;
			out = null;
			System.gc();
			
		} catch (Exception e) {
			log("Error: readResource()");
			log("Resource: " + resName);
		}
		return data;
	}
	
	public void log(Object str) {
		System.out.println(str);
	}
	
	// daten aus der text laden
	private void loadSoundList() {
		try {
			IniParser sndParser = new IniParser("/sound.txt");
			soundFiles = sndParser.getValues("files");
			// Only the parser's table is cleared; the array returned for "files" is kept.
			sndParser.sections.clear();
			sndParser = null;
			System.gc();
		} catch (Exception e) {
			
		}
	}
}
