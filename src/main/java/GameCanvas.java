import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen Nokia canvas that runs the game thread, takes key and soft-key input into bit masks
 * and paints an off-screen buffer. run() must create that buffer and screenGraphics before init(),
 * which draws through screenGraphics.
 */
final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
    c1943 midlet;
    static Graphics screenGraphics;
    static Image offScreen;
    static int paintRequest = 0;
    /**
     * In loadMode 1 or 2, gameLoop unloads and reloads images between steps; only 1 also loads the
     * extra sets.
     */
    static int loadMode = 0;
    Runtime runtime = Runtime.getRuntime();
    static int imageIndex;
    static byte[] buf = new byte[10000];

    // Key bit masks: held keys are cleared on release, pressed keys are not
    static int keysHeld = 0;
    static int keysPressed = 0;
    static int keysHandled = 0;

    int[] counters = new int[9];
    static int gameState = 0;
    static Image[] playerImages = new Image[12];
    static Image[] effectImages = new Image[8];
    static Image[] shotImages = new Image[10];
    static Image[] enemyImages = new Image[63];
    static Image[] itemImages = new Image[7];
    static Image[] shipImages = new Image[5];
    static Image[] spriteImages = new Image[91];
    static Image[] houseImages = new Image[41];
    static Image[] logoImages = new Image[1];
    static Image[] ayakoImages = new Image[3];
    static Image[] clearImages = new Image[12];
    static Image[] yamatoImages = new Image[2];
    /**
     * Power-of-two masks by index: BITS[n] == 1 << n, for n from 0 to 13.
     */
    static final int[] BITS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};
    static int stage = 0;
    static int viewLeft;
    static int viewTop;
    static int viewWidth;
    static int viewHeight;
    static int viewRight;
    static int viewBottom;
    /**
     * Step number for gameLoop; the initial 0 starts the game at the menu.
     */
    static int gameStep = 0;
    static int level = 1;
    /**
     * The highest stage unlocked, the size of the stage-select menu; gameLoop raises it when level
     * has passed it.
     */
    static int bestLevel = 6;
    static int stageTime;
    static int frameTick;
    static int bombTime;
    static int enemyFireDelay;
    static int highScore = 0;
    static int score;
    static int frameScore;
    static int completionPercent;
    static int stagePhase;
    static int bonusCount;
    static int bossTimer;
    static int cooldown = 0;
    static int[] flyerActive = new int[2];
    static int[] flyX = new int[2];
    static int[] flyY = new int[2];
    static int[] optionTimer = new int[2];
    /**
     * Number of end-of-stage ship silhouettes (lanes) in use. It sizes the three lane arrays below
     * once at class load; the stage setups replace those arrays when they change it.
     */

    static int laneCount = 5;
    static int[] laneOffsets = new int[laneCount];
    static int[] laneX = new int[laneCount];
    static int[] laneY = new int[laneCount];
    static int playerX;
    static int playerY;
    static int playerDx;
    static int energyCap;
    static int energy;
    static int playerState;
    static int playerPower;
    static int weaponType;
    static int ammo;
    static int loopsLeft;
    static final int[] playerHitMinXOffsets = {4, -4};
    static final int[] playerHitMaxXOffsets = {12, 20};
    static final int[] playerHitMinYOffsets = {1, 1};
    static final int[] playerHitMaxYOffsets = {9, 9};
    static final int[] energyCaps = {64, 72, 80, 88, 96, 104};
    static final int[] energyRates = {64, 48, 56, 64, 72, 80};
    static int[] liveCellCount = new int[5];
    static int[] cellKinds = new int[5];
    static int[][] slotX = new int[5][7];
    static int[][] slotY = new int[5][7];
    /**
     * Sub-shot state: zero or less is idle, 10 is spent, and values in between are live.
     */
    static int[][] cellHealth = new int[5][7];
    /**
     * The weapon tables and the shot tables below have 12 entries each and are indexed alike; keep
     * their lengths in step.
     */
    static final int[] slotCounts = {4, 1, 4, 5, 5, 1, 4, 1, 4, 5, 5, 1};
    static final int[] WEAPON_DAMAGE = {1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1};
    /**
     * Vertical speed by shot kind for the single-cell kinds. The zero entries (1, 2, 5, 7, 8, 11) are
     * exactly the kinds moveCells handles in their own branches.
     */
    static final int[] bulletSpeeds = {15, 0, 0, 20, 15, 0, 15, 0, 0, 20, 15, 0};
    /**
     * Per-cell step for kinds 2 and 8. Cell 0 goes straight up, and cells 1 and 2 angle left and
     * right.
     */
    static final int[] SPREAD_X = {0, -9, 9};
    static final int[] SPREAD_Y = {15, 12, 12};
    static final int[] WIDE_SHOT_X = {0, -15, -9, 9, 15, -20, 20};
    static final int[] WIDE_SHOT_Y = {15, 6, 9, 9, 6, 3, 3};
    static final int[] LASER_SHOT_X = {0, -15, -9, 9, 15, -20, 20};
    static final int[] LASER_SHOT_Y = {15, 6, 9, 9, 6, 3, 3};
    static final int[] SHOT_OFFSET_X = {5, 6, 5, 1, 5, 5, -4, 6, 5, -9, -4, 5};
    /**
     * Shot hit box by shot kind: boxLeft/boxRight are added to slotX and boxTop/boxBottom to slotY.
     */
    static final int[] boxLeft = {0, -1, 0, 0, 1, -1, 0, -1, 0, 0, 0, -1};
    static final int[] boxRight = {6, 5, 6, 14, 5, 7, 24, 5, 6, 34, 24, 7};
    static final int[] boxTop = {0, -1, 0, 0, 0, -1, 0, -1, 0, 0, 0, -1};
    static final int[] boxBottom = {15, 5, 15, 20, 15, 7, 15, 5, 15, 20, 15, 7};
    static int eventIndex;
    /**
     * Scheduled events as parallel arrays, read in order through eventIndex. Each stage step assigns its
     * own tables.
     */
    static int[] eventTimes = new int[80];
    static int[] eventIds = new int[80];
    static int[] eventKinds = new int[80];
    static int[] eventParams = new int[80];
    /**
     * Enemy pool of 30 parallel slots, indexed by the ids the events carry: type, sprite, per-type
     * state counter, remaining hit points (zero or less is skipped by every hit check) and position.
     */
    static int[] enemyType = new int[30];
    static int[] enemyAnim = new int[30];
    static int[] enemyTimer = new int[30];
    static int[] enemyHp = new int[30];
    static int[] enemyX = new int[30];
    static int[] enemyY = new int[30];
    /**
     * Per-enemy-type hit box, the energy the player loses on touching it, and score; type 0 is all
     * zeros. Each hit condition tests enemyHp first, which short-circuits before enemyType indexes
     * these tables, so types 100, 101 and 200 need no entry here.
     */

    static final int[] enemyHitLeft = {0, 1, 1, 1, 1, 1, 1, 0, 3, 3, 0, 60, 37, 0, 0, 0, 0, 1, 1, 1, 0, 0};
    static final int[] enemyHitRight = {0, 13, 13, 13, 13, 13, 13, 38, 20, 20, 128, 67, 90, 38, 38, 38, 38, 13, 13, 13, 18, 18};
    static final int[] enemyHitTop = {0, 1, 0, 1, 1, 1, 1, 0, 4, 4, 27, 0, 62, 0, 0, 0, 0, 1, 1, 1, 5, 5};
    static final int[] enemyHitBottom = {0, 11, 13, 13, 13, 13, 13, 20, 10, 10, 32, 70, 66, 20, 20, 20, 20, 13, 13, 13, 15, 15};
    static final int[] ENEMY_CONTACT_DAMAGE = {0, 8, 48, 8, 8, 8, 8, 32, 24, 24, 100, 100, 100, 32, 32, 32, 32, 8, 8, 8, 24, 24};
    static final int[] ENEMY_SCORE = {0, 100, 10000, 100, 100, 100, 100, 1500, 1000, 1000, 0, 0, 0, 1500, 1500, 1500, 1500, 100,
            100, 100, 1000, 1000};
    /**
     * Four carrier slots whose index is shared with enemy slots 0-3; updateCarriers overwrites those
     * enemy slots on conversion.
     */
    static int[] carrierState = new int[4];
    static int[] carrierSprite = new int[4];
    static int[] carrierAge = new int[4];
    static int[] armor = new int[4];
    static int[] carrierX = new int[4];
    static int[] carrierY = new int[4];
    static int enemyCount;
    /**
     * Enemy bullet pool of 100 parallel slots: in-use flag, position and per-tick velocity. The pool
     * size 100 doubles as the no-slot result of spawnShot.
     */
    static int[] shotActive = new int[100];
    static int[] shotX = new int[100];
    static int[] shotY = new int[100];
    static int[] shotSpeedX = new int[100];
    static int[] shotSpeedY = new int[100];
    /**
     * The 5-shot fan: the row is chosen by which side of the shooter the player stands on, and the
     * five columns are the (dx, dy) steps of the five shots; row k of shotDxTable pairs with row k of
     * shotDyTable.
     */

    static int[][] shotDxTable = {{3, 1, -2, -4, -5}, {5, 3, 0, -3, -5}, {5, 4, 2, -1, -3}};
    static int[][] shotDyTable = {{3, 4, 4, 2, 0}, {1, 3, 5, 3, 1}, {0, 2, 4, 4, 3}};
    static int planeHp;
    static int planeX;
    static int planeY;
    static int planeState;
    static int unitCount;
    /**
     * Ship units, unitCount of them in use. groundX and groundY keep their six slots, so unitCount
     * must stay at six or below; each stage setup replaces groundType.
     */
    static int[] groundType = new int[6];
    static int[] groundX = new int[6];
    static int[] groundY = new int[6];
    static int bossHp;
    static int partCount;
    static int alivePartCount;
    static int totalPartHp;
    static int exitY;
    static int aimOffsetX;
    static int aimOffsetY;
    static int bossEndCause;
    static int bossEndState;
    /**
     * Per-part arrays, all but actionFrame replaced by each stage setup. partUnit indexes the unit
     * arrays groundX and groundY, and actionOffsetX/Y place the part relative to that unit. The last
     * entry in use is partCount - 1.
     */
    static int[] partUnit = new int[50];
    static int[] actionType = new int[50];
    static int[] partSprite = new int[50];
    static int[] actionDelay = new int[50];
    static int[] actionFrame = new int[50];
    static int[] objectHp = new int[50];
    static int[] actionOffsetX = new int[50];
    static int[] actionOffsetY = new int[50];
    static int actionLimit;
    /**
     * Per-part-kind hit box and score, 19 kinds each, indexed by actionType; type 0 is all zeros.
     * Wrecks carry kind 101 with objectHp 0, so every caller tests objectHp first.
     */

    static final int[] OBJECT_HIT_X = {0, 4, 0, 0, 0, 0, 0, 18, 55, 0, 0, 4, 0, 16, 3, 4, 4, 28, 2};
    static final int[] OBJECT_HIT_W = {0, 13, 7, 7, 7, 7, 7, 18, 55, 18, 7, 13, 7, 16, 14, 13, 22, 28, 7};
    static final int[] OBJECT_HIT_Y = {0, 3, 0, 0, 0, 0, 0, 63, 86, 0, 0, 0, 0, 79, 0, 0, 0, 185, 0};
    static final int[] OBJECT_HIT_H = {0, 14, 7, 7, 7, 7, 7, 70, 87, 13, 7, 7, 7, 80, 7, 7, 15, 186, 7};
    static final int[] OBJECT_SCORE = {0, 1000, 200, 100, 100, 100, 100, 10000, 10000, 1000, 100, 1000, 100, 10000, 500, 1000,
            2000, 10000, 200};
    /**
     * Effect pool of 30. effectType picks the row of the direction and hit box tables and effectFrame
     * the column.
     */
    static int[] bombActive = new int[30];
    static int[] effectType = new int[30];
    static int[] effectSprite = new int[30];
    static int[] effectFrame = new int[30];
    static int[] effectX = new int[30];
    static int[] effectY = new int[30];
    static int[] effectAge = new int[30];
    static final int[] bombDamage = {0, 8, 4, 4, 24, 4};
    /**
     * Rows are effect kinds and columns the 16 directions; the four tables give the hit box edges of
     * each frame.
     */

    static final int[][] SPRITE_LEFT = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 7, 7, 6, 6, 6, 8, 7, 6, 7, 6, 4, 6, 4, 5, 7}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    static final int[][] SPRITE_RIGHT = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {11, 10, 11, 13, 11, 13, 12, 10, 11, 10, 10, 11, 11, 11, 9, 10},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
            {6, 6, 5, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}};
    static final int[][] SPRITE_TOP = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {4, 4, 5, 7, 4, 7, 7, 6, 4, 6, 8, 7, 4, 7, 6, 4}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    static final int[][] SPRITE_BOTTOM = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {13, 11, 9, 10, 13, 10, 11, 13, 13, 13, 12, 10, 13, 10, 10, 11},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
            {8, 8, 8, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Rows 1 and 2 step clockwise from up in 16 directions: index 0 is (0, -8), 4 is (8, 0), 8 is
     * (0, 8), 12 is (-8, 0), and index 2 is (4, -4).
     */
    static final int[][] DIRECTION_DX = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 2, 4, 6, 8, 6, 4, 2, 0, -2, -4, -6, -8, -6, -4, -2},
            {0, 2, 4, 6, 8, 6, 4, 2, 0, -2, -4, -6, -8, -6, -4, -2},
            {5, 5, -5, -5, 5, 0, 0, 0, -5, 0, 0, 0, -5, 0, 0, 0}, {7, 3, 0, -3, -7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 4, 4, 4, 4, 4, 1, 0, -1, -4, -4, -4, -4, -4, -1}};
    static final int[][] DIRECTION_DY = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {-8, -6, -4, -2, 0, 2, 4, 6, 8, 6, 4, 2, 0, -2, -4, -6},
            {-8, -6, -4, -2, 0, 2, 4, 6, 8, 6, 4, 2, 0, -2, -4, -6},
            {-5, 5, 5, -5, 5, 0, 0, 0, 5, 0, 0, 0, -5, 0, 0, 0}, {10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {-4, -4, -4, -1, 0, 1, 4, 4, 4, 4, 4, 1, 0, -1, -4, -4}};
    static int spawnCountA;
    static int spawnCountB;
    static int spawnCountC;
    static int[] badgeType = new int[5];
    static int[] badgeTimer = new int[5];
    static int[] badgeX = new int[5];
    static int[] badgeY = new int[5];
    static String[] levelNames;
    static int currentSound = -2;
    static int menuTop = 0;
    static int menuScroll = 0;
    static int menuTimer = 0;
    /**
     * The menus index softKeyText up to 5, messages up to 19 and bannerTexts up to 9, so these arrays
     * must be loaded before any menu runs.
     */
    private static String[] softKeyText = null;
    private static String[] labelTexts = null;
    private static String[] bannerTexts = null;
    private static String[] messages = null;
    private static String[] optionLabels = null;
    private static String[] aboutLines = null;
    private static String[] helpLines = null;
    private static String[] pauseLabels = null;
    public static String languageKey = "language";
    public static boolean running = true;
    public static int locale = 0;
    public static int localeCount;
    public static String[] localeCodes = null;
    public static String[] localeNames = null;
    private static int localeCursor = 0;
    /**
     * Proportional face (64), plain style (0), small size (8).
     */
    public static Font font = Font.getFont(64, 0, 8);
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenOffsetX = 0;
    public static int screenOffsetY = 0;
    public boolean cheatEnabled = false;
    int[] cheatKeys = new int[4];
    int cheatIndex = 0;
    // '#', '5', '6', '*' toggles the cheat flag
    int[] cheatSequence = new int[] {
                    0x23,
                    0x35,
                    0x36,
                    0x2A, 
    };
    int lastKeyCode = 0;
    public static SoundManager controller = null;
    private static long lastTime = 0L;
    private static long currentTime = 0L;
    private static long elapsedTime = 0L;
    private static int originX = 0;
    private static int originY = 0;
    private static int bottomBarHeight = 0;
    final int moveStep;
    final int minStep;
    final int fireDelay;
    final int bombDelay;
    protected Command leftCommand;
    protected Command rightCommand;
    private static Image[] imageCache = null;
    private static int imageCacheSize = 12;
    private static int bombDuration = 35;
    private static int menuChoice = 0;
    private static boolean inGame = false;
    private static int soundOff = 0;
    private final int logoFrame;
    private final int titleFrame;
    private Image[] scoreImages;
    private int[][] layout;
    private static boolean pauseRequested = false;
    private static boolean paintSuspended = false;
    private static boolean firstLoad = true;
    private static Image fontImage = null;
    private static int backgroundY = 0;
    private static int[][] glyphTable = null;
    private static int[] glyphData = null;
    int loopCounter;

    public GameCanvas(c1943 midlet) {
        moveStep = 4;
        minStep = 1;
        fireDelay = 2;
        bombDelay = 2;
        logoFrame = 0;
        titleFrame = 1;
        scoreImages = new Image[24];
        // Ten {x, y} rows; init() may shift every y down to centre the screen and always raises
        // row 3 by 10.
        layout = new int[][]{{0, 2}, {4, 24}, {118, 5}, {49, 38}, {4, 4}, {66, 116}, {11, 120}, {92, 120}, {110, 125},
                {4, 125}};
        loopCounter = 0;
        this.midlet = midlet;
    }

    /**
     * Loads clear frames 0 to 9 with progress steps 0, 10 ... 90, then 100. Frames 0 and 8 come
     * from the shared cache, so imageCache must already exist; the other frames are reloaded on
     * every call.
     */
    private void loadClearImages() {
        firstLoad = false;
        drawProgress(screenGraphics, 0);
        for (int index = 0; index < 10; index++) {
            if (0 == index) {
                if (null == imageCache[0]) {
                    imageCache[0] = loadImage("/clear.bin", 0);
                }
                clearImages[0] = imageCache[0];
            } else if (8 == index) {
                if (null == imageCache[1]) {
                    imageCache[1] = loadImage("/clear.bin", 8);
                }
                clearImages[8] = imageCache[1];
            } else {
                clearImages[index] = loadImage("/clear.bin", index);
            }
            drawProgress(screenGraphics, 10 * index);
        }
        drawProgress(screenGraphics, 100);
    }

    private void preloadImages() {
        try {
            // Cache slots 2 up to imageCacheSize - 1 hold "/0.png" onwards; with size 12 that is
            // "/0.png" to "/9.png". The first failing file ends the loop and leaves the later
            // slots null.
            for (int index = 0; index < imageCacheSize - 2; index++) {
                if (null == imageCache[index + 2]) {
                    imageCache[index + 2] = Image.createImage("/" + index + ".png");
                }
            }
        } catch (Exception ex) {}
        // Slots 0 and 1 are reserved for clear frames 0 and 8, loaded outside the try so a missing
        // PNG does not skip them. The null checks let this run again without reloading.
        if (null == imageCache[0]) {
            imageCache[0] = loadImage("/clear.bin", 0);
        }
        if (null == imageCache[1]) {
            imageCache[1] = loadImage("/clear.bin", 8);
        }
    }

    private void init() {
        screenGraphics.setFont(font);
        // Logical play field is 120 units square. The view is centred on it, so viewLeft goes
        // negative on wider screens: viewWidth 130 gives viewLeft -5 and viewRight 5.
        viewWidth = unscaleX(getWidth() + 2);
        viewHeight = unscaleX(screenHeight + 2);
        viewLeft = (120 - viewWidth) / 2;
        viewTop = (120 - viewHeight) / 2;
        viewRight = viewWidth - 120 + viewLeft;
        viewBottom = viewHeight - 120 + viewTop;
        screenGraphics.translate(0, 0);
        // Up to 128 logical units wide the text origin stays at the left edge; wider screens shift
        // it to the view's left edge.
        if (unscaleX(getWidth()) <= 128) {
            originX = 0;
        } else {
            originX = -viewLeft;
        }
        originY = -viewTop;
        bottomBarHeight = unscaleX(fontHeight() + 2);
        // Center the layout vertically when there is room beside the three text lines
        if (0 < (screenHeight - fontHeight() * 3 - scaleX(120)) / 2) {
            for (int index = 0; index < layout.length; index++) {
                layout[index][1] += (screenHeight - fontHeight() * 3 - scaleX(120)) / 2;
            }
        }
        layout[3][1] -= 10;
        try {
            Image image = Image.createImage("/c.png");
            drawTransition(screenGraphics, screenWidth, image, null);
            Thread.sleep(100L);
            flush(false);
            flush(false);
        } catch (Exception ex) {}
        // Must be allocated before preloadImages() and any later loadClearImages() call, which
        // both index it.
        imageCache = new Image[imageCacheSize];
        preloadImages();
        loadFonts();
        flushScreen();
        // Saved records are loaded first, so a locale chosen earlier skips the language menu.
        loadSettings();
        loadLocales();
        // Locale is 1-based and 0 means none chosen yet. The menu only appears when several
        // languages exist and none is saved; a single language forces locale 1.
        if (1 < localeCount) {
            if (locale == 0) {
                detectLocale();
                showLanguageMenu(screenGraphics);
                saveSettings();
            }
        } else {
            locale = 1;
        }
        loadLocaleText(locale - 1);
        flushScreen();
        controller = SoundManager.getInstance();
        // labelTexts starts null, so this must come after the language texts are loaded.
        levelNames = new String[]{labelTexts[0], labelTexts[1], labelTexts[2], labelTexts[3], labelTexts[4], labelTexts[5]};
    }

    public void paint(Graphics graphics) {
        // Nothing is drawn until the off-screen image exists or while painting is suspended.
        // Clearing paintRequest marks the frame as shown.
        if (offScreen != null && !paintSuspended) {
            if (paintRequest != 0) {
                paintRequest = 0;
            }
            try {
                graphics.drawImage(offScreen, 0, 0, Graphics.LEFT | Graphics.TOP);
            } catch (Exception ex) {}
            return;
        }
    }

    public void run() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        offScreen = Image.createImage(getWidth(), screenHeight);
        screenGraphics = offScreen.getGraphics();
        init();
        gameLoop();
    }

    public void keyPressed(int keyCode) {
        int key = 0;
        try {
            // getGameAction can throw for a key code that is not valid, so the raw key-code switch
            // still runs after a failure.
            try {
                switch (getGameAction(keyCode)) {
                    case 1:
                        // Direction actions set their own high bit plus the bit of the matching
                        // digit key: up is 0x20000 | 4, the same low bit as '2'. Left, right and
                        // down pair with '4', '6' and '8'; fire is a single bit.
                        key = 131076;
                        break;
                    case 2:
                        key = 65552;
                        break;
                    case 5:
                        key = 262208;
                        break;
                    case 6:
                        key = 524544;
                        break;
                    case 8:
                        key = 1048576;
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {}
            // A matching raw key code replaces, not adds to, the action mask. A digit key that
            // also maps to a game action sets only its digit bit.
            switch (keyCode) {
                case -7:
                    key = 4194304;
                    break;
                case -6:
                    key = 2097152;
                    break;
                case 35:
                    key = 2048;
                    break;
                case 42:
                    key = 1024;
                    break;
                case 48:
                    key = 1;
                    break;
                case 49:
                    key = 2;
                    break;
                case 50:
                    key = 4;
                    break;
                case 51:
                    key = 8;
                    break;
                case 52:
                    key = 16;
                    break;
                case 53:
                    key = 32;
                    break;
                case 54:
                    key = 64;
                    break;
                case 55:
                    key = 128;
                    break;
                case 56:
                    key = 256;
                    break;
                case 57:
                    key = 512;
                    break;
                default:
                    break;
            }
            // keysPressed is only ever set here, so it latches until cleared elsewhere; keysHeld
            // is cleared in keyReleased.
            keysPressed |= key;
            keysHeld |= key;
            // Track the key sequence that toggles the cheat flag
            if (this.lastKeyCode != keyCode) {
                this.lastKeyCode = keyCode;
                cheatKeys[cheatIndex] = keyCode;
                if (cheatKeys[cheatIndex] == cheatSequence[cheatIndex]) {
                    if (++cheatIndex >= cheatSequence.length) {
                        cheatEnabled = !cheatEnabled;
                        cheatIndex = 0;
                    }
                } else {
                    cheatIndex = 0;
                }
            }
        } catch (Exception ex) {}
    }

    public void keyReleased(int keyCode) {
        int key = 0;
        try {
            switch (getGameAction(keyCode)) {
                case 1:
                    key = 131076;
                    break;
                case 2:
                    key = 65552;
                    break;
                case 5:
                    key = 262208;
                    break;
                case 6:
                    key = 524544;
                    break;
                case 8:
                    key = 1048576;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {}
        switch (keyCode) {
            case -7:
                // Soft-key bits are only cleared when they are held.
                if (0 != (0x400000 & keysHeld)) {
                    key = 4194304;
                }
                break;
            case -6:
                if (0 != (0x200000 & keysHeld)) {
                    key = 2097152;
                }
                break;
            case 1:
                key = 131076;
                break;
            case 2:
                key = 65552;
                break;
            case 5:
                key = 262208;
                break;
            case 6:
                key = 524544;
                break;
            case 8:
                key = 1048576;
                break;
            case 35:
                key = 2048;
                break;
            case 42:
                key = 1024;
                break;
            case 48:
                key = 1;
                break;
            case 49:
                key = 2;
                break;
            case 50:
                key = 4;
                break;
            case 51:
                key = 8;
                break;
            case 52:
                key = 16;
                break;
            case 53:
                key = 32;
                break;
            case 54:
                key = 64;
                break;
            case 55:
                key = 128;
                break;
            case 56:
                key = 256;
                break;
            case 57:
                key = 512;
                break;
            default:
                break;
        }
        // Clears exactly the bits the matching press would have set, so press and release must
        // keep the same mapping.
        keysHeld &= ~key;
    }

    public void commandAction(Command command, Displayable displayable) {
        int key = 0;
        if (command == leftCommand) {
            key = 2097152;
        } else if (command == rightCommand) {
            key = 4194304;
        }
        // Soft-key commands set only the held mask, never keysPressed.
        keysHeld |= key;
    }

    public void clearSoftKeys() {
        // Clears one soft key per call, the left one first when both are held.
        if (0 != (0x200000 & keysHeld)) {
            keysHeld &= ~2097152;
        } else if (0 != (0x400000 & keysHeld)) {
            keysHeld &= ~4194304;
        }
    }

    void loadYamatoImages() {
        loadImages("/yamato.bin", yamatoImages, 0, 2, 0);
    }

    void loadExtraImages() {}

    void loadAyakoImages() {
        loadImages("/ayako.bin", ayakoImages, 0, 3, 0);
    }

    void loadHouseImages() {
        loadImages("/hous.bin", houseImages, 0, 41, 0);
    }

    void loadShipImages() {
        shipImages[0] = loadImage("/ship.bin", 0);
        shipImages[2] = loadImage("/ship.bin", 2);
    }

    /**
     * Drops the images that the per-step loaders fill again: the ships, the big ship halves and the
     * big plane. The loaders then really reload them, and the previous step's pictures are freed
     * before the next ones are read.
     */
    void unloadImages() {
        shipImages = new Image[5];
        yamatoImages = new Image[2];
        ayakoImages = new Image[3];
        System.gc();
    }

    /**
     * Runs each time the game returns to the menus: keys still held or latched from play are
     * dropped, so that they do not act in the first menu screen.
     */
    void prepareState() {
        resetKeys();
    }

    /**
     * Shows on the screen what init() has drawn so far into the off-screen buffer.
     */
    void flushScreen() {
        flush(false);
    }

    void loadShipImage(int index) {
        // Indices of 5 or more are ignored, matching the length of shipImages.
        if (index < 5) {
            shipImages[index] = loadImage("/ship.bin", index);
        }
    }

  void loadCenterHouses() {
    imageIndex = 0;
    // imageIndex advances on every pass, so spriteImages[i] always gets frame i of hou1, or frame i - 48
    // of hou2 (spriteImages[86] is hou2 frame 38). Only the listed ranges are reloaded, and all other
    // slots keep their current images.
    for (int i = 0; i < 48; i++) {
      if (i >= 16 && i < 40) {
        spriteImages[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 86 && i <= 90) {
        spriteImages[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadSideHouses() {
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 8 && i < 16 || i >= 40 && i < 48) {
        spriteImages[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 64 && i < 83 || i >= 86 && i <= 90) {
        spriteImages[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadFirstHouses() {
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 0 && i < 16) {
        spriteImages[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 86 && i <= 90) {
        spriteImages[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadLateHouses() {
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 83 && i <= 90) {
        spriteImages[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 8 && i < 16 || i >= 32 && i < 48) {
        spriteImages[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadMixedHouses() {
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 8 && i < 16 || i >= 32 && i < 40) {
        spriteImages[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 48 && i < 64 || i >= 86 && i <= 90) {
        spriteImages[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  /**
   * Settings are four ints in record 1 of the "1943" store, read in the same order saveSettings
   * writes them: language, high score, sound flag, bestLevel. Any read failure is swallowed and leaves
   * the current values.
   */
  public static void loadSettings() {
    try {
      byte[] data = null;
      try {
        RecordStore store = RecordStore.openRecordStore("1943", true);
        try {
          // When record 1 does not exist yet, getRecord throws InvalidRecordIDException rather
          // than returning null, so both cases land in the fallback below.
          data = store.getRecord(1);
          if (data == null || data.length == 0) {
            throw new IllegalStateException();
          }
        } catch (Exception e) {
          // no saved record yet: read defaults from an empty buffer
          data = new byte[500];
        }
        store.closeRecordStore();
        store = null;
        System.gc();
      } catch (Exception e) {}
      try {
        // If opening the store failed, data is still null; the stream constructor then throws, and
        // the catch below leaves the fields unchanged.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        locale = in.readInt();
        highScore = in.readInt();
        soundOff = in.readInt();
        bestLevel = in.readInt();
        in.close();
        in = null;
        System.gc();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {}
  }

  public static void saveSettings() {
    try {
      RecordStore store = RecordStore.openRecordStore("1943", true);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(locale);
      out.writeInt(highScore);
      out.writeInt(soundOff);
      out.writeInt(bestLevel);
      out.flush();
      byte[] data = bytes.toByteArray();
      // Record 1 is overwritten in place; on the first save it does not exist yet, so it is added
      // instead, and the first record in a store gets ID 1.
      try {
        store.setRecord(1, data, 0, data.length);
      } catch (InvalidRecordIDException e) {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
      store = null;
      out.close();
      out = null;
      bytes.close();
      bytes = null;
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void handleEvent(int value) {}

  void playCurrentSound(int loops) {
    // -2 in currentSound means no track is chosen, and a nonzero soundOff means sound is switched
    // off.
    if (currentSound != -2 && 0 == soundOff) {
      // A loop count of 0 is passed on as -1.
      if (0 == loops) {
        controller.play(currentSound, -1);
      } else {
        controller.play(currentSound, loops);
      }
    }
  }

  void stopSound() {
    try {
      controller.releasePlayers();
      // The yield and 300 ms pause give the player time to stop before anything else is started.
      Thread.yield();
      try {
        Thread.sleep(300L);
      } catch (Exception e) {}
    } catch (Exception e) {}
  }

  void toggleSound() {
    try {
      if (0 == soundOff) {
        soundOff = 1;
        stopSound();
      } else {
        soundOff = 0;
      }
    } catch (Exception e) {}
  }

  // waits until all keys are released, then for a new key press, and returns it
  int readKey() {
    int waited = 0;
    while (keysHeld != 0) {
      Thread.yield();
      clearSoftKeys();
      // Every 128 idle spins, flush(true) is called so the screen keeps updating while waiting.
      if (128 <= ++waited) {
        flush(true);
        waited = 0;
      }
    }
    while (keysHeld == 0) {
      Thread.yield();
      if (128 <= ++waited) {
        flush(true);
        waited = 0;
      }
    }
    // The result is the whole held-key bit mask, not a single key code.
    int key = keysHeld;
    clearSoftKeys();
    return key;
  }

  public void runTitleScreen() {
    menuTop = 0;
    stopSound();
    currentSound = -2;
    level = 1;
    setSoftKey(0, softKeyText[0]);
    setSoftKey(1, null);
    int selected = 0;
    int itemCount = 5;
    int scrolled = 0;
    int direction = -1;
    int step = screenWidth;
    // The step divides the width exactly, so one scroll lands each entry on a multiple of
    // screenWidth. For example, 176 / 8 gives 22 frames. Other widths use step = screenWidth and
    // scroll in a single frame.
    switch (screenWidth) {
      case 120:
      case 132:
      case 240:
        step = 12;
        break;
      case 128:
      case 176:
      case 208:
        step = 8;
        break;
      case 130:
      case 180:
        step = 10;
        break;
      default:
        break;
    }
    int[] pos = new int[itemCount];
    for (int i = 0; i < itemCount; i++) {
      // Entries start one screen apart to the right. The first leftward scroll moves entry 0 to x
      // = 0, which matches selected = 0.
      pos[i] = screenWidth * (i + 1);
    }
    setOffset(0, 0);
    boolean done;
    do {
      System.gc();
      screenGraphics.setColor(48369);
      screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
      screenGraphics.setColor(20878);
      screenGraphics.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight / 4);
      for (int i = 0; i < 4; i++) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        if (2 == i) {
          anchor = Graphics.TOP | Graphics.RIGHT;
        }
        if (null != imageCache[i]) {
          drawImage(screenGraphics, imageCache[i], layout[i][0], layout[i][1], anchor);
        }
      }
      // wrap menu entries that scrolled off one side around to the other
      for (int i = 0; i < itemCount; i++) {
        if (-1 == direction) {
          // The five entries share a ring of positions from -screenWidth to 4 * screenWidth.
          // Wrapping before each scroll keeps the selected entry arriving at 0 from either
          // direction.
          if (pos[i] <= -screenWidth) {
            pos[i] = screenWidth * (itemCount - 1);
          }
        } else if (1 == direction && screenWidth * (itemCount - 1) <= pos[i]) {
          pos[i] = -screenWidth;
        }
      }
      while (0 != direction) {
        int y = screenHeight - scaleX(bottomBarHeight) - fontHeight() * 5 / 4 - 7;
        screenGraphics.setColor(20878);
        screenGraphics.fillRect(0, y - 3, screenWidth, fontHeight() + 15);
        screenGraphics.setColor(7844608);
        for (int i = 0; i < itemCount; i++) {
          if (-1 == direction) {
            pos[i] -= step;
          } else if (1 == direction) {
            pos[i] += step;
          }
          int x = pos[i] + (screenWidth - stringWidth(bannerTexts[i])) / 2;
          drawText(screenGraphics, bannerTexts[i], x, y, Graphics.TOP | Graphics.LEFT, false);
        }
        scrolled += step;
        if (screenWidth <= scrolled) {
          direction = 0;
          scrolled = 0;
        }
        screenGraphics.setColor(20878);
        // These strips cover text from neighbouring entries that overhangs the edges, before the
        // arrows are drawn on top.
        screenGraphics.fillRect(0, y, scaleX(11), fontHeight());
        screenGraphics.fillRect(screenWidth - scaleX(11), y, scaleX(11), fontHeight());
        drawImage(screenGraphics, imageCache[9], scaleX(5), y + fontHeight() / 2, Graphics.VCENTER | Graphics.LEFT, false);
        drawImage(screenGraphics, imageCache[6], scaleX(10), y + fontHeight() / 2, Graphics.VCENTER | Graphics.LEFT, false);
        drawImage(screenGraphics, imageCache[8], screenWidth - scaleX(5), y + fontHeight() / 2, Graphics.VCENTER | Graphics.RIGHT, false);
        drawImage(screenGraphics, imageCache[7], screenWidth - scaleX(10), y + fontHeight() / 2, Graphics.VCENTER | Graphics.RIGHT, false);
        // The high score line appears only once a score above zero has been saved.
        if (0 < highScore) {
          int scoreY = screenHeight / 2 + scaleX(60) - fontHeight() * 4 - 7;
          screenGraphics.setColor(7844608);
          drawText(screenGraphics, bannerTexts[6], screenWidth / 2, scoreY, Graphics.HCENTER | Graphics.TOP, false);
          scoreY += fontHeight();
          drawText(screenGraphics, Integer.toString(highScore), screenWidth / 2, scoreY, Graphics.HCENTER | Graphics.TOP, false);
        }
        int bottomY = screenHeight - scaleX(bottomBarHeight) - 2;
        if (null != imageCache[4]) {
          drawImage(screenGraphics, imageCache[4], screenWidth / 2, bottomY, Graphics.BOTTOM | Graphics.HCENTER, false);
        }
        flush(true);
        limitFrameRate();
      }
      done = false;
      boolean waiting = true;
      while (waiting) {
        waiting = false;
        int key = readKey();
        // Either confirm bit ends the menu. The other branches only change the selection and
        // redraw the scroll animation.
        if ((key & 0x100000) != 0 || (key & 0x200000) != 0) {
          done = true;
          break;
        }
        if ((key & 0x40040) != 0) {
          direction = -1;
          if (itemCount <= ++selected) {
            selected = 0;
          }
          continue;
        }
        if ((key & 0x10010) != 0) {
          direction = 1;
          if (--selected < 0) {
            selected = itemCount - 1;
          }
          continue;
        }
        waiting = true;
      }
    } while (!done);
    menuChoice = selected + 1;
    // With bestLevel below 2, the first entry returns 6 instead of 1.
    if (bestLevel < 2 && menuChoice == 1) {
      menuChoice = 6;
    }
    menuScroll = 0;
    menuTimer = 0;
    System.gc();
  }

  void resetGameState() {
    stageTime = 0;
    frameTick = 0;
    bombTime = 0;
    enemyFireDelay = 0;
    cooldown = 0;
    bonusCount = 0;
    playerState = 1;
    playerDx = 0;
    eventIndex = 0;
    for (int i = 0; i < 30; i++) {
      enemyType[i] = 0;
      enemyHp[i] = 0;
    }
    for (int i = 0; i < 4; i++) {
      carrierState[i] = 0;
    }
    enemyCount = 0;
    for (int i = 0; i < 100; i++) {
      shotActive[i] = 0;
    }
    for (int i = 0; i < 30; i++) {
      bombActive[i] = 0;
    }
    for (int i = 0; i < 5; i++) {
      badgeType[i] = 0;
    }
  }

  void loadAllAssets() {
    System.gc();
    Thread.yield();
    setSoftKey(0, null);
    setSoftKey(1, null);
    drawProgress(screenGraphics, 0);
    loadMode = 2;
    resetGameState();
    clearSlots();
    loadImages("/my.bin", playerImages, 0, 12, 0);
    drawProgress(screenGraphics, 8);
    loadImages("/power.bin", itemImages, 0, 7, 0);
    drawProgress(screenGraphics, 16);
    loadImages("/shot.bin", shotImages, 0, 10, 0);
    drawProgress(screenGraphics, 24);
    loadImages("/demo.bin", effectImages, 0, 8, 0);
    loadImages("/score.bin", scoreImages, 0, 24, 0);
    drawProgress(screenGraphics, 30);
    // The enemy sheets are packed into enemyImages one after another at offsets 0, 10, 26, 31 and 47.
    // Each offset is the previous offset plus the previous count, and the last sheet ends at 55,
    // within the 63 slots.
    loadImages("/enemy_b.bin", enemyImages, 0, 10, 0);
    drawProgress(screenGraphics, 38);
    loadImages("/enemy_etc.bin", enemyImages, 0, 16, 10);
    drawProgress(screenGraphics, 40);
    loadImages("/enemy_l.bin", enemyImages, 0, 5, 26);
    drawProgress(screenGraphics, 60);
    loadImages("/enemy_s.bin", enemyImages, 0, 16, 31);
    drawProgress(screenGraphics, 70);
    loadImages("/enemy_p.bin", enemyImages, 0, 8, 47);
    loadHouseImages();
    if (loadMode == 1) {
      loadExtraImages();
      drawProgress(screenGraphics, 86);
    } else {
      if (loadMode != 2) {
        loadYamatoImages();
        drawProgress(screenGraphics, 78);
        loadImages("/ship.bin", shipImages, 0, 5, 0);
        loadImages("/ayako.bin", ayakoImages, 0, 3, 0);
      }
      loadClearImages();
      // hou1 fills spriteImages[0..47] and hou2 fills spriteImages[48..90], using all 91 slots.
      loadImages("/hou1.bin", spriteImages, 0, 48, 0);
      drawProgress(screenGraphics, 86);
      loadImages("/hou2.bin", spriteImages, 0, 43, 48);
    }
    drawProgress(screenGraphics, 94);
    drawProgress(screenGraphics, 150);
    gameStep = 0;
  }

  void clearSlots() {
    for (int i = 0; i < 5; i++) {
      liveCellCount[i] = 0;
      cellKinds[i] = 0;
      for (int j = 0; j < 7; j++) {
        cellHealth[i][j] = 0;
        slotX[i][j] = 0;
        slotY[i][j] = 0;
      }
    }
  }

  void updatePlayer() {
    if (cheatEnabled) {
      // While cheatEnabled (the key-sequence flag) is true, the shield is refilled to energyCap every frame.
      energy = energyCap;
    }
    if (playerState < 401) {
      // The tilt is rebuilt every frame, so it ends at -1, 0 or +1. Holding left and right
      // together gives 0.
      playerDx = 0;
      // Both held and just-pressed bits are tested, so a tap shorter than a frame still moves the
      // player 4 pixels.
      if ((keysHeld & 0x80380) != 0 || (keysPressed & 0x80380) != 0) {
        playerY += 4;
        // The player is kept within x = -originX .. 103 + originX and y = 10 - originY .. 106 +
        // originY - bottomBarHeight.
        if (playerY > 106 + originY - bottomBarHeight) {
          playerY = 106 + originY - bottomBarHeight;
        }
      }
      if ((keysHeld & 0x2000e) != 0 || (keysPressed & 0x2000e) != 0) {
        playerY -= 4;
        if (playerY < 10 - originY) {
          playerY = 10 - originY;
        }
      }
      if ((keysHeld & 0x10092) != 0 || (keysPressed & 0x10092) != 0) {
        playerX -= 4;
        playerDx--;
        if (playerX < 0 - originX) {
          playerX = 0 - originX;
        }
      }
      if ((keysHeld & 0x40248) != 0 || (keysPressed & 0x40248) != 0) {
        playerX += 4;
        playerDx++;
        if (playerX > 103 + originX) {
          playerX = 103 + originX;
        }
      }
    } else if (playerState == 600) {
      playerY -= 6;
    }
    if (playerState == 1 || playerState >= 301 && playerState <= 310) {
      cooldown++;
      // Without a fire key, cooldown counts 1 then 2, so firing happens every second frame.
      // Weapon types 3 and 9 fire every frame.
      if ((keysPressed & 0x100420) != 0 || (keysHeld & 0x100420) != 0 || cooldown >= 2 || weaponType == 3 || weaponType == 9) {
        cooldown = 0;
        // fire into the first free shot slot
        for (int slot = 0; slot < slotCounts[weaponType]; slot++) {
          if (liveCellCount[slot] == 0) {
            // Types 6 to 11 mirror types 0 to 5 with different table entries: 1/7, 5/11, 2/8 and
            // 4/10 each share a shot pattern.
            if (weaponType != 1 && weaponType != 7) {
              if (weaponType != 5 && weaponType != 11) {
                if (weaponType != 2 && weaponType != 8) {
                  if (weaponType != 4 && weaponType != 10) {
                    slotX[slot][0] = playerX + SHOT_OFFSET_X[weaponType];
                    slotY[slot][0] = playerY;
                    liveCellCount[slot] = 1;
                    cellHealth[slot][0] = 1;
                  } else {
                    slotX[slot][0] = playerX + SHOT_OFFSET_X[weaponType];
                    slotY[slot][0] = playerY;
                    liveCellCount[slot] = 1;
                    cellHealth[slot][0] = 2;
                  }
                } else {
                  for (int j = 0; j < 3; j++) {
                    slotX[slot][j] = playerX + SHOT_OFFSET_X[weaponType];
                    slotY[slot][j] = playerY;
                    cellHealth[slot][j] = 1;
                  }
                  liveCellCount[slot] = 3;
                }
              } else {
                int count;
                if (weaponType == 5) {
                  count = 5;
                } else {
                  count = 7;
                }
                slotX[slot][0] = playerX + 1;
                slotY[slot][0] = playerY;
                cellHealth[slot][0] = 4;
                for (int j = 1; j < count; j++) {
                  slotX[slot][j] = playerX + SHOT_OFFSET_X[weaponType];
                  slotY[slot][j] = playerY;
                  cellHealth[slot][j] = 4;
                }
                // liveCellCount holds the number of sub-shots in the slot, at most 7 to match the
                // inner array size. The leading sub-shot sits at a fixed offset instead of using
                // the table.
                liveCellCount[slot] = count;
              }
            } else {
              int count;
              if (weaponType == 1) {
                count = 5;
              } else {
                count = 7;
              }
              slotX[slot][0] = playerX + 3;
              slotY[slot][0] = playerY;
              cellHealth[slot][0] = 4;
              for (int j = 1; j < count; j++) {
                slotX[slot][j] = playerX + SHOT_OFFSET_X[weaponType];
                slotY[slot][j] = playerY;
                cellHealth[slot][j] = 4;
              }
              liveCellCount[slot] = count;
            }
            cellKinds[slot] = weaponType;
            if (keysHandled == 0) {
              return;
            }
            return;
          }
        }
        return;
      }
    }
  }

  void useBomb(int bombKind) {
    // A bomb needs no bomb already running and some shield left. It costs 8 shield, clamped at 0,
    // so one bomb is still allowed with only 1 point left.
    if ((playerState == 1 || playerState >= 301 && playerState <= 310) && (keysPressed & 1) != 0 && bombTime == 0 && energy > 0) {
      // Kind 0 runs for 5 ticks and sets a enemyFireDelay of 20. Other kinds run for bombDuration,
      // which starts at 35.
      if (bombKind == 0) {
        bombTime = 5;
        enemyFireDelay = 20;
        energy -= 8;
      } else {
        bombTime = bombDuration;
        energy -= 8;
      }
      if (energy < 0) {
        energy = 0;
      }
    }
    if ((playerState == 1 || playerState >= 301 && playerState <= 310) && (keysPressed & 0x800) != 0 && bombTime == 0 && playerPower == 0 && loopsLeft > 0) {
      // State 201 lies outside the 1 and 301..310 ranges, so firing and bombing stop during the
      // loop. It is still below 401, so the player can still move.
      playerState = 201;
      loopsLeft--;
    }
  }

  int checkPause() {
    if (!pauseRequested && (keysHeld & 0x200000) == 0) {
      return 0;
    }
    // The pending flag and keys are cleared first so the key that opened the pause menu does not
    // also act inside it.
    pauseRequested = false;
    clearSoftKeys();
    return showPauseMenu();
  }

    /**
     * Moves every live cell of each active slot one step and retires cells that leave the field or
     * run out of life. Only the first slotCounts[weaponType] slots are visited.
     */
    void moveCells() {
        for (int slot = 0; slot < slotCounts[weaponType]; slot++) {
            // liveCellCount counts the live cells in a slot and drops by one per retired cell, so
            // it must match the cells set live.
            if (liveCellCount[slot] > 0) {
                switch (cellKinds[slot]) {
                    case 2:
                    case 8:
                        for (int cell = 0; cell < 3; cell++) {
                            // In these kinds a cell is live only while its health is exactly 1. It
                            // has no lifetime and ends only at an edge.
                            if (cellHealth[slot][cell] == 1) {
                                slotX[slot][cell] += SPREAD_X[cell];
                                slotY[slot][cell] -= SPREAD_Y[cell];
                                // A cell ends one step above the top or past either side. For cell
                                // 0 with originY 0 that means any y below -15.
                                if (slotY[slot][cell] < -SPREAD_Y[cell] - originY || slotX[slot][cell] < -5 - originX || slotX[slot][cell] > 120 + originX) {
                                    cellHealth[slot][cell] = 0;
                                    liveCellCount[slot]--;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 11:
                        for (int cell = 0; cell < 7; cell++) {
                            if (cellHealth[slot][cell] > 0) {
                                slotX[slot][cell] += LASER_SHOT_X[cell];
                                slotY[slot][cell] -= LASER_SHOT_Y[cell];
                                // Here health is a lifetime in steps, and it is spent before the
                                // bounds test.
                                cellHealth[slot][cell]--;
                                // The two tests exclude each other, so a cell reaching an edge on
                                // its last step is counted once.
                                if (slotY[slot][cell] < -6 - originY || slotX[slot][cell] < -5 - originX || slotX[slot][cell] > 120 + originX) {
                                    cellHealth[slot][cell] = 0;
                                    liveCellCount[slot]--;
                                } else if (cellHealth[slot][cell] <= 0) {
                                    liveCellCount[slot]--;
                                }
                            }
                        }
                        break;
                    case 1:
                    case 7:
                        for (int cell = 0; cell < 7; cell++) {
                            if (cellHealth[slot][cell] > 0) {
                                slotX[slot][cell] += WIDE_SHOT_X[cell];
                                slotY[slot][cell] -= WIDE_SHOT_Y[cell];
                                cellHealth[slot][cell]--;
                                if (slotY[slot][cell] < -4 - originY || slotX[slot][cell] < -5 - originX || slotX[slot][cell] > 120 + originX) {
                                    cellHealth[slot][cell] = 0;
                                    liveCellCount[slot]--;
                                } else if (cellHealth[slot][cell] <= 0) {
                                    liveCellCount[slot]--;
                                }
                            }
                        }
                        break;
                    default:
                        // Single-cell kinds use cell 0 only and climb by their bulletSpeeds entry
                        // each step.
                        slotY[slot][0] -= bulletSpeeds[cellKinds[slot]];
                        // Kind 0 moves 15 per step and is dropped once y is below -15 -
                        // originY.
                        if (slotY[slot][0] < -bulletSpeeds[cellKinds[slot]] - originY) {
                            cellHealth[slot][0] = 0;
                            liveCellCount[slot] = 0;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts the 501 run only from state 1, once stageTime passes levelEndY while bombTime is zero.
     */
    void checkStageEnd(int levelEndY) {
        if (stageTime > levelEndY && playerState == 1 && bombTime == 0) {
            playerState = 501;
        }

    }

    /**
     * Steps the codes held in playerState by one per call. Runs 201..214 and 301..310 return to 1,
     * 401..410 stops at 410, and 501..515 stops at 515. From 201 it takes 14 calls to get back to
     * 1.
     */
    void stepState() {
        if (playerState >= 201 && playerState <= 213) {
            playerState++;
        } else if (playerState == 214) {
            playerState = 1;
        } else if (playerState >= 301 && playerState <= 309) {
            playerState++;
        } else if (playerState == 310) {
            playerState = 1;
        } else if (playerState >= 401 && playerState <= 409) {
            playerState++;
        } else if (playerState >= 501 && playerState <= 514) {
            playerState++;
        }

    }

    /**
     * Counts ammo down once per call, and zero or less means no countdown. When the count runs
     * out, weaponType falls back to 0, or to 6 when playerPower is nonzero.
     */
    void tickTimer() {
        if (ammo > 0) {
            --ammo;
            if (ammo <= 0) {
                clearSlots();
                if (playerPower == 0) {
                    weaponType = 0;
                } else {
                    weaponType = 6;
                }
            }
        }

    }

    /**
     * State machine on bossEndState. At 0 it ends the stage either because no enemies are left
     * (bossEndCause 1) or because bossHp ran out (bossEndCause 2, with 10000 added to frameScore).
     * Both paths index partCount - 1, so partCount must be at least 1.
     */
    void updateLevel() {
        if (bossEndState == 0) {
            if (alivePartCount <= 0) {
                actionType[partCount - 1] = 0;
                objectHp[partCount - 1] = 0;
                bossEndCause = 1;
                // While unit 0 is still below exitY (groundY[0] > exitY) the sequence waits at
                // bossEndState 1, until updateUnits has raised it to exitY and set 101. Otherwise it
                // continues through 101 at once.
                if (groundY[0] > exitY) {
                    bossEndState = 1;
                    // Only state 1 and the 301..310 run are replaced by 201. The 4xx, 5xx and 600
                    // states are kept.
                    if (playerState == 1 || playerState >= 301 && playerState <= 310) {
                        playerState = 201;
                    }
                } else {
                    bossEndState = 101;
                }

                bombTime = 0;
            } else if (bossHp <= 0) {
                frameScore += 10000;
                actionType[partCount - 1] = 0;
                objectHp[partCount - 1] = 0;

                // The last entry was cleared just above and is not revisited.
                for (int action = 0; action < partCount - 1; action++) {
                    if (objectHp[action] > 0) {
                        switch (actionType[action]) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 18:
                                // These kinds become kind 101 with a timer of 86, then fall
                                // through to the break.
                                actionType[action] = 101;
                                actionFrame[action] = 0;
                                partSprite[action] = 86;
                                objectHp[action] = 0;
                                actionDelay[action] = 0;
                            case 7:
                            case 8:
                            case 13:
                            case 17:
                            default:
                                break;
                            // Kinds 9 and 16 are cleared outright. Kinds 7, 8, 13, 17 and unlisted
                            // kinds stay as they are.
                            case 9:
                            case 16:
                                actionType[action] = 0;
                                actionFrame[action] = 0;
                                partSprite[action] = 86;
                                objectHp[action] = 0;
                                actionDelay[action] = 0;
                        }
                    }
                }

                bossEndCause = 2;
                if (groundY[0] > exitY) {
                    bossEndState = 1;
                    if (playerState == 1 || playerState >= 301 && playerState <= 310) {
                        playerState = 201;
                    }
                } else {
                    bossEndState = 101;
                }

                bombTime = 0;
            }
        } else if (bossEndState == 101) {
            // Waits for state 1 before placing enemies 0..3 at the offset aim point.
            if (playerState == 1) {
                for (int enemy = 0; enemy <= 3; enemy++) {
                    enemyType[enemy] = 2;
                    enemyAnim[enemy] = 23;
                    enemyHp[enemy] = 2;
                    enemyX[enemy] = groundX[0] + aimOffsetX;
                    enemyY[enemy] = groundY[0] + aimOffsetY;
                    enemyTimer[enemy] = 0;
                }

                ++bossEndState;
            }
        } else if (bossEndState > 101 && bossEndState < 120) {
            ++bossEndState;
        } else if (bossEndState == 120) {
            bossEndState = 201;
        } else if (bossEndState == 201) {
            playerState = 600;

            // The last entry was already cleared when leaving bossEndState 0.
            for (int action = 0; action < partCount - 1; action++) {
                actionType[action] = 0;
            }

            ++bossEndState;
        } else if (bossEndState > 201 && bossEndState < 211) {
            ++bossEndState;
        } else if (bossEndState == 211) {
        }

    }

    /**
     * At planeState 1 it waits for planeHp to run out and stores stageTime in bossTimer. From
     * 101 to 110 it counts up one per call, and at 111 it waits for state 1 before setting 600.
     */
    void updateTransition() {
        if (planeState == 1) {
            if (planeHp <= 0) {
                bossTimer = stageTime;
                planeState = 101;
            }
        } else if (planeState >= 101 && planeState < 111) {
            ++planeState;
        } else if (planeState == 111 && playerState == 1) {
            playerState = 600;
        }

    }

    // Starts every scheduled event whose time matches the current frame.
    void spawnEntities() {
        // Only an exact match starts an event, so eventTimes must be ascending and this must run
        // on every frame. A time passed without a call here blocks every later entry, while
        // entries sharing one time all start in the same call.
        while (eventTimes[eventIndex] == stageTime) {
            // Each kind places an entry just outside the edge it enters from, offset by originX
            // and originY. Kinds with no case start nothing but still advance eventIndex.
            switch (eventKinds[eventIndex]) {
                case 1:
                    enemyType[eventIds[eventIndex]] = 1;
                    enemyAnim[eventIds[eventIndex]] = 10;
                    enemyHp[eventIds[eventIndex]] = 1;
                    // eventParams is the x position for top and bottom entries and the y position
                    // for side entries.
                    enemyX[eventIds[eventIndex]] = eventParams[eventIndex] - originX;
                    enemyY[eventIds[eventIndex]] = -10 - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 3:
                    enemyType[eventIds[eventIndex]] = 3;
                    enemyAnim[eventIds[eventIndex]] = 36;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = -7 - originX;
                    enemyY[eventIds[eventIndex]] = eventParams[eventIndex] - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 4:
                    enemyType[eventIds[eventIndex]] = 3;
                    enemyAnim[eventIds[eventIndex]] = 42;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = 120 + originX;
                    enemyY[eventIds[eventIndex]] = eventParams[eventIndex] - originY;
                    enemyTimer[eventIds[eventIndex]] = 1;
                    break;
                case 5:
                    enemyType[eventIds[eventIndex]] = 18;
                    enemyAnim[eventIds[eventIndex]] = 35;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = -7 - originX;
                    enemyY[eventIds[eventIndex]] = eventParams[eventIndex] - originY;
                    enemyTimer[eventIds[eventIndex]] = 4;
                    break;
                case 6:
                    enemyType[eventIds[eventIndex]] = 18;
                    enemyAnim[eventIds[eventIndex]] = 43;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = 120 + originX;
                    enemyY[eventIds[eventIndex]] = eventParams[eventIndex] - originY;
                    enemyTimer[eventIds[eventIndex]] = 12;
                    break;
                case 7:
                    enemyType[eventIds[eventIndex]] = 18;
                    enemyAnim[eventIds[eventIndex]] = 31;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = eventParams[eventIndex] - originX;
                    enemyY[eventIds[eventIndex]] = 120 + originY - bottomBarHeight;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 8:
                    enemyType[eventIds[eventIndex]] = 19;
                    enemyAnim[eventIds[eventIndex]] = 39;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = 5 - originX;
                    enemyY[eventIds[eventIndex]] = -15 - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 9:
                    enemyType[eventIds[eventIndex]] = 19;
                    enemyAnim[eventIds[eventIndex]] = 39;
                    enemyHp[eventIds[eventIndex]] = 1;
                    enemyX[eventIds[eventIndex]] = 108 + originX;
                    enemyY[eventIds[eventIndex]] = -15 - originY;
                    enemyTimer[eventIds[eventIndex]] = 1;
                    break;
                case 11:
                    // Group kinds fill five consecutive enemy slots starting at eventIds[eventIndex],
                    // so that id must be at most 25.
                    spawnCountA = 5;

                    for (int slot = 0; slot < spawnCountA; slot++) {
                        enemyType[eventIds[eventIndex] + slot] = 4;
                        enemyAnim[eventIds[eventIndex] + slot] = 49;
                        enemyHp[eventIds[eventIndex] + slot] = 1;
                        // Spaced 21 apart off the left edge. With originX 0 the fifth starts at
                        // x = -94.
                        enemyX[eventIds[eventIndex] + slot] = -10 - 21 * slot - originX;
                        enemyY[eventIds[eventIndex] + slot] = 10 - originY;
                        enemyTimer[eventIds[eventIndex] + slot] = 0;
                    }
                    break;
                case 12:
                    spawnCountB = 5;

                    for (int slot = 0; slot < spawnCountB; slot++) {
                        enemyType[eventIds[eventIndex] + slot] = 5;
                        enemyAnim[eventIds[eventIndex] + slot] = 20;
                        enemyHp[eventIds[eventIndex] + slot] = 1;
                        enemyX[eventIds[eventIndex] + slot] = -10 - 18 * slot - originX;
                        enemyY[eventIds[eventIndex] + slot] = 10 - originY;
                        enemyTimer[eventIds[eventIndex] + slot] = 0;
                    }
                    break;
                case 13:
                    spawnCountC = 5;

                    for (int slot = 0; slot < spawnCountC; slot++) {
                        enemyType[eventIds[eventIndex] + slot] = 6;
                        enemyAnim[eventIds[eventIndex] + slot] = 20;
                        enemyHp[eventIds[eventIndex] + slot] = 1;
                        // A diagonal line. With originX and originY 0, slot 2 starts at x
                        // = -34, y = 40.
                        enemyX[eventIds[eventIndex] + slot] = -10 - 12 * slot - originX;
                        enemyY[eventIds[eventIndex] + slot] = 10 + 15 * slot - originY;
                        enemyTimer[eventIds[eventIndex] + slot] = 0;
                    }
                    break;
                case 21:
                    carrierState[eventIds[eventIndex]] = 1;
                    carrierSprite[eventIds[eventIndex]] = 30;
                    carrierX[eventIds[eventIndex]] = 15 - originX;
                    carrierY[eventIds[eventIndex]] = 120 + originY - bottomBarHeight;
                    armor[eventIds[eventIndex]] = 4;
                    carrierAge[eventIds[eventIndex]] = 0;
                    break;
                case 31:
                    enemyType[eventIds[eventIndex]] = 8;
                    enemyAnim[eventIds[eventIndex]] = 15;
                    enemyHp[eventIds[eventIndex]] = 5;
                    enemyX[eventIds[eventIndex]] = 15 - originX;
                    enemyY[eventIds[eventIndex]] = 120 + originY - bottomBarHeight;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 32:
                    enemyType[eventIds[eventIndex]] = 9;
                    enemyAnim[eventIds[eventIndex]] = 15;
                    enemyHp[eventIds[eventIndex]] = 5;
                    enemyX[eventIds[eventIndex]] = 89 - originX;
                    enemyY[eventIds[eventIndex]] = 120 + originY - bottomBarHeight;
                    enemyTimer[eventIds[eventIndex]] = 1;
                    break;
                case 33:
                    enemyType[eventIds[eventIndex]] = 20;
                    enemyAnim[eventIds[eventIndex]] = 19;
                    enemyHp[eventIds[eventIndex]] = 5;
                    enemyX[eventIds[eventIndex]] = -20 - originX;
                    enemyY[eventIds[eventIndex]] = eventParams[eventIndex] - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 34:
                    enemyType[eventIds[eventIndex]] = 21;
                    enemyAnim[eventIds[eventIndex]] = 18;
                    enemyHp[eventIds[eventIndex]] = 5;
                    enemyX[eventIds[eventIndex]] = 120 + originX;
                    enemyY[eventIds[eventIndex]] = eventParams[eventIndex] - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 41:
                    enemyType[eventIds[eventIndex]] = 13;
                    enemyAnim[eventIds[eventIndex]] = 26;
                    enemyHp[eventIds[eventIndex]] = 10;
                    enemyX[eventIds[eventIndex]] = -5 - originX;
                    enemyY[eventIds[eventIndex]] = 120 + originY - bottomBarHeight;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 42:
                    enemyType[eventIds[eventIndex]] = 14;
                    enemyAnim[eventIds[eventIndex]] = 26;
                    enemyHp[eventIds[eventIndex]] = 10;
                    enemyX[eventIds[eventIndex]] = 120 + originX - 33;
                    enemyY[eventIds[eventIndex]] = 120 + originY - bottomBarHeight;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 43:
                    enemyType[eventIds[eventIndex]] = 15;
                    enemyAnim[eventIds[eventIndex]] = 26;
                    enemyHp[eventIds[eventIndex]] = 10;
                    enemyX[eventIds[eventIndex]] = 5 - originX;
                    enemyY[eventIds[eventIndex]] = -30 - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
                    break;
                case 44:
                    enemyType[eventIds[eventIndex]] = 16;
                    enemyAnim[eventIds[eventIndex]] = 26;
                    enemyHp[eventIds[eventIndex]] = 10;
                    enemyX[eventIds[eventIndex]] = 120 + originX - 43;
                    enemyY[eventIds[eventIndex]] = -30 - originY;
                    enemyTimer[eventIds[eventIndex]] = 0;
            }

            // While bombTime is positive, a new entry takes 2 damage at once. Only the slot
            // named by eventIds[eventIndex] is checked, so in a group event the other four are not
            // hit.
            if (bombTime > 0 && enemyHp[eventIds[eventIndex]] > 0) {
                damageEnemy(eventIds[eventIndex], 2);
            }

            ++eventIndex;
        }

    }

	// Moves every enemy one frame according to its type's movement pattern
	void updateEnemies() {
		// Step tables for the 16 directions
		int[] slowDx = {0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -1};
		int[] slowDy = {-2, -2, -2, -1, 0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2};
		int[] midDx = {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1};
		int[] midDy = {-3, -3, -2, -1, 0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3};
		int[] fastDx = {0, 3, 6, 6, 6, 6, 6, 3, 0, -3, -6, -6, -6, -6, -6, -3};
		int[] fastDy = {-6, -6, -6, -3, 0, 3, 6, 6, 6, 6, 6, 3, 0, -3, -6, -6};
		for (int i = 0; i < 30; i++) {
			switch (enemyType[i]) {
				case 1:
					// Timer 0 dives 4 pixels per frame until level with or below the player. Steps
					// 2, 4, 6 and 7 then show sprite frames 11 to 14 for one frame each before the
					// climb.
					if (enemyTimer[i] == 0) {
						if (enemyY[i] >= playerY) {
							enemyTimer[i] = 2;
							enemyAnim[i] = 11;
							enemyY[i] += 4;
							break;
						}
						enemyY[i] += 4;
						break;
					}
					if (enemyTimer[i] == 2) {
						enemyTimer[i] = 4;
						enemyAnim[i] = 12;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyTimer[i] = 6;
						enemyAnim[i] = 13;
						break;
					}
					if (enemyTimer[i] == 6) {
						enemyTimer[i] = 7;
						enemyAnim[i] = 14;
						break;
					}
					if (enemyTimer[i] >= 7) {
						enemyTimer[i]++;
						enemyY[i] -= 4;
						if (enemyY[i] < -10 - originY) {
							// Type 0 frees the slot, and the default case skips it on later
							// frames.
							enemyType[i] = 0;
							enemyHp[i] = 0;
							break;
						}
						// Counting continues from 7, so the single shot comes on the 13th climbing
						// frame. The exit check runs first, so an enemy that leaves on that frame
						// does not fire.
						if (enemyTimer[i] == 20) {
							spawnShot(enemyX[i], enemyY[i]);
						}
						break;
					}
					enemyTimer[i]++;
					break;
				case 2:
					enemyTimer[i]++;
					if (enemyTimer[i] % 2 == 0) {
						enemyAnim[i] = 23;
					} else {
						enemyAnim[i] = 24;
					}
					// Only slots 0 to 3 get a direction, one diagonal each. This type in any other
					// slot animates in place until it expires.
					if (i == 0) {
						enemyX[i] += 2;
						enemyY[i] += 2;
					} else if (i == 1) {
						enemyX[i] -= 2;
						enemyY[i] += 2;
					} else if (i == 2) {
						enemyX[i] += 2;
						enemyY[i] -= 2;
					} else if (i == 3) {
						enemyX[i] -= 2;
						enemyY[i] -= 2;
					}
					// The timer is incremented before this test, so the enemy lasts 11 updates.
					if (enemyTimer[i] > 10) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					break;
				case 3:
					if (enemyTimer[i] == 0) {
						enemyX[i] += 3;
						enemyY[i] += 2;
					} else {
						enemyX[i] -= 3;
						enemyY[i] += 2;
					}
					if (enemyY[i] <= 120 + originY && enemyX[i] <= 120 + originX && enemyX[i] >= -10 - originX) {
						break;
					}
					enemyType[i] = 0;
					enemyHp[i] = 0;
					break;
				case 4:
					if (enemyTimer[i] == 0) {
						enemyX[i] += 3;
						if (enemyX[i] > 30) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 32) {
						// Two frames per heading, starting from 4 (rightward) and wrapping past
						// 15, so timer 1 to 32 sweeps a full circle. Timer 32 gives step 19, which
						// wraps to 3. Sprite frames run 47 to 54, one per pair of headings.
						int step = (enemyTimer[i] - 1) / 2 + 4;
						if (step >= 16) {
							step -= 16;
						}
						enemyAnim[i] = 47 + step / 2;
						enemyX[i] += midDx[step];
						enemyY[i] += midDy[step];
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] == 33) {
						enemyAnim[i] = 49;
						enemyX[i] += 3;
						if (enemyX[i] > 90) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 65) {
						// Same loop shifted by 33: timer 34 maps back to step 4 and timer 65 to
						// step 3.
						int step = (enemyTimer[i] - 34) / 2 + 4;
						if (step >= 16) {
							step -= 16;
						}
						enemyAnim[i] = 47 + step / 2;
						enemyX[i] += midDx[step];
						enemyY[i] += midDy[step];
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] == 66) {
						enemyAnim[i] = 49;
						enemyX[i] += 3;
						if (enemyX[i] > 120 + originX) {
							enemyType[i] = 0;
							enemyHp[i] = 0;
						}
					}
					break;
				case 5:
				case 6:
					// Sweeps right past 110, pauses on timer 1 to 3, sweeps left below 10, pauses
					// on timer 5 to 7, then leaves to the right.
					if (enemyTimer[i] == 0) {
						enemyX[i] += 6;
						if (enemyX[i] > 110) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 3) {
						enemyAnim[i] = 21;
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyAnim[i] = 22;
						enemyX[i] -= 6;
						if (enemyX[i] < 10) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 7) {
						enemyAnim[i] = 21;
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] >= 8) {
						enemyAnim[i] = 20;
						enemyX[i] += 6;
						if (enemyX[i] > 120 + originX) {
							enemyType[i] = 0;
							enemyHp[i] = 0;
						}
					}
					break;
				case 7:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 28;
						enemyX[i] += 3;
						if (enemyX[i] >= 75) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 1) {
						enemyAnim[i] = 26;
						enemyY[i] -= 4;
						if (enemyY[i] <= 28) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 2) {
						enemyAnim[i] = 27;
						enemyX[i] -= 3;
						if (enemyX[i] <= 10) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 3) {
						enemyAnim[i] = 26;
						enemyY[i] -= 4;
						if (enemyY[i] <= 16) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 4) {
						enemyAnim[i] = 28;
						enemyX[i] += 3;
						if (enemyX[i] >= 75) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 5) {
						enemyAnim[i] = 26;
						enemyY[i] -= 4;
						if (enemyY[i] <= -30 - originY) {
							enemyType[i] = 0;
							enemyHp[i] = 0;
						}
					}
					// At 3 pixels per frame, each horizontal pass lands on exactly one of x 40, 41
					// or 42, so one trail is fired per pass. The vertical legs stay at x 75 or
					// above, or 10 or below, and never match.
					if (enemyX[i] >= 40 && enemyX[i] <= 42) {
						spawnShotTrail(enemyX[i] + 19, enemyY[i] + 20);
					}
					break;
				case 8:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 16;
						enemyX[i] -= 2;
						enemyY[i]--;
						if (enemyX[i] <= 0) {
							enemyAnim[i] = 15;
							enemyX[i] = 0;
							enemyTimer[i] = 1;
						}
					} else if (enemyTimer[i] == 1) {
						enemyAnim[i] = 17;
						enemyX[i] += 2;
						enemyY[i]--;
						if (enemyX[i] >= 30) {
							enemyAnim[i] = 15;
							enemyX[i] = 30;
							enemyTimer[i] = 0;
						}
					}
					if (enemyY[i] < -15 - originY) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					// y drops by exactly 1 each frame, so this equality is met once on the way up.
					// A larger vertical step could skip it.
					if (enemyY[i] == 28) {
						spawnFan(enemyX[i] + 5, enemyY[i]);
					}
					break;
				case 9:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 16;
						enemyX[i] -= 2;
						enemyY[i]--;
						if (enemyX[i] <= 74) {
							enemyAnim[i] = 15;
							enemyX[i] = 74;
							enemyTimer[i] = 1;
						}
					} else if (enemyTimer[i] == 1) {
						enemyAnim[i] = 17;
						enemyX[i] += 2;
						enemyY[i]--;
						if (enemyX[i] >= 104) {
							enemyAnim[i] = 15;
							enemyX[i] = 104;
							enemyTimer[i] = 0;
						}
					}
					if (enemyY[i] < -15 - originY) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					if (enemyY[i] == 28) {
						spawnFan(enemyX[i] + 5, enemyY[i]);
					}
					break;
				case 13:
					enemyY[i] -= 2;
					if (enemyY[i] >= 120 + originY - 10) {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					} else if (enemyY[i] >= 120 + originY - 70) {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					} else if (enemyY[i] >= 120 + originY - (120 + originY)) {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					} else {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					}
					if (enemyY[i] < -30 - originY) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					// y moves in steps of 2, so the shots fire only if the spawn y has the same
					// parity as 50.
					if (enemyY[i] == 50) {
						// Overwrites the next two slots whatever they hold, so an enemy of this
						// type, or of types 15 and 16, must sit in slot 27 or lower to stay inside
						// the 30-entry arrays.
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
					}
					break;
				case 14:
					enemyY[i] -= 2;
					if (enemyY[i] >= 120 + originY - 10) {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					} else if (enemyY[i] >= 120 + originY - 70) {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					} else if (enemyY[i] >= 120 + originY - (120 + originY)) {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					} else {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					}
					if (enemyY[i] < -30 - originY) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					if (enemyY[i] == 50) {
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
					}
					break;
				case 15:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 20) {
							enemyTimer[i] = 1;
						}
						break;
					}
					if (enemyTimer[i] == 1) {
						enemyAnim[i] = 28;
						enemyX[i] += 3;
						if (enemyX[i] >= 120 + originX - 38 - 10) {
							enemyTimer[i] = 2;
						}
						break;
					}
					if (enemyTimer[i] == 2) {
						enemyY[i] += 2;
						enemyX[i] += 2;
						enemyTimer[i] = 3;
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
						break;
					}
					if (enemyTimer[i] == 3) {
						enemyAnim[i] = 26;
						enemyY[i] += 2;
						enemyTimer[i] = 4;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyAnim[i] = 27;
						enemyY[i] += 2;
						enemyX[i] -= 2;
						enemyTimer[i] = 5;
						break;
					}
					if (enemyTimer[i] == 5) {
						enemyX[i] -= 3;
						if (enemyX[i] <= 10) {
							enemyTimer[i] = 6;
						}
						break;
					}
					if (enemyTimer[i] == 6) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 80) {
							enemyTimer[i] = 7;
						}
						break;
					}
					if (enemyTimer[i] == 7) {
						enemyAnim[i] = 28;
						enemyY[i] += 2;
						enemyX[i] += 2;
						enemyTimer[i] = 8;
						break;
					}
					if (enemyTimer[i] == 8) {
						enemyX[i] += 3;
						if (enemyX[i] >= 20) {
							enemyTimer[i] = 9;
						}
						break;
					}
					if (enemyTimer[i] == 9) {
						enemyAnim[i] = 26;
						enemyY[i] -= 3;
						if (enemyY[i] < -30 - originY) {
							enemyType[i] = 0;
							enemyHp[i] = 0;
						}
					}
					break;
				case 16:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 20) {
							enemyTimer[i] = 1;
						}
						break;
					}
					if (enemyTimer[i] == 1) {
						enemyAnim[i] = 27;
						enemyX[i] -= 3;
						if (enemyX[i] <= 10) {
							enemyTimer[i] = 2;
						}
						break;
					}
					if (enemyTimer[i] == 2) {
						enemyY[i] += 2;
						enemyX[i] -= 2;
						enemyTimer[i] = 3;
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
						break;
					}
					if (enemyTimer[i] == 3) {
						enemyAnim[i] = 26;
						enemyY[i] += 2;
						enemyTimer[i] = 4;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyAnim[i] = 28;
						enemyY[i] += 2;
						enemyX[i] += 2;
						enemyTimer[i] = 5;
						break;
					}
					if (enemyTimer[i] == 5) {
						enemyX[i] += 3;
						if (enemyX[i] >= 120 + originX - 38 - 10) {
							enemyTimer[i] = 6;
						}
						break;
					}
					if (enemyTimer[i] == 6) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 80) {
							enemyTimer[i] = 7;
						}
						break;
					}
					if (enemyTimer[i] == 7) {
						enemyAnim[i] = 27;
						enemyY[i] += 2;
						enemyX[i] -= 2;
						enemyTimer[i] = 8;
						break;
					}
					if (enemyTimer[i] == 8) {
						enemyX[i] -= 3;
						if (enemyX[i] <= 120 + originX - 38 - 20) {
							enemyTimer[i] = 9;
						}
						break;
					}
					if (enemyTimer[i] == 9) {
						enemyAnim[i] = 26;
						enemyY[i] -= 3;
						if (enemyY[i] < -30 - originY) {
							enemyType[i] = 0;
							enemyHp[i] = 0;
						}
					}
					break;
				case 17:
					// Homing: turn one step toward the target until close, then fly straight on
					if (enemyTimer[i] <= 15) {
						int targetDir = directionOf(enemyX[i], enemyY[i]);
						// Turns one step the shorter way round the 16-step circle. Heading 2 with
						// target 14 gives diff 12, so it steps down through 0 to 15. A diff of
						// exactly 8 turns downward in both branches.
						if (targetDir >= enemyTimer[i]) {
							int diff = targetDir - enemyTimer[i];
							if (diff != 0) {
								if (diff >= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						} else {
							int diff = enemyTimer[i] - targetDir;
							if (diff != 0) {
								if (diff <= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						}
						enemyAnim[i] = 31 + enemyTimer[i];
						enemyX[i] += fastDx[enemyTimer[i]];
						enemyY[i] += fastDy[enemyTimer[i]];
						// Locks once within 10 pixels on both axes, so the shot keeps its last
						// heading instead of circling the player.
						if (enemyX[i] - playerX <= 10 && enemyX[i] - playerX >= -10 && enemyY[i] - playerY <= 10 && enemyY[i] - playerY >= -10) {
							enemyTimer[i] += 16;
						}
						break;
					}
					enemyX[i] += fastDx[enemyTimer[i] - 16];
					enemyY[i] += fastDy[enemyTimer[i] - 16];
					if (enemyX[i] <= 120 + originX && enemyX[i] >= -10 && enemyY[i] <= 120 + originY && enemyY[i] >= -10) {
						break;
					}
					enemyType[i] = 0;
					enemyHp[i] = 0;
					break;
				case 18:
					// Slow homing: re-aims one step every tenth frame while well inside the screen
					if (stageTime % 10 == 0 && enemyX[i] < 120 + originX - 10 && enemyX[i] > 10 && enemyY[i] < 120 + originY - 10
							&& enemyY[i] > 10) {
						int targetDir = directionOf(enemyX[i], enemyY[i]);
						if (targetDir >= enemyTimer[i]) {
							int diff = targetDir - enemyTimer[i];
							if (diff != 0) {
								if (diff >= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						} else {
							int diff = enemyTimer[i] - targetDir;
							if (diff != 0) {
								if (diff <= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						}
					}
					enemyAnim[i] = 31 + enemyTimer[i];
					enemyX[i] += slowDx[enemyTimer[i]];
					enemyY[i] += slowDy[enemyTimer[i]];
					if (enemyX[i] <= 120 + originX && enemyX[i] >= -10 - originX && enemyY[i] <= 120 + originY - bottomBarHeight && enemyY[i] >= -10) {
						break;
					}
					enemyType[i] = 0;
					enemyHp[i] = 0;
					break;
				case 19:
					// Vertical speed falls 6, 5, 4, 2 by height band while sideways speed rises 1,
					// 4, 5, 6. Timer 0 curves right; any other value curves left.
					if (enemyY[i] <= 45) {
						enemyY[i] += 6;
						break;
					}
					if (enemyY[i] <= 65) {
						enemyY[i] += 5;
						if (enemyTimer[i] == 0) {
							enemyAnim[i] = 38;
							enemyX[i]++;
							break;
						}
						enemyX[i]--;
						enemyAnim[i] = 40;
						break;
					}
					if (enemyY[i] <= 85) {
						enemyY[i] += 4;
						if (enemyTimer[i] == 0) {
							enemyAnim[i] = 37;
							enemyX[i] += 4;
							break;
						}
						enemyX[i] -= 4;
						enemyAnim[i] = 41;
						break;
					}
					if (enemyY[i] <= 100) {
						enemyY[i] += 2;
						if (enemyTimer[i] == 0) {
							enemyAnim[i] = 36;
							enemyX[i] += 5;
							break;
						}
						enemyX[i] -= 5;
						enemyAnim[i] = 42;
						break;
					}
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 35;
						enemyX[i] += 6;
					} else {
						enemyX[i] -= 6;
						enemyAnim[i] = 43;
					}
					if (enemyX[i] <= 120 + originX && enemyX[i] >= -10 - originX && enemyY[i] <= 120 + originY - bottomBarHeight
							&& enemyY[i] >= -10 - originY) {
						break;
					}
					enemyType[i] = 0;
					enemyHp[i] = 0;
					break;
				case 20:
					enemyX[i] += 5;
					if (enemyX[i] > 120 + originX) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					break;
				case 21:
					enemyX[i] -= 5;
					if (enemyX[i] < -20) {
						enemyType[i] = 0;
						enemyHp[i] = 0;
					}
					break;
				case 100:
					// Explosion animations end after their last frame
					enemyTimer[i]++;
					enemyAnim[i]++;
					if (enemyAnim[i] > 4) {
						enemyType[i] = 0;
					}
					break;
				case 101:
					enemyTimer[i]++;
					enemyAnim[i]++;
					if (enemyAnim[i] > 9) {
						enemyType[i] = 0;
					}
					break;
				default:
					break;
			}
		}
	}

	// Puts a homing enemy (type 17) into the given slot
	void spawnHoming(int slot, int x, int y, int direction) {
		enemyType[slot] = 17;
		enemyAnim[slot] = 31;
		enemyHp[slot] = 1;
		enemyX[slot] = x;
		enemyY[slot] = y;
		enemyTimer[slot] = direction;
	}

    // Spawns a shot aimed at the player; returns its slot, or 100 if none was spawned.
    int spawnShot(int x, int y) {
        int slot = 100;
        if (enemyFireDelay <= 0) {
            for (int i = 0; i < 100; ++i) {
                if (shotActive[i] == 0) {
                    slot = i;
                    break;
                }
            }
        } else {
            slot = 100;
        }

        if (slot < 100) {
            shotActive[slot] = 1;
            shotX[slot] = x;
            shotY[slot] = y;
            int dx = playerX - x;
            int dy = playerY - y;
            int signX;
            if (dx >= 0) {
                signX = 1;
            } else {
                signX = -1;
                dx *= -1;
            }

            int signY;
            if (dy >= 0) {
                signY = 1;
            } else {
                signY = -1;
                dy *= -1;
            }

            int steps;
            // The longer axis moves 4 per tick. The shorter axis moves its distance divided by the
            // number of steps, rounded half up. Example: dx=22, dy=9 gives steps=5, vx=4, and
            // vy=9/5=1 plus one because 9%5=4 >= 2, so vy=2.
            if (dx >= dy) {
                steps = dx / 4;
                // The clamp keeps a target nearer than 4 on the long axis from dividing by zero.
                // The short axis then covers its whole distance in one tick. With dx=dy=0 the shot
                // moves along +x at 4.
                if (steps == 0) {
                    steps = 1;
                }

                shotSpeedX[slot] = 4 * signX;
                shotSpeedY[slot] = dy / steps;
                if (dy % steps > 0 && dy % steps >= steps / 2) {
                    shotSpeedY[slot]++;
                }

                shotSpeedY[slot] *= signY;
            } else {
                steps = dy / 4;
                if (steps == 0) {
                    steps = 1;
                }

                shotSpeedX[slot] = dx / steps;
                shotSpeedY[slot] = 4 * signY;
                if (dx % steps > 0 && dx % steps >= steps / 2) {
                    shotSpeedX[slot]++;
                }

                shotSpeedX[slot] *= signX;
            }
        }

        return slot;
    }

    void moveShots() {
        for (int i = 0; i < 100; ++i) {
            if (shotActive[i] == 1) {
                shotX[i] += shotSpeedX[i];
                shotY[i] += shotSpeedY[i];
                // Every cull uses the same bound on both axes, 120 plus originY minus
                // bottomBarHeight. The margin of 5 past the top and left lets a shot leave fully
                // before it is freed.
                if (shotX[i] < -5 || shotX[i] > 120 + originY - bottomBarHeight || shotY[i] < -5 || shotY[i] > 120 + originY - bottomBarHeight) {
                    shotActive[i] = 0;
                }
            }
        }

    }

    // Spawns an aimed shot plus two shots diverging from it.
    void spawnShotTrail(int x, int y) {
        int count = 0;
        int first = spawnShot(x, y);

        // If spawnShot returned 100 (pool full or enemyFireDelay positive), this loop starts past the
        // pool and no side shots spawn either. Side shots only take slots after the first one, and
        // fewer than two spawn if fewer are free.
        for (int i = first + 1; i < 100; ++i) {
            if (shotActive[i] == 0) {
                shotActive[i] = 1;
                shotX[i] = x;
                shotY[i] = y;
                if (count == 0) {
                    // Each side shot is the aimed velocity turned about 45 degrees one way or the
                    // other and halved. The bump below pushes each nonzero part one further from
                    // zero. Example: aimed (4, 2) gives (2, 4) and (4, -2).
                    shotSpeedX[i] = (shotSpeedX[first] - shotSpeedY[first]) / 2;
                    shotSpeedY[i] = (shotSpeedY[first] + shotSpeedX[first]) / 2;
                } else {
                    shotSpeedX[i] = (shotSpeedX[first] + shotSpeedY[first]) / 2;
                    shotSpeedY[i] = (shotSpeedY[first] - shotSpeedX[first]) / 2;
                }

                if (shotSpeedX[i] > 0) {
                    shotSpeedX[i]++;
                } else if (shotSpeedX[i] < 0) {
                    shotSpeedX[i]--;
                }

                if (shotSpeedY[i] > 0) {
                    shotSpeedY[i]++;
                } else if (shotSpeedY[i] < 0) {
                    shotSpeedY[i]--;
                }

                if (count >= 1) {
                    return;
                }

                ++count;
            }
        }

    }

    void updateCarriers() {
        for (int i = 0; i < 4; ++i) {
            if (carrierState[i] == 1) {
                carrierY[i] -= 2;
                // The carrier rises 2 per tick, and at 40 or less the slot becomes enemy type 7 at
                // that position. The sprite switch at 60 only happens when carrierY starts an even
                // distance above 60.
                if (carrierY[i] <= 40) {
                    carrierState[i] = 0;
                    enemyType[i] = 7;
                    enemyAnim[i] = 26;
                    enemyHp[i] = 7;
                    enemyX[i] = carrierX[i];
                    enemyY[i] = carrierY[i];
                    enemyTimer[i] = 0;
                } else if (carrierY[i] == 60) {
                    carrierSprite[i] = 29;
                }
            } else if (carrierState[i] == 2) {
                // Mode 2 stays in place: sprite 30 at age 2 and 29 at age 5. At age 6 it becomes
                // enemy type 7 without changing enemyX, enemyY or enemyTimer.
                carrierAge[i]++;
                if (carrierAge[i] > 5) {
                    carrierState[i] = 0;
                    enemyType[i] = 7;
                    enemyAnim[i] = 26;
                    enemyHp[i] = 7;
                } else if (carrierAge[i] == 2) {
                    carrierSprite[i] = 30;
                } else if (carrierAge[i] == 5) {
                    carrierSprite[i] = 29;
                }
            }
        }

    }

    // Spawns five shots in a fan, tilted by where the player stands relative to x.
    void spawnFan(int x, int y) {
        int count = 0;
        if (enemyFireDelay <= 0) {
            int dx = x - playerX;
            int row;
            // A dx above 15 means the player is left of the shooter, picking row 0; within 15
            // either way picks row 1. Only free slots are filled, so a nearly full pool yields
            // fewer than five shots.
            if (dx > 15) {
                row = 0;
            } else if (dx < -15) {
                row = 2;
            } else {
                row = 1;
            }

            for (int i = 0; i < 100; ++i) {
                if (shotActive[i] == 0) {
                    shotActive[i] = 1;
                    shotX[i] = x;
                    shotY[i] = y;
                    shotSpeedX[i] = shotDxTable[row][count];
                    shotSpeedY[i] = shotDyTable[row][count];
                    count++;
                    if (count >= 5) {
                        break;
                    }
                }
            }
        }

    }

    void updatePlane() {
        int i;
        // Phase 0 descends 2 per tick until planeY reaches 0, then becomes phase 1 on the next
        // tick. Phase 1 attacks and sweeps, and phase 201 retreats upward. Every phase keeps enemy
        // slots 0-2 at (planeX, planeY).
        if (planeY < 0 && planeState == 0) {
            planeY += 2;

            for (i = 0; i <= 2; ++i) {
                enemyX[i] = planeX;
                enemyY[i] = planeY;
            }
        } else if (planeState == 0) {
            planeState = 1;
        } else if (planeState == 1) {
            // A fan fires every 35 ticks. A 25-tick cycle fires trails at ticks 21, 23 and 25 from
            // y offsets 30, 22 and 14, adding a bomb aimed at the player at tick 21. All of these
            // leave from planeX+64.
            enemyTimer[1]++;
            if (enemyTimer[1] >= 35) {
                spawnFan(planeX + 64, planeY + 60);
                enemyTimer[1] = 0;
            }

            enemyTimer[2]++;
            if (enemyTimer[2] == 21) {
                spawnShotTrail(planeX + 64, planeY + 30);
                if (enemyFireDelay <= 0) {
                    for (i = 0; i < 30; ++i) {
                        if (bombActive[i] == 0) {
                            effectType[i] = 2;
                            effectSprite[i] = 16;
                            effectFrame[i] = directionOf(planeX + 64, planeY + 30);
                            effectX[i] = planeX + 64;
                            effectY[i] = planeY + 30;
                            effectAge[i] = 0;
                            bombActive[i] = 1;
                            break;
                        }
                    }
                }
            }

            if (enemyTimer[2] == 23) {
                spawnShotTrail(planeX + 64, planeY + 22);
            }

            if (enemyTimer[2] >= 25) {
                spawnShotTrail(planeX + 64, planeY + 14);
                enemyTimer[2] = 0;
            }

            // enemyTimer[0] is the sweep direction: 0 moves right up to 30, and 1 moves left down
            // to -30.
            if (enemyTimer[0] == 0) {
                planeX++;
                if (planeX > 30) {
                    planeX = 30;
                    enemyTimer[0] = 1;
                }

                for (i = 0; i <= 2; ++i) {
                    enemyX[i] = planeX;
                    enemyY[i] = planeY;
                }
            } else {
                planeX--;
                if (planeX < -30) {
                    planeX = -30;
                    enemyTimer[0] = 0;
                }

                for (i = 0; i <= 2; ++i) {
                    enemyX[i] = planeX;
                    enemyY[i] = planeY;
                }
            }
        } else if (planeState == 201) {
            planeY -= 2;

            for (i = 0; i <= 2; ++i) {
                enemyX[i] = planeX;
                enemyY[i] = planeY;
            }
        }

    }

    void updateUnits() {
        int i;
        // Types 2 and 3 move down 2 per tick, types 1, 4, 5 and 6 move 1, and others hold. With
        // bossEndState 1, unit 0 rises 3 per tick until clamped at exitY; bossEndState 101 then stops all
        // movement here.
        if (bossEndState == 0) {
            for (i = 0; i < unitCount; ++i) {
                if (groundType[i] == 1) {
                    groundY[i]++;
                } else if (groundType[i] != 2 && groundType[i] != 3) {
                    if (groundType[i] == 4) {
                        groundY[i]++;
                    } else if (groundType[i] == 5) {
                        groundY[i]++;
                    } else if (groundType[i] == 6) {
                        groundY[i]++;
                    }
                } else {
                    groundY[i] += 2;
                }
            }
        } else if (bossEndState == 1) {
            groundY[0] -= 3;
            if (groundY[0] <= exitY) {
                groundY[0] = exitY;
                bossEndState = 101;
            }
        }

    }

    void updateUnitFrames() {
        // Entries 0 to partCount-2 are visited here, while damageAllUnits also visits partCount-1.
        for (int i = 0; i < partCount - 1; ++i) {
            switch (actionType[i]) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                case 11:
                case 12:
                case 14:
                case 15:
                case 18:
                    actionFrame[i] = directionOf(groundX[partUnit[i]] + actionOffsetX[i], groundY[partUnit[i]] + actionOffsetY[i]);
                    break;
                case 16:
                    actionFrame[i] = directionOf(groundX[partUnit[i]] + actionOffsetX[i], groundY[partUnit[i]] + actionOffsetY[i]);
                    // This reduces the 16-way direction to three burst bases: 2-6 gives 0, 10-14
                    // gives 2, and the rest give 1. updateActions then fires directions base
                    // through base+2.
                    if (actionFrame[i] >= 2 && actionFrame[i] <= 6) {
                        actionFrame[i] = 0;
                    } else if (actionFrame[i] < 10 || actionFrame[i] > 14) {
                        actionFrame[i] = 1;
                    } else {
                        actionFrame[i] = 2;
                    }
                    break;
                case 101:
                    partSprite[i]++;
                    // A wreck starts at sprite 86 and is freed, with type 0 and inactive, once it
                    // passes 90.
                    if (partSprite[i] > 90) {
                        actionType[i] = 0;
                        objectHp[i] = 0;
                    }
            }
        }

    }

    void updateActions() {
        // Same index range as updateUnitFrames.
        for (int i = 0; i < partCount - 1; ++i) {
            if (actionType[i] != 1 && actionType[i] != 11 && actionType[i] != 14 && actionType[i] != 15) {
                if (actionType[i] == 2) {
                    actionDelay[i]++;
                    // This fires on the tick the delay exceeds the smaller of alivePartCount*4
                    // and actionLimit, so fewer live enemies shorten the wait. Example: 3 alive
                    // with actionLimit 40 fires every 13th tick, and none alive fires every tick.
                    // Types 1, 11, 14, 15, 6, 10, 12, 16 and 18 use the same rule.
                    if (actionDelay[i] > alivePartCount * 4 || actionDelay[i] > actionLimit) {
                        spawnEffect(i, 2, 16);
                        actionDelay[i] = 0;
                    }
                } else if (actionType[i] != 3 && actionType[i] != 5) {
                    if (actionType[i] == 4) {
                        // This fires when the unit's y is 19 or 20. Testing two adjacent values
                        // means a unit moving 2 per tick lands on exactly one of them, while a
                        // unit moving 1 per tick matches both and fires twice. With level
                        // 4 or more, it also fires inside the playfield whenever y%30 is 0 or 1.
                        if (groundY[partUnit[i]] + actionOffsetY[i] != 20 && groundY[partUnit[i]] + actionOffsetY[i] != 19) {
                            if (level >= 4 && groundY[partUnit[i]] + actionOffsetY[i] > 0 && groundY[partUnit[i]] + actionOffsetY[i] < 120 + originY - bottomBarHeight && ((groundY[partUnit[i]] + actionOffsetY[i]) % 30 == 0 || (groundY[partUnit[i]] + actionOffsetY[i]) % 30 == 1)) {
                                spawnEffect(i, 2, 16);
                            }
                        } else {
                            spawnEffect(i, 2, 16);
                        }
                    } else if (actionType[i] == 6) {
                        actionDelay[i]++;
                        if (actionDelay[i] > alivePartCount * 4 || actionDelay[i] > actionLimit) {
                            spawnShotTrail(groundX[partUnit[i]] + actionOffsetX[i], groundY[partUnit[i]] + actionOffsetY[i]);
                            actionDelay[i] = 0;
                        }
                    } else if (actionType[i] == 9) {
                        // Type 9 runs a 15-tick cycle only while its y lies above -10 and at least
                        // 10 inside the bottom limit. The frame is -1 on ticks 10-11 and -2 on
                        // ticks 12-14. On tick 14 it also spawns an enemy in the first free slot
                        // among 10-19, if any.
                        if (groundY[partUnit[i]] + actionOffsetY[i] <= 120 + originY - bottomBarHeight - 10 && groundY[partUnit[i]] + actionOffsetY[i] > -10) {
                            actionDelay[i]++;
                            if (actionDelay[i] >= 10 && actionDelay[i] <= 11) {
                                actionFrame[i] = -1;
                            } else if (actionDelay[i] >= 12 && actionDelay[i] <= 13) {
                                actionFrame[i] = -2;
                            } else if (actionDelay[i] == 14) {
                                for (int j = 10; j < 20; ++j) {
                                    if (enemyType[j] == 0) {
                                        spawnHoming(j, groundX[partUnit[i]] + actionOffsetX[i] + 2, groundY[partUnit[i]] + actionOffsetY[i] - 10, 0);
                                        break;
                                    }
                                }

                                actionFrame[i] = -2;
                            } else if (actionDelay[i] >= 15) {
                                actionFrame[i] = 0;
                                actionDelay[i] = 0;
                            } else {
                                actionFrame[i] = 0;
                            }
                        }
                    } else if (actionType[i] != 10 && actionType[i] != 12 && actionType[i] != 18) {
                        if (actionType[i] == 16) {
                            actionDelay[i]++;
                            if (actionDelay[i] > alivePartCount * 4 || actionDelay[i] > actionLimit) {
                                for (int direction = actionFrame[i]; direction <= actionFrame[i] + 2; ++direction) {
                                    spawnUnitBurst(i, direction);
                                }

                                actionDelay[i] = 0;
                            }
                        }
                    } else {
                        actionDelay[i]++;
                        if (actionDelay[i] > alivePartCount * 4 || actionDelay[i] > actionLimit) {
                            spawnUnitShot(i);
                            actionDelay[i] = 0;
                        }
                    }
                } else if (groundY[partUnit[i]] + actionOffsetY[i] != 20 && groundY[partUnit[i]] + actionOffsetY[i] != 19) {
                    // Types 3 and 5 follow the same rule, except the extra trigger is y%40 of 20
                    // or 21 and they fire a unit shot instead of an effect.
                    if (level >= 4 && groundY[partUnit[i]] + actionOffsetY[i] > 0 && groundY[partUnit[i]] + actionOffsetY[i] < 120 + originY - bottomBarHeight && ((groundY[partUnit[i]] + actionOffsetY[i]) % 40 == 20 || (groundY[partUnit[i]] + actionOffsetY[i]) % 40 == 21)) {
                        spawnUnitShot(i);
                    }
                } else {
                    spawnUnitShot(i);
                }
            } else {
                actionDelay[i]++;
                if (actionDelay[i] > alivePartCount * 4 || actionDelay[i] > actionLimit) {
                    spawnEffect(i, 1, 0);
                    actionDelay[i] = 0;
                }
            }
        }

    }

    void spawnUnitShot(int action) {
        int slot = 0;

        // The outer loop always returns after one scan, so a full pool drops the shot silently.
        // Velocity comes from row 5 of the frame tables at the action's direction.
        while (true) {
            while (slot < 100) {
                if (shotActive[slot] != 0) {
                    ++slot;
                } else {
                    shotActive[slot] = 1;
                    shotX[slot] = groundX[partUnit[action]] + actionOffsetX[action];
                    shotY[slot] = groundY[partUnit[action]] + actionOffsetY[action];
                    shotSpeedX[slot] = DIRECTION_DX[5][actionFrame[action]];
                    shotSpeedY[slot] = DIRECTION_DY[5][actionFrame[action]];
                    break;
                }
            }

            return;
        }
    }

    void spawnEffect(int action, int kind, int sprite) {
        int slot = 0;

        // Same single scan as spawnUnitShot; a full pool drops the effect.
        while (true) {
            while (slot < 30) {
                if (bombActive[slot] != 0) {
                    ++slot;
                } else {
                    effectType[slot] = kind;
                    effectSprite[slot] = sprite;
                    effectFrame[slot] = actionFrame[action];
                    effectX[slot] = groundX[partUnit[action]] + actionOffsetX[action];
                    effectY[slot] = groundY[partUnit[action]] + actionOffsetY[action];
                    effectAge[slot] = 0;
                    bombActive[slot] = 1;
                    break;
                }
            }

            return;
        }
    }

    void spawnUnitBurst(int action, int direction) {
        int slot = 0;

        while (true) {
            while (slot < 30) {
                if (bombActive[slot] != 0) {
                    ++slot;
                } else {
                    effectType[slot] = 4;
                    effectSprite[slot] = 36;
                    effectFrame[slot] = direction;
                    effectX[slot] = groundX[partUnit[action]] + actionOffsetX[action] + 7;
                    effectY[slot] = groundY[partUnit[action]] + actionOffsetY[action] + 7;
                    effectAge[slot] = 0;
                    bombActive[slot] = 1;
                    break;
                }
            }

            return;
        }
    }

    void updateEffects() {
        for (int i = 0; i < 30; ++i) {
            if (bombActive[i] == 1) {
                // Kind 2 travels along its direction for 10 ticks, then becomes kind 3 with sprite
                // 32. Kind 3 cycles columns age%4 for 12 ticks and is then freed. The off-field
                // cull below applies to every kind.
                if (effectType[i] == 2) {
                    effectAge[i]++;
                    if (effectAge[i] > 10) {
                        effectType[i] = 3;
                        effectSprite[i] = 32;
                        effectAge[i] = 0;
                        effectFrame[i] = 0;
                    } else {
                        effectX[i] += DIRECTION_DX[effectType[i]][effectFrame[i]];
                        effectY[i] += DIRECTION_DY[effectType[i]][effectFrame[i]];
                    }
                } else if (effectType[i] == 3) {
                    effectAge[i]++;
                    if (effectAge[i] > 12) {
                        bombActive[i] = 0;
                    } else {
                        effectFrame[i] = effectAge[i] % 4;
                        effectX[i] += DIRECTION_DX[effectType[i]][effectFrame[i]];
                        effectY[i] += DIRECTION_DY[effectType[i]][effectFrame[i]];
                    }
                } else {
                    effectX[i] += DIRECTION_DX[effectType[i]][effectFrame[i]];
                    effectY[i] += DIRECTION_DY[effectType[i]][effectFrame[i]];
                }

                if (effectX[i] < -5 || effectX[i] > 120 + originY - bottomBarHeight || effectY[i] < -5 || effectY[i] > 120 + originY - bottomBarHeight) {
                    bombActive[i] = 0;
                }
            }
        }

    }

    // Returns one of 16 direction indices pointing from (x, y) toward the player.
    int directionOf(int x, int y) {
        // Directions count clockwise from 0, with the player straight above and y growing
        // downward, through 4 to the right, 8 below and 12 to the left. Within each quadrant, a
        // ratio under 0.2 snaps to the axis and a ratio under 0.67 picks the neighbour next to
        // that axis. Example: dx=10, dy=40 gives 1000 > 800 but 1000 <= 2680, so 7. When the
        // player stands exactly on (x, y), the first branch returns 8.
        int dx = playerX - x;
        int dy = playerY - y;
        if (dx >= 0 && dy >= 0) {
            if (dx * 100 <= dy * 20) {
                return 8;
            } else if (dy * 100 <= dx * 20) {
                return 4;
            } else if (dx * 100 <= dy * 67) {
                return 7;
            } else {
                return dy * 100 <= dx * 67 ? 5 : 6;
            }
        } else if (dx >= 0 && dy <= 0) {
            dy *= -1;
            if (dx * 100 <= dy * 20) {
                return 0;
            } else if (dy * 100 <= dx * 20) {
                return 4;
            } else if (dx * 100 <= dy * 67) {
                return 1;
            } else {
                return dy * 100 <= dx * 67 ? 3 : 2;
            }
        } else if (dx <= 0 && dy <= 0) {
            dx *= -1;
            dy *= -1;
            if (dx * 100 <= dy * 20) {
                return 0;
            } else if (dy * 100 <= dx * 20) {
                return 12;
            } else if (dx * 100 <= dy * 67) {
                return 15;
            } else {
                return dy * 100 <= dx * 67 ? 13 : 14;
            }
        } else {
            dx *= -1;
            if (dx * 100 <= dy * 20) {
                return 8;
            } else if (dy * 100 <= dx * 20) {
                return 12;
            } else if (dx * 100 <= dy * 67) {
                return 9;
            } else {
                return dy * 100 <= dx * 67 ? 11 : 10;
            }
        }
    }

    void updateBadges() {
        for (int i = 0; i < 5; ++i) {
            if (badgeType[i] != 0) {
                // Badges fall 1 every other frame, but not while bombTime is positive. Types
                // 1-5 each last 16 ticks before advancing, wrapping from 5 back to 1.
                if (stageTime % 2 == 0 && bombTime <= 0) {
                    badgeY[i]++;
                }

                if (badgeY[i] > 120 + originY - bottomBarHeight) {
                    badgeType[i] = 0;
                } else if (badgeType[i] >= 1 && badgeType[i] <= 5) {
                    badgeTimer[i]++;
                    if (badgeTimer[i] > 15) {
                        badgeTimer[i] = 0;
                        badgeType[i]++;
                        if (badgeType[i] > 5) {
                            badgeType[i] = 1;
                        }
                    }
                }
            }
        }

    }

    void damageAllEnemies() {
        for (int i = 0; i < 30; ++i) {
            if (enemyHp[i] > 0) {
                damageEnemy(i, 2);
            }
        }

    }

    void clearShots() {
        for (int i = 0; i < 100; ++i) {
            shotActive[i] = 0;
        }

    }

    void damageAllUnits() {
        for (int i = 0; i < partCount; ++i) {
            // Only units between -20 and the bottom limit take damage, and all partCount entries
            // are checked.
            if (objectHp[i] > 0 && groundY[partUnit[i]] + actionOffsetY[i] > -20 && groundY[partUnit[i]] + actionOffsetY[i] <= 120 + originY - bottomBarHeight) {
                damageUnit(i, 2);
            }
        }

    }

    void clearEffects() {
        for (int i = 0; i < 30; ++i) {
            bombActive[i] = 0;
        }

    }

  // Checks every live player shot against the enemies and applies damage on a hit.
  void checkCellEnemyHits() {
    // Each live part hits at most one enemy per call, the lowest-index overlapping one, because
    // every inner loop breaks on its first hit. Kinds 4 and 10 are the exception: a full-strength
    // shot with damage left over goes on to the next enemy.
    for (int unit = 0; unit < slotCounts[weaponType]; unit++) {
      if (liveCellCount[unit] <= 0) continue;
      switch (cellKinds[unit]) {
        case 1: 
        case 7: 
          // Part 0 uses a fixed box, 1 above to 8 below slotY and 0 to 10 across slotX, instead of
          // the per-kind table.
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][0] - 1 > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + 8 < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + 0 > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + 10 < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            // Setting 10 takes the part out of every later check, including checkShotHits and
            // checkBombHits.
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int enemy = 0; enemy < 30; enemy++) {
              // Example for kind 1 (boxTop -1, boxBottom 5, boxLeft -1, boxRight 5): a part at
              // slotX 40, slotY 60 spans 39..45 and 59..65. A type 1 enemy at enemyX 44, enemyY 64
              // spans 45..57 and 65..75. The edges touch at 45 and 65, and touching counts as a
              // hit.
              if (enemyHp[enemy] <= 0 || slotY[unit][part] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][part] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][part] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][part] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
              cellHealth[unit][part] = 10;
              liveCellCount[unit]--;
              damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
              break;
            }
          }
          break;
        case 2: 
        case 8: 
          // Kinds 2 and 8 test parts 0 to 2 only, and only at health exactly 1. Values 2 to 9,
          // which cases 1 and 7 accept, are ignored here.
          if (cellHealth[unit][0] == 1) for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][0] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
            break;
          }
          if (cellHealth[unit][1] == 1) for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][1] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][1] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][1] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][1] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][1] = 10;
            liveCellCount[unit]--;
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
            break;
          }
          if (cellHealth[unit][2] == 1) for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][2] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][2] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][2] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][2] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][2] = 10;
            liveCellCount[unit]--;
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
            break;
          }
          break;
        case 4: 
        case 10: 
          for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][0] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            // A full-strength shot keeps going while it has damage left; a weakened one stops at the next hit
            if (cellHealth[unit][0] == 2) {
              // With damage 2 against an enemy with health 1, the leftover is 1. The shot drops to
              // health 1 and keeps scanning without losing a hit.
              int remaining = damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
              if (remaining > 0) {
                cellHealth[unit][0] = 1;
                continue;
              }
              // A leftover of zero or less means the enemy absorbed the whole hit, so the shot is
              // spent outright rather than counted down.
              cellHealth[unit][0] = 10;
              liveCellCount[unit] = 0;
              break;
            }
            if (cellHealth[unit][0] != 1) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit] = 0;
            // A weakened shot deals half damage, which is 1 for kinds 4 and 10, and is always
            // spent afterwards.
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]] / 2);
            break;
          }
          break;
        case 5: 
        case 11: 
          // Part 0 uses a fixed box here: 1 above to 10 below slotY and 0 to 14 across slotX.
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][0] - 1 > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + 10 < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + 0 > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + 14 < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int enemy = 0; enemy < 30; enemy++) {
              if (enemyHp[enemy] <= 0 || slotY[unit][part] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][part] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][part] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][part] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
              cellHealth[unit][part] = 10;
              liveCellCount[unit]--;
              damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
              break;
            }
          }
          break;
        default: 
          // Kinds without their own case are single shots. The first hit zeroes liveCellCount
          // whatever damage is left over.
          for (int enemy = 0; enemy < 30; enemy++) {
            if (enemyHp[enemy] <= 0 || slotY[unit][0] + boxTop[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + boxBottom[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + boxLeft[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + boxRight[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit] = 0;
            damageEnemy(enemy, WEAPON_DAMAGE[cellKinds[unit]]);
            break;
          }
      }
    }
  }

  // Applies damage to an enemy and returns the damage left over after its health is used up.
  int damageEnemy(int enemy, int damage) {
    // The result is damage minus the health before the hit. Positive means damage is left over;
    // zero or negative means the enemy absorbed all of it. For example, health 3 hit for 1 returns
    // -2 and leaves 2.
    switch (enemyType[enemy]) {
      case 1: 
      case 2: 
      case 3: 
      case 17: 
      case 18: 
      case 19: {
        int health = enemyHp[enemy];
        frameScore += ENEMY_SCORE[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        enemyHp[enemy] = 0;
        enemyTimer[enemy] = 0;
        return damage - health;
      }
      case 4: {
        int health = enemyHp[enemy];
        frameScore += ENEMY_SCORE[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        enemyHp[enemy] = 0;
        enemyTimer[enemy] = 0;
        // Each kill counts spawnCountA down. Once it reaches 0, this kill and every later one try
        // to drop badge 1 into the first slot with badgeType 0. If all five slots are taken, no
        // badge drops. Nothing here resets the counter.
        spawnCountA--;
        if (spawnCountA <= 0) for (int slot = 0; slot < 5; slot++) {
          if (badgeType[slot] != 0) continue;
          badgeType[slot] = 1;
          badgeTimer[slot] = 0;
          badgeX[slot] = enemyX[enemy];
          badgeY[slot] = enemyY[enemy];
          // Badge x is clamped to 0..103, while y is kept as is.
          if (badgeX[slot] < 0) {
            badgeX[slot] = 0;
            break;
          }
          if (badgeX[slot] <= 103) break;
          badgeX[slot] = 103;
          break;
        }
        return damage - health;
      }
      case 5: {
        int health = enemyHp[enemy];
        frameScore += ENEMY_SCORE[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        enemyHp[enemy] = 0;
        enemyTimer[enemy] = 0;
        // Same rule as type 4, using spawnCountB and badge 6; type 6 uses spawnCountC and badge 7.
        spawnCountB--;
        if (spawnCountB <= 0) for (int slot = 0; slot < 5; slot++) {
          if (badgeType[slot] != 0) continue;
          badgeType[slot] = 6;
          badgeTimer[slot] = 0;
          badgeX[slot] = enemyX[enemy];
          badgeY[slot] = enemyY[enemy];
          if (badgeX[slot] < 0) {
            badgeX[slot] = 0;
            break;
          }
          if (badgeX[slot] <= 103) break;
          badgeX[slot] = 103;
          break;
        }
        return damage - health;
      }
      case 6: {
        int health = enemyHp[enemy];
        frameScore += ENEMY_SCORE[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        enemyHp[enemy] = 0;
        enemyTimer[enemy] = 0;
        spawnCountC--;
        if (spawnCountC <= 0) for (int slot = 0; slot < 5; slot++) {
          if (badgeType[slot] != 0) continue;
          badgeType[slot] = 7;
          badgeTimer[slot] = 0;
          badgeX[slot] = enemyX[enemy];
          badgeY[slot] = enemyY[enemy];
          if (badgeX[slot] < 0) {
            badgeX[slot] = 0;
            break;
          }
          if (badgeX[slot] <= 103) break;
          badgeX[slot] = 103;
          break;
        }
        return damage - health;
      }
      case 7: {
        int health = enemyHp[enemy];
        // Health runs out once damage reaches it, and each time that costs one armor. With
        // armor left, the enemy becomes type 200 and its position is copied to carrierX/carrierY. With
        // none left, it becomes type 101 and scores.
        enemyHp[enemy] -= damage;
        if (enemyHp[enemy] <= 0) {
          armor[enemy]--;
          if (armor[enemy] <= 0) {
            frameScore += ENEMY_SCORE[enemyType[enemy]];
            enemyType[enemy] = 101;
            enemyAnim[enemy] = 5;
            enemyHp[enemy] = 0;
            enemyTimer[enemy] = 0;
          } else {
            enemyType[enemy] = 200;
            enemyHp[enemy] = 0;
            carrierState[enemy] = 2;
            carrierSprite[enemy] = 29;
            carrierAge[enemy] = 0;
            carrierX[enemy] = enemyX[enemy];
            carrierY[enemy] = enemyY[enemy];
          }
        }
        return damage - health;
      }
      case 8: 
      case 9: 
      case 20: 
      case 21: {
        int health = enemyHp[enemy];
        enemyHp[enemy] -= damage;
        if (enemyHp[enemy] <= 0) {
          frameScore += ENEMY_SCORE[enemyType[enemy]];
          enemyType[enemy] = 100;
          enemyAnim[enemy] = 0;
          enemyHp[enemy] = 0;
          enemyTimer[enemy] = 0;
        }
        return damage - health;
      }
      case 10: 
      case 11: 
      case 12: {
        // These types lose no health. A hit counts planeHp down only while planeState is 1,
        // and returning 0 stops a piercing shot here.
        if (planeState == 1) planeHp -= damage;
        return 0;
      }
      case 13: 
      case 14: 
      case 15: 
      case 16: {
        int health = enemyHp[enemy];
        enemyHp[enemy] -= damage;
        if (enemyHp[enemy] <= 0) {
          // bonusCount rises once for each destroyed enemy of types 13 to 16.
          bonusCount++;
          frameScore += ENEMY_SCORE[enemyType[enemy]];
          enemyType[enemy] = 101;
          enemyAnim[enemy] = 5;
          enemyHp[enemy] = 0;
          enemyTimer[enemy] = 0;
        }
        return damage - health;
      }
    }
    // Any other type keeps the full damage. Types 100, 101 and 200 never get here, because their
    // enemyHp is 0.
    return damage;
  }

  // Lets player shots cancel enemy bullets they touch.
  void checkShotHits() {
    // Only kinds 1, 5, 7 and 11 cancel enemy bullets, and a part cancels at most one per call.
    for (int unit = 0; unit < slotCounts[weaponType]; unit++) {
      if (liveCellCount[unit] <= 0) continue;
      switch (cellKinds[unit]) {
        case 1: 
        case 7: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int shot = 0; shot < 100; shot++) {
            // An enemy bullet is a 4-by-4 box. shotY is compared along slotY and shotX
            // along slotX, and only shotActive exactly 1 is live.
            if (shotActive[shot] != 1 || slotY[unit][0] - 1 > shotY[shot] + 4 || slotY[unit][0] + 8 < shotY[shot] + 0 || slotX[unit][0] + 0 > shotX[shot] + 4 || slotX[unit][0] + 10 < shotX[shot] + 0) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            shotActive[shot] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int shot = 0; shot < 100; shot++) {
              if (shotActive[shot] != 1 || slotY[unit][part] + boxTop[cellKinds[unit]] > shotY[shot] + 4 || slotY[unit][part] + boxBottom[cellKinds[unit]] < shotY[shot] + 0 || slotX[unit][part] + boxLeft[cellKinds[unit]] > shotX[shot] + 4 || slotX[unit][part] + boxRight[cellKinds[unit]] < shotX[shot] + 0) continue;
              cellHealth[unit][part] = 10;
              liveCellCount[unit]--;
              shotActive[shot] = 0;
              break;
            }
          }
          break;
        case 5: 
        case 11: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int shot = 0; shot < 100; shot++) {
            if (shotActive[shot] != 1 || slotY[unit][0] - 1 > shotY[shot] + 4 || slotY[unit][0] + 10 < shotY[shot] + 0 || slotX[unit][0] + 0 > shotX[shot] + 4 || slotX[unit][0] + 14 < shotX[shot] + 0) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            shotActive[shot] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int shot = 0; shot < 100; shot++) {
              if (shotActive[shot] != 1 || slotY[unit][part] + boxTop[cellKinds[unit]] > shotY[shot] + 4 || slotY[unit][part] + boxBottom[cellKinds[unit]] < shotY[shot] + 0 || slotX[unit][part] + boxLeft[cellKinds[unit]] > shotX[shot] + 4 || slotX[unit][part] + boxRight[cellKinds[unit]] < shotX[shot] + 0) continue;
              cellHealth[unit][part] = 10;
              liveCellCount[unit]--;
              shotActive[shot] = 0;
              break;
            }
          }
      }
    }
  }

  // Lets player shots destroy the enemy effects (shells, missiles) they touch.
  void checkBombHits() {
    for (int unit = 0; unit < slotCounts[weaponType]; unit++) {
      if (liveCellCount[unit] <= 0) continue;
      switch (cellKinds[unit]) {
        case 1: 
        case 7: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int bomb = 0; bomb < 30; bomb++) {
            // Bomb bounds come from offset tables indexed by effectType and effectFrame, so effectFrame
            // must stay within its kind's row. effectY is compared along slotY and effectX along
            // slotX.
            if (bombActive[bomb] != 1 || slotY[unit][0] - 1 > effectY[bomb] + SPRITE_BOTTOM[effectType[bomb]][effectFrame[bomb]] || slotY[unit][0] + 8 < effectY[bomb] + SPRITE_TOP[effectType[bomb]][effectFrame[bomb]] || slotX[unit][0] + 0 > effectX[bomb] + SPRITE_RIGHT[effectType[bomb]][effectFrame[bomb]] || slotX[unit][0] + 10 < effectX[bomb] + SPRITE_LEFT[effectType[bomb]][effectFrame[bomb]]) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            bombActive[bomb] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int bomb = 0; bomb < 30; bomb++) {
              if (bombActive[bomb] != 1 || slotY[unit][part] + boxTop[cellKinds[unit]] > effectY[bomb] + SPRITE_BOTTOM[effectType[bomb]][effectFrame[bomb]] || slotY[unit][part] + boxBottom[cellKinds[unit]] < effectY[bomb] + SPRITE_TOP[effectType[bomb]][effectFrame[bomb]] || slotX[unit][part] + boxLeft[cellKinds[unit]] > effectX[bomb] + SPRITE_RIGHT[effectType[bomb]][effectFrame[bomb]] || slotX[unit][part] + boxRight[cellKinds[unit]] < effectX[bomb] + SPRITE_LEFT[effectType[bomb]][effectFrame[bomb]]) continue;
              cellHealth[unit][part] = 10;
              liveCellCount[unit]--;
              bombActive[bomb] = 0;
              break;
            }
          }
          break;
        case 5: 
        case 11: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int bomb = 0; bomb < 30; bomb++) {
            if (bombActive[bomb] != 1 || slotY[unit][0] - 1 > effectY[bomb] + SPRITE_BOTTOM[effectType[bomb]][effectFrame[bomb]] || slotY[unit][0] + 10 < effectY[bomb] + SPRITE_TOP[effectType[bomb]][effectFrame[bomb]] || slotX[unit][0] + 0 > effectX[bomb] + SPRITE_RIGHT[effectType[bomb]][effectFrame[bomb]] || slotX[unit][0] + 14 < effectX[bomb] + SPRITE_LEFT[effectType[bomb]][effectFrame[bomb]]) continue;
            cellHealth[unit][0] = 10;
            liveCellCount[unit]--;
            bombActive[bomb] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int bomb = 0; bomb < 30; bomb++) {
              if (bombActive[bomb] != 1 || slotY[unit][part] + boxTop[cellKinds[unit]] > effectY[bomb] + SPRITE_BOTTOM[effectType[bomb]][effectFrame[bomb]] || slotY[unit][part] + boxBottom[cellKinds[unit]] < effectY[bomb] + SPRITE_TOP[effectType[bomb]][effectFrame[bomb]] || slotX[unit][part] + boxLeft[cellKinds[unit]] > effectX[bomb] + SPRITE_RIGHT[effectType[bomb]][effectFrame[bomb]] || slotX[unit][part] + boxRight[cellKinds[unit]] < effectX[bomb] + SPRITE_LEFT[effectType[bomb]][effectFrame[bomb]]) continue;
              cellHealth[unit][part] = 10;
              liveCellCount[unit]--;
              bombActive[bomb] = 0;
              break;
            }
          }
      }
    }
  }

    /**
     * Tests every live weapon cell against every live unit. The number of cells comes from
     * slotCounts[weaponType]. A cell slot hits at most one unit per call because of the break,
     * except a full-strength shot of kind 4 or 10 with damage left over, and cellHealth 10 marks a
     * slot as spent.
     */
    void checkCellHits()
    {
        for (int cell = 0; cell < slotCounts[weaponType]; ++cell) {
            if (liveCellCount[cell] > 0) {
                switch (cellKinds[cell]) {
                    case 1:
                    case 7:
                        if (cellHealth[cell][0] > 0 && cellHealth[cell][0] < 10) {
                            for (int blast = 0; blast < partCount; ++blast) {
                                // Slot 0 of these kinds uses a fixed box of -1..8 by 0..10 instead
                                // of the per-kind table. Only slots 1 to 6 use boxTop and the
                                // related tables.
                                if (objectHp[blast] > 0 && slotY[cell][0] - 1 <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][0] + 8 >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][0] + 0 <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][0] + 10 >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                    cellHealth[cell][0] = 10;
                                    --liveCellCount[cell];
                                    this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        for (int slot = 1; slot < 7; ++slot) {
                            if (cellHealth[cell][slot] > 0 && cellHealth[cell][slot] < 10) {
                                for (int blast = 0; blast < partCount; ++blast) {
                                    // slotY is checked against groundY using the boxTop/boxBottom
                                    // columns, and slotX against groundX using boxLeft/boxRight.
                                    // The unit's span on each axis runs from OBJECT_HIT_Y to
                                    // OBJECT_HIT_H and from OBJECT_HIT_X to OBJECT_HIT_W. All
                                    // bounds are inclusive, so boxes that only touch still count
                                    // as a hit.
                                    if (objectHp[blast] > 0 && slotY[cell][slot] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][slot] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][slot] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][slot] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                        cellHealth[cell][slot] = 10;
                                        --liveCellCount[cell];
                                        this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                    case 8:
                        // Only slots 0 to 2 take part for these kinds, and only while their health
                        // is exactly 1.
                        if (cellHealth[cell][0] == 1) {
                            for (int blast = 0; blast < partCount; ++blast) {
                                if (objectHp[blast] > 0 && slotY[cell][0] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][0] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][0] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][0] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                    cellHealth[cell][0] = 10;
                                    --liveCellCount[cell];
                                    this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        if (cellHealth[cell][1] == 1) {
                            for (int blast = 0; blast < partCount; ++blast) {
                                if (objectHp[blast] > 0 && slotY[cell][1] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][1] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][1] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][1] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                    cellHealth[cell][1] = 10;
                                    --liveCellCount[cell];
                                    this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        if (cellHealth[cell][2] == 1) {
                            for (int blast = 0; blast < partCount; ++blast) {
                                if (objectHp[blast] > 0 && slotY[cell][2] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][2] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][2] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][2] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                    cellHealth[cell][2] = 10;
                                    --liveCellCount[cell];
                                    this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 10:
                        for (int blast = 0; blast < partCount; ++blast) {
                            if (objectHp[blast] > 0 && slotY[cell][0] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][0] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][0] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][0] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                // Two-stage cell. At health 2 it hits with the full damage and is
                                // used up only if damageUnit reports nothing left over. Otherwise
                                // it drops to 1 and the loop goes on, so a later overlapping unit
                                // in the same pass takes the half-damage hit below. Worked case
                                // with damage 2: a unit on 2 health returns 0, so the cell is
                                // spent. A unit on 1 health returns 1, so the cell pierces.
                                if (cellHealth[cell][0] == 2) {
                                    if (this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]) <= 0) {
                                        cellHealth[cell][0] = 10;
                                        liveCellCount[cell] = 0;
                                        break;
                                    }

                                    cellHealth[cell][0] = 1;
                                } else if (cellHealth[cell][0] == 1) {
                                    cellHealth[cell][0] = 10;
                                    liveCellCount[cell] = 0;
                                    // The half is integer division. Kinds 4 and 10 have a
                                    // WEAPON_DAMAGE value of 2, so this last hit deals 1.
                                    this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]] / 2);
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 11:
                        if (cellHealth[cell][0] > 0 && cellHealth[cell][0] < 10) {
                            for (int blast = 0; blast < partCount; ++blast) {
                                if (objectHp[blast] > 0 && slotY[cell][0] - 1 <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][0] + 10 >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][0] + 0 <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][0] + 14 >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                    cellHealth[cell][0] = 10;
                                    --liveCellCount[cell];
                                    this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        for (int slot = 1; slot < 7; ++slot) {
                            if (cellHealth[cell][slot] > 0 && cellHealth[cell][slot] < 10) {
                                for (int blast = 0; blast < partCount; ++blast) {
                                    if (objectHp[blast] > 0 && slotY[cell][slot] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][slot] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][slot] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][slot] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                        cellHealth[cell][slot] = 10;
                                        --liveCellCount[cell];
                                        this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        // Kinds with a single shot are used up completely by their first hit,
                        // whatever liveCellCount held before.
                        for (int blast = 0; blast < partCount; ++blast) {
                            if (objectHp[blast] > 0 && slotY[cell][0] + boxTop[cellKinds[cell]] <= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_H[actionType[blast]] && slotY[cell][0] + boxBottom[cellKinds[cell]] >= groundY[partUnit[blast]] + actionOffsetY[blast] + OBJECT_HIT_Y[actionType[blast]] && slotX[cell][0] + boxLeft[cellKinds[cell]] <= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_W[actionType[blast]] && slotX[cell][0] + boxRight[cellKinds[cell]] >= groundX[partUnit[blast]] + actionOffsetX[blast] + OBJECT_HIT_X[actionType[blast]]) {
                                cellHealth[cell][0] = 10;
                                liveCellCount[cell] = 0;
                                this.damageUnit(blast, WEAPON_DAMAGE[cellKinds[cell]]);
                                break;
                            }
                        }
                }
            }
        }
    }

    // Returns the damage left over after the unit is destroyed, or 0 if it absorbed all of it.
    int damageUnit(int unit, int damage)
    {
        int healthBefore;
        switch (actionType[unit]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
                healthBefore = objectHp[unit];
                objectHp[unit] -= damage;
                if (objectHp[unit] <= 0) {
                    --alivePartCount;
                    frameScore += OBJECT_SCORE[actionType[unit]];
                    // Normal kinds switch to 101 with timer 86 when they die. Kinds 9 and 16 go
                    // straight to 0, and that is the only difference between the two blocks.
                    actionType[unit] = 101;
                    actionFrame[unit] = 0;
                    partSprite[unit] = 86;
                    objectHp[unit] = 0;
                    actionDelay[unit] = 0;
                    return damage - healthBefore;
                }

                return 0;
            // These types share one health pool in bossHp instead of their own objectHp.
            // They never die here, always absorb all of the damage and stay hittable.
            case 7:
            case 8:
            case 13:
            case 17:
                bossHp -= damage;
                return 0;
            case 9:
            case 16:
                healthBefore = objectHp[unit];
                objectHp[unit] -= damage;
                if (objectHp[unit] <= 0) {
                    --alivePartCount;
                    frameScore += OBJECT_SCORE[actionType[unit]];
                    actionType[unit] = 0;
                    actionFrame[unit] = 0;
                    partSprite[unit] = 86;
                    objectHp[unit] = 0;
                    actionDelay[unit] = 0;
                    return damage - healthBefore;
                } else {
                    return 0;
                }
            // Types not listed absorb nothing and hand back the whole damage. This covers dead
            // units marked 0 or 101, so a piercing cell keeps its full strength past them.
            default:
                return damage;
        }
    }

    void checkEnemyHits()
    {
        // Contact only counts in state 1. State 301 starts the hit-recovery count that drawPlayer
        // blinks through, and 401 starts the death sequence.
        if (playerState == 1) {
            if (playerPower == 0) {
                // Only the first colliding enemy is handled, and the method returns, so one call
                // costs at most one hit.
                for (int enemy = 0; enemy < 30; ++enemy)
                    if (enemyHp[enemy] > 0 && playerY + playerHitMinYOffsets[0] <= enemyY[enemy] + enemyHitBottom[enemyType[enemy]] && playerY + playerHitMaxYOffsets[0] >= enemyY[enemy] + enemyHitTop[enemyType[enemy]] && playerX + playerHitMinXOffsets[0] <= enemyX[enemy] + enemyHitRight[enemyType[enemy]] && playerX + playerHitMaxXOffsets[0] >= enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) {
                        playerState = 301;
                        // Energy can reach exactly 0 and the player survives. Only a negative
                        // value starts the death state.
                        energy -= ENEMY_CONTACT_DAMAGE[enemyType[enemy]];
                        if (energy < 0)
                            playerState = 401;

                        this.damageEnemy(enemy, 100);
                        return;
                    }
            } else
                for (int enemy = 0; enemy < 30; ++enemy)
                    if (enemyHp[enemy] > 0 && playerY + playerHitMinYOffsets[1] <= enemyY[enemy] + enemyHitBottom[enemyType[enemy]] && playerY + playerHitMaxYOffsets[1] >= enemyY[enemy] + enemyHitTop[enemyType[enemy]] && playerX + playerHitMinXOffsets[1] <= enemyX[enemy] + enemyHitRight[enemyType[enemy]] && playerX + playerHitMaxXOffsets[1] >= enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) {
                        playerState = 301;
                        // A hit in another form takes one layer away instead of energy. Form 2
                        // steps down to 1 and keeps the +6 weapon offset. Form 1 steps down to 0
                        // and removes the offset, so weaponType goes back into the 0 to 5 range.
                        if (playerPower == 1) {
                            playerPower = 0;
                            weaponType -= 6;
                        } else {
                            playerPower = 1;
                        }

                        this.damageEnemy(enemy, 100);
                        return;
                    }
            }

    }

    void checkBulletHits()
    {
        if (playerState == 1) {
            if (playerPower == 0) {
                // Shots use a fixed 4 by 4 box. shotY is checked against playerY and
                // shotX against playerX. Each hit costs a flat 4 energy.
                for (int shot = 0; shot < 100; ++shot)
                    if (shotActive[shot] == 1 && playerY + playerHitMinYOffsets[0] <= shotY[shot] + 4 && playerY + playerHitMaxYOffsets[0] >= shotY[shot] + 0 && playerX + playerHitMinXOffsets[0] <= shotX[shot] + 4 && playerX + playerHitMaxXOffsets[0] >= shotX[shot] + 0) {
                        playerState = 301;
                        energy -= 4;
                        if (energy < 0)
                            playerState = 401;

                        shotActive[shot] = 0;
                        return;
                    }
            } else
                for (int shot = 0; shot < 100; ++shot)
                    if (shotActive[shot] == 1 && playerY + playerHitMinYOffsets[1] <= shotY[shot] + 4 && playerY + playerHitMaxYOffsets[1] >= shotY[shot] + 0 && playerX + playerHitMinXOffsets[1] <= shotX[shot] + 4 && playerX + playerHitMaxXOffsets[1] >= shotX[shot] + 0) {
                        playerState = 301;
                        if (playerPower == 1) {
                            playerPower = 0;
                            weaponType -= 6;
                        } else {
                            playerPower = 1;
                        }

                        shotActive[shot] = 0;
                        return;
                    }
            }

    }

    void checkPlayerBombHits()
    {
        if (playerState == 1) {
            if (playerPower == 0) {
                for (int bomb = 0; bomb < 30; ++bomb)
                    if (bombActive[bomb] == 1 && playerY + playerHitMinYOffsets[0] <= effectY[bomb] + SPRITE_BOTTOM[effectType[bomb]][effectFrame[bomb]] && playerY + playerHitMaxYOffsets[0] >= effectY[bomb] + SPRITE_TOP[effectType[bomb]][effectFrame[bomb]] && playerX + playerHitMinXOffsets[0] <= effectX[bomb] + SPRITE_RIGHT[effectType[bomb]][effectFrame[bomb]] && playerX + playerHitMaxXOffsets[0] >= effectX[bomb] + SPRITE_LEFT[effectType[bomb]][effectFrame[bomb]]) {
                        playerState = 301;
                        // The energy lost depends on the bomb kind; kind 4 costs 24.
                        energy -= bombDamage[effectType[bomb]];
                        if (energy < 0)
                            playerState = 401;

                        bombActive[bomb] = 0;
                        return;
                    }
            } else
                for (int bomb = 0; bomb < 30; ++bomb)
                    if (bombActive[bomb] == 1 && playerY + playerHitMinYOffsets[1] <= effectY[bomb] + SPRITE_BOTTOM[effectType[bomb]][effectFrame[bomb]] && playerY + playerHitMaxYOffsets[1] >= effectY[bomb] + SPRITE_TOP[effectType[bomb]][effectFrame[bomb]] && playerX + playerHitMinXOffsets[1] <= effectX[bomb] + SPRITE_RIGHT[effectType[bomb]][effectFrame[bomb]] && playerX + playerHitMaxXOffsets[1] >= effectX[bomb] + SPRITE_LEFT[effectType[bomb]][effectFrame[bomb]]) {
                        playerState = 301;
                        if (playerPower == 1) {
                            playerPower = 0;
                            weaponType -= 6;
                        } else {
                            playerPower = 1;
                        }

                        bombActive[bomb] = 0;
                        return;
                    }
            }

    }

    void checkBadgeHits()
    {
        // Badges can also be collected while the player is recovering from a hit, during states
        // 301 to 310.
        if (playerState == 1 || playerState >= 301 && playerState <= 310) {
            int kindFactor;
            if (playerPower == 0)
                kindFactor = 0;
            else
                kindFactor = 1;

            for (int badge = 0; badge < 5; ++badge) {
                if (badgeType[badge] != 0 && playerY + playerHitMinYOffsets[kindFactor] <= badgeY[badge] + 13 && playerY + playerHitMaxYOffsets[kindFactor] >= badgeY[badge] - 1 && playerX + playerHitMinXOffsets[kindFactor] <= badgeX[badge] + 13 && playerX + playerHitMaxXOffsets[kindFactor] >= badgeX[badge] - 1) {
                    switch (badgeType[badge]) {
                        case 1:
                            // A health badge adds 8, capped at energyCap. Badge 7 refills energy
                            // to the cap.
                            energy += 8;
                            if (energy > energyCap)
                                energy = energyCap;
                            break;
                        case 2:
                            // Weapon badge 2 upgrades step by step. Any weapon other than 1 or 5
                            // becomes 1, and a second pickup moves 1 to 5, where it stays. The +6
                            // offset of the current form is kept.
                            int baseWeapon = weaponType - 6 * kindFactor;
                            if (baseWeapon != 1 && baseWeapon != 5)
                                weaponType = 1 + 6 * kindFactor;
                            else
                                weaponType = 5 + 6 * kindFactor;

                            this.clearSlots();
                            ammo += 400;
                            // Each weapon pickup adds 400 ammo, capped at 809. For example, 600 +
                            // 400 gives 809.
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 3:
                            weaponType = 2 + 6 * kindFactor;
                            this.clearSlots();
                            ammo += 400;
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 4:
                            weaponType = 3 + 6 * kindFactor;
                            this.clearSlots();
                            ammo += 400;
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 5:
                            weaponType = 4 + 6 * kindFactor;
                            this.clearSlots();
                            ammo += 400;
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 6:
                            playerPower = 2;
                            // Going up from the base form adds the +6 weapon offset. From form 1
                            // or 2 the offset is already there, so only playerPower changes.
                            weaponType += 6 * (1 - kindFactor);
                            break;
                        case 7:
                            energy = energyCap;
                    }

                    badgeType[badge] = 0;
                }

                // Badge 6 can change playerPower partway through the loop while kindFactor still holds
                // the old form. Stopping here keeps later badges in this pass from being tested
                // with the wrong hit box and weapon offset.
                if (playerPower != 0 && kindFactor == 0)
                    break;
            }
        }

    }

    void drawPlayer()
    {
        int[] bobOffsets = { -5, -10, -5, 0, 5, 10, 5 };
        if (playerState == 1) {
            // The tilt frame depends only on the sign of playerDx: 0 for standing, positive for
            // image 1, negative for image 2.
            if (playerDx == 0) {
                // playerX and playerY give the top-left corner of the sprite.
                this.drawImage(screenGraphics, playerImages[0], playerX, playerY, Graphics.LEFT | Graphics.TOP);
            } else if (playerDx > 0) {
                this.drawImage(screenGraphics, playerImages[1], playerX, playerY, Graphics.LEFT | Graphics.TOP);
            } else {
                this.drawImage(screenGraphics, playerImages[2], playerX, playerY, Graphics.LEFT | Graphics.TOP);
            }
        } else if (playerState >= 201 && playerState <= 214) {
            // Each frame lasts two ticks. States 201 to 214 give frames 0 to 6, which match the
            // seven bobOffsets and playerImages 3 to 9.
            int frame = (playerState - 201) / 2;
            int imageIndex = 3 + frame;
            this.drawImage(screenGraphics, playerImages[imageIndex], playerX, playerY + bobOffsets[frame], Graphics.LEFT | Graphics.TOP);
        } else if (playerState >= 301 && playerState <= 310) {
            // blink while recovering from a hit
            if (playerState % 2 != 0) {
                this.drawImage(screenGraphics, playerImages[0], playerX, playerY, Graphics.LEFT | Graphics.TOP);
            }
        } else if (playerState >= 401 && playerState <= 410) {
            // Each death frame lasts three ticks. States 401 to 410 map to enemyImages 0 to 3.
            this.drawImage(screenGraphics, enemyImages[(playerState - 401) / 3], playerX, playerY, Graphics.LEFT | Graphics.TOP);
        } else if (playerState >= 501 && playerState <= 515) {
            // The effect frames count down from 5 to 1 while the sprite rises 2 pixels per tick,
            // up to 28 pixels at state 515.
            int imageIndex = 5 - (playerState - 501) / 3;
            int y = playerY - (playerState - 501) * 2;
            this.drawImage(screenGraphics, effectImages[imageIndex], playerX, y, Graphics.LEFT | Graphics.TOP);
        } else if (playerState == 600) {
            this.drawImage(screenGraphics, playerImages[0], playerX, playerY, Graphics.LEFT | Graphics.TOP);
        }

    }

    // Draws a pair of images beside the player, chosen by playerPower.
    void drawPowerPods() {
        // Values other than 1 and 2 draw nothing. The two copies are 26 px apart, at playerX - 9
        // and playerX + 17, one pixel below playerY.
        if (playerPower == 1) {
            // Each coordinate pair is an image's top-left corner.
            drawImage(screenGraphics, playerImages[10], playerX - 9, playerY + 1, Graphics.LEFT | Graphics.TOP);
            drawImage(screenGraphics, playerImages[10], playerX + 17, playerY + 1, Graphics.LEFT | Graphics.TOP);
        } else if (playerPower == 2) {
            drawImage(screenGraphics, playerImages[11], playerX - 9, playerY + 1, Graphics.LEFT | Graphics.TOP);
            drawImage(screenGraphics, playerImages[11], playerX + 17, playerY + 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Draws the first slotCounts[weaponType] cells by their kind; entries in
    // state 10 are drawn with shotImages[7] once and then cleared to 0.
    void drawSlots() {
        // slotCounts[weaponType] must never exceed 5, because cellKinds and the slot arrays hold
        // only 5 cells. weaponType must stay within 0 to 11, the length of slotCounts.
        for (int cell = 0; cell < slotCounts[weaponType]; cell++) {
            // Kinds outside 0 to 11 draw nothing, and kinds 2 and 8 share one layout. The 10-reset
            // only happens for cells reached here, so a state-10 entry outside the current count
            // stays at 10.
            switch (cellKinds[cell]) {
                case 0:
                    // Only state 1 shows the normal image. Any other value except 10 draws
                    // nothing.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, shotImages[0], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 1:
                    // The state-10 test must come first because 10 is also greater than 0. With
                    // the order swapped, a breaking entry would keep drawing shotImages[1] and would
                    // never be reset to 0.
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 7, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, shotImages[1], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[1], slotX[cell][0] + 7, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    // Entry 0 is drawn as a pair 7 px apart, while entries 1 to 4 are drawn singly
                    // at their own positions.
                    for (int slot = 1; slot < 5; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, shotImages[7], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, shotImages[1], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    break;
                case 2:
                case 8:
                    // Entries 0, 1 and 2 each have their own image (shotImages 0, 2 and 3). Each is
                    // shown only in state 1.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, shotImages[0], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    if (cellHealth[cell][1] == 1) {
                        drawImage(screenGraphics, shotImages[2], slotX[cell][1], slotY[cell][1], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][1] == 10) {
                        cellHealth[cell][1] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][1], slotY[cell][1], Graphics.LEFT | Graphics.TOP);
                    }
                    if (cellHealth[cell][2] == 1) {
                        drawImage(screenGraphics, shotImages[3], slotX[cell][2], slotY[cell][2], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][2] == 10) {
                        cellHealth[cell][2] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][2], slotY[cell][2], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 3:
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, shotImages[4], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        // The break images are drawn at -2 and +9, spanning wider than the single
                        // normal image.
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] - 2, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 9, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 4:
                    // States 1 and 2 draw the same image. Other values except 10 draw nothing.
                    if (cellHealth[cell][0] == 1 || cellHealth[cell][0] == 2) {
                        drawImage(screenGraphics, shotImages[5], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 5:
                    // This follows the same order rule as kind 1, but with shotImages[6] and a pair
                    // spacing of 9 px.
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 9, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, shotImages[6], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[6], slotX[cell][0] + 9, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    for (int slot = 1; slot < 5; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, shotImages[7], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, shotImages[6], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    break;
                case 6:
                    // The pair is 18 px apart in both the normal and the break state.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, shotImages[0], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[0], slotX[cell][0] + 18, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 18, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 7:
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 7, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, shotImages[1], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[1], slotX[cell][0] + 7, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    // Unlike kind 1, this loop covers entries 1 to 6.
                    for (int slot = 1; slot < 7; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, shotImages[7], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, shotImages[1], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    break;
                case 9:
                    // The normal pair sits at +0 and +20. The break images at -2, +9, +18 and +29
                    // repeat kind 3's -2/+9 offsets for each copy: 20 - 2 = 18 and 20 + 9 = 29.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, shotImages[4], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[4], slotX[cell][0] + 20, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] - 2, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 9, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 18, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 29, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 10:
                    if (cellHealth[cell][0] == 1 || cellHealth[cell][0] == 2) {
                        drawImage(screenGraphics, shotImages[5], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[5], slotX[cell][0] + 18, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 18, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 11:
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[7], slotX[cell][0] + 9, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, shotImages[6], slotX[cell][0], slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                        drawImage(screenGraphics, shotImages[6], slotX[cell][0] + 9, slotY[cell][0], Graphics.LEFT | Graphics.TOP);
                    }
                    // This works like kind 5, but the loop covers entries 1 to 6.
                    for (int slot = 1; slot < 7; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, shotImages[7], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, shotImages[6], slotX[cell][slot], slotY[cell][slot], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    break;
            }
        }
    }
    
    void drawForeground() {
        final int[][] pcX = { { 3, 120, 60, 70 }, { 61, 80, 110, 47 }, { 30, 75, 65, 80 }, { 17, 69, 66, 58 }, { 3, 101, 64, 62 } };
        final int[][] pcY = { { 20, 26, 5, 60 }, { 27, 23, 30, 62 }, { 32, 25, 44, 60 }, { 31, 35, 4, 58 }, { 30, 29, 6, 52 } };
        // The scattering branch covers planeState 101 to 111 inclusive; every other value draws
        // the intact body with four exhaust images.
        if(planeState < 101 || planeState > 111){
			drawImage(screenGraphics,ayakoImages[0],planeX,planeY,Graphics.LEFT | Graphics.TOP);
			// The exhaust alternates between ayakoImages[1] and [2] on odd and even frames.
			drawImage(screenGraphics,ayakoImages[1 + stageTime%2], planeX + 32, planeY + 19, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics,ayakoImages[1 + stageTime%2], planeX + 47, planeY + 19, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics,ayakoImages[1 + stageTime%2], planeX + 76, planeY + 19, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics,ayakoImages[1 + stageTime%2], planeX + 91, planeY + 19, Graphics.LEFT | Graphics.TOP);
		}else if(planeState >= 101 || planeState < 111){
			// blinking body with the pieces scattering outwards frame by frame
			if(planeState % 2 == 0)
				drawImage(screenGraphics,ayakoImages[0],planeX,planeY,Graphics.LEFT | Graphics.TOP);
			for(int i=0;i<5;i++){
				// Piece group i starts one step after group i - 1 and runs through sprites 0 to 4;
				// at planeState 104, group 1 shows enemyImages[2] and group 4 has not started
				// yet.
				final int j = planeState - 101 - i;
				if(j>=0 && j<5)
					for(int l = 0; l < 4; l++)
						drawImage(screenGraphics, enemyImages[0+j],planeX+pcX[i][l],planeY + pcY[i][l],Graphics.LEFT | Graphics.TOP);
			}
		}
    }

    void drawUnits() {
        // unitCount must not exceed 6, the length of the unit arrays; a type outside 1 to 6
        // draws nothing.
        for (int i = 0; i < unitCount; i++)
            if (groundType[i] == 1) {
                drawImage(screenGraphics, shipImages[1], groundX[i], groundY[i], Graphics.LEFT | Graphics.TOP);
            } else if (groundType[i] == 4) {
                drawImage(screenGraphics, shipImages[3], groundX[i], groundY[i], Graphics.LEFT | Graphics.TOP);
            } else if (groundType[i] == 5) {
                drawImage(screenGraphics, shipImages[4], groundX[i], groundY[i], Graphics.LEFT | Graphics.TOP);
            } else if (groundType[i] == 6) {
                drawImage(screenGraphics, yamatoImages[0], groundX[i], groundY[i], Graphics.LEFT | Graphics.TOP);
                // Type 6 is drawn as the two yamatoImages halves, the second 159 units below the first.
                drawImage(screenGraphics, yamatoImages[1], groundX[i], groundY[i] + 159, Graphics.LEFT | Graphics.TOP);
            } else if(groundType[i] == 2){
				drawImage(screenGraphics,shipImages[0],groundX[i],groundY[i],Graphics.LEFT | Graphics.TOP);
			}else if(groundType[i] == 3){
				drawImage(screenGraphics,shipImages[2],groundX[i],groundY[i],Graphics.LEFT | Graphics.TOP);
			}

        // bossEndState 201 to 210 picks enemyImages[5] to [9], each held for two values, placed
        // relative to unit 0.
        if (bossEndState >= 201 && bossEndState < 211) {
            drawImage(screenGraphics, enemyImages[5 + (bossEndState - 201) / 2], groundX[0] + aimOffsetX - 15, groundY[0] + aimOffsetY - 15, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawParts() {
        for (int i = 0; i < partCount - 1; i++) {
            if (actionType[i] != 0) {
                // These three types advance one blast image per actionFrame step; all others
                // advance every second step. The resulting index must stay below 91.
                if (actionType[i] == 16 || actionType[i] == 9 || actionType[i] == 101) {
                    drawImage(screenGraphics, spriteImages[partSprite[i] + actionFrame[i]], groundX[partUnit[i]] + actionOffsetX[i], groundY[partUnit[i]] + actionOffsetY[i], Graphics.LEFT | Graphics.TOP);
                } else {
                    drawImage(screenGraphics, spriteImages[partSprite[i] + actionFrame[i] / 2], groundX[partUnit[i]] + actionOffsetX[i], groundY[partUnit[i]] + actionOffsetY[i], Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    void drawBombs() {
        for (int i = 0; i < 30; i++) {
            if (bombActive[i] == 1) {
                // effectSprite plus effectFrame must stay below 41, the length of houseImages.
                drawImage(screenGraphics, houseImages[effectSprite[i] + effectFrame[i]], effectX[i], effectY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawBadges() {
        for (int i = 0; i < 5; i++) {
            if (badgeType[i] != 0) {
                // Badge type 0 means empty; types 1 to 7 map to itemImages[0] to [6].
                drawImage(screenGraphics, itemImages[badgeType[i] - 1], badgeX[i], badgeY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawBoard() {
        // The tile count grows as the timer counts down: 2 tiles at 3, 5 at 2, 8 at 1; tiles at y
        // = -30 are partly off the top.
        if (bombTime != 0) {
            if (bombTime == 3) {
                drawImage(screenGraphics, shotImages[8], 45, 0, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 45, 60, Graphics.LEFT | Graphics.TOP);
            } else if (bombTime == 2) {
                drawImage(screenGraphics, shotImages[8], 15, 0, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 15, 60, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 75, -30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 75, 30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 75, 90, Graphics.LEFT | Graphics.TOP);
            } else if (bombTime == 1) {
                drawImage(screenGraphics, shotImages[8], 5, -30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 5, 30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 5, 90, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 45, 0, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 45, 60, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 80, -30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 80, 30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, shotImages[8], 80, 90, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawWave() {
        if (bombTime > 0) {
            // diagonal band of tiles that moves along with the timer
            for (int i = -originX; i < (120 + originX * 2) / 4; i++) {
                // With the arena offset at 0, tile i sits at x = 4i and y = 240 - 4i - (35 -
                // bombTime) * 13, so each timer step lifts the band 13 pixels; at bombTime =
                // 25, tile 0 is at y = 110.
                drawImage(screenGraphics, shotImages[9], originX + i * 4, (120 + originX) * 2 - i * 4 - (bombDuration - bombTime) * 13, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawEnemies() {
        for (int i = 0; i < 30; i++) {
            if (enemyType[i] != 0) {
                if (enemyType[i] == 200) {
                    // Type 200 reads carrierAge and armor, which hold only 4 entries, so it may
                    // only be used in slots 0 to 3. Lower armor draws more pieces: 3 gives one, 1
                    // gives three.
                    if (carrierAge[i] >= 1 && carrierAge[i] <= 3) {
                        if (armor[i] == 3) {
                            drawImage(screenGraphics, enemyImages[carrierAge[i]], enemyX[i] + 5, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                        } else if (armor[i] == 2) {
                            drawImage(screenGraphics, enemyImages[carrierAge[i]], enemyX[i] + 5, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                            drawImage(screenGraphics, enemyImages[carrierAge[i]], enemyX[i] + 15, enemyY[i] + 20, Graphics.LEFT | Graphics.TOP);
                        } else if (armor[i] == 1) {
                            drawImage(screenGraphics, enemyImages[carrierAge[i]], enemyX[i] + 5, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                            drawImage(screenGraphics, enemyImages[carrierAge[i]], enemyX[i] + 15, enemyY[i] + 20, Graphics.LEFT | Graphics.TOP);
                            drawImage(screenGraphics, enemyImages[carrierAge[i]], enemyX[i] + 25, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } else
                    drawImage(screenGraphics, enemyImages[enemyAnim[i]], enemyX[i], enemyY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawCarriers() {
        for (int i = 0; i < 4; i++) {
            if (carrierState[i] != 0) {
                drawImage(screenGraphics, enemyImages[carrierSprite[i]], carrierX[i], carrierY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawShots() {
        for (int i = 0; i < 100; i++) {
            if (shotActive[i] == 1) {
                // shotX holds the x coordinate and shotY the y coordinate of each star.
                drawImage(screenGraphics, enemyImages[25], shotX[i], shotY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawFlyers(final int time) {
        for (int j = 0; j < 2; j++)
            if (flyerActive[j] == 1) {
                // The flyer moves 3 pixels before the bounds check, so on the call where it wraps
                // or stops it is not drawn.
                flyY[j] += 3;
                if (flyY[j] > 120 + originY - bottomBarHeight) {
                    // wrap back to the top while there is time left, otherwise stop
                    if (time - stageTime > 40)
                        flyY[j] = -30 - originY;
                    else
                        flyerActive[j] = 0;
                } else {
                    drawImage(screenGraphics, effectImages[7], flyX[j], flyY[j], Graphics.LEFT | Graphics.TOP);
                }
            }

    }

    void drawTowers(final int time) {
        for (int j = 0; j < laneCount; j++) {
            screenGraphics.setColor(50, 100, 150);
            // Every lane rises one pixel per unit of time - stageTime; laneX gives x and
            // laneY the base y, and each tower spans 17 pixels in height.
            fillScaledRect(screenGraphics, laneX[j] + 1, laneY[j] - (time - stageTime), 2, 17);
            fillScaledRect(screenGraphics, laneX[j], laneY[j] - (time - stageTime) + 2, 4, 14);
            screenGraphics.setColor(150, 150, 150);
            fillScaledRect(screenGraphics, laneX[j] + 1, laneY[j] - (time - stageTime) + 5, 2, 2);
            fillScaledRect(screenGraphics, laneX[j] + 1, laneY[j] - (time - stageTime) + 12, 2, 2);
            screenGraphics.setColor(255, 255, 255);
            fillScaledRect(screenGraphics, laneX[j] + 1, laneY[j] - (time - stageTime) + 8, 2, 3);
        }

    }

    // Draws value with the given number of digit cells, clamped to the largest value that fits;
    // leading zeros are left blank and zero itself is shown in the last cell.
    void drawNumber(final int value,  int x,  int y,  int digits) {
        // Indexed by digits, so digits must be 0 to 6; with 3 digits a value of 1234 shows as 999.
        final int[] limits = { 0, 9, 99, 999, 9999, 99999, 999999 };
        final int[] digitValues = new int[digits];
        int started = 0;
        // Every cell is spaced by the width of scoreImages[17], so all digit images are expected
        // to share that width.
        final int width = scoreImages[17].getWidth();
        int remaining;
        if (value > limits[digits])
            remaining = limits[digits];
        else
            remaining = value;
        // Fills from the right: 42 with 4 digits gives 0, 0, 4, 2, so only the last two cells are
        // drawn. value must not be negative, since the remainder would then be negative and index
        // before scoreImages[0].
        for (int l = 0; l < digits; l++) {
            digitValues[digits - l - 1] = remaining % 10;
            remaining /= 10;
        }

        for (int l = 0; l < digits; l++)
            if (started != 0 || digitValues[l] > 0) {
                screenGraphics.drawImage(scoreImages[digitValues[l]], x + width * l, y, Graphics.LEFT | Graphics.TOP);
                started = 1;
            }

        if (started == 0) {
            screenGraphics.drawImage(scoreImages[0], x + width * (digits - 1), y, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawHud() {
        int energyFill;
        // Bottom edge of the framed play area, lifted bottomBarHeight (scaled) above the screen
        // bottom. The bottom HUD rows are anchored to it.
        int frameBottom = screenHeight - scaleX(bottomBarHeight);
        screenGraphics.setColor(7568451);
        screenGraphics.drawLine(0, 0, screenWidth, 0);
        screenGraphics.drawLine(0, frameBottom - 2, screenWidth, frameBottom - 2);
        screenGraphics.setColor(3225611);
        screenGraphics.drawLine(0, 1, screenWidth, 1);
        screenGraphics.drawLine(0, frameBottom - 1, screenWidth, frameBottom - 1);
        screenGraphics.setColor(2172167);
        screenGraphics.drawLine(0, 0, 0, frameBottom);
        screenGraphics.drawLine(screenWidth - 2, 0, screenWidth - 2, frameBottom);
        screenGraphics.setColor(10067830);
        screenGraphics.drawLine(1, 0, 1, frameBottom);
        screenGraphics.drawLine(screenWidth - 1, 0, screenWidth - 1, frameBottom);
        screenGraphics.drawImage(scoreImages[14], 0, 0, Graphics.LEFT | Graphics.TOP);
        if (1 <= loopsLeft) {
            screenGraphics.drawImage(scoreImages[10], 3, 3, Graphics.LEFT | Graphics.TOP);
        }
        // At most two loop icons are drawn. The second sits one icon width plus a 1-pixel gap to
        // the right of the first; for example, width 7 puts it at x 11.
        if (2 <= loopsLeft) {
            screenGraphics.drawImage(scoreImages[10], 3 + scoreImages[10].getWidth() + 1, 3, Graphics.LEFT | Graphics.TOP);
        }
        int scoreCapWidth = scoreImages[15].getWidth();
        int ammoCapWidth = scoreImages[18].getWidth();
        int tileWidth = scoreImages[17].getWidth();
        screenGraphics.drawImage(scoreImages[15], screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        // The score panel is built right to left: the right cap, then 8 middle tiles of tileWidth
        // each, then the left cap at 8 * tileWidth + scoreCapWidth from the right edge.
        for (int i = 0; i < 8; i++) {
            screenGraphics.drawImage(scoreImages[17], screenWidth - ((tileWidth * i) + scoreCapWidth), 0, Graphics.RIGHT | Graphics.TOP);
        }
        screenGraphics.drawImage(scoreImages[16], screenWidth - ((tileWidth * 8) + scoreCapWidth), 0, Graphics.RIGHT | Graphics.TOP);
        drawNumber(score, screenWidth - (((tileWidth * 5) + scoreCapWidth) - 1), 3, 6);
        screenGraphics.drawImage(scoreImages[13], 0, frameBottom, Graphics.LEFT | Graphics.BOTTOM);
        screenGraphics.drawImage(scoreImages[21], 4, frameBottom - 3, Graphics.LEFT | Graphics.BOTTOM);
        screenGraphics.setColor(255, 255, 0);
        if (0 < energy && 0 < energyCap) {
            // Fixed-point fill with 8 fractional bits: bar width << 8 divided by energyCap, times
            // energy, shifted back. For example, width 40, cap 100 and energy 50 give 10240 / 100
            // = 102, then 102 * 50 = 5100, then 5100 >>> 8 = 19, because truncation loses a pixel.
            // The guard keeps energyCap from ever being a divisor of zero.
            energyFill = ((scoreImages[21].getWidth() << 8) / energyCap) * energy >>> 8;
        } else {
            energyFill = 0;
        }
        screenGraphics.setColor(0);
        // Black covers the bar image from the filled width to its right end, so the bar shows
        // energy / energyCap of its width.
        screenGraphics.fillRect(energyFill + 4, (frameBottom - 3) - scoreImages[21].getHeight(), scoreImages[21].getWidth() - energyFill, scoreImages[21].getHeight());
        // The ammo panel appears only while ammo is positive. The value shown is ammo / 10.
        if (ammo > 0) {
            screenGraphics.drawImage(scoreImages[18], screenWidth, frameBottom, Graphics.RIGHT | Graphics.BOTTOM);
            for (int i = 0; i < 3; i++) {
                screenGraphics.drawImage(scoreImages[17], screenWidth - (ammoCapWidth + (tileWidth * i)), frameBottom, Graphics.RIGHT | Graphics.BOTTOM);
            }
            screenGraphics.drawImage(scoreImages[19], screenWidth - (ammoCapWidth + (tileWidth * 3)), frameBottom, Graphics.RIGHT | Graphics.BOTTOM);
            screenGraphics.drawImage(scoreImages[23], (screenWidth - (ammoCapWidth + (tileWidth * 2))) - 2, frameBottom - 4, Graphics.RIGHT | Graphics.BOTTOM);
            drawNumber(ammo / 10, screenWidth - (ammoCapWidth + tileWidth - 1), frameBottom - 14, 2);
        }
    }

    /**
     * Runs one stage until it ends; stageMode picks the mode. Mode 0 calls checkStageEnd(frameLimit)
     * every frame. Mode 1 ends with gameStep 4 once stageTime exceeds frameLimit. Mode 2 starts music
     * and switches playerState to 600 once stageTime exceeds frameLimit while playerState is still 1.
     * Other exits are 0 (checkPause), 2 (end of the 515 message sequence), 1000 (playerState 410)
     * and 51 (altitude).
     */
    void runStage(int frameLimit, int stageMode) {
        keysPressed = 0;
        playerState = 1;
        clearSlots();
        if (stageMode == 2) {
            stopSound();
            currentSound = 1;
            handleEvent(currentSound);
            playCurrentSound(0);
        }
        while (true) {
            try {
                // frameScore collects this frame's points. It must be zeroed before any update runs,
                // because it is added to score once, after all updates.
                frameScore = 0;
                if (checkPause() != 0) {
                    gameStep = 0;
                    return;
                }
                updatePlayer();
                useBomb(0);
                keysPressed = 0;
                moveCells();
                updateBadges();
                spawnEntities();
                updateCarriers();
                updateEnemies();
                moveShots();
                // The clear fires on the single frame where the countdown reads 5, not on every
                // paused frame.
                if (bombTime == 5) {
                    damageAllEnemies();
                    clearShots();
                }
                checkCellEnemyHits();
                // Shot collisions are checked only for weapon types 1, 5, 7 and 11.
                if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                    checkShotHits();
                }
                checkEnemyHits();
                checkBulletHits();
                checkBadgeHits();
                stageTime++;
                score += frameScore;
                if (stageMode == 0) {
                    checkStageEnd(frameLimit);
                }
                if (enemyFireDelay > 0) {
                    enemyFireDelay--;
                }
                // While bombTime is positive the backdrop is a lighter blue and the counter
                // runs down one per frame.
                if (bombTime > 0) {
                    screenGraphics.setColor(120, 120, 255);
                    bombTime--;
                } else {
                    screenGraphics.setColor(0, 0, 255);
                }
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                drawTowers(frameLimit);
                drawBoard();
                drawCarriers();
                drawFlyers(frameLimit);
                drawEnemies();
                drawShots();
                drawBadges();
                drawPlayer();
                drawPowerPods();
                drawSlots();
                stepState();
                // The timer is frozen while playerState is in 501..515, so the message sequence
                // below runs on frameTick alone.
                if (playerState < 501 || playerState > 515) {
                    tickTimer();
                }
                if (playerState >= 501 && playerState <= 515) {
                    screenGraphics.setColor(7844608);
                    drawScaledText(screenGraphics, messages[0], viewWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
                    if (playerState >= 508) {
                        drawScaledText(screenGraphics, messages[1], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                    }
                    // At 515 the screen is wiped to black and the messages are redrawn. Message 2
                    // appears from frameTick 1 and message 3 from frameTick 6. After frameTick
                    // passes 40 the stage ends with gameStep 2. The timing counts from
                    // frameTick's value on entry, and runStartSequence leaves it at 0.
                    if (playerState == 515) {
                        screenGraphics.setColor(0, 0, 0);
                        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                        screenGraphics.setColor(7844608);
                        drawScaledText(screenGraphics, messages[0], viewWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
                        drawScaledText(screenGraphics, messages[1], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                        if (frameTick >= 1) {
                            drawScaledText(screenGraphics, messages[2], viewWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
                        }
                        if (frameTick >= 6) {
                            drawScaledText(screenGraphics, messages[3], viewWidth / 2, 80, Graphics.HCENTER | Graphics.TOP);
                        }
                        frameTick++;
                        if (frameTick > 40) {
                            gameStep = 2;
                            return;
                        }
                    }
                }
                drawHud();
                // playerState 410 ends the stage with gameStep 1000 before any mode-specific
                // frame-limit handling.
                if (playerState == 410) {
                    flush(true);
                    gameStep = 1000;
                    return;
                }
                if (stageMode == 1) {
                    if (stageTime > frameLimit) {
                        if (level == 5) {
                            screenGraphics.setColor(7844608);
                            drawScaledText(screenGraphics, messages[4], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                        }
                        flush(true);
                        gameStep = 4;
                        return;
                    }
                } else if (stageMode == 2 && playerState == 1 && stageTime > frameLimit) {
                    playerState = 600;
                }
                flush(true);
                // This check comes after flush, so the frame that crosses the limit is still shown
                // before gameStep 51.
                if (playerY <= -15 - scaleX(originY)) {
                    gameStep = 51;
                    return;
                }
                limitFrameRate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a stage for frameLimit counted frames. The music choice depends on level: 3 or less
     * uses 2, otherwise 3. Exceptions are not caught here, unlike in runStage, so one escapes the
     * loop.
     */
    void runPlayLoop(int frameLimit) {
        stopSound();
        if (level <= 3) {
            currentSound = 2;
            handleEvent(currentSound);
        } else {
            currentSound = 3;
            handleEvent(currentSound);
        }
        playCurrentSound(0);
        keysPressed = 0;
        playerState = 1;
        clearSlots();
        while (true) {
            frameScore = 0;
            if (checkPause() != 0) {
                gameStep = 0;
                return;
            }
            updatePlayer();
            useBomb(1);
            keysPressed = 0;
            moveCells();
            // The bombTime value that triggers this clear is bombDuration (35). It fires on
            // one frame only, as the countdown passes that value.
            if (bombTime == bombDuration) {
                damageAllUnits();
                clearEffects();
                damageAllEnemies();
                clearShots();
            }
            updateBadges();
            if (bombTime <= 0) {
                spawnEntities();
                updateUnits();
            }
            updateUnitFrames();
            if (bombTime <= 0) {
                updateActions();
            }
            updateEffects();
            updateEnemies();
            moveShots();
            checkCellEnemyHits();
            checkCellHits();
            if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                checkShotHits();
                checkBombHits();
            }
            checkEnemyHits();
            checkPlayerBombHits();
            checkBulletHits();
            checkBadgeHits();
            // The stage clock stops while bombTime is counting down, so paused frames do not
            // count toward the limit frameLimit.
            if (bombTime == 0) {
                stageTime++;
            }
            score += frameScore;
            if (bombTime > 0) {
                screenGraphics.setColor(120, 120, 255);
                bombTime--;
            } else {
                screenGraphics.setColor(0, 0, 255);
            }
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            drawUnits();
            drawParts();
            drawBombs();
            drawWave();
            drawEnemies();
            drawShots();
            drawBadges();
            drawPlayer();
            drawPowerPods();
            drawSlots();
            stepState();
            tickTimer();
            drawHud();
            // The frame limit is tested before playerState 410. On a frame where both hold,
            // gameStep 3 wins over 1000.
            if (stageTime >= frameLimit) {
                screenGraphics.setColor(7844608);
                drawScaledText(screenGraphics, messages[4], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                flush(true);
                gameStep = 3;
                return;
            }
            if (playerState == 410) {
                break;
            }
            flush(true);
            limitFrameRate();
        }
        flush(true);
        gameStep = 1000;
    }

    /**
     * Continues a stage without restarting music, clearing slots or resetting playerState.
     * useBomb is skipped while bossEndState is nonzero. checkPause leads to gameStep 0.
     */
    void runContinuedStage(int frameLimit) {
        keysPressed = 0;
        while (true) {
            frameScore = 0;
            if (checkPause() != 0) {
                break;
            }
            updatePlayer();
            if (bossEndState == 0) {
                useBomb(1);
            }
            keysPressed = 0;
            moveCells();
            if (bombTime == bombDuration) {
                damageAllUnits();
                clearEffects();
                damageAllEnemies();
                clearShots();
            }
            updateBadges();
            if (bombTime <= 0) {
                spawnEntities();
                updateUnits();
            }
            updateUnitFrames();
            if (bombTime <= 0) {
                updateActions();
            }
            updateEffects();
            updateEnemies();
            moveShots();
            checkCellEnemyHits();
            checkCellHits();
            if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                checkShotHits();
                checkBombHits();
            }
            checkEnemyHits();
            checkPlayerBombHits();
            checkBulletHits();
            checkBadgeHits();
            if (bombTime == 0) {
                stageTime++;
            }
            updateLevel();
            score += frameScore;
            if (bombTime > 0) {
                screenGraphics.setColor(120, 120, 255);
                bombTime--;
            } else {
                screenGraphics.setColor(0, 0, 255);
            }
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            drawUnits();
            drawParts();
            drawBombs();
            drawWave();
            drawEnemies();
            drawShots();
            drawBadges();
            drawPlayer();
            drawPowerPods();
            drawSlots();
            stepState();
            tickTimer();
            drawHud();
            flush(true);
            // On the frame that switches to 600, the 410 and altitude exits are not checked; they
            // are next tested one frame later.
            if (stageTime >= frameLimit && playerState == 1) {
                playerState = 600;
            } else {
                if (playerState == 410) {
                    gameStep = 1000;
                    return;
                }
                if (playerY <= -15 - scaleX(originY)) {
                    gameStep = 51;
                    return;
                }
            }
            limitFrameRate();
        }
        gameStep = 0;
    }

    /**
     * Runs a stage that ends by the big plane leaving the screen. Once stageTime reaches frameLimit,
     * planeState goes to 201, and once planeY is above -80 playerState becomes 600. The loop leaves
     * with 0 (checkPause), 1000 (410) or 51 (altitude, via the break).
     */
    void runTimedStage(int frameLimit) {
        stopSound();
        handleEvent(1);
        currentSound = 1;
        playCurrentSound(0);
        keysPressed = 0;
        playerState = 1;
        clearSlots();
        while (true) {
            frameScore = 0;
            if (checkPause() != 0) {
                gameStep = 0;
                return;
            }
            updatePlayer();
            useBomb(0);
            keysPressed = 0;
            moveCells();
            updateBadges();
            updatePlane();
            moveShots();
            updateEffects();
            if (bombTime == 5) {
                clearEffects();
                damageAllEnemies();
                clearShots();
            }
            checkCellEnemyHits();
            if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                checkShotHits();
                checkBombHits();
            }
            checkEnemyHits();
            checkPlayerBombHits();
            checkBulletHits();
            checkBadgeHits();
            stageTime++;
            score += frameScore;
            updateTransition();
            if (enemyFireDelay > 0) {
                enemyFireDelay--;
            }
            if (bombTime > 0) {
                screenGraphics.setColor(120, 120, 255);
                bombTime--;
            } else {
                screenGraphics.setColor(0, 0, 255);
            }
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            drawTowers(frameLimit);
            drawBoard();
            drawForeground();
            drawBombs();
            drawShots();
            drawBadges();
            drawPlayer();
            drawPowerPods();
            drawSlots();
            stepState();
            if (playerState < 501 || playerState > 515) {
                tickTimer();
            }
            drawHud();
            flush(true);
            if (playerState == 410) {
                gameStep = 1000;
                return;
            }
            if (stageTime >= frameLimit && planeState == 1) {
                planeState = 201;
            }
            if (planeState == 201 && planeY < -80) {
                playerState = 600;
            }
            if (playerY <= -15 - scaleX(originY)) {
                break;
            }
            limitFrameRate();
        }
        gameStep = 51;
    }

    /**
     * Intro shown for 61 frames (frameTick 0..60) before gameStep 10. frameTick is reset to 0
     * after both exits, so the next sequence that times itself on it starts from zero.
     */
    void runStartSequence(int i) {
        int spriteY = 0;
        stopSound();
        handleEvent(0);
        currentSound = 0;
        playCurrentSound(0);
        while (true) {
            if (checkPause() != 0) {
                gameStep = 0;
                break;
            }
            keysPressed = 0;
            screenGraphics.setColor(0, 0, 255);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            // effectImages[0] slides down 2 pixels per frame; at tick 10 it is at y 25.
            drawImage(screenGraphics, effectImages[0], 55, (frameTick * 2) + 5, Graphics.LEFT | Graphics.TOP);
            if (frameTick <= 10) {
                drawImage(screenGraphics, effectImages[1], 55, 60, Graphics.LEFT | Graphics.TOP);
            } else if (frameTick >= 11 && frameTick <= 16) {
                // y = 70 - frameTick, so the image rises one pixel per frame: 59 at tick 11 and 54
                // at tick 16.
                drawImage(screenGraphics, effectImages[1], 55, 70 - frameTick, Graphics.LEFT | Graphics.TOP);
                screenGraphics.setColor(7844608);
                drawScaledText(screenGraphics, messages[5], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
            } else if (frameTick >= 17 && frameTick <= 21) {
                // Ticks 17..21 step through effectImages[1]..[5], one per frame.
                drawImage(screenGraphics, effectImages[1 + (frameTick - 17)], 55, 70 - frameTick, Graphics.LEFT | Graphics.TOP);
                screenGraphics.setColor(7844608);
                drawScaledText(screenGraphics, messages[5], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
            } else if (frameTick >= 22 && frameTick <= 49) {
                // Vertical path for ticks 22..49. Tick 22 gives 45, falling 3 a frame to 36 at 25.
                // It holds 35 for ticks 26..29, then climbs 4 a frame (30 gives 35, 34 gives 50,
                // 38 gives 65, 41 gives 77). It holds 75 for ticks 42..45 and then drops 1 a frame
                // to 72 at 49.
                if (frameTick >= 22 && frameTick <= 25) {
                    spriteY = 45 - ((frameTick - 22) * 3);
                } else if (frameTick >= 26 && frameTick <= 29) {
                    spriteY = 35;
                } else if (frameTick >= 30 && frameTick <= 33) {
                    spriteY = 35 + ((frameTick - 30) * 4);
                } else if (frameTick >= 34 && frameTick <= 37) {
                    spriteY = 50 + ((frameTick - 34) * 4);
                } else if (frameTick >= 38 && frameTick <= 41) {
                    spriteY = 65 + ((frameTick - 38) * 4);
                } else if (frameTick >= 42 && frameTick <= 45) {
                    spriteY = 75;
                } else if (frameTick >= 46 && frameTick <= 49) {
                    spriteY = 75 - (frameTick - 46);
                }
                // The sprite changes every 4 ticks: ticks 22..25 use playerImages[3] and ticks
                // 46..49 use playerImages[9], which is within the 12 slots.
                drawImage(screenGraphics, playerImages[3 + ((frameTick - 22) / 4)], 55, spriteY, Graphics.LEFT | Graphics.TOP);
                screenGraphics.setColor(7844608);
                drawScaledText(screenGraphics, messages[5], viewWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                screenGraphics.setColor(7844608);
                // level is 1-based here, so it must be at least 1 and no greater than
                // levelNames.length.
                drawScaledText(screenGraphics, levelNames[level - 1], viewWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
                // The extra line from messages[6] appears from tick 32 until tick 49.
                if (frameTick >= 32) {
                    screenGraphics.setColor(7844608);
                    drawScaledText(screenGraphics, messages[6], viewWidth / 2, 80, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                drawImage(screenGraphics, playerImages[0], 55, 70, Graphics.LEFT | Graphics.TOP);
            }
            drawHud();
            flush(true);
            frameTick++;
            if (frameTick > 60) {
                gameStep = 10;
                break;
            }
            limitFrameRate();
        }
        frameTick = 0;
    }

	void computeCompletion()
	{
		int remainingHp = 0;
		// Modes 1 and 2 always count as a full 100% completion.
		if ((bossEndCause == 1) || (bossEndCause == 2))
		{
			completionPercent = 100;
			gameStep = 61;
		}
		else
		{
			for (int j = 0; j < partCount - 1; j++)
			{
				if (objectHp[j] > 0)
					remainingHp += objectHp[j];
			}
			// Multiplying before dividing keeps the integer percentage exact. With totalPartHp 200
			// and 50 still active, (150 * 100) / 200 = 75, which gives gameStep 61.
			completionPercent = ((totalPartHp - remainingHp) * 100 / totalPartHp);
			if (completionPercent >= 70)
			{
				gameStep = 61;
			}
			else
				gameStep = 71;
		}
	}

	void showLevelResult()
	{
		screenGraphics.setColor(0, 0, 255);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		stopSound();
		currentSound = -2;
		while (true)
		{
			// A nonzero checkPause leaves at once with gameStep 0.
			if (checkPause() != 0)
			{
				gameStep = 0;
				break;
			}
			keysPressed = 0;
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			if (frameTick > 10)
			{
				if ((frameTick >= 11) && (frameTick <= 16))
				{
					screenGraphics.setColor(7844608);
					drawScaledText(screenGraphics, messages[9], viewWidth / 2,
							40, Graphics.HCENTER | Graphics.TOP);
				}
				else if ((frameTick >= 17) && (frameTick <= 21))
				{
					screenGraphics.setColor(7844608);
					drawScaledText(screenGraphics, messages[9], viewWidth / 2,
							40, Graphics.HCENTER | Graphics.TOP);
				}
				else if ((frameTick >= 22) && (frameTick <= 49))
				{
					screenGraphics.setColor(7844608);
					drawScaledText(screenGraphics, messages[9], viewWidth / 2,
							40, Graphics.HCENTER | Graphics.TOP);
					drawScaledText(screenGraphics, messages[10] + "  " +
							Integer.toString(completionPercent) + "%",
							viewWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
					// messages[11] is shown only while stagePhase is 0.
					if ((frameTick >= 32) && (stagePhase == 0))
					{
						drawScaledText(screenGraphics, messages[11], viewWidth / 2,
								80, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
			drawHud();
			flush(true);
			frameTick += 1;
			// The screen runs for 61 frames, about 7.3 s at 120 ms per frame.
			if (frameTick <= 60)
			{
				limitFrameRate();
			}
			else
			{
				// The first pass with stagePhase 0 sets it to 1 and returns 2. Any later pass
				// returns 81.
				if (stagePhase == 0)
				{
					stagePhase = 1;
					gameStep = 2;
				}
				else
				{
					gameStep = 81;
				}
				break;
			}
		}
		// frameTick is reset so the next screen starts counting from 0.
		frameTick = 0;
		playerX = 55;
		playerY = 70;
	}

	void showStageClear(int t, int isFinish)
	{
		// In loadMode 1 the resources are released and reloaded, with collections in between to
		// make room.
		if (loadMode == 1)
		{
			System.gc();
			unloadImages();
			System.gc();
			loadClearImages();
			System.gc();
		}
		System.gc();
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
		stopSound();
		handleEvent(5);
		currentSound = 5;
		playCurrentSound(1);
		while (true)
		{
			if (checkPause() != 0)
			{
				gameStep = 0;
				break;
			}
			keysPressed = 0;
			screenGraphics.setColor(0, 0, 255);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			drawImage(screenGraphics, clearImages[imageIndex], 0, 0, Graphics.LEFT | Graphics.TOP);
			if (frameTick <= 15)
			{
				// frameTick 0 to 15 selects clearImages 2 to 9. From frame 16 on, image 9 holds.
				drawImage(screenGraphics, clearImages[(2 + frameTick / 2)], 45,
						5, Graphics.LEFT | Graphics.TOP);
			}
			else
				drawImage(screenGraphics, clearImages[9], 45, 5, Graphics.LEFT | Graphics.TOP);
			if ((frameTick >= 11) && (frameTick <= 21))
			{
				screenGraphics.setColor(7844608);
				drawScaledText(screenGraphics, messages[7], viewWidth / 2, 16,
						Graphics.HCENTER | Graphics.TOP);
			}
			else if ((frameTick >= 22) && (frameTick <= 90))
			{
				screenGraphics.setColor(7844608);
				drawScaledText(screenGraphics, messages[7], viewWidth / 2, 16,
						Graphics.HCENTER | Graphics.TOP);
				screenGraphics.setColor(7844608);
				drawScaledText(screenGraphics, levelNames[(level - 1)], viewWidth / 2, 31,
						Graphics.HCENTER | Graphics.TOP);
				if (frameTick >= 32)
				{
					screenGraphics.setColor(7844608);
					if (isFinish == 0)
					{
						drawScaledText(screenGraphics, messages[8], viewWidth / 2,
								46, Graphics.HCENTER | Graphics.TOP);
					}
					else
						drawScaledText(screenGraphics, messages[8], viewWidth / 2, 46,
								Graphics.HCENTER | Graphics.TOP);
				}
				if (frameTick >= 36)
				{
					drawScaledText(screenGraphics, messages[10] + " " +
							Integer.toString(completionPercent) + "%", 
							viewWidth / 2, 80,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			drawHud();
			flush(true);
			frameTick += 1;
			// The screen ends after frame 100, about 12 s.
			if (frameTick > 100)
			{
				gameStep = 81;
				break;
			}
			limitFrameRate();
		}
		frameTick = 0;
	}

	void showScoreSummary()
	{
		int percentBonus;
		// The percentage bonus is paid only while stagePhase is still 0. The tiers are 100%, 90%,
		// 80% and 70%, and anything lower pays 0.
		if (stagePhase == 0)
		{
			if (completionPercent == 100)
			{
				percentBonus = 50000;
			}
			else if (completionPercent >= 90)
			{
				percentBonus = 10000;
			}
			else if (completionPercent >= 80)
			{
				percentBonus = 5000;
			}
			else if (completionPercent >= 70)
			{
				percentBonus = 1000;
			}
			else
				percentBonus = 0;
		}
		else
		{
			percentBonus = 0;
		}
		int loopBonus = loopsLeft * 1000;
		// Score takes the energy left before this refill, so this line must stay above the refill.
		// energy 30 adds 300 points.
		score += energy * 10;
		// level must be between 1 and 6, because both tables have six entries.
		energyCap = energyCaps[(level - 1)];
		// At level 1 the cap is 64 and the refill is 64, so any leftover energy ends at
		// the cap.
		energy += energyRates[(level - 1)];
		if (energy > energyCap)
		{
			energy = energyCap;
		}
		score += percentBonus;
		score += loopBonus;
		stopSound();
		handleEvent(4);
		currentSound = 4;
		playCurrentSound(1);
		while (true)
		{
			if (checkPause() != 0)
			{
				gameStep = 0;
				break;
			}
			keysPressed = 0;
			screenGraphics.setColor(0, 0, 255);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			drawImage(screenGraphics, effectImages[0], 55, 5, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics, effectImages[1], 55, 60, Graphics.LEFT | Graphics.TOP);
			drawHud();
			screenGraphics.setColor(7844608);
			drawScaledText(screenGraphics, messages[12] +
					Integer.toString((level - 1)) + " " + messages[13],
					viewWidth / 2, 14, Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics, messages[14], viewWidth / 2, 26,
					Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics, Integer.toString(percentBonus), viewWidth / 2, 38,
					Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics, messages[15], viewWidth / 2, 50,
					Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics,
					messages[16] + " " + Integer.toString(energyCaps[(level - 1)]), 
					viewWidth / 2, 63,
					Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics, messages[17], viewWidth / 2, 74,
					Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics, Integer.toString(energyRates[(level - 1)]), 
					viewWidth / 2, 86, Graphics.HCENTER | Graphics.TOP);
			drawScaledText(screenGraphics, "R * 1000 = " + Integer.toString(loopBonus),
					viewWidth / 2, 98, Graphics.HCENTER | Graphics.TOP);
			flush(true);
			frameTick += 1;
			if (frameTick > 80)
			{
				break;
			}
			limitFrameRate();
		}
		// loopsLeft is reset to 2 only after it has been scored.
		loopsLeft = 2;
		frameTick = 0;
	}

	void showEndingScreen()
	{
		stopSound();
		currentSound = -2;
		screenGraphics.setColor(0, 0, 255);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		if (loadMode == 1)
			effectImages[6] = loadImage("/demo.bin", 6);
		while (true)
		{
			if (checkPause() != 0)
			{
				gameStep = 0;
				break;
			}
			keysPressed = 0;
			drawImage(screenGraphics, effectImages[6], 0, 0, Graphics.LEFT | Graphics.TOP);
			screenGraphics.setColor(7844608);
			drawScaledText(screenGraphics, messages[18], viewWidth / 2, 20,
					Graphics.HCENTER | Graphics.TOP);
			flush(true);
			frameTick += 1;
			if (frameTick <= 60)
			{
				limitFrameRate();
			}
			else
			{
				gameStep = 1000;
				break;
			}
		}
		frameTick = 0;
	}

	// Keeps each frame at least 120 ms long
	void limitFrameRate()
	{
		GameCanvas.lastTime = GameCanvas.currentTime;
		GameCanvas.currentTime = System.currentTimeMillis();
		GameCanvas.elapsedTime = GameCanvas.currentTime - GameCanvas.lastTime;
		// On the first call lastTime is 0, so the elapsed time is large and no wait happens.
		if (GameCanvas.elapsedTime < 120L)
		{
			System.gc();
			Thread.yield();
			GameCanvas.currentTime = System.currentTimeMillis();
			GameCanvas.elapsedTime = GameCanvas.currentTime - GameCanvas.lastTime;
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
     * Runs the whole game on the calling thread until menu choice 5: the menu first, then each
     * stage's steps in turn, chosen by level and gameStep.
     */
    public void gameLoop()
    {
        // The offset is set before anything draws, and set again after loadAllAssets.
        setOffset ( originX, originY );
        firstLoad = true;

        // The outer loop only catches exceptions. Any exception thrown by a step lands in the
        // empty catch below, and the inner loop restarts with gameStep unchanged, so the step that
        // failed runs again. The only way out of gameLoop is menu choice 5.
        while ( true )
        {
            try
            {
                while ( true )
                {
                    // gameStep is the step number for the whole game: 0 is the menu, 1 is stage
                    // setup, 21 the start sequence, then the stage steps, 71 the result, 81 the
                    // next stage and 1000 the final screen. The step that follows a call is
                    // whatever that method leaves in gameStep.
                    if ( gameStep == 0 )
                    {
                        // In loadMode 1 or 2, stage images are dropped before the menu runs.
                        if ( loadMode == 1 || loadMode == 2 )
                        {
                            System.gc();
                            this.unloadImages();
                        }
                        System.gc();
                        menuChoice = 0;
                        inGame = false;
                        pauseRequested = false;
                        this.prepareState();
                        // menu screens run until choice 6 starts a game
                        do
                        {
                            // The screen methods change menuChoice, and each pass shows whichever
                            // screen it names. Choice 5 ends the MIDlet and returns from gameLoop.
                            switch ( menuChoice )
                            {
                            case 0:
                                this.runTitleScreen();
                                break;
                            case 3:
                                this.loadImages ( "/power.bin", itemImages, 0, 7, 0 );
                                this.showHelpScreen();
                                break;
                            case 2:
                                this.showOptionsMenu();
                                break;
                            case 1:
                                this.showStageSelect();
                                break;
                            case 4:
                                this.showAboutScreen();
                                break;
                            case 5:
                                // Thread.yield between the shutdown calls gives other threads a
                                // turn before and after destroyApp and notifyDestroyed.
                                Thread.yield();
                                this.midlet.destroyApp ( true );
                                Thread.yield();
                                this.midlet.notifyDestroyed();
                                Thread.yield();
                                return;
                            case 6:
                                inGame = true;
                                break;
                            default:
                                break;
                            }
                        }
                        while ( !inGame );
                        // Assets load only once the menu has been left for a game, and the offset
                        // is set again afterwards.
                        this.loadAllAssets();
                        this.setOffset ( originX, originY );
                        screenGraphics.setColor ( 0, 0, 255 );
                        screenGraphics.fillRect ( 0, 0, screenWidth, screenHeight );
                        this.setSoftKey ( 0, softKeyText[ 2 ] );
                        this.setSoftKey ( 1, null );
                        this.flush ( true );
                        // score, energy, loopsLeft, weaponType and ammo are set only on the way out of
                        // the menu. They carry over from stage to stage when step 81 advances
                        // level.
                        score = 0;
                        // energyCaps has six entries, so level must be 1 to 6 here.
                        // Option 3 gives a cap of 80, and the player starts at full energy.
                        energyCap = energyCaps[ level - 1 ];
                        energy = energyCap;
                        loopsLeft = 2;
                        playerPower = 0;
                        weaponType = 0;
                        ammo = 0;
                        // The next pass enters the switch at step 1 for the chosen stage; keysPressed
                        // also restarts at 0.
                        gameStep = 1;
                        keysPressed = 0;
                    }
                    // Each case tests gameStep with plain ifs rather than else-ifs. When one step
                    // sets gameStep to a later step, that step runs in the same pass. Reordering
                    // the ifs changes which steps can follow on without another pass; the order is
                    // 1, 21, 10, 2, 11, 3, 41, 51, 61.
                    switch ( level )
                    {
                    case 1:
                        if ( gameStep == 1 )
                        {
                            this.resetGameState();
                            stagePhase = 0;
                            playerX = 55;
                            playerY = 70;
                            // The arrays are replaced, not written in place, so each stage starts
                            // from fresh two-element positions.
                            flyerActive = new int[]
                            {
                                1, 1
                            };
                            flyX = new int[]
                            {
                                10, 80
                            };
                            // Both start at negative Y, 60 apart.
                            flyY = new int[]
                            {
                                -30, -90
                            };
                            // laneCount holds the number of lanes in use and matches the lane
                            // arrays set next: three lanes starting at 28, 58 and 88.
                            laneCount = 3;
                            laneOffsets = new int [] { 0, 0, 0 };
                            laneX = new int [] { 28, 58, 88 };
                            laneY = new int [] { 55, 5, 30 };
                            // The four event arrays are read together by entry. eventTimes never
                            // decreases, and its last entry is 9999, larger than every other time.
                            eventTimes = new int [] { 5, 55, 60, 65, 90, 95, 100, 125, 130, 135, 135, 155, 160, 165, 190, 195, 200, 225, 230, 235,
                                235, 260, 275, 300, 305, 310, 335, 340, 345, 400, 410, 425, 9999
                            };
                            eventIds  = new int [] { 25, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 25, 13, 14, 4, 5, 6, 7, 8, 9, 0, 13, 14, 0 };
                            eventKinds = new int [] { 11, 1, 1, 1, 1, 1, 1, 1, 1, 1, 21, 1, 1, 1, 1, 1, 1, 1, 1, 1, 11, 31, 32, 1, 1, 1, 1, 1, 1, 13, 31, 32, 0 };
                            eventParams = new int [] { 25, 55, 35, 75, 25, 5, 45, 85, 65, 105, 5, 55, 35, 75, 25, 5, 45, 85, 65, 105, 85, 65, 105, 25, 5, 45, 85, 65, 105, 0, 0, 0, 0
                            };
                            gameStep = 21;
                        }
                        if ( gameStep == 21 )
                        {
                            // The argument does not follow level: cases 1 to 6 pass 0, 2,
                            // 3, 4, 1 and 5. runStartSequence does not read it.
                            this.runStartSequence ( 0 );
                        }
                        if ( gameStep == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( gameStep == 2 )
                        {
                            stageTime = 0;
                            this.resetGameState();
                            unitCount = 2;
                            // groundType is replaced per stage, unlike groundX and groundY.
                            groundType = new int [] { 2, 2 };
                            bossEndState = 0;
                            // groundX and groundY keep their six slots, and only the slots set
                            // here change. unitCount may not exceed six, and unused slots keep
                            // values from earlier stages.
                            groundX[ 0 ] = 15;
                            // Starting Y grows more negative per unit: -200, then -400.
                            groundY[ 0 ] = -200;
                            groundX[ 1 ] = 80;
                            groundY[ 1 ] = -400;
                            partCount = 11;
                            // In field steps alivePartCount counts all partCount entries,
                            // including the trailing all-zero one. Boss steps subtract one
                            // instead.
                            alivePartCount = partCount;
                            // partUnit gives each part the unit it belongs to, and its values
                            // stay below unitCount. Here parts 0 to 4 go to unit 0 and parts 5
                            // to 9 to unit 1.
                            partUnit = new int [] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0 };
                            actionType  = new int [] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0 };
                            partSprite = new int [] { 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            objectHp = new int [] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0 };
                            actionOffsetX = new int [] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0 };
                            actionOffsetY = new int [] { 12, 42, 60, 70, 80, 12, 42, 60, 70, 80, 0 };
                            eventTimes = new int [] { 5, 50, 55, 60, 120, 125, 130, 220, 9999 };
                            eventIds  = new int [] { 25, 10, 11, 12, 13, 14, 15, 20, 0 };
                            eventKinds = new int [] { 11, 1, 1, 1, 1, 1, 1, 11, 0 };
                            eventParams = new int [] { 25, 85, 65, 105, 25, 5, 45, 5, 0 };
                            gameStep = 11;
                        }
                        if ( gameStep == 11 )
                        {
                            // firstLoad is cleared for the field play loop and set again before
                            // the boss and bonus loops.
                            firstLoad = false;
                            // In loadMode 1 or 2, images are dropped and reloaded at each step,
                            // with a gc before each load. Only loadMode 1 also loads the extras.
                            // clearHighlight is called with rising values that end at 100.
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 10 );
                                this.loadShipImages();
                                this.clearHighlight ( 50 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadCenterHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 300 );
                        }
                        if ( gameStep == 3 )
                        {
                            stageTime = 0;
                            unitCount = 1;
                            groundType = new int [] { 1 };
                            bossEndState = 0;
                            bossEndCause = 0;
                            groundX[ 0 ] = 30;
                            groundY[ 0 ] = -200;
                            exitY = -10;
                            bossHp = 50;
                            aimOffsetX = 16;
                            aimOffsetY = 63;
                            partCount = 10;
                            // The last entry of the boss tables, with objectHp 50, is left out
                            // of alivePartCount and out of the totalPartHp sum below. Only
                            // partCount - 1 parts are counted.
                            alivePartCount = partCount - 1;
                            actionLimit = 20;
                            partUnit = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionType = new int [] { 1, 1, 1, 1, 1, 2, 2, 2, 2, 7 };
                            partSprite = new int [] { 0, 0, 0, 0, 0, 8, 8, 8, 8, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            objectHp = new int [] { 10, 10, 10, 10, 10, 4, 4, 4, 4, 50 };
                            actionOffsetX = new int [] { 9, 9, 9, 9, 9, 0, 27, 0, 27, 0 };
                            actionOffsetY = new int [] { 143, 126, 45, 35, 25, 75, 75, 98, 98, 0 };
                            totalPartHp = 0;
                            // Sums objectHp over every entry but the last: 5 × 10 + 4 × 4 = 66
                            // here.
                            for ( int i = 0; i < partCount - 1; i++ )
                            {
                                totalPartHp += objectHp[ i ];
                            }
                            eventIndex = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 9, 10, 11, 12, 13, 14, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            gameStep = 41;
                        }
                        if ( gameStep == 41 )
                        {
                            firstLoad = true;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 10 );
                                this.loadShipImage ( 1 );
                                this.clearHighlight ( 40 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadFirstHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runContinuedStage ( 350 );
                        }
                        if ( gameStep == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( gameStep == 61 )
                        {
                            stageTime = 0;
                            // showStageClear's first argument also uses its own numbering (0, 2,
                            // 3, 4, 1, 5 across cases 1 to 6) and is not read. The second argument
                            // is 1 only for cases 2 and 5.
                            this.showStageClear ( 0, 0 );
                        }
                        break;
                    case 2:
                        if ( gameStep == 1 )
                        {
                            this.resetGameState();
                            stagePhase = 0;
                            playerX = 55;
                            playerY = 70;
                            flyerActive = new int[]
                            {
                                1, 1
                            };
                            flyX = new int[]
                            {
                                10, 80
                            };
                            flyY = new int[]
                            {
                                -30, -90
                            };
                            // Lane count 0. The lane arrays are not reassigned here and keep what
                            // the previous stage or the class initialiser left.
                            laneCount = 0;
                            eventTimes = new int [] {
                                5, 50, 52, 54, 70, 72, 74, 74, 90, 90, 150, 150, 152, 152, 154, 154, 180, 200, 200, 230, 270, 270, 310, 315, 320, 355, 360, 365,
                                390, 410, 410, 420, 460, 460, 490, 490, 520, 540, 550, 560, 580, 610, 620, 9999
                            };
                            eventIds  = new int [] {
                                25, 4, 5, 6, 7, 8, 9, 0, 10, 11, 10, 11, 12, 13, 14, 15, 16, 17, 25, 0, 18, 19, 4, 5, 6, 7, 8, 9, 10, 11, 25, 0, 12, 13, 14, 15, 20, 16,
                                17, 5, 10, 18, 19, 0
                            };
                            eventKinds = new int [] {
                                11, 3, 3, 3, 4, 4, 4, 21, 3, 4, 3, 4, 3, 4, 3, 4, 8, 9, 11, 21, 31, 32, 1, 1, 1, 1, 1, 1, 8, 9, 11, 21, 8, 9, 8, 9, 13, 31, 32,
                                11, 12, 31, 32, 0
                            };
                            eventParams = new int [] {
                                25, 10, 30, 50, 10, 30, 50, 5, 10, 10, 10, 10, 30, 30, 50, 50, 20, 60, 100, 45, 85, 65, 45, 25, 65, 85, 65, 105, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0, 0
                            };
                            gameStep = 21;
                        }
                        if ( gameStep == 21 )
                        {
                            this.runStartSequence ( 2 );
                        }
                        if ( gameStep == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 800, 1 );
                        }
                        // Cases 2 and 5 check steps 4 and 42 in place of the field and boss steps
                        // 2, 11, 3 and 41.
                        if ( gameStep == 4 )
                        {
                            stageTime = 0;
                            eventIndex = 0;
                            bonusCount = 0;
                            // flyerActive restarts at {0, 0} for this step, unlike {1, 1} at step 1.
                            flyerActive = new int [] { 0, 0 };
                            laneCount = 0;
                            eventTimes = new int [] {
                                5, 55, 105, 155, 205, 205, 255, 255, 305, 305, 305, 375, 375, 375, 445, 445, 445, 515, 515, 515, 9999
                            };
                            eventIds  = new int [] { 4, 7, 10, 13, 16, 19, 22, 25, 4, 7, 10, 13, 16, 19, 22, 25, 4, 7, 10, 13, 0 };
                            eventKinds = new int [] { 41, 42, 43, 44, 41, 43, 42, 44, 41, 43, 44, 42, 43, 44, 41, 43, 44, 42, 43, 44, 0 };
                            eventParams = new int [] { 0 };
                            gameStep = 42;
                        }
                        if ( gameStep == 42 )
                        {
                            frameTick = 0;
                            this.runStage ( 650, 2 );
                        }
                        if ( gameStep == 51 )
                        {
                            stageTime = 0;
                            // Integer percentage of 20. A bonusCount of 14 gives 70 and moves on
                            // to 61; 13 gives 65 and goes to the result at 71 with stagePhase set.
                            completionPercent = bonusCount * 100 / 20;
                            if ( completionPercent >= 70 )
                            {
                                gameStep = 61;
                            }
                            else
                            {
                                gameStep = 71;
                                stagePhase = 1;
                            }
                        }
                        if ( gameStep == 61 )
                        {
                            stageTime = 0;
                            this.showStageClear ( 2, 1 );
                        }
                        break;
                    case 3:
                        if ( gameStep == 1 )
                        {
                            this.resetGameState();
                            stagePhase = 0;
                            playerX = 55;
                            playerY = 70;
                            flyerActive = new int[]
                            {
                                1, 1
                            };
                            flyX = new int[]
                            {
                                10, 80
                            };
                            flyY = new int[]
                            {
                                -30, -90
                            };
                            laneCount = 4;
                            laneOffsets = new int [] { 0, 0, 0, 0 };
                            laneX = new int [] { 58, 20, 40, 80 };
                            laneY = new int [] { 5, 30, 55, 80 };
                            eventTimes = new int [] {
                                5, 55, 60, 65, 90, 95, 100, 125, 130, 135, 135, 160, 160, 180, 180, 200, 200, 225, 225, 225, 240, 250, 260, 280, 280, 280, 285, 310,
                                310, 310, 315, 320, 340, 340, 360, 360, 380, 380, 400, 410, 410, 420, 420, 440, 440, 460, 460, 480, 9999
                            };
                            eventIds  = new int [] {
                                25, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 25, 13, 14, 4, 5, 6, 7, 8, 9, 10, 11, 1, 15, 16, 17, 18, 19, 4,
                                20, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0
                            };
                            eventKinds = new int [] {
                                11, 6, 6, 6, 5, 5, 5, 1, 1, 1, 21, 6, 5, 6, 5, 6, 5, 1, 1, 1, 11, 32, 31, 6, 6, 6, 8, 5, 5, 5, 9, 21, 6, 5, 6, 5, 6, 5, 13, 1, 1, 6,
                                5, 6, 5, 6, 5, 7, 0
                            };
                            eventParams = new int [] {
                                25, 20, 40, 60, 20, 40, 60, 15, 105, 55, 5, 20, 20, 40, 40, 60, 60, 15, 55, 105, 85, 65, 105, 20, 40, 60, 85, 20, 40, 60, 0, 0, 20,
                                20, 40, 40, 60, 60, 0, 15, 105, 20, 20, 40, 40, 60, 60, 55, 0
                            };
                            gameStep = 21;
                        }
                        if ( gameStep == 21 )
                        {
                            this.runStartSequence ( 3 );
                        }
                        if ( gameStep == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( gameStep == 2 )
                        {
                            stageTime = 0;
                            this.resetGameState();
                            unitCount = 3;
                            groundType = new int [] { 2, 3, 2 };
                            bossEndState = 0;
                            groundX[ 0 ] = 80;
                            groundY[ 0 ] = -200;
                            groundX[ 1 ] = 30;
                            groundY[ 1 ] = -350;
                            groundX[ 2 ] = 10;
                            groundY[ 2 ] = -500;
                            partCount = 22;
                            alivePartCount = partCount;
                            partUnit = new int [] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 0 };
                            actionType = new int [] { 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 3, 3, 3, 3, 3, 0 };
                            partSprite = new int [] { 16, 16, 16, 16, 16, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 16, 16, 16, 16, 16, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            objectHp = new int [] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0 };
                            actionOffsetX = new int [] { 3, 3, 3, 3, 3, 6, 6, 6, 0, 13, 0, 13, 0, 13, 6, 6, 3, 3, 3, 3, 3, 0 };
                            actionOffsetY = new int [] { 12, 42, 60, 70, 80, 121, 104, 87, 66, 66, 50, 50, 34, 34, 18, 11, 12, 42, 60, 70, 80, 0 };
                            eventTimes = new int [] { 5, 50, 55, 60, 120, 125, 130, 220, 9999 };
                            eventIds  = new int [] { 25, 10, 11, 12, 13, 14, 15, 20, 0 };
                            eventKinds = new int [] { 11, 1, 1, 1, 1, 1, 1, 11, 0 };
                            eventParams = new int [] { 25, 85, 65, 105, 25, 5, 45, 5, 0 };
                            gameStep = 11;
                        }
                        if ( gameStep == 11 )
                        {
                            firstLoad = false;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShipImages();
                                this.clearHighlight ( 50 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadCenterHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 320 );
                        }
                        if ( gameStep == 3 )
                        {
                            stageTime = 0;
                            unitCount = 1;
                            groundType = new int [] { 4 };
                            bossEndState = 0;
                            bossEndCause = 0;
                            groundX[ 0 ] = 30;
                            groundY[ 0 ] = -240;
                            exitY = -10;
                            bossHp = 50;
                            aimOffsetX = 53;
                            aimOffsetY = 79;
                            partCount = 23;
                            alivePartCount = partCount - 1;
                            actionLimit = 20;
                            // actionFrame is not replaced per stage like the other part arrays.
                            // The two parts of type 9, entries 3 and 19, have their frame cleared
                            // by hand instead.
                            actionFrame[ 3 ] = 0;
                            actionFrame[ 19 ] = 0;
                            partUnit = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionType = new int [] { 10, 10, 10, 9, 10, 10, 10, 10, 6, 6, 2, 2, 2, 10, 10, 10, 2, 10, 10, 9, 2, 2, 8 };
                            partSprite = new int [] { 32, 32, 32, 85, 32, 32, 32, 32, 40, 40, 8, 8, 8, 32, 32, 32, 8, 32, 32, 85, 8, 8, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            objectHp = new int [] { 4, 4, 4, 25, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 25, 4, 4, 50 };
                            actionOffsetX = new int [] { 1, 1, 2, 24, 55, 55, 55, 55, 59, 59, 2, 2, 2, 2, 2, 5, 8, 56, 60, 29, 54, 52, 0 };
                            actionOffsetY = new int [] { 194, 186, 177, 182, 196, 186, 178, 169, 157, 135, 156, 136, 112, 93, 77, 62, 44, 93, 80, 77, 42, 26, 0 };
                            totalPartHp = 0;
                            // Twenty entries of 4 and two of 25 give 130 for this table; the
                            // trailing 50 is excluded.
                            for ( int i = 0; i < partCount - 1; i++ )
                            {
                                totalPartHp += objectHp[ i ];
                            }
                            eventIndex = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 4, 5, 6, 7, 8, 9, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            gameStep = 41;
                        }
                        if ( gameStep == 41 )
                        {
                            firstLoad = true;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShipImage ( 3 );
                                this.clearHighlight ( 40 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadLateHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runContinuedStage ( 350 );
                        }
                        if ( gameStep == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( gameStep == 61 )
                        {
                            stageTime = 0;
                            this.showStageClear ( 3, 0 );
                        }
                        break;
                    case 4:
                        if ( gameStep == 1 )
                        {
                            this.resetGameState();
                            stagePhase = 0;
                            playerX = 55;
                            playerY = 70;
                            flyerActive = new int[]
                            {
                                1, 1
                            };
                            flyX = new int[]
                            {
                                10, 80
                            };
                            flyY = new int[]
                            {
                                -30, -90
                            };
                            laneCount = 2;
                            laneOffsets = new int [] { 0, 0, 0 };
                            laneX = new int [] { 58, 78 };
                            laneY = new int [] { 5, 40 };
                            eventTimes = new int [] {
                                5, 55, 55, 55, 90, 120, 140, 200, 210, 210, 210, 230, 230, 240, 240, 250, 250, 280, 280, 280, 290, 290, 290, 320, 320, 320, 320, 320,
                                320, 320, 360, 360, 360, 360, 360, 360, 360, 360, 400, 410, 410, 430, 430, 430, 430, 430, 430, 430, 460, 460, 9999
                            };
                            eventIds  = new int [] {
                                25, 4, 5, 6, 0, 7, 8, 10, 11, 1, 25, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 2, 20,
                                14, 15, 16, 17, 18, 19, 4, 5, 6, 7, 8, 0
                            };
                            eventKinds = new int [] {
                                11, 7, 7, 7, 21, 31, 32, 33, 34, 21, 11, 6, 5, 6, 5, 6, 5, 7, 7, 7, 1, 1, 1, 7, 7, 7, 5, 5, 6, 6, 7, 7, 7, 5, 5, 6, 6, 21, 13, 33,
                                34, 7, 7, 7, 5, 5, 6, 6, 3, 4, 0
                            };
                            eventParams = new int [] {
                                25, 15, 55, 95, 25, 5, 45, 70, 70, 55, 5, 60, 60, 60, 60, 60, 60, 15, 55, 95, 5, 55, 105, 15, 55, 95, 40, 60, 40, 60, 15, 55, 95,
                                40, 60, 40, 60, 0, 0, 70, 70, 15, 55, 95, 40, 60, 40, 60, 10, 10, 0
                            };
                            gameStep = 21;
                        }
                        if ( gameStep == 21 )
                        {
                            this.runStartSequence ( 4 );
                        }
                        if ( gameStep == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( gameStep == 2 )
                        {
                            stageTime = 0;
                            this.resetGameState();
                            unitCount = 1;
                            groundType = new int [] { 2, 0 };
                            bossEndState = 0;
                            groundX[ 0 ] = 60;
                            groundY[ 0 ] = -200;
                            groundX[ 1 ] = 80;
                            groundY[ 1 ] = -400;
                            partCount = 6;
                            alivePartCount = partCount;
                            partUnit = new int [] { 0, 0, 0, 0, 0, 0 };
                            actionType = new int [] { 3, 3, 3, 3, 3, 0 };
                            partSprite = new int [] { 16, 16, 16, 16, 16, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0 };
                            objectHp = new int [] { 4, 4, 4, 4, 4, 0 };
                            actionOffsetX = new int [] { 3, 3, 3, 3, 3, 0 };
                            actionOffsetY = new int [] { 12, 42, 60, 70, 80, 0 };
                            eventTimes = new int [] { 5, 50, 50, 60, 60, 100, 100, 170, 190, 190, 190, 9999 };
                            eventIds = new int [] { 25, 10, 11, 12, 13, 14, 15, 20, 16, 17, 18, 0 };
                            eventKinds = new int [] { 11, 8, 9, 33, 34, 1, 1, 11, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 65, 70, 70, 15, 95, 5, 15, 55, 95, 0 };
                            gameStep = 11;
                        }
                        if ( gameStep == 11 )
                        {
                            firstLoad = false;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShipImages();
                                this.clearHighlight ( 40 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadCenterHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 200 );
                        }
                        if ( gameStep == 3 )
                        {
                            stageTime = 0;
                            unitCount = 1;
                            groundType = new int [] { 5 };
                            bossEndState = 0;
                            bossEndCause = 0;
                            groundX[ 0 ] = 30;
                            groundY[ 0 ] = -250;
                            exitY = -30;
                            bossHp = 50;
                            aimOffsetX = 13;
                            aimOffsetY = 72;
                            partCount = 27;
                            alivePartCount = partCount - 1;
                            actionLimit = 20;
                            partUnit = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0 };
                            actionType = new int [] { 11, 11, 2, 2, 12, 12, 12, 12, 11, 12, 12, 5, 5, 12, 12, 11, 12, 12, 12, 12, 2, 2, 12, 12, 11, 11, 13 };
                            partSprite = new int [] { 48, 48, 8, 8, 56, 56, 56, 56, 48, 56, 56, 32, 32, 56, 56, 48, 56, 56, 56, 56, 8, 8, 56, 56, 48, 48, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0 };
                            objectHp = new int [] { 10, 10, 4, 4, 4, 4, 4, 4, 10, 4, 4, 4, 4, 4, 4, 10, 4, 4, 4, 4, 4, 4, 4, 4, 10, 10, 50 };
                            actionOffsetX = new int [] { 9, 9, 8, 17, 0, 0, 24, 24, 9, -2, 27, 7, 18, -2, 27, 9, -2, 27, -2, 27, 5, 19, -2, 27, 9, 9, 0 };
                            actionOffsetY = new int [] { 164, 148, 136, 136, 130, 122, 130, 122, 116, 109, 109, 103, 103, 96, 96, 87, 82, 82, 68, 68, 67, 67, 56, 56, 52, 39, 0 };
                            totalPartHp = 0;
                            // Six entries of 10 and twenty of 4 give 140; the trailing 50 is
                            // excluded.
                            for ( int i = 0; i < partCount - 1; i++ )
                            {
                                totalPartHp += objectHp[ i ];
                            }
                            eventIndex = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 9, 10, 11, 12, 13, 14, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            gameStep = 41;
                        }
                        if ( gameStep == 41 )
                        {
                            firstLoad = true;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShipImage ( 4 );
                                this.clearHighlight ( 40 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadMixedHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runContinuedStage ( 350 );
                        }
                        if ( gameStep == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( gameStep == 61 )
                        {
                            stageTime = 0;
                            this.showStageClear ( 4, 0 );
                        }
                        break;
                    case 5:
                        if ( gameStep == 1 )
                        {
                            this.resetGameState();
                            stagePhase = 0;
                            playerX = 55;
                            playerY = 70;
                            flyerActive = new int[]
                            {
                                1, 1
                            };
                            flyX = new int[]
                            {
                                10, 80
                            };
                            flyY = new int[]
                            {
                                -30, -90
                            };
                            laneCount = 0;
                            eventTimes = new int [] {
                                5, 20, 40, 40, 55, 55, 80, 80, 120, 120, 120, 130, 130, 130, 150, 150, 180, 180, 200, 200, 225, 225, 250, 250, 250, 270, 270, 270,
                                290, 290, 290, 290, 310, 310, 320, 320, 330, 330, 360, 360, 360, 370, 380, 380, 380, 380, 380, 380, 390, 390, 410, 440, 440, 440,
                                450, 450, 460, 490, 490, 490, 510, 510, 520, 540, 540, 540, 560, 560, 570, 570, 580, 600, 620, 640, 660, 660, 680, 680, 9999
                            };
                            eventIds  = new int [] {
                                25, 0, 4, 5, 6, 7, 8, 11, 14, 15, 16, 17, 18, 19, 4, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 16, 17, 18, 19, 4, 1, 25, 5, 6, 7, 8, 9,
                                10, 11, 12, 13, 2, 14, 15, 16, 17, 18, 19, 4, 5, 20, 6, 7, 8, 9, 10, 3, 11, 12, 13, 14, 15, 25, 16, 17, 18, 19, 4, 5, 6, 7, 10, 13,
                                16, 19, 4, 5, 6, 0
                            };
                            eventKinds = new int [] {
                                11, 21, 8, 9, 33, 34, 42, 9, 1, 1, 1, 7, 7, 7, 41, 8, 3, 4, 31, 32, 31, 32, 31, 32, 11, 1, 1, 1, 8, 9, 21, 12, 8, 9, 8, 9, 8, 9,
                                1, 1, 1, 21, 3, 4, 3, 4, 3, 4, 8, 9, 13, 7, 7, 7, 33, 34, 21, 1, 1, 1, 8, 9, 11, 1, 1, 1, 8, 9, 33, 34, 41, 42, 41, 42, 8, 9, 8,
                                9, 0
                            };
                            eventParams = new int [] {
                                25, 25, 5, 45, 70, 70, 105, 5, 15, 55, 95, 15, 55, 95, 105, 55, 30, 30, 15, 55, 95, 65, 45, 25, 65, 15, 55, 95, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 15, 55, 95, 0, 20, 20, 40, 40, 60, 60, 0, 0, 0, 15, 55, 95, 70, 70, 0, 15, 55, 95, 0, 0, 0, 15, 55, 95, 0, 0, 70, 70, 0, 0, 0,
                                0, 0, 0, 0, 0, 0
                            };
                            gameStep = 21;
                        }
                        if ( gameStep == 21 )
                        {
                            this.runStartSequence ( 1 );
                        }
                        if ( gameStep == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 740, 1 );
                        }
                        if ( gameStep == 4 )
                        {
                            stageTime = 0;
                            // The starting value 300 is also the base of the percentage worked out
                            // at step 51, so the two must change together.
                            planeHp = 300;
                            planeState = 0;
                            planeX = 0;
                            planeY = -70;
                            // Only the first three slots of enemyType, enemyHp and enemyTimer
                            // are set for this step; the rest keep earlier values.
                            enemyType[ 0 ] = 10;
                            enemyHp[ 0 ] = 1;
                            enemyType[ 1 ] = 11;
                            enemyHp[ 1 ] = 1;
                            enemyType[ 2 ] = 12;
                            enemyHp[ 2 ] = 1;
                            enemyTimer[ 0 ] = 0;
                            enemyTimer[ 1 ] = 20;
                            enemyTimer[ 2 ] = 20;
                            gameStep = 42;
                        }
                        if ( gameStep == 42 )
                        {
                            firstLoad = true;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 30 );
                                this.loadAyakoImages();
                                this.clearHighlight ( 80 );
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runTimedStage ( 600 );
                        }
                        if ( gameStep == 51 )
                        {
                            stageTime = 0;
                            // Once planeHp has run out, completionPercent drops in steps of 10 as bossTimer
                            // passes 200, 300 and 400; a bossTimer of 250 gives 90.
                            if ( planeHp <= 0 )
                            {
                                if ( bossTimer <= 200 )
                                {
                                    completionPercent = 100;
                                }
                                else if ( bossTimer <= 300 )
                                {
                                    completionPercent = 90;
                                }
                                else if ( bossTimer <= 400 )
                                {
                                    completionPercent = 80;
                                }
                                else
                                {
                                    completionPercent = 70;
                                }
                                gameStep = 61;
                            }
                            else
                            {
                                // Share of the 300 starting ticks used, in whole percent. A
                                // planeHp of 90 gives 70 and completionPercent 20; 150 gives 50 and completionPercent
                                // 10. The result stays within 0 to 100 only while planeHp stays
                                // within 0 to 300.
                                if ( ( 300 - planeHp ) * 100 / 300 >= 70 )
                                {
                                    completionPercent = 20;
                                }
                                else if ( ( 300 - planeHp ) * 100 / 300 >= 30 )
                                {
                                    completionPercent = 10;
                                }
                                else
                                {
                                    completionPercent = 0;
                                }
                                gameStep = 71;
                                stagePhase = 1;
                            }
                        }
                        if ( gameStep == 61 )
                        {
                            stageTime = 0;
                            this.showStageClear ( 1, 1 );
                        }
                        break;
                    case 6:
                        if ( gameStep == 1 )
                        {
                            this.resetGameState();
                            stagePhase = 0;
                            playerX = 55;
                            playerY = 70;
                            flyerActive = new int[]
                            {
                                1, 1
                            };
                            flyX = new int[]
                            {
                                10, 80
                            };
                            flyY = new int[]
                            {
                                -30, -90
                            };
                            laneCount = 7;
                            laneOffsets = new int [] { 0, 0, 0, 0, 0, 0, 0 };
                            laneX = new int [] { 58, 88, 28, 58, 85, 33, 58 };
                            laneY = new int [] { 10, 40, 40, 45, 80, 80, 85 };
                            eventTimes = new int [] {
                                5, 20, 60, 80, 90, 100, 110, 120, 130, 130, 150, 160, 170, 180, 180, 200, 200, 220, 220, 230, 240, 260, 280, 320, 320, 340, 340,
                                340, 340, 340, 360, 360, 360, 380, 400, 420, 420, 420, 440, 440, 460, 460, 460, 9999
                            };
                            eventIds  = new int [] {
                                25, 0, 1, 4, 7, 10, 11, 12, 13, 2, 14, 15, 16, 17, 3, 18, 19, 20, 4, 5, 0, 1, 2, 6, 7, 8, 9, 10, 11, 3, 12, 13, 14, 0, 25, 15,
                                16, 17, 18, 19, 4, 5, 6, 0
                            };
                            eventKinds = new int [] {
                                11, 21, 21, 41, 42, 8, 9, 8, 9, 21, 33, 34, 1, 1, 21, 8, 9, 11, 34, 33, 21, 21, 21, 8, 9, 33, 34, 8, 9, 21, 7, 7, 7, 21, 13, 7,
                                7, 7, 1, 1, 7, 7, 7, 0
                            };
                            eventParams = new int [] {
                                25, 55, 35, 75, 25, 5, 45, 85, 65, 105, 70, 70, 15, 95, 25, 5, 45, 85, 70, 70, 85, 65, 105, 25, 5, 70, 70, 65, 105, 0, 15, 55,
                                95, 0, 0, 15, 55, 95, 15, 95, 15, 55, 95, 0
                            };
                            gameStep = 21;
                        }
                        if ( gameStep == 21 )
                        {
                            this.runStartSequence ( 5 );
                        }
                        if ( gameStep == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( gameStep == 2 )
                        {
                            stageTime = 0;
                            this.resetGameState();
                            // Six units use every slot of groundX and groundY.
                            unitCount = 6;
                            groundType = new int [] { 2, 3, 3, 2, 2, 3 };
                            bossEndState = 0;
                            groundX[ 0 ] = 55;
                            groundY[ 0 ] = -120;
                            groundX[ 1 ] = 20;
                            groundY[ 1 ] = -230;
                            groundX[ 2 ] = 85;
                            groundY[ 2 ] = -300;
                            groundX[ 3 ] = 55;
                            groundY[ 3 ] = -380;
                            groundX[ 4 ] = 20;
                            groundY[ 4 ] = -460;
                            groundX[ 5 ] = 85;
                            groundY[ 5 ] = -500;
                            partCount = 49;
                            alivePartCount = partCount;
                            partUnit = new int [] {
                                0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5,
                                5, 5, 5, 5, 0
                            };
                            actionType = new int [] {
                                3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5,
                                5, 5, 4, 4, 0
                            };
                            partSprite = new int [] {
                                16, 16, 16, 16, 16, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 16, 16, 16, 16, 16,
                                16, 16, 16, 16, 16, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 0
                            };
                            actionDelay = new int [] {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                            };
                            objectHp = new int [] {
                                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
                                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0
                            };
                            actionOffsetX = new int [] {
                                3, 3, 3, 3, 3, 6, 6, 6, 0, 13, 0, 13, 0, 13, 6, 6, 6, 6, 6, 0, 13, 0, 13,
                                0, 13, 6, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 6, 6, 6, 0, 13, 0, 13, 0, 13, 6, 6,
                                0
                            };
                            actionOffsetY = new int [] {
                                12, 42, 60, 70, 80, 121, 104, 87, 66, 66, 50, 50, 34, 34, 18, 11, 121,
                                104, 87, 66, 66, 50, 50, 34, 34, 18, 11, 12, 42, 60, 70, 80, 12, 42, 60, 70, 80,
                                121, 104, 87, 66, 66, 50, 50, 34, 34, 18, 11, 0
                            };
                            eventTimes = new int [] { 5, 50, 50, 60, 60, 70, 70, 90, 90, 100, 100, 110, 110, 130, 150, 170, 190, 220, 9999 };
                            eventIds = new int [] { 25, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 0 };
                            eventKinds = new int [] { 11, 8, 9, 33, 34, 1, 1, 8, 9, 33, 34, 1, 1, 1, 1, 1, 1, 11, 0 };
                            eventParams = new int [] { 25, 85, 65, 70, 70, 15, 95, 5, 45, 70, 70, 15, 95, 15, 95, 15, 95, 25, 0 };
                            gameStep = 11;
                        }
                        if ( gameStep == 11 )
                        {
                            firstLoad = false;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShipImages();
                                this.clearHighlight ( 40 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadCenterHouses();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 330 );
                        }
                        if ( gameStep == 3 )
                        {
                            stageTime = 0;
                            unitCount = 1;
                            groundType = new int [] { 6 };
                            bossEndState = 0;
                            bossEndCause = 0;
                            groundX[ 0 ] = 30;
                            groundY[ 0 ] = -320;
                            exitY = -120;
                            bossHp = 500;
                            aimOffsetX = 25;
                            aimOffsetY = 176;
                            partCount = 32;
                            alivePartCount = partCount - 1;
                            actionLimit = 20;
                            partUnit = new int [] {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0
                            };
                            actionType = new int [] {
                                2, 2, 2, 2, 16, 14, 2, 2, 2, 2, 2, 2, 18, 18, 15, 15, 18, 18, 15, 15, 18,
                                18, 15, 15, 18, 18, 2, 2, 14, 16, 16, 17
                            };
                            partSprite = new int [] {
                                8, 8, 8, 8, 80, 64, 8, 8, 8, 8, 8, 8, 40, 40, 72, 72, 40, 40, 72, 72, 40,
                                40, 72, 72, 40, 40, 8, 8, 64, 80, 80, 0
                            };
                            actionDelay = new int [] {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0
                            };
                            objectHp = new int [] {
                                4, 4, 4, 4, 35, 20, 4, 4, 4, 4, 4, 4, 8, 8, 12, 12, 8, 8, 12, 12, 8, 8,
                                12, 12, 8, 8, 4, 4, 20, 35, 35, 500
                            };
                            actionOffsetX = new int [] {
                                5, 44, 0, 47, 16, 21, 6, 42, 17, 34, 3, 45, -2, 50, 6, 37, -2, 50, 6, 37,
                                -2, 50, 6, 37, -2, 50, 6, 42, 22, 16, 16, 0
                            };
                            actionOffsetY = new int [] {
                                270, 270, 265, 265, 218, 206, 205, 205, 193, 193, 186, 186, 182, 182,
                                179, 179, 173, 173, 167, 167, 164, 164, 155, 155, 155, 155, 148, 148, 129, 98,
                                69, 0
                            };
                            totalPartHp = 0;
                            // 12 × 4 + 8 × 8 + 6 × 12 + 2 × 20 + 3 × 35 = 329; the trailing 500 is
                            // excluded.
                            for ( int i = 0; i < partCount - 1; i++ )
                            {
                                totalPartHp += objectHp[ i ];
                            }
                            eventIndex = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 9, 10, 11, 12, 13, 14, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            gameStep = 41;
                        }
                        if ( gameStep == 41 )
                        {
                            firstLoad = true;
                            if ( loadMode == 1 || loadMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadYamatoImages();
                                this.clearHighlight ( 60 );
                                if ( loadMode == 1 )
                                {
                                    System.gc();
                                    this.loadSideHouses();
                                    this.clearHighlight ( 90 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runContinuedStage ( 400 );
                        }
                        if ( gameStep == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( gameStep == 61 )
                        {
                            stageTime = 0;
                            this.showStageClear ( 5, 0 );
                        }
                        // Stage 6 tests 71 and 81 inside its own case, and for 81 it calls
                        // showEndingScreen without advancing level. The shared checks
                        // after the switch still run afterwards on whatever gameStep is left.
                        if ( gameStep == 71 )
                        {
                            stageTime = 0;
                            this.showLevelResult();
                        }
                        if ( gameStep == 81 )
                        {
                            frameTick = 0;
                            this.showEndingScreen();
                        }
                        break;
                    // A level outside 1 to 6 sends the game back to the menu.
                    default:
                        gameStep = 0;
                        break;
                    }
                    if ( gameStep == 71 )
                    {
                        stageTime = 0;
                        this.showLevelResult();
                    }
                    if ( gameStep == 81 )
                    {
                        frameTick = 0;
                        // Incremented before showScoreSummary, so that call sees the new stage.
                        // gameStep 1 makes the next pass run that stage's setup.
                        level++;
                        gameStep = 1;
                        this.showScoreSummary();
                    }
                    // final message screen, then back to the menu
                    if ( gameStep == 1000 )
                    {
                        this.setSoftKey ( 0, null );
                        this.setSoftKey ( 1, null );
                        screenGraphics.setColor ( 7844608 );
                        this.drawText ( screenGraphics, messages[ 19 ], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, false );
                        this.flush ( true );
                        // highScore keeps the highest score reached.
                        if ( score > highScore )
                        {
                            highScore = score;
                        }
                        // bestLevel, the count of unlocked stages, rises only when level has
                        // passed it. Both are saved with the other settings.
                        if ( level > bestLevel )
                        {
                            bestLevel = level;
                        }
                        this.saveSettings();
                        try
                        {
                            // An interrupted sleep only shortens the five-second pause; the game
                            // then returns to the menu.
                            Thread.sleep ( 5000L );
                        }
                        catch (final Exception ex)
                        {
                        }
                        gameStep = 0;
                    }
                }
            }
            catch (final Exception ex)
            {
            }
        }
    }

    public void resetKeys() {
        keysHeld = 0;
        keysPressed = 0;
        paintRequest = 1;
    }

    public void playerUpdate(Player p, String e, Object d) {
    }

    /**
     * Glyph height is fixed at 15 pixels and is not scaled.
     */
    public static int fontHeight() {
        return 15;
    }

    /**
     * Each component is masked to 8 bits, e.g. packRgb(0, 0, 255) = 255 and a component of 256
     * becomes 0.
     */
    public static int packRgb(int r, int g, int b) {
        return ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
    }

    public final void loadFonts() {
        try {
            GameCanvas.fontImage = Image.createImage("/xf.png");
            IniParser p = new IniParser("/xfont.txt");
            String[] specialGlyphs = p.getValues("special_font");
            GameCanvas.glyphData = parseIntList(p.getValue("info"));
            // The parser's sections are cleared before the glyph table is built, so its memory can
            // be reclaimed first.
            p.sections.clear();
            p = null;
            System.gc();
            GameCanvas.glyphTable = new int[specialGlyphs.length][];
            for (int i = 0; i < specialGlyphs.length; i++) {
                GameCanvas.glyphTable[i] = parseCodeList(specialGlyphs[i]);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any failure leaves the text arrays that were already assigned in place.
     */
    void loadLocaleText(int localeIndex) {
        try {
            String code = GameCanvas.localeCodes[localeIndex];
            IniParser parser = new IniParser("/text__" + code + ".txt");
            GameCanvas.softKeyText = parser.getValues("softkeys");
            GameCanvas.labelTexts = parser.getValues("ships");
            GameCanvas.bannerTexts = parser.getValues("system_msg");
            GameCanvas.messages = parser.getValues("game_msg");
            GameCanvas.optionLabels = parser.getValues("option");
            GameCanvas.aboutLines = parser.getValues("about");
            GameCanvas.helpLines = parser.getValues("help");
            GameCanvas.pauseLabels = parser.getValues("pause");
            parser.sections.clear();
            parser = null;
            System.gc();
        } catch (Exception ignored) {
        }
    }

    public void detectLocale() {
        String deviceLocale = System.getProperty("microedition.locale");

        if (null == deviceLocale) {
            GameCanvas.locale = 1;
            return;
        }

        // locale ends up as the 1-based index of the first code that prefixes the device
        // locale, so "en-US" matches "en". A null locale or no match selects entry 1.
        for (GameCanvas.locale = 1; GameCanvas.locale <= GameCanvas.localeCount; GameCanvas.locale++)
            if (deviceLocale.startsWith(GameCanvas.localeCodes[GameCanvas.locale - 1])) {
                break;
            }
        if (GameCanvas.locale >= GameCanvas.localeCount + 1) {
            GameCanvas.locale = 1;
        }
    }

    public void showLanguageMenu(Graphics g) {
        setOffset(0, 0);

        setColor(g, packRgb(0, 0, 255));
        g.fillRect(0, 0, screenWidth, screenHeight);

        final int listSize = localeNames.length;
        int x, ox = 0;
        int dir = -1;
        int s = 0;
        // The step is chosen so it divides the screen width exactly, e.g. 240/12 = 20 frames and
        // 176/8 = 22 frames. Each slide then stops with the entries on multiples of screenWidth.
        // Any other width moves in one jump of a full width.
        switch (screenWidth) {
            default:
                s = screenWidth;
                break;
            case 240:
            case 120:
            case 132:
                s = 12;
                break;
            case 208:
            case 176:
            case 128:
                s = 8;
                break;
            case 180:
            case 130:
                s = 10;
                break;
        }

        int[] xx = new int[listSize];

        // The entry at locale-1 starts one screen width to the right, the next at two widths,
        // wrapping round the list. The first slide left with dir = -1 then brings the current
        // entry to x = 0.
        for (int l = 0, i = GameCanvas.locale - 1; l < listSize; l++) {
            xx[i] = screenWidth * (l + 1);

            if (localeNames.length <= ++i) {
                i = 0;
            }
        }

        setOffset(0, 0);

        setSoftKey(0, "OK");
        setSoftKey(1, null);
        int y = 0;
        int l;

        do {
            for (System.gc(), screenGraphics.setColor(48369), screenGraphics.fillRect(0, 0, screenWidth, screenHeight), screenGraphics.setColor(20878), x = 0, screenGraphics.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight / 4); x < 4; x++) {
                l = g.TOP | g.LEFT;
                if (2 == x) {
                    l = g.TOP | g.RIGHT;
                }

                if (null != imageCache[x]) {
                    drawImage(screenGraphics, imageCache[x], layout[x][0], layout[x][1], l);
                }
            }

            // wrap the entries that scrolled off either side
            for (l = 0; l < listSize; l++) {
                // Entries are kept on a ring of listSize screen widths. One that has gone a full
                // width off the left is moved to the far right end, and the reverse when sliding
                // right.
                if (-1 == dir) {
                    if (xx[l] <= -screenWidth) {
                        xx[l] = screenWidth * (listSize - 1);
                    }
                } else if (1 == dir) {
                    if (screenWidth * (listSize - 1) <= xx[l]) {
                        xx[l] = -screenWidth;
                    }
                }
            }

            // slide the entries by one screen width
            while (0 != dir) {
                y = screenHeight - scaleX(bottomBarHeight) - fontHeight() * 5 / 4 - 7;

                screenGraphics.setColor(20878);
                screenGraphics.fillRect(0, y - 3, screenWidth, fontHeight() + 15);

                screenGraphics.setColor(7844608);

                for (l = 0; l < listSize; l++) {
                    if (-1 == dir) {
                        xx[l] -= s;
                    } else if (1 == dir) {
                        xx[l] += s;
                    }

                    drawText(screenGraphics, localeNames[l], xx[l] + (screenWidth - stringWidth(localeNames[l])) / 2, y, g.TOP | g.LEFT, false);
                }
                ox += s;

                // ox counts the pixels moved in this slide. Reaching one screen width ends the
                // animation.
                if (screenWidth <= ox) {
                    dir = 0;
                    ox = 0;
                }

                screenGraphics.setColor(20878);
                screenGraphics.fillRect(0, y, scaleX(11), fontHeight());
                screenGraphics.fillRect(screenWidth - scaleX(11), y, scaleX(11), fontHeight());

                drawImage(screenGraphics, imageCache[9], scaleX(5), y + fontHeight() / 2, g.VCENTER | g.LEFT, false);
                drawImage(screenGraphics, imageCache[6], scaleX(10), y + fontHeight() / 2, g.VCENTER | g.LEFT, false);

                drawImage(screenGraphics, imageCache[8], screenWidth - scaleX(5), y + fontHeight() / 2, g.VCENTER | g.RIGHT, false);
                drawImage(screenGraphics, imageCache[7], screenWidth - scaleX(10), y + fontHeight() / 2, g.VCENTER | g.RIGHT, false);

                y = screenHeight - scaleX(bottomBarHeight) - 2;

                if (null != imageCache[4]) {
                    drawImage(screenGraphics, imageCache[4], screenWidth / 2, y, g.BOTTOM | g.HCENTER, false);
                }

                flush(true);
                limitFrameRate();
            }

            l = 1;
            y = 0;

            // wait for a selection or a direction key
            while (0 != l) {
                // l stays 1 for any key that is neither a selection nor a direction, so the loop
                // keeps polling.
                l = 0;
                x = readKey();
                // Any of these bits ends the menu with running cleared. The language chosen so far
                // stays in locale.
                if (0 != (x & 0x100000) || 0 != (x & 0x20) || 0 != (x & 0x200000)) {
                    y = 1;
                    GameCanvas.running = false;
                    break;
                }
                if (0 != (x & 0x40040) || 0 != (x & 0x40)) {
                    dir = -1;

                    // locale is the 1-based index of the shown entry and wraps between 1 and
                    // the list length in both directions.
                    if (GameCanvas.locale < localeNames.length) ++GameCanvas.locale;
                    else GameCanvas.locale = 1;
                } else if (0 != (x & 0x10010) || 0 != (x & 0x10)) {
                    dir = 1;

                    if (GameCanvas.locale > 1) --GameCanvas.locale;
                    else GameCanvas.locale = localeNames.length;
                } else {
                    l = 1;
                }
            }
        } while (0 == y);
    }

    public static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public void loadLocales() {
        IniParser p = null;

        try {
            try {
                p = new IniParser("lang.txt");
            } catch (Exception ignored) {
            }

            String[] entries = p.getValues("lang");
            p.sections.clear();
            p = null;
            System.gc();

            GameCanvas.localeCodes = new String[entries.length];
            GameCanvas.localeNames = new String[entries.length];
            int i = 0;

            Vector v = new Vector();
            int comma;

            // Each "lang" value is "code,name" split at the first comma. A value without a comma
            // makes substring throw, and the outer catch then ends the whole load.
            for (int k = 0; k < entries.length; k++) {
                comma = entries[k].indexOf(",");
                GameCanvas.localeCodes[i] = entries[k].substring(0, comma);
                GameCanvas.localeNames[i] = entries[k].substring(comma + 1, entries[k].length());

                // keep only languages whose text resource exists
                try {
                    new DataInputStream(getClass().getResourceAsStream("/text__" + GameCanvas.localeCodes[i] + ".txt")).close();
                    System.gc();
                } catch (Exception e) {
                    continue;
                }

                v.addElement(GameCanvas.localeNames[i++]);
            }

            GameCanvas.localeCount = i;
            // localeNames is rebuilt at the exact count of languages that have a text file.
            GameCanvas.localeNames = new String[GameCanvas.localeCount];
            i = 0;

            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                GameCanvas.localeNames[i++] = (String) e.nextElement();
            }

            v = null;
            System.gc();
        } catch (Exception ignored) {
        }
    }

    public void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        drawImage(g, img, x, y, anchor, true);
    }

    public void drawImage(Graphics g, Image img, int x, int y, int anchor, boolean scaled) {
        try {
            if (null == img) {
                return;
            }

            if (scaled) {
                // Scaling multiplies before it divides so integer division loses as little as
                // possible, e.g. 50 becomes 50*168/120 = 70 and 7 becomes 9. The offset is added
                // after scaling because setOffset already stores it scaled.
                x = x * 168 / 120;
                y = y * 168 / 120;
            }

            g.drawImage(img, screenOffsetX + x, screenOffsetY + y, anchor);
        } catch (Exception ignored) {
        }
    }

    /**
     * glyphData holds an (x offset, width) pair per glyph: A-Z are glyphs 0-25, a-z are 26-51, 0-9
     * are 52-61. A space takes its width from slot 17, the width of glyph 8. A character that is
     * neither mapped nor in glyphTable has width 0.
     */
    private final static int charWidth(int c) {
        int w = 0;

        if (32 == c || 0 == c) {
            w = GameCanvas.glyphData[17];
        } else if (65 <= c && c <= 90) {
            w = GameCanvas.glyphData[(c - 65) * 2 + 1];
        } else if (97 <= c && c <= 122) {
            w = GameCanvas.glyphData[(c - 97 + 26) * 2 + 1];
        } else if (48 <= c && c <= 57) {
            w = GameCanvas.glyphData[(c - 48 + 52) * 2 + 1];
        } else {
            for (int i = 0; i < GameCanvas.glyphTable.length; i++) {
                if (GameCanvas.glyphTable[i][0] == c) {
                    return GameCanvas.glyphData[GameCanvas.glyphTable[i][1] * 2 + 1];
                }
            }
        }

        return w;
    }

    private static final int stringWidth(String s) {
        int w = 0;

        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }

        return w;
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        int b = fontHeight();
        int i = x;
        int h = y - b;

        if ((anchor & g.LEFT) == 0) {
            if ((anchor & g.HCENTER) != 0) {
                i -= stringWidth(s) / 2;
            } else if ((anchor & g.RIGHT) != 0) {
                i -= stringWidth(s);
            }
        }

        // h starts at y - 15. TOP gives h = y, while BASELINE and BOTTOM both leave y - 15, since
        // fontHeight() equals b. VCENTER gives y - 8.
        if ((anchor & g.BASELINE) == 0) {
            if ((anchor & g.TOP) != 0) {
                h += b;
            } else if ((anchor & g.BOTTOM) != 0) {
                h -= fontHeight() - b;
            } else if ((anchor & g.VCENTER) != 0) {
                h += fontHeight() / 2;
            }
        }

        try {
            for (int j = 0; j < s.length(); j++) {
                int k = -1;
                int w = 0;
                char ch = s.charAt(j);

                if (32 == ch || 0 == ch) {
                    k = -1;
                    i += GameCanvas.glyphData[17];
                } else if (65 <= ch && ch <= 90) {
                    k = ch - 65;
                    w = GameCanvas.glyphData[k * 2 + 1];
                } else if (97 <= ch && ch <= 122) {
                    k = ch - 97 + 26;
                    w = GameCanvas.glyphData[k * 2 + 1];
                } else if (48 <= ch && ch <= 57) {
                    k = ch - 48 + 52;
                    w = GameCanvas.glyphData[k * 2 + 1];
                } else {
                    k = -1;

                    // special characters are composed of several glyphs
                    for (int l = 0; l < GameCanvas.glyphTable.length; l++) {
                        if (GameCanvas.glyphTable[l][0] != ch) {
                            continue;
                        }

                        for (int m = 1; m < GameCanvas.glyphTable[l].length; m++) {
                            int p = GameCanvas.glyphData[GameCanvas.glyphTable[l][m] * 2];
                            int q = GameCanvas.glyphData[GameCanvas.glyphTable[l][m] * 2 + 1];

                            // This test uses the row index, not the glyph index. From row 52 on,
                            // the second component is raised by 2 pixels.
                            if (52 <= l && m == 2) {
                                drawImageClipped(g, GameCanvas.fontImage, i, h - 2, p, 0, q, b);
                            } else {
                                drawImageClipped(g, GameCanvas.fontImage, i, h, p, 0, q, b);
                            }
                        }

                        i += GameCanvas.glyphData[GameCanvas.glyphTable[l][1] * 2 + 1];
                        break;
                    }
                }

                if (0 <= k) {
                    int u = GameCanvas.glyphData[k * 2];
                    int v = GameCanvas.glyphData[k * 2 + 1];

                    drawImageClipped(g, GameCanvas.fontImage, i, h, u, 0, v, fontHeight());
                    i += w;
                }
            }
            // Each glyph left the clip set to its own cell, so the full screen is restored here. A
            // RuntimeException skips this reset.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } catch (RuntimeException e) {
        }
    }

    public static void drawScaledText(Graphics g, String t, int x, int y, int anchor) {
        drawText(g, t, x, y, anchor, true);
    }

    /**
     * The clip limits drawing to the w by h destination, and the whole font strip is shifted by
     * (cx, cy). Only that cell of the strip shows.
     */
    public static void drawImageClipped(Graphics g, Image img, int x, int y, int cx, int cy, int w, int h) {
        try {
            g.setClip(x, y, w, h);
            g.drawImage(img, x - cx, y - cy, g.TOP | g.LEFT);
        } catch (Exception ignored) {
        }
    }

    /**
     * The offset is applied only on the scaled path. Unscaled text is placed at raw screen
     * coordinates.
     */
    public static void drawText(Graphics g, String t, int x, int y, int anchor, boolean scaled) {
        if (scaled) {
            x = x * 168 / 120 + screenOffsetX;
            y = y * 168 / 120 + screenOffsetY;
        }

        drawText(g, t, x, y, anchor);
    }

    public static void fillScaledRect(Graphics g, int x, int y, int w, int h) {
        x = x * 168 / 120;
        y = y * 168 / 120;
        w = w * 168 / 120;
        h = h * 168 / 120;

        g.fillRect(screenOffsetX + x, screenOffsetY + y, w, h);
    }

    public void setOffset(int x, int y) {
        x = x * 168 / 120;
        y = y * 168 / 120;

        GameCanvas.screenOffsetX = x;
        GameCanvas.screenOffsetY = y;
    }

    /**
     * Only entry number index is decoded, into slot 0. reload forces the read even though the
     * slot starts empty.
     */
    public Image loadImage(String file, int index) {
        Image[] img = new Image[1];
        loadImages(file, img, index, index + 1, 0, true);
        return img[0];
    }

    public void loadImages(String file, Image[] icons, int firstEntry, int endEntry, int firstSlot) {
        loadImages(file, icons, firstEntry, endEntry, firstSlot, false);
    }

    /**
     * The file starts with one int that is ignored, then holds entries of an int size followed by
     * that many bytes. Entries below firstEntry are skipped. Later ones fill icons consecutively
     * from firstSlot. An entry of size 0 leaves its slot unchanged but still uses it.
     */
    public void loadImages(String file, Image[] icons, int firstEntry, int endEntry, int firstSlot, boolean reload) {
        try {
            System.gc();

            // nothing to do when every requested image is already loaded
            if (!reload) {
                boolean allLoaded = true;
                for (int i = firstEntry; i < endEntry; i++) {
                    if (icons[firstSlot + i - firstEntry] == null) {
                        allLoaded = false;
                    }
                }

                if (allLoaded) {
                    return;
                }
            }

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(file));
            in.readInt();

            int slotOffset = 0;

            for (int i = 0; i < endEntry; i++) {
                //Read ImageSize
                int size = in.readInt();

                if (i >= firstEntry) {
                    if (size > 0) {
                        byte[] imageData = new byte[size];
                        in.readFully(imageData);
                        // The old image is released and collected before the new one is decoded,
                        // so both are never held at once.
                        icons[firstSlot + slotOffset] = null;
                        System.gc();
                        Thread.yield();
                        icons[firstSlot + slotOffset] = Image.createImage(imageData, 0, imageData.length);
                        imageData = null;
                        System.gc();
                        Thread.yield();
                    }
                    slotOffset++;
                } else {
                    in.skipBytes(size);
                }
            }

            in.close();
            in = null;
            System.gc();
        } catch (Exception ignored) {
            resetKeys();
            stopSound();
            if (inGame) {
                setSoftKey(0, softKeyText[0]);
                setSoftKey(1, null);
                menuChoice = 0;
                gameStep = 0;
            }
        }
    }

    public final void clearHighlight(int i) {
    }

    /**
     * 120 design units map to 168 pixels. A round trip can lose a pixel, e.g. scaleX(1) = 1 but
     * unscaleX(1) = 0.
     */
    private final int scaleX(int s) {
        return s * 168 / 120;
    }

    private final int unscaleX(int s) {
        return s * 120 / 168;
    }

    /**
     * Each step moves a 50 pixel band 4 pixels right, so the image shows from x up to x - 50 +
     * 4 * step. The margins and the area below are painted over every frame.
     */
    private void drawTransition(Graphics g, int step, Image image, Image a) {
        setColor(g, packRgb(1, 1, 101));

        int x = (screenWidth - image.getWidth()) / 2;
        int y = (screenHeight - image.getHeight()) / 2;
        int s = 4;

        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(image, x, (screenHeight - image.getHeight()) / 2, g.TOP | g.LEFT);

        g.fillRect(x - 50 + step * s, y, 50, image.getHeight());
        g.fillRect(x + step * s, y, screenWidth + 10, image.getHeight());
        g.fillRect(0, y, x, image.getHeight());
        g.fillRect(screenWidth - x, y, x, image.getHeight());
        g.fillRect(0, y + image.getHeight(), screenWidth, screenHeight - y);

        flush(false);
    }

    /**
     * A new Command is made only when the label changes, and null removes the key. Every call ends
     * with a 100 ms sleep.
     */
    public final void setSoftKey(int softKey, String label) {
        if (softKey == 0) {
            if (label == null) {
                if (leftCommand != null) {
                    leftCommand = null;
                }
            } else if (leftCommand == null) {
                leftCommand = new Command(label, Command.SCREEN, 1);
            } else if (!(leftCommand.getLabel().equals(label))) {
                leftCommand = new Command(label, Command.SCREEN, 1);
            }
        } else if (softKey == 1) {
            if (label == null) {
                if (rightCommand != null) {
                    rightCommand = null;
                }
            } else if (rightCommand == null) {
                rightCommand = new Command(label, Command.SCREEN, 2);
            } else if (!(rightCommand.getLabel().equals(label))) {
                rightCommand = new Command(label, Command.SCREEN, 2);
            }
        }
        System.gc();
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
    }

    private void drawSoftKeys(Graphics g) {
        try {
            if (null == g) {
                return;
            }

            // The soft key bar fills the bottom scaleX(bottomBarHeight) pixels, with labels 2 pixels
            // below its top.
            int y = screenHeight - scaleX(bottomBarHeight);

            g.setColor(9273951);
            g.fillRect(0, y, screenWidth, scaleX(bottomBarHeight));

            if (leftCommand != null || rightCommand != null) {
                g.setColor(7844608);
                y = screenHeight - scaleX(bottomBarHeight) + 2;

                if (leftCommand != null) {
                    drawText(g, leftCommand.getLabel(), 5, y, g.TOP | g.LEFT, false);
                }
                if (rightCommand != null) {
                    drawText(g, rightCommand.getLabel(), screenWidth - 5, y, g.RIGHT | g.TOP, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Soft keys are drawn only when asked and the bar has a height. serviceRepaints blocks until
     * the paint is done, so paintSuspended is false throughout that paint.
     */
    public void flush(boolean withSoftKeys) {
        if (withSoftKeys && 0 != bottomBarHeight) {
            drawSoftKeys(screenGraphics);
        }

        GameCanvas.paintSuspended = false;
        repaint();
        serviceRepaints();
        GameCanvas.paintSuspended = true;
    }

    /**
     * Draws one loading frame at the given percent. Any exception, including one from an unloaded
     * imageCache or a null layout, ends the frame without being reported.
     */
    public final void drawProgress(Graphics g, int percent)
    {
        try
        {
            setOffset(0, 0);
            int margin = scaleX(5);

            // trackWidth is the track length: the screen width minus a margin on each side. For
            // example, width 176 and a margin of scaleX(5) = 7 give 162, and 50% fills 81 px.
            int trackWidth = GameCanvas.screenWidth - 2 * margin;
            int barHeight = scaleX(5);

            // Values above 100 are clamped so the fill and the marker stay within the track. No
            // lower bound is applied.
            if (percent > 100)
            {
                percent = 100;
            }

            // Fill background
            g.setColor(48369);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setColor(20878);
            // The division happens first, so for height 208 the band starts at 41 * 4 = 164 and is
            // 52 px tall.
            g.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight
                    / 4);

            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                // Slot 2 is anchored by its right edge. Slots 0, 1 and 3 are anchored by their
                // top-left corner.
                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                // Missing showcase images are skipped. Slots 0-3 are showcase images, 4 is the
                // bottom image and 5 is the progress marker.
                if (null != imageCache[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          imageCache[i], this.layout[i][0],
                          this.layout[i][1], anchor);
                }
            }

            int markerHeight = 0;
            if (null != imageCache[5])
                markerHeight = imageCache[5].getHeight();

            // The bar sits above the bottom image area and leaves room for the marker image, which
            // is drawn above the bar.
            int progressY = GameCanvas.screenHeight - barHeight - scaleX(4)
                    - markerHeight - 7;
            g.setColor(48369);

            // The background track extends 2 px past the fill on each side. The fill is inset 2 px
            // at the top and bottom, so a border shows around it.
            g.fillRect(margin - 2, progressY, trackWidth + 4,
                        barHeight);

            g.setColor(20878);

            g.fillRect(margin, progressY + 2, trackWidth * percent / 100,
                    barHeight - 4);

            if (null != imageCache[5])
            {
                g.drawImage(
                        imageCache[5], margin + trackWidth * percent / 100,
                        progressY - scaleX(2),
                        Graphics.BOTTOM | Graphics.LEFT);
            }

            // Same bottom anchor as the menu screens, so the image stays in place when a screen
            // changes.
            int subProgressY = GameCanvas.screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != imageCache[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      imageCache[4], GameCanvas.screenWidth / 2,
                      subProgressY, Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            this.flush(false);

            // Gives other threads a chance to run and asks for garbage collection before the next
            // progress step.
            Thread.sleep(0L);
            Thread.sleep(0L);
            System.gc();
            Thread.yield();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs a blocking menu loop that redraws and reads a key on each pass, and returns only on the
     * leave key. Option 0 toggles sound and option 1 cycles through the languages.
     */
    private void showOptionsMenu()
    {
        setOffset(0, 0);
        GameCanvas.screenGraphics.setColor(0, 0, 255);
        GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);

        menuTop = 0;
        currentSound = -2;
        GameCanvas.level = 1;
        int boxWidth = scaleX(100);
        // Five rows: a top margin row, three text rows and a bottom margin row.
        int boxHeight = fontHeight() * 5;
        int areaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = GameCanvas.screenWidth / 2 - boxWidth / 2;
        int boxY = areaHeight / 2 - boxHeight / 2;
        int selected = 0;
        this.setSoftKey(1, softKeyText[1]);
        this.setSoftKey(0, softKeyText[3]);
        int optionCount = 2;
        // The highlight rows are the first and third text rows. The middle row, optionLabels[2],
        // is a caption and cannot be selected, which is why optionCount is 2 while three rows are
        // drawn.
        int[] highlightOffsets = { 0, fontHeight() * 2 };

        while (true)
        {
            GameCanvas.screenGraphics.setColor(0, 0, 255);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    screenHeight);
            int lineHeight = fontHeight();
            System.gc();
            GameCanvas.screenGraphics.setColor(48369);
            GameCanvas.screenGraphics.fillRect(0, 0, screenWidth,
                    screenHeight);
            GameCanvas.screenGraphics.setColor(20878);
            GameCanvas.screenGraphics.fillRect(0, screenHeight / 5 * 4,
                    screenWidth, screenHeight / 4);
            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                if (null != imageCache[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          imageCache[i], this.layout[i][0],
                          this.layout[i][1], anchor);
                }
            }

            // Framed box with shaded borders
            GameCanvas.screenGraphics.setColor(9273951);
            // The box is filled, then given three 1 px shaded lines on each edge. The bottom edge
            // uses the last three rows and the right edge the last three columns.
            GameCanvas.screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            GameCanvas.screenGraphics.setColor(7967048);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            GameCanvas.screenGraphics.setColor(2307072);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(461312);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(11451536);
            GameCanvas.screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);

            // Highlight of the selected option
            int highlightY = boxY + lineHeight + highlightOffsets[selected];
            GameCanvas.screenGraphics.setColor(7487250);
            // The highlight is inset 3 px to stay inside the left and right borders.
            GameCanvas.screenGraphics.fillRect(boxX + 3, highlightY, boxWidth - 6, fontHeight() + 1);
            GameCanvas.screenGraphics.setColor(7844608);

            // soundOff indexes optionLabels directly, so it must be 0 or 1. Index 2 is the caption
            // on the next row.
            drawText(GameCanvas.screenGraphics, optionLabels[soundOff],
                    screenWidth / 2, boxY + lineHeight,
                    Graphics.HCENTER | Graphics.TOP, false);

            drawText(GameCanvas.screenGraphics, optionLabels[2],
                    screenWidth / 2, boxY + lineHeight + fontHeight(),
                    Graphics.HCENTER | Graphics.TOP, false);

            // locale is used 1-based here and must be in 1..localeNames.length before this menu
            // opens. A value of 0 throws.
            drawText(GameCanvas.screenGraphics,
                    localeNames[locale - 1], screenWidth / 2,
                    boxY + lineHeight + fontHeight() * 2,
                    Graphics.HCENTER | Graphics.TOP, false);

            int bottomY = GameCanvas.screenHeight
                    - scaleX(bottomBarHeight) - 2;
            if (null != imageCache[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      imageCache[4], GameCanvas.screenWidth / 2,
                      bottomY, Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            this.flush(true);
            // Each mask tests two bits, so either of two inputs from readKey triggers the same
            // action. The checks run in order and the first match wins, so leaving takes priority
            // when several bits are set.
            int keys = this.readKey();

            // Leave the menu
            if ((keys & 0x400000) != 0)
            {
                // Settings are saved only when the menu is left, not on each change.
                saveSettings();
                menuChoice = 0;
                return;
            }

            // Previous option
            if ((keys & 0x20004) != 0)
            {
                if (--selected < 0)
                {
                    selected = optionCount - 1;
                }
                continue;
            }

            // Next option
            if ((keys & 0x80100) != 0)
            {
                if (optionCount <= ++selected)
                {
                    selected = 0;
                }
                continue;
            }

            // Change the selected option backwards
            if ((keys & 0x10010) != 0)
            {
                switch (selected)
                {
                    case 0:
                        toggleSound();
                        continue;

                    case 1:
                        // The value wraps from 1 to the last entry.
                        if (locale > 1)
                        {
                            --locale;
                        }
                        else
                        {
                            locale = localeNames.length;
                        }

                        // The soft keys are set again after loadLocaleText so that they show the
                        // current softKeyText entries.
                        loadLocaleText(locale - 1);
                        this.setSoftKey(1, softKeyText[1]);
                        this.setSoftKey(0, softKeyText[3]);
                        continue;

                    default:
                        continue;
                }
            }

            // Only these bits reach the forward change below. Any other key just redraws the menu.
            if ((keys & 0x200000) == 0
                    && (keys & 0x100000) == 0
                    && (keys & 0x40040) == 0)
            {
                continue;
            }

            // Change the selected option forwards
            switch (selected)
            {
                case 0:
                    toggleSound();
                    continue;

                case 1:
                    // The value wraps from the last entry back to 1.
                    if (locale < localeNames.length)
                    {
                        ++locale;
                    }
                    else
                    {
                        locale = 1;
                    }

                    loadLocaleText(locale - 1);
                    this.setSoftKey(1, softKeyText[1]);
                    this.setSoftKey(0, softKeyText[3]);
                    continue;

                default:
                    continue;
            }
        }
    }

    /**
     * Runs a blocking, scrollable about box built from aboutLines[0], aboutLines[1] and the
     * MIDlet version. It returns on either leave key.
     */
    private void showAboutScreen()
    {
        setOffset(0, 0);
        GameCanvas.screenGraphics.setColor(0, 0, 255);
        GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        this.setSoftKey(0, null);
        this.setSoftKey(1, softKeyText[1]);

        int boxWidth = scaleX(100);
        int boxHeight = scaleX(100);
        int areaHeight = GameCanvas.screenHeight - scaleX(bottomBarHeight);
        int boxX = GameCanvas.screenWidth / 2 - boxWidth / 2;
        int boxY = areaHeight / 2 - boxHeight / 2;

        int fontHeight = fontHeight();

        localeCursor = 0;

        // "\\n\\n" in source is a backslash followed by n, twice, not a newline character, and
        // wrapText receives it that way. If the MIDlet-Version property is absent, getAppProperty
        // returns null and the text ends in "null".
        String[] lines = this.wrapText(aboutLines[0] + "\\n\\n" + aboutLines[1] + " "
                + this.midlet.getAppProperty("MIDlet-Version"),
                boxWidth - 10, null);

        int textHeight = boxHeight - 10; // Border
        int firstLine = 0;
        // firstLine is 0 here, so this is the smaller of the rows that fit and the lines
        // available. For example, textHeight 90 and fontHeight 14 give 6 rows. It is computed
        // once, and the scroll limits below keep firstLine + visibleLines within lines.length.
        int visibleLines = textHeight / fontHeight + firstLine < lines.length
                ? textHeight / fontHeight + firstLine
                : lines.length;

        while (true)
        {
            GameCanvas.screenGraphics.setColor(0, 0, 255);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            System.gc();
            GameCanvas.screenGraphics.setColor(48369);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            GameCanvas.screenGraphics.setColor(20878);
            GameCanvas.screenGraphics.fillRect(0, GameCanvas.screenHeight / 5 * 4,
                    GameCanvas.screenWidth, GameCanvas.screenHeight / 4);
            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                if (null != imageCache[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          imageCache[i], this.layout[i][0],
                          this.layout[i][1], anchor);
                }
            }

            int bottomY = GameCanvas.screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != imageCache[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      imageCache[4], GameCanvas.screenWidth / 2,
                      bottomY, Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            // Scroll arrows above and below the box
            this.drawImage(GameCanvas.screenGraphics, imageCache[10],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY - 4),
                    Graphics.BOTTOM | Graphics.HCENTER);
            // imageCache[10] and [11] are drawn without a null check, unlike slots 0-5, so both
            // must be loaded before the about or help screen opens. Their coordinates pass through
            // unscaleX.
            this.drawImage(GameCanvas.screenGraphics, imageCache[11],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY + boxHeight + 5),
                    Graphics.TOP | Graphics.HCENTER);

            // Framed box with shaded borders
            GameCanvas.screenGraphics.setColor(9273951);
            GameCanvas.screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            GameCanvas.screenGraphics.setColor(7967048);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            GameCanvas.screenGraphics.setColor(2307072);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(461312);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(11451536);
            GameCanvas.screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);

            int textY = boxY + 5;
            GameCanvas.screenGraphics.setColor(7844608);
            for (int line = firstLine; line < visibleLines + firstLine; line++)
            {
                // The first line is the centered title
                if (0 == line)
                {
                    drawText(GameCanvas.screenGraphics, lines[line],
                            GameCanvas.screenWidth / 2, textY,
                            Graphics.HCENTER | Graphics.TOP, false);
                }
                else
                {
                    drawText(GameCanvas.screenGraphics, lines[line],
                            boxX + 5, textY,
                            Graphics.LEFT | Graphics.TOP, false);
                }
                textY += fontHeight;
            }

            flush(true);
            int keys = this.readKey();

            // Leave the screen
            if ((keys & 0x100000) != 0
                    || (keys & 0x400000) != 0)
            {
                // menuChoice is cleared on every exit from this screen.
                menuChoice = 0;
                return;
            }

            // Scroll up one line
            if ((keys & 0x20004) != 0)
            {
                if (0 < firstLine)
                {
                    --firstLine;
                }
                continue;
            }

            // Scroll down one line
            if ((keys & 0x80100) != 0)
            {
                // Advance only while the last visible row is above the last line. With 6 rows and
                // 10 lines, firstLine stops at 4 (rows 4..9). When there are fewer lines than
                // rows, it never moves.
                if (textHeight / fontHeight + firstLine - 1 < lines.length - 1)
                {
                    ++firstLine;
                }
                continue;
            }

            // Scroll up one page
            if ((keys & 0x10010) != 0)
            {
                // A page is a fixed 6 lines, whatever the font height. Each step is bounded
                // separately, so a partial page stops at the top.
                for (int step = 0; step < 6; ++step)
                {
                    if (0 < firstLine)
                    {
                        --firstLine;
                    }
                }
                continue;
            }

            // Scroll down one page
            if ((keys & 0x40040) != 0)
            {
                for (int step = 0; step < 6; ++step)
                {
                    if (textHeight / fontHeight + firstLine - 1 < lines.length - 1)
                    {
                        ++firstLine;
                    }
                }
            }
        }
    }

    /**
     * Runs a blocking, scrollable help box. helpLines entries are wrapped separately and joined
     * into one line list, and every entry after the first is marked with an icon.
     */
    private void showHelpScreen()
    {
        setOffset(0, 0);
        GameCanvas.screenGraphics.setColor(0, 0, 255);
        GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        this.setSoftKey(0, null);
        this.setSoftKey(1, softKeyText[1]);

        int boxWidth = scaleX(100);
        int boxHeight = scaleX(100);
        int areaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = areaHeight / 2 - boxHeight / 2;

        // Indent wide enough to leave room for a section icon
        String indent;
        // Append spaces until the indent is at least one and a half icon widths wide, so the icon
        // drawn at the start of each later section does not overlap its text. For example, a 12 px
        // icon and 3 px spaces give six spaces (18 >= 18).
        for (indent = " "; stringWidth(indent) < itemImages[0].getWidth() * 3 / 2; indent = indent + " ")
        {
        }

        String[][] sections = new String[helpLines.length][];
        int totalLines = 0;
        int[] sectionStarts = new int[helpLines.length];

        for (int i = 0; i < helpLines.length; i++)
        {
            if (0 != i)
            {
                sections[i] = this.wrapText(indent + helpLines[i],
                        boxWidth - 10, null);
            }
            else
            {
                sections[i] = this.wrapText(helpLines[i],
                        boxWidth - 10, null);
            }
            // sectionStarts holds the index of each section's first line in the flattened list.
            // Sections of 3, 2 and 4 lines give starts 0, 3 and 5, with totalLines 9.
            sectionStarts[i] = totalLines;
            totalLines += sections[i].length;
        }

        String[] lines = new String[totalLines];
        int lineIndex = 0;
        for (int i = 0; i < sections.length; i++)
        {
            for (int j = 0; j < sections[i].length; j++)
            {
                lines[lineIndex] = sections[i][j];
                lineIndex++;
            }
        }

        int fontHeight = fontHeight();
        localeCursor = 0;
        // 5 px of padding at the top and bottom inside the box, matching textY = boxY + 5.
        int textHeight = boxHeight - 10;
        int firstLine = 0;
        int visibleLines = textHeight / fontHeight + firstLine < totalLines
                ? textHeight / fontHeight + firstLine
                : totalLines;

        while (true)
        {
            GameCanvas.screenGraphics.setColor(0, 0, 255);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            System.gc();
            GameCanvas.screenGraphics.setColor(48369);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            GameCanvas.screenGraphics.setColor(20878);
            GameCanvas.screenGraphics.fillRect(0, GameCanvas.screenHeight / 5 * 4,
                    GameCanvas.screenWidth, GameCanvas.screenHeight / 4);
            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                if (null != imageCache[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          imageCache[i], this.layout[i][0],
                          this.layout[i][1], anchor);
                }
            }

            int bottomY = screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != imageCache[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      imageCache[4], GameCanvas.screenWidth / 2, bottomY,
                      Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            // Scroll arrows above and below the box
            this.drawImage(GameCanvas.screenGraphics, imageCache[10],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY - 4),
                    Graphics.BOTTOM | Graphics.HCENTER);
            this.drawImage(GameCanvas.screenGraphics, imageCache[11],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY + boxHeight + 5),
                    Graphics.TOP | Graphics.HCENTER);

            // Framed box with shaded borders
            GameCanvas.screenGraphics.setColor(9273951);
            GameCanvas.screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            GameCanvas.screenGraphics.setColor(7967048);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            GameCanvas.screenGraphics.setColor(2307072);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(461312);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(11451536);
            GameCanvas.screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);

            int textY = boxY + 5;
            GameCanvas.screenGraphics.setColor(7844608);
            for (int line = firstLine; line < visibleLines + firstLine; line++)
            {
                // Each section after the first starts with its icon
                for (int i = 0; i < sectionStarts.length; ++i)
                {
                    // A section's icon is drawn only when its first line is visible. Once that
                    // line scrolls off the top, the rest of the section shows no icon.
                    if (sectionStarts[i] == line && 0 != i)
                    {
                        // Section i uses itemImages[i - 1], so helpLines may hold at most eight
                        // entries. Section 0 gets neither an icon nor the indent.
                        GameCanvas.screenGraphics.drawImage(
                                itemImages[i - 1],
                                boxX + 5, textY - 4,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                drawText(GameCanvas.screenGraphics, lines[line], boxX + 5, textY,
                        Graphics.LEFT | Graphics.TOP, false);
                textY += fontHeight;
            }

            this.flush(true);
            int keys = this.readKey();

            // Leave the screen
            if ((keys & 0x100000) != 0
                    || (keys & 0x400000) != 0)
            {
                // menuChoice is cleared on every exit from this screen.
                menuChoice = 0;
                return;
            }

            // Scroll up one line
            if ((keys & 0x20004) != 0)
            {
                if (0 < firstLine)
                {
                    --firstLine;
                }
                continue;
            }

            // Scroll down one line
            if ((keys & 0x80100) != 0)
            {
                if (textHeight / fontHeight + firstLine - 1 < totalLines - 1)
                {
                    ++firstLine;
                }
                continue;
            }

            // Scroll up one page
            if ((keys & 0x10010) != 0)
            {
                for (int step = 0; step < 6; ++step)
                {
                    if (0 < firstLine)
                    {
                        --firstLine;
                    }
                }
                continue;
            }

            // Scroll down one page
            if ((keys & 0x40040) != 0)
            {
                for (int step = 0; step < 6; ++step)
                {
                    if (textHeight / fontHeight + firstLine - 1 < totalLines - 1)
                    {
                        ++firstLine;
                    }
                }
            }
        }
    }
    
    private void showStageSelect() {
        setOffset(0, 0);
        screenGraphics.setColor(0, 0, 255);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        setSoftKey(0, softKeyText[0]);
        setSoftKey(1, softKeyText[1]);
        int boxWidth = scaleX(100);
        // The box has one line of margin above the options and one below. For example, bestLevel
        // 6 with 15-pixel text gives 8 * 15 = 120 pixels.
        int boxHeight = fontHeight() * (bestLevel + 2);
        int arenaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = screenWidth / 2 - boxWidth / 2;
        // The box is centred in the screen height minus scaleX(bottomBarHeight), not in the full
        // screen.
        int boxY = arenaHeight / 2 - boxHeight / 2;
        int selected = 0;
        int optionCount = bestLevel;
        boolean running = true;
        boolean canceled = false;
        while (true) {
            if (!running)
                break;
            screenGraphics.setColor(0, 0, 255);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            int lineHeight = fontHeight();
            System.gc();
            screenGraphics.setColor(48369);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            screenGraphics.setColor(20878);
            screenGraphics.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight / 4);
            for (int i = 0; i < 4; ++i) {
                int anchor = Graphics.LEFT | Graphics.TOP;
                if (2 == i)
                    anchor = Graphics.RIGHT | Graphics.TOP;
                // imageCache must hold at least five slots and layout at least four rows.
                // A null image slot is skipped.
                if (null != imageCache[i])
                    drawImage(screenGraphics, imageCache[i], layout[i][0], layout[i][1], anchor);
            }
            screenGraphics.setColor(9273951);
            screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            screenGraphics.setColor(7967048);
            screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            screenGraphics.setColor(4482560);
            screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            screenGraphics.setColor(2307072);
            screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            screenGraphics.setColor(461312);
            screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            screenGraphics.setColor(4482560);
            screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            screenGraphics.setColor(11451536);
            screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);
            // The highlight row starts one line below the box top. For example, with 15-pixel text
            // and selected 2, it starts at boxY + 45. It is inset 3 pixels on each side so that
            // the 3-pixel bevel stays visible.
            int selY = boxY + lineHeight + fontHeight() * selected;
            screenGraphics.setColor(7487250);
            screenGraphics.fillRect(boxX + 3, selY, boxWidth - 6, fontHeight() + 1);
            screenGraphics.setColor(7844608);
            for (int i = 0; i < optionCount; ++i) {
                int optionY = boxY + lineHeight + fontHeight() * i;
                drawText(screenGraphics, messages[12] + " " + (i + 1), screenWidth / 2, optionY, screenGraphics.HCENTER | screenGraphics.TOP, false);
            }
            // The footer image is bottom-anchored 2 pixels above the same reduced area used to
            // centre the box.
            int footerY = screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != imageCache[4])
                drawImage(screenGraphics, imageCache[4], screenWidth / 2, footerY, screenGraphics.BOTTOM | screenGraphics.HCENTER, false);
            flush(true);
            int keys = readKey();
            if ((keys & 0x400000) != 0) {
                canceled = true;
                break;
            } else if ((keys & 0x20004) != 0) {
                // Up and down wrap around, so selected always stays within 0 to optionCount - 1.
                selected -= 1;
                if (selected < 0) {
                    selected = (optionCount - 1);
                }
            } else if ((keys & 0x80100) != 0) {
                selected += 1;
                if (optionCount <= selected) {
                    selected = 0;
                }
            } else if ((keys & 0x200000) != 0 || (keys & 0x100000) != 0) {
                // level is 1-based, and only the confirm path changes it. A cancel leaves
                // the earlier value in place.
                level = (1 + selected);
                running = false;
            }
        }
        // Cancel sets menuChoice to 0 and confirm sets it to 6. The soft keys are reset only on
        // cancel.
        if (canceled) {
            setSoftKey(0, softKeyText[0]);
            setSoftKey(1, null);
            menuChoice = 0;
        } else {
            menuChoice = 6;
        }
    }
    
    private boolean showMessageBox(String msg) {
        setOffset(0, 0);
        int boxWidth = scaleX(100);
        // The height is fixed at five font lines however many lines the wrapped text has. There is
        // no highlight row here. The soft keys set below are left in place for the caller to
        // restore.
        int boxHeight = fontHeight() * 5;
        int arenaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = arenaHeight / 2 - boxHeight / 2;
        setSoftKey(0, softKeyText[4]);
        setSoftKey(1, softKeyText[5]);
        String[] lines = wrapText(msg, boxWidth - 10, null);
        while (true) {
            try {
                int lineHeight = fontHeight();
                System.gc();
                screenGraphics.setColor(9273951);
                screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                screenGraphics.setColor(7967048);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
                screenGraphics.setColor(2307072);
                screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
                screenGraphics.setColor(461312);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
                screenGraphics.setColor(11451536);
                screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);
                screenGraphics.setColor(7844608);
                int textY = boxY + lineHeight;
                for (int i = 0; i < lines.length; ++i) {
                    drawText(screenGraphics, lines[i], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                    textY += fontHeight();
                }
                flush(true);
                int keys = readKey();
                if ((keys & 0x200000) != 0) {
                    return true;
                } else if ((keys & 0x400000) != 0) {
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
        }
    }
    
    private int showPauseMenu() {
        setOffset(0, 0);
        stopSound();
        int boxWidth = scaleX(100);
        int boxHeight = fontHeight() * 5;
        int arenaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = arenaHeight / 2 - boxHeight / 2;
        int selected = 0;
        setSoftKey(0, softKeyText[0]);
        setSoftKey(1, softKeyText[1]);
        int optionCount = 3;
        boolean running = true;
        boolean canceled = false;
        try {
            while (true) {
                if (!running)
                    break;
                int lineHeight = fontHeight();
                System.gc();
                screenGraphics.setColor(9273951);
                screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                screenGraphics.setColor(7967048);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
                screenGraphics.setColor(2307072);
                screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
                screenGraphics.setColor(461312);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
                screenGraphics.setColor(11451536);
                screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);
                int selY = boxY + lineHeight + fontHeight() * selected;
                screenGraphics.setColor(7487250);
                screenGraphics.fillRect(boxX + 3, selY, boxWidth - 6, fontHeight() + 1);
                screenGraphics.setColor(7844608);
                int textY = boxY + lineHeight;
                drawText(screenGraphics, pauseLabels[0], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                textY = boxY + lineHeight + fontHeight();
                // soundOff is used as an index, so optionLabels needs an entry for each value it
                // can hold.
                drawText(screenGraphics, optionLabels[soundOff], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                textY = boxY + lineHeight + fontHeight() * 2;
                drawText(screenGraphics, pauseLabels[1], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                flush(true);
                int keys = readKey();
                resetKeys();
                if ((keys & 0x400000) == 0) {
                    if ((keys & 0x20004) != 0) {
                        selected -= 1;
                        if (selected < 0) {
                            selected = (optionCount - 1);
                        }
                        // The left soft key label depends on the row, so it is updated on every
                        // move. Row 1 uses softKeyText[3] and the other rows use softKeyText[0].
                        switch (selected) {
                            case 0:
                            case 2:
                                setSoftKey(0, softKeyText[0]);
                                break;
                            case 1:
                                setSoftKey(0, softKeyText[3]);
                                break;
                        }
                        continue;
                    } else if ((keys & 0x80100) != 0) {
                        selected += 1;
                        if (optionCount <= selected) {
                            selected = 0;
                        }
                        switch (selected) {
                            case 0:
                            case 2:
                                setSoftKey(0, softKeyText[0]);
                                break;
                            case 1:
                                setSoftKey(0, softKeyText[3]);
                                break;
                        }
                        continue;
                    } else if ((keys & 0x10010) == 0 && (keys & 0x40040) == 0) {
                        if ((keys & 0x200000) == 0 && (keys & 0x100000) == 0) {
                            continue;
                        }
                        // Confirm resumes on row 0 and toggles sound on row 1. On row 2 it asks
                        // for confirmation through showMessageBox, and a yes ends the menu with
                        // result 1. A no restores the soft keys that the message box replaced.
                        switch (selected) {
                            case 0:
                                running = false;
                                break;
                            case 1:
                                toggleSound();
                                break;
                            case 2:
                                if (showMessageBox(bannerTexts[9])) {
                                    canceled = true;
                                    running = false;
                                } else {
                                    setSoftKey(0, softKeyText[0]);
                                    setSoftKey(1, softKeyText[1]);
                                }
                                break;
                        }
                    } else switch (selected) {
                            case 1:
                                toggleSound();
                                break;
                        }
                    continue;
                } else {
                    // "back" soft key
                    canceled = false;
                    break;
                }
            }
            // Settings are saved only when the loop ends without an exception. An exception skips
            // the save but still falls through to the resume path.
            saveSettings();
        } catch (Exception e) {
        }
        // This is cleared on every exit, undoing the flag that hideNotify sets while inGame is
        // true.
        pauseRequested = false;
        if (canceled) {
            setSoftKey(0, softKeyText[0]);
            setSoftKey(1, null);
            return 1;
        }
        // Result 0 means resume: the sound, the offset (originX, originY) and the in-game
        // soft key are restored. Result 1 means the quit was confirmed.
        playCurrentSound(0);
        setOffset(originX, originY);
        setSoftKey(0, softKeyText[2]);
        setSoftKey(1, null);
        return 0;
    }
    
    private final String[] wrapText(String text, int maxWidth, Font font) {
        int charIndex = 0;
        int lastIndex = text.length() - 1;
        Vector lines = new Vector(10);
        try {
            // Text shorter than maxWidth / 20 + 1 characters is returned as one line without
            // measuring. For example, maxWidth 90 gives 90 / 20 + 1 = 5, so strings of up to 4
            // characters skip wrapping. Empty text also ends here.
            if (text.length() < maxWidth / 20 + 1) {
                return new String[] {text};
            }
            while (charIndex <= lastIndex) {
                int lineWidth = 0;
                int lastSpacePos = 0;
                StringBuffer line = new StringBuffer();
                char ch;
                while (true) {
                    ch = text.charAt(charIndex);
                    if (null == font) {
                        lineWidth += charWidth(ch);
                    } else {
                        lineWidth += font.stringWidth(String.valueOf(ch));
                    }
                    // a literal backslash followed by 'n' forces a line break
                    if (ch == '\\' && text.charAt(charIndex + 1) == 'n') {
                        charIndex += 2;
                        ch = ' ';
                        break;
                    } else if (lineWidth >= maxWidth) {
                        break;
                    } else {
                        if (ch == ' ' || ch == '-') {
                            lastSpacePos = line.length();
                        }
                        line.append(ch);
                    }
                    charIndex += 1;
                    if (charIndex > lastIndex)
                        break;
                }
                String lineStr = line.toString();
                // When the scan stopped in mid-word, the line is cut back to just after its last
                // space or hyphen and charIndex is rewound so the cut-off part is read again. For
                // example, line "ab cd" (length 5) with lastSpacePos 2 becomes "ab ", and
                // charIndex moves back 5 - 2 - 1 = 2 characters. A break at position 0 is never
                // used, so a single unbroken word stays whole.
                if (charIndex <= lastIndex && ch != ' ' && text.charAt(charIndex - 1) != ' ') {
                    if (lastSpacePos > 0) {
                        lineStr = lineStr.substring(0, lastSpacePos + 1);
                        charIndex -= line.length() - lastSpacePos - 1;
                    }
                }
                // Only one leading space is dropped, which is the separator left over from the
                // previous break.
                if (lineStr.length() > 0 && lineStr.charAt(0) == ' ') {
                    lines.addElement(lineStr.substring(1, lineStr.length()));
                } else {
                    lines.addElement(lineStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    
    private final int[] parseIntList(String text) {
        int[] values = new int[256];
        int[] result = null;
        int index = 0;
        int startPos = 0;
        int commaPos = 0;
        try {
            for (int i = 0; i < values.length; ++i) {
                // 44 is the character code of ','. Every entry must be comma-terminated: "3,14,7,"
                // gives {3, 14, 7}. A non-number makes the method return null, and at most 256
                // entries are read.
                commaPos = text.indexOf(44, startPos);
                values[i] = Integer.parseInt(text.substring(startPos, commaPos), 10);
                startPos = commaPos + 1;
                ++index;
                if (text.length() <= startPos)
                    break;
            }
            result = new int[index];
            System.arraycopy(values, 0, result, 0, index);
        } catch (NumberFormatException e) {
        }
        return result;
    }
    
    public final int[] parseCodeList(String text) {
        int[] values = new int[100];
        int[] result = null;
        int index = 0;
        int startPos = 0;
        int spacePos = 0;
        try {
            for (int i = 0; i < values.length; ++i) {
                spacePos = text.indexOf(' ', startPos);
                // The last token needs no trailing space because the end of the text stands in for
                // it. At most 100 values are read, and a non-number returns null after the stack
                // trace.
                if (-1 == spacePos)
                    spacePos = text.length();
                if (0 == i) {
                    // The first token contributes the code of its first character. Every later
                    // token is parsed and lowered by one, so "A 3 5" gives {65, 2, 4}.
                    values[i] = text.substring(startPos, spacePos).charAt(0);
                } else {
                    values[i] = Integer.parseInt(text.substring(startPos, spacePos), 10) - 1;
                }
                startPos = spacePos + 1;
                ++index;
                if (text.length() <= startPos)
                    break;
            }
            result = new int[index];
            System.arraycopy(values, 0, result, 0, index);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public void showNotify() {
        resetKeys();
    }
    
    public void hideNotify() {
        resetKeys();
        // pauseRequested is raised only while inGame is true, and it stays raised until
        // checkPause takes it up and opens the pause menu.
        if (inGame) {
            stopSound();
            pauseRequested = true;
        }
    }
}
