import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable,
		PlayerListener, CommandListener
{
	static Graphics screenGraphics;
	static int demoMode = 0;
	static int stageState;
	static int xOffset = 0;
	static Image[] effectImages = new Image[8];
	static Image[] clearImages = new Image[12];
	static int canvasWidth;
	static int stageCounter;
	static int exitCode = 0;
	static int selectedOption = 1;
	static int frameTick;
	static int score;
	static int bombs;
	static int gapTimer;
	static int playerX;
	static int playerY;
	static int energyCap;
	static int Energy;
	static int lives;
	/**
	 * Both tables are indexed by selectedOption - 1.
	 */
	static final int[] energyCaps = { 64, 72, 80, 88, 96, 104 };
	static final int[] energyRates = { 64, 48, 56, 64, 72, 80 };
	static int[] levelStats = new int[6];
	static int blastCount;
	static int totalCost;
	static int mode;
	static int[] blastOwner;
	static int[] actionType;
	static int[] actionTimer;
	static int[] actionDelay;
	static int[] actionFrame;
	static int[] actionActive;
	static final int[] clearPath = { 0, 3, 0, 0, 0, 0, 0, 63, 86, 0, 0, 0,
			0, 79, 0, 0, 0, 185, 0 };
	static String[] levelNames;
	static int lastAction = -2;
	private static String[] messages = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static long previousTime = 0L;
	private static long currentTime = 0L;
	private static long elapsedTime = 0L;

	void computeCompletion()
	{
		int i = 0;
		// Modes 1 and 2 always count as a full 100% completion.
		if ((mode == 1) || (mode == 2))
		{
			bombs = 100;
			exitCode = 61;
		}
		else
		{
			for (int j = 0; j < blastCount - 1; j++)
			{
				if (actionActive[j] > 0)
					i += actionActive[j];
			}
			// Multiplying before dividing keeps the integer percentage exact. With totalCost 200
			// and 50 still active, (150 * 100) / 200 = 75, which gives exitCode 61.
			bombs = ((totalCost - i) * 100 / totalCost);
			if (bombs >= 70)
			{
				exitCode = 61;
			}
			else
				exitCode = 71;
		}
	}

	void showLevelResult()
	{
		int j = 0;
		screenGraphics.setColor(0, 0, 255);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		resetScreen();
		lastAction = -2;
		while (true)
		{
			// A nonzero checkExit leaves at once with exitCode 0.
			if (checkExit() != 0)
			{
				exitCode = 0;
				break;
			}
			xOffset = 0;
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			if (frameTick > 10)
			{
				if ((frameTick >= 11) && (frameTick <= 16))
				{
					screenGraphics.setColor(7844608);
					drawScaledText(screenGraphics, messages[9], 0 + canvasWidth / 2,
							40, 1 | 0x10);
				}
				else if ((frameTick >= 17) && (frameTick <= 21))
				{
					screenGraphics.setColor(7844608);
					drawScaledText(screenGraphics, messages[9], 0 + canvasWidth / 2,
							40, 1 | 0x10);
				}
				else if ((frameTick >= 22) && (frameTick <= 49))
				{
					screenGraphics.setColor(7844608);
					drawScaledText(screenGraphics, messages[9], 0 + canvasWidth / 2,
							40, 1 | 0x10);
					drawScaledText(screenGraphics, messages[10] + "  " +
							Integer.toString(bombs) + "%",
							canvasWidth / 2, 60, 1 | 0x10);
					// messages[11] is shown only while gapTimer is 0.
					if ((frameTick >= 32) && (gapTimer == 0))
					{
						drawScaledText(screenGraphics, messages[11], 0 + canvasWidth / 2,
								80, 1 | 0x10);
					}
				}
			}
			drawOverlay();
			flush(true);
			frameTick += 1;
			// The screen runs for 61 frames, about 7.3 s at 120 ms per frame.
			if (frameTick <= 60)
			{
				limitFrameRate();
			}
			else
			{
				// The first pass with gapTimer 0 sets it to 1 and returns 2. Any later pass
				// returns 81.
				if (gapTimer == 0)
				{
					gapTimer = 1;
					exitCode = 2;
				}
				else
				{
					exitCode = 81;
				}
				break;
			}
		}
		// frameTick is reset so the next screen starts counting from 0.
		frameTick = 0;
		playerX = 55;
		playerY = 70;
	}

	void advanceState(int t, int isFinish)
	{
		// In demo mode the resources are released and reloaded, with collections in between to
		// make room.
		if (demoMode == 1)
		{
			System.gc();
			releaseResources();
			System.gc();
			reloadResources();
			System.gc();
		}
		System.gc();
		int j = 0;
		int imageIndex = 0;
		if (isFinish == 0)
		{
			imageIndex = 0;
		}
		else
		{
			imageIndex = 1;
		}
		screenGraphics.setColor(0, 0, 255);
		resetScreen();
		startMusic(5);
		lastAction = 5;
		setMusicLoop(1);
		while (true)
		{
			if (checkExit() != 0)
			{
				exitCode = 0;
				break;
			}
			xOffset = 0;
			screenGraphics.setColor(0, 0, 255);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			drawImage(screenGraphics, clearImages[imageIndex], 0, 0, 4 | 0x10);
			if (frameTick <= 15)
			{
				// frameTick 0 to 15 selects clearImages 2 to 9. From frame 16 on, image 9 holds.
				drawImage(screenGraphics, clearImages[(2 + frameTick / 2)], 45,
						5, 4 | 0x10);
			}
			else
				drawImage(screenGraphics, clearImages[9], 45, 5, 4 | 0x10);
			if ((frameTick >= 11) && (frameTick <= 21))
			{
				screenGraphics.setColor(7844608);
				drawScaledText(screenGraphics, messages[7], 0 + canvasWidth / 2, 16,
						1 | 0x10);
			}
			else if ((frameTick >= 22) && (frameTick <= 90))
			{
				screenGraphics.setColor(7844608);
				drawScaledText(screenGraphics, messages[7], 0 + canvasWidth / 2, 16,
						1 | 0x10);
				screenGraphics.setColor(7844608);
				drawScaledText(screenGraphics, levelNames[(selectedOption - 1)], 0 + canvasWidth / 2, 31,
						1 | 0x10);
				if (frameTick >= 32)
				{
					screenGraphics.setColor(7844608);
					if (isFinish == 0)
					{
						drawScaledText(screenGraphics, messages[8], 0 + canvasWidth / 2,
								46, 1 | 0x10);
					}
					else
						drawScaledText(screenGraphics, messages[8], 0 + canvasWidth / 2, 46,
								1 | 0x10);
				}
				if (frameTick >= 36)
				{
					drawScaledText(screenGraphics, messages[10] + " " +
							Integer.toString(bombs) + "%", 
							0 + canvasWidth / 2, 80,
							1 | 0x10);
				}
			}
			drawOverlay();
			flush(true);
			frameTick += 1;
			// The screen ends after frame 100, about 12 s.
			if (frameTick > 100)
			{
				exitCode = 81;
				break;
			}
			limitFrameRate();
		}
		frameTick = 0;
	}

	void showScoreSummary()
	{
		int j;
		// The percentage bonus is paid only while gapTimer is still 0. The tiers are 100%, 90%,
		// 80% and 70%, and anything lower pays 0.
		if (gapTimer == 0)
		{
			if (bombs == 100)
			{
				j = 50000;
			}
			else if (bombs >= 90)
			{
				j = 10000;
			}
			else if (bombs >= 80)
			{
				j = 5000;
			}
			else if (bombs >= 70)
			{
				j = 1000;
			}
			else
				j = 0;
		}
		else
		{
			j = 0;
		}
		int k = lives * 1000;
		// Score takes the energy left before this refill, so this line must stay above the refill.
		// Energy 30 adds 300 points.
		score += Energy * 10;
		// selectedOption must be between 1 and 6, because both tables have six entries.
		energyCap = energyCaps[(selectedOption - 1)];
		// At selectedOption 1 the cap is 64 and the refill is 64, so any leftover energy ends at
		// the cap.
		Energy += energyRates[(selectedOption - 1)];
		if (Energy > energyCap)
		{
			Energy = energyCap;
		}
		score += j;
		score += k;
		resetScreen();
		startMusic(4);
		lastAction = 4;
		setMusicLoop(1);
		while (true)
		{
			if (checkExit() != 0)
			{
				exitCode = 0;
				break;
			}
			xOffset = 0;
			screenGraphics.setColor(0, 0, 255);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			drawImage(screenGraphics, effectImages[0], 55, 5, 4 | 0x10);
			drawImage(screenGraphics, effectImages[1], 55, 60, 4 | 0x10);
			drawOverlay();
			screenGraphics.setColor(7844608);
			drawScaledText(screenGraphics, messages[12] +
					Integer.toString((selectedOption - 1)) + " " + messages[13],
					0 + canvasWidth / 2, 14, 1 | 0x10);
			drawScaledText(screenGraphics, messages[14], 0 + canvasWidth / 2, 26,
					1 | 0x10);
			drawScaledText(screenGraphics, Integer.toString(j), 0 + canvasWidth / 2, 38,
					1 | 0x10);
			drawScaledText(screenGraphics, messages[15], 0 + canvasWidth / 2, 50,
					1 | 0x10);
			drawScaledText(screenGraphics,
					messages[16] + " " + Integer.toString(energyCaps[(selectedOption - 1)]), 
					0 + canvasWidth / 2, 63,
					1 | 0x10);
			drawScaledText(screenGraphics, messages[17], 0 + canvasWidth / 2, 74,
					1 | 0x10);
			drawScaledText(screenGraphics, Integer.toString(energyRates[(selectedOption - 1)]), 
					0 + canvasWidth / 2, 86, 1 | 0x10);
			drawScaledText(screenGraphics, "R * 1000 = " + Integer.toString(k),
					0 + canvasWidth / 2, 98, 1 | 0x10);
			flush(true);
			frameTick += 1;
			if (frameTick > 80)
			{
				break;
			}
			limitFrameRate();
		}
		// Lives are reset to 2 only after they have been scored.
		lives = 2;
		frameTick = 0;
	}

	void showTitleScreen()
	{
		resetScreen();
		lastAction = -2;
		screenGraphics.setColor(0, 0, 255);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		if (demoMode == 1)
			effectImages[6] = loadImage("/demo.bin", 6);
		while (true)
		{
			if (checkExit() != 0)
			{
				exitCode = 0;
				break;
			}
			xOffset = 0;
			drawImage(screenGraphics, effectImages[6], 0, 0, 4 | 0x10);
			screenGraphics.setColor(7844608);
			drawScaledText(screenGraphics, messages[18], 0 + canvasWidth / 2, 20,
					1 | 0x10);
			flush(true);
			frameTick += 1;
			if (frameTick <= 60)
			{
				limitFrameRate();
			}
			else
			{
				exitCode = 1000;
				break;
			}
		}
		frameTick = 0;
	}

	// Keeps each frame at least 120 ms long
	void limitFrameRate()
	{
		GameCanvas.previousTime = GameCanvas.currentTime;
		GameCanvas.currentTime = System.currentTimeMillis();
		GameCanvas.elapsedTime = GameCanvas.currentTime - GameCanvas.previousTime;
		// On the first call previousTime is 0, so the elapsed time is large and no wait happens.
		if (GameCanvas.elapsedTime < 120L)
		{
			System.gc();
			Thread.yield();
			GameCanvas.currentTime = System.currentTimeMillis();
			GameCanvas.elapsedTime = GameCanvas.currentTime - GameCanvas.previousTime;
			// When a frame took 50 ms, the sleep lasts 70 ms.
			if (GameCanvas.elapsedTime < 120L)
				try
				{
					Thread.sleep(120L - GameCanvas.elapsedTime);
				}
				catch (Exception localException)
				{
				}
		}
	}

	/**
	 * All per-action tables hold 50 entries, so blastCount must not exceed 50.
	 */
	static
	{
		blastOwner = new int[50];
		actionType = new int[50];
		actionTimer = new int[50];
		actionDelay = new int[50];
		actionFrame = new int[50];
		actionActive = new int[50];
	}

}
