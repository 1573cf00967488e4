import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen Nokia canvas that runs the game thread, takes key and soft-key input into bit masks
 * and paints an off-screen buffer. run() must create that buffer and g before init(), which draws
 * through g.
 */
final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
    c1943 midlet;
    static Graphics g;
    static Image offScreen;
    static int paintRequest = 0;
    static int tick = 0;
    Runtime runtime = Runtime.getRuntime();
    static int freeMemory;
    static byte[] buf = new byte[10000];

    // Key bit masks: held keys are cleared on release, pressed keys are not
    static int keysHeld = 0;
    static int keysPressed = 0;
    static int keysHandled = 0;

    int[] counters = new int[9];
    static int gameState = 0;
    static Image[] playerImages = new Image[12];
    static Image[] explosionImages = new Image[8];
    static Image[] digitImages = new Image[10];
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
    static int score = 0;
    static int level = 1;
    static int lives = 6;
    static int playerX;
    static int playerY;
    static int playerDx;
    static int playerDy;
    static int playerState = 0;
    static int playerTimer;
    static int playerFrame;
    static int playerPower;
    static int playerShield;
    static int weaponType;
    static int weaponLevel;
    static int bombCount = 0;
    static int[] optionX = new int[2];
    static int[] optionY = new int[2];
    static int[] optionState = new int[2];
    static int[] optionTimer = new int[2];
    /**
     * Sizes the boss part arrays once at class load; changing it later does not resize them.
     */
    static int bossPartCount = 5;
    static int[] bossPartX = new int[bossPartCount];
    static int[] bossPartY = new int[bossPartCount];
    static int[] bossPartHp = new int[bossPartCount];
    static int bossX;
    static int bossY;
    static int bossDx;
    static int bossDy;
    static int bossHp;
    static int bossState;
    static int bossTimer;
    static int bossFrame;
    static int bossType;
    static int bossPhase;
    static final int[] OPTION_OFFSET_X = {4, -4};
    static final int[] OPTION_OFFSET_Y = {12, 20};
    static final int[] OPTION_WIDTH = {1, 1};
    static final int[] OPTION_HEIGHT = {9, 9};
    static final int[] FORMATION_X = {64, 72, 80, 88, 96, 104};
    static final int[] FORMATION_Y = {64, 48, 56, 64, 72, 80};
    static int[] turretX = new int[5];
    static int[] turretY = new int[5];
    static int[][] turretPartX = new int[5][7];
    static int[][] turretPartY = new int[5][7];
    static int[][] turretPartHp = new int[5][7];
    /**
     * The weapon tables and the shot tables below have 12 entries each and are indexed alike; keep
     * their lengths in step.
     */
    static final int[] WEAPON_SPRITE = {4, 1, 4, 5, 5, 1, 4, 1, 4, 5, 5, 1};
    static final int[] WEAPON_DAMAGE = {1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1};
    static final int[] WEAPON_DELAY = {15, 0, 0, 20, 15, 0, 15, 0, 0, 20, 15, 0};
    static final int[] SPREAD_X = {0, -9, 9};
    static final int[] SPREAD_Y = {15, 12, 12};
    static final int[] WIDE_SHOT_X = {0, -15, -9, 9, 15, -20, 20};
    static final int[] WIDE_SHOT_Y = {15, 6, 9, 9, 6, 3, 3};
    static final int[] LASER_SHOT_X = {0, -15, -9, 9, 15, -20, 20};
    static final int[] LASER_SHOT_Y = {15, 6, 9, 9, 6, 3, 3};
    static final int[] SHOT_OFFSET_X = {5, 6, 5, 1, 5, 5, -4, 6, 5, -9, -4, 5};
    static final int[] SHOT_OFFSET_Y = {0, -1, 0, 0, 1, -1, 0, -1, 0, 0, 0, -1};
    static final int[] SHOT_WIDTH = {6, 5, 6, 14, 5, 7, 24, 5, 6, 34, 24, 7};
    static final int[] SHOT_TOP = {0, -1, 0, 0, 0, -1, 0, -1, 0, 0, 0, -1};
    static final int[] SHOT_HEIGHT = {15, 5, 15, 20, 15, 7, 15, 5, 15, 20, 15, 7};
    static int shotCount;
    static int[] shotX = new int[80];
    static int[] shotY = new int[80];
    static int[] shotType = new int[80];
    static int[] shotLife = new int[80];
    static int[] enemyShotX = new int[30];
    static int[] enemyShotY = new int[30];
    static int[] enemyShotDx = new int[30];
    static int[] enemyShotDy = new int[30];
    static int[] enemyShotType = new int[30];
    static int[] enemyShotTimer = new int[30];
    /**
     * Per-enemy-type hit box, hit points and score; type 0 is all zeros.
     */
    static final int[] ENEMY_HIT_X = {0, 1, 1, 1, 1, 1, 1, 0, 3, 3, 0, 60, 37, 0, 0, 0, 0, 1, 1, 1, 0, 0};
    static final int[] ENEMY_HIT_W = {0, 13, 13, 13, 13, 13, 13, 38, 20, 20, 128, 67, 90, 38, 38, 38, 38, 13, 13, 13, 18, 18};
    static final int[] ENEMY_HIT_Y = {0, 1, 0, 1, 1, 1, 1, 0, 4, 4, 27, 0, 62, 0, 0, 0, 0, 1, 1, 1, 1, 5, 5};
    static final int[] ENEMY_HIT_H = {0, 11, 13, 13, 13, 13, 13, 20, 10, 10, 32, 70, 66, 20, 20, 20, 20, 13, 13, 13, 15, 15};
    static final int[] ENEMY_HP = {0, 8, 48, 8, 8, 8, 8, 32, 24, 24, 100, 100, 100, 32, 32, 32, 32, 8, 8, 8, 24, 24};
    static final int[] ENEMY_SCORE = {0, 100, 10000, 100, 100, 100, 100, 1500, 1000, 1000, 0, 0, 0, 1500, 1500, 1500, 1500, 100,
            100, 100, 1000, 1000};
    static int[] bonusX = new int[4];
    static int[] bonusY = new int[4];
    static int[] bonusType = new int[4];
    static int[] bonusTimer = new int[4];
    static int[] bonusDx = new int[4];
    static int[] bonusDy = new int[4];
    static int enemyCount;
    static int[] enemyX = new int[100];
    static int[] enemyY = new int[100];
    static int[] enemyType = new int[100];
    static int[] enemyState = new int[100];
    static int[] enemyTimer = new int[100];
    /**
     * Three movement curves of five (dx, dy) steps each; row k of curveX pairs with row k of
     * curveY.
     */
    static int[][] curveX = {{3, 1, -2, -4, -5}, {5, 3, 0, -3, -5}, {5, 4, 2, -1, -3}};
    static int[][] curveY = {{3, 4, 4, 2, 0}, {1, 3, 5, 3, 1}, {0, 2, 4, 4, 3}};
    static int waveIndex;
    static int waveTimer;
    static int waveCount;
    static int waveType;
    static int waveDelay;
    static int[] groundX = new int[6];
    static int[] groundY = new int[6];
    static int[] groundType = new int[6];
    static int scrollY;
    static int scrollSpeed;
    static int mapRow;
    static int mapOffset;
    static int seaFrame;
    static int cloudY;
    static int cloudType;
    static int islandY;
    static int islandType;
    static int[] objectX = new int[50];
    static int[] objectY = new int[50];
    static int[] objectType = new int[50];
    static int[] objectState = new int[50];
    static int[] objectTimer = new int[50];
    static int[] objectHp = new int[50];
    static int[] objectFrame = new int[50];
    static int[] objectDir = new int[50];
    static int objectCount;
    /**
     * Per-object-type hit box and score, 19 types each; type 0 is all zeros.
     */
    static final int[] OBJECT_HIT_X = {0, 4, 0, 0, 0, 0, 0, 18, 55, 0, 0, 4, 0, 16, 3, 4, 4, 28, 2};
    static final int[] OBJECT_HIT_W = {0, 13, 7, 7, 7, 7, 7, 18, 55, 18, 7, 13, 7, 16, 14, 13, 22, 28, 7};
    static final int[] OBJECT_HIT_Y = {0, 3, 0, 0, 0, 0, 0, 63, 86, 0, 0, 0, 0, 79, 0, 0, 0, 185, 0};
    static final int[] OBJECT_HIT_H = {0, 14, 7, 7, 7, 7, 7, 70, 87, 13, 7, 7, 7, 80, 7, 7, 15, 186, 7};
    static final int[] OBJECT_SCORE = {0, 1000, 200, 100, 100, 100, 100, 10000, 10000, 1000, 100, 1000, 100, 10000, 500, 1000,
            2000, 10000, 200};
    static int[] effectX = new int[30];
    static int[] effectY = new int[30];
    static int[] effectType = new int[30];
    static int[] effectFrame = new int[30];
    static int[] effectTimer = new int[30];
    static int[] effectDx = new int[30];
    static int[] effectDy = new int[30];
    static final int[] EFFECT_LENGTH = {0, 8, 4, 4, 24, 4};
    /**
     * Rows are sprite kinds and columns the 16 directions; the four tables give the margins of
     * each frame.
     */
    static final int[][] SPRITE_LEFT = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 7, 7, 6, 6, 6, 8, 7, 6, 7, 6, 4, 6, 4, 5, 7}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    static final int[][] SPRITE_TOP = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {11, 10, 11, 13, 11, 13, 12, 10, 11, 10, 10, 11, 11, 11, 9, 10},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
            {6, 6, 5, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}};
    static final int[][] SPRITE_RIGHT = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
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
    static int bulletCount;
    static int bulletTimer;
    static int bulletRate;
    static int[] messageX = new int[5];
    static int[] messageY = new int[5];
    static int[] messageType = new int[5];
    static int[] messageTimer = new int[5];
    static String[] menuItems;
    static int menuCursor = -2;
    static int menuTop = 0;
    static int menuScroll = 0;
    static int menuTimer = 0;
    private static String[] messageTexts = null;
    private static String[] menuTexts = null;
    private static String[] optionTexts = null;
    private static String[] helpTexts = null;
    private static String[] aboutTexts = null;
    private static String[] gameTexts = null;
    private static String[] levelTexts = null;
    private static String[] commandTexts = null;
    public static String languageKey = "language";
    public static boolean running = true;
    public static int locale = 0;
    public static int localeCount;
    public static String[] localeCodes = null;
    public static String[] levels = null;
    private static int localeCursor = 0;
    /**
     * Proportional face (64), plain style (0), small size (8).
     */
    public static Font font = Font.getFont(64, 0, 8);
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenOffsetX = 0;
    public static int screenOffsetY = 0;
    public boolean app = false;
    int[] fingerPrint = new int[4];
    int breakPointer = 0;
    // '#', '5', '6', '*' toggles the cheat flag
    int[] fingerPrintStrict = new int[] {
                    0x23,
                    0x35,
                    0x36,
                    0x2A, 
    };
    int altKeyCode = 0;
    public static Controller controller = null;
    private static long lastTime = 0L;
    private static long startTime = 0L;
    private static long pauseTime = 0L;
    private static int originX = 0;
    private static int originY = 0;
    private static int textLineHeight = 0;
    final int moveStep;
    final int minStep;
    final int fireDelay;
    final int bombDelay;
    protected Command leftCommand;
    protected Command rightCommand;
    private static Image[] imageCache = null;
    private static int imageCacheSize = 12;
    private static int frameDelay = 35;
    private static int frameCount = 0;
    private static boolean paused = false;
    private static int pauseTimer = 0;
    private final int logoFrame;
    private final int titleFrame;
    private Image[] frameImages;
    private int[][] layout;
    private static boolean soundOn = false;
    private static boolean paintSuspended = false;
    private static boolean firstLoad = true;
    private static Image backgroundImage = null;
    private static int backgroundY = 0;
    private static int[][] mapData = null;
    private static int[] mapRowData = null;
    int loopCounter;

    public GameCanvas(c1943 midlet) {
        moveStep = 4;
        minStep = 1;
        fireDelay = 2;
        bombDelay = 2;
        logoFrame = 0;
        titleFrame = 1;
        frameImages = new Image[24];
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
        drawProgress(0);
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
            drawProgress(10 * index);
        }
        drawProgress(100);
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
        g.setFont(font);
        // Logical play field is 120 units square. The view is centred on it, so viewLeft goes
        // negative on wider screens: viewWidth 130 gives viewLeft -5 and viewRight 5.
        viewWidth = toLogical(getWidth() + 2);
        viewHeight = toLogical(screenHeight + 2);
        viewLeft = (120 - viewWidth) / 2;
        viewTop = (120 - viewHeight) / 2;
        viewRight = viewWidth - 120 + viewLeft;
        viewBottom = viewHeight - 120 + viewTop;
        g.translate(0, 0);
        // Up to 128 logical units wide the text origin stays at the left edge; wider screens shift
        // it to the view's left edge.
        if (toLogical(getWidth()) <= 128) {
            originX = 0;
        } else {
            originX = -viewLeft;
        }
        originY = -viewTop;
        textLineHeight = toLogical(lineHeight() + 2);
        // Center the layout vertically when there is room beside the three text lines
        if (0 < (screenHeight - lineHeight() * 3 - toScreen(120)) / 2) {
            for (int index = 0; index < layout.length; index++) {
                layout[index][1] += (screenHeight - lineHeight() * 3 - toScreen(120)) / 2;
            }
        }
        layout[3][1] -= 10;
        try {
            Image image = Image.createImage("/c.png");
            drawLogo(g, screenWidth, image, null);
            Thread.sleep(100L);
            refreshScreen(false);
            refreshScreen(false);
            Object releasedImage = null;
            Object releasedGraphics = null;
        } catch (Exception ex) {}
        // Must be allocated before preloadImages() and any later loadClearImages() call, which
        // both index it.
        imageCache = new Image[imageCacheSize];
        preloadImages();
        initResources();
        flushScreen();
        // Saved records are loaded first, so a locale chosen earlier skips the language menu.
        loadRecords();
        detectLanguages();
        // Locale is 1-based and 0 means none chosen yet. The menu only appears when several
        // languages exist and none is saved; a single language forces locale 1.
        if (1 < localeCount) {
            if (locale == 0) {
                prepareLanguageMenu();
                drawLanguageMenu(g);
                saveRecords();
            }
        } else {
            locale = 1;
        }
        loadLanguage(locale - 1);
        flushScreen();
        controller = Controller.getInstance();
        // menuTexts starts null, so this must come after the language texts are loaded.
        menuItems = new String[]{menuTexts[0], menuTexts[1], menuTexts[2], menuTexts[3], menuTexts[4], menuTexts[5]};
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
        g = offScreen.getGraphics();
        init();
        mainLoop();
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
            if (this.altKeyCode != keyCode) {
                this.altKeyCode = keyCode;
                fingerPrint[breakPointer] = keyCode;
                if (fingerPrint[breakPointer] == fingerPrintStrict[breakPointer]) {
                    if (++breakPointer >= fingerPrintStrict.length) {
                        app = !app;
                        breakPointer = 0;
                    }
                } else {
                    breakPointer = 0;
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
        int key = 0;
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

    void loadShipImage(int index) {
        // Indices of 5 or more are ignored, matching the length of shipImages.
        if (index < 5) {
            shipImages[index] = loadImage("/ship.bin", index);
        }
    }
}
