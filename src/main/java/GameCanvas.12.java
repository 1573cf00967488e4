import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener
{
    GameMidlet midlet;
    static Graphics screenGraphics;
    /**
     * In demoMode 1 or 2, gameLoop unloads and reloads images between steps; only 1 also loads the
     * extra sets.
     */
    static int demoMode = 0;
    static int mode;
    static int stateTimer = 0;
    static int cursorX = 0;
    static int cursorY = 0;
    static int counter2 = 0;
    static Image[] spriteImages = new Image[63];
    static Image[] bulletImages = new Image[7];
    static Image[] enemyImages = new Image[41];
    static Image[] backdropImages = new Image[1];
    static Image[] characterImages = new Image[3];
    static Image[] clearImages = new Image[12];
    static Image[] arrowImages = new Image[2];
    static int lastState;
    static int bombCount;
    /**
     * Step number for gameLoop; the initial 0 starts the game at the menu.
     */
    static int exitCode = 0;
    static int selectedOption = 1;
    /**
     * The stored progress mark; saveProgress runs only when selectedOption exceeds it.
     */
    static int difficulty2 = 6;
    static int frame;
    static int frameTick;
    static int bestLevel = 0;
    static int score;
    static int bombs;
    static int gapTimer;
    static int bonusCount;
    static int bossPhase;
    static int[] cursorPos = new int[2];
    static int[] flyX = new int[2];
    static int[] flyY = new int[2];
    static int difficulty = 5;
    /**
     * These lane arrays are sized from difficulty, so difficulty must be declared and initialised
     * above them. Static initialisers run in textual order, and a later declaration would give
     * these arrays length 0.
     */
    static int[] laneOffsets = new int[difficulty];
    static int[] laneStarts = new int[difficulty];
    static int[] laneSpeeds = new int[difficulty];
    static int playerX;
    static int playerY;
    static int energyCap;
    static int energy;
    static int cameraX;
    static int weaponType;
    static int ammo;
    static int lives;
    /**
     * Indexed by selectedOption - 1, one entry per stage, six in all.
     */
    static final int[] energyCaps =
    {
        64, 72, 80, 88, 96, 104
    };
    static int counter;
    /**
     * Capacity 80 only until a stage assigns its own event tables.
     */
    static int[] eventTimes   = new int[80];
    static int[] eventIds     = new int[80];
    static int[] eventKinds   = new int[80];
    static int[] eventParams  = new int[80];
    static int[] enemyType    = new int[30];
    static int[] enemyTimer   = new int[30];
    static int[] bulletType   = new int[30];
    static int bonusTimer;
    static int playerX2;
    static int horizonY;
    static int bonusActive;
    static int agentCount;
    static int[] bulletType2 = new int[6];
    /**
     * Six slots, never reallocated in gameLoop, so agentCount stays at six or below.
     */
    static int[] bulletX  = new int[6];
    static int[] bulletY2 = new int[6];
    static int enemyTimer2;
    static int blastCount;
    static int aliveEnemyCount;
    static int totalCost;
    static int exitY;
    static int aimOffsetX;
    static int aimOffsetY;
    static int aimTimer;
    static int aimFrame;
    /**
     * Apart from actionFrame, stage tables replace these arrays. The largest, the stage 6 field,
     * uses 49 entries, within the initial 50.
     */
    static int[] blastOwner   = new int[50];
    static int[] actionType   = new int[50];
    static int[] actionTimer  = new int[50];
    static int[] actionDelay  = new int[50];
    static int[] actionFrame  = new int[50];
    static int[] actionActive = new int[50];
    static int[] actionOffsetX = new int[50];
    static int[] actionOffsetY = new int[50];
    static int actionLimit;
    static final int[] kindHitMinX =
    {
        0, 14, 7, 7, 7, 7, 7, 70, 87, 13, 7, 7, 7, 80, 7, 7, 15, 186, 7
    };
    static int[] bombActive = new int[30];
    static int[] bombKind   = new int[30];
    static int[] effectSprite = new int[30];
    static int[] bombFrame  = new int[30];
    private static String[] menuLabels = null;
    private static String[] messages = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int extraWidth = 0;
    private static int altitudeBase = 0;
    private static int menuChoice = 0;
    private static boolean paused2 = false;
    private static boolean continueFlag = false;
    private static boolean drawEnabled = true;

    /**
     * Runs the whole game on the calling thread until menu choice 5: the menu first, then each
     * stage's steps in turn, chosen by selectedOption and exitCode.
     */
    public void gameLoop()
    {
        // The offset is set before anything draws, and set again after loadAllAssets.
        setOffset ( extraWidth, altitudeBase );
        drawEnabled = true;

        // The outer loop only catches exceptions. Any exception thrown by a step lands in the
        // empty catch below, and the inner loop restarts with exitCode unchanged, so the step that
        // failed runs again. The only way out of gameLoop is menu choice 5.
        while ( true )
        {
            try
            {
                while ( true )
                {
                    // exitCode is the step number for the whole game: 0 is the menu, 1 is stage
                    // setup, 21 the start sequence, then the stage steps, 71 the result, 81 the
                    // next stage and 1000 the final screen. The step that follows a call is
                    // whatever that method leaves in exitCode.
                    if ( exitCode == 0 )
                    {
                        // In demoMode 1 or 2, stage images are dropped before the menu runs.
                        if ( demoMode == 1 || demoMode == 2 )
                        {
                            System.gc();
                            this.unloadImages();
                        }
                        System.gc();
                        menuChoice = 0;
                        paused2 = false;
                        continueFlag = false;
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
                                this.loadImages ( "/power.bin", bulletImages, 0, 7, 0 );
                                this.showHelpScreen();
                                break;
                            case 2:
                                this.showMainMenu();
                                break;
                            case 1:
                                this.showMainMenu2();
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
                                paused2 = true;
                                break;
                            default:
                                break;
                            }
                        }
                        while ( !paused2 );
                        // Assets load only once the menu has been left for a game, and the offset
                        // is set again afterwards.
                        this.loadAllAssets();
                        this.setOffset ( extraWidth, altitudeBase );
                        screenGraphics.setColor ( 0, 0, 255 );
                        screenGraphics.fillRect ( 0, 0, screenWidth, screenHeight );
                        this.setSoftKey ( 0, menuLabels[ 2 ] );
                        this.setSoftKey ( 1, null );
                        this.flush ( true );
                        // score, energy, lives, weaponType and ammo are set only on the way out of
                        // the menu. They carry over from stage to stage when step 81 advances
                        // selectedOption.
                        score = 0;
                        // energyCaps has six entries, so selectedOption must be 1 to 6 here.
                        // Option 3 gives a cap of 80, and the player starts at full energy.
                        energyCap = energyCaps[ selectedOption - 1 ];
                        energy = energyCap;
                        lives = 2;
                        cameraX = 0;
                        weaponType = 0;
                        ammo = 0;
                        // The next pass enters the switch at step 1 for the chosen stage; cursorX
                        // also restarts at 0.
                        exitCode = 1;
                        cursorX = 0;
                    }
                    // Each case tests exitCode with plain ifs rather than else-ifs. When one step
                    // sets exitCode to a later step, that step runs in the same pass. Reordering
                    // the ifs changes which steps can follow on without another pass; the order is
                    // 1, 21, 10, 2, 11, 3, 41, 51, 61.
                    switch ( selectedOption )
                    {
                    case 1:
                        if ( exitCode == 1 )
                        {
                            this.resetGameState();
                            gapTimer = 0;
                            playerX = 55;
                            playerY = 70;
                            // The arrays are replaced, not written in place, so each stage starts
                            // from fresh two-element positions.
                            cursorPos = new int[]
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
                            // difficulty holds the number of lanes in use and matches the lane
                            // arrays set next: three lanes starting at 28, 58 and 88.
                            difficulty = 3;
                            laneOffsets = new int [] { 0, 0, 0 };
                            laneStarts = new int [] { 28, 58, 88 };
                            laneSpeeds = new int [] { 55, 5, 30 };
                            // The four event arrays are read together by entry. eventTimes never
                            // decreases, and its last entry is 9999, larger than every other time.
                            eventTimes = new int [] { 5, 55, 60, 65, 90, 95, 100, 125, 130, 135, 135, 155, 160, 165, 190, 195, 200, 225, 230, 235,
                                235, 260, 275, 300, 305, 310, 335, 340, 345, 400, 410, 425, 9999
                            };
                            eventIds  = new int [] { 25, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 25, 13, 14, 4, 5, 6, 7, 8, 9, 0, 13, 14, 0 };
                            eventKinds = new int [] { 11, 1, 1, 1, 1, 1, 1, 1, 1, 1, 21, 1, 1, 1, 1, 1, 1, 1, 1, 1, 11, 31, 32, 1, 1, 1, 1, 1, 1, 13, 31, 32, 0 };
                            eventParams = new int [] { 25, 55, 35, 75, 25, 5, 45, 85, 65, 105, 5, 55, 35, 75, 25, 5, 45, 85, 65, 105, 85, 65, 105, 25, 5, 45, 85, 65, 105, 0, 0, 0, 0
                            };
                            exitCode = 21;
                        }
                        if ( exitCode == 21 )
                        {
                            // The argument does not follow selectedOption: cases 1 to 6 pass 0, 2,
                            // 3, 4, 1 and 5.
                            this.runStartSequence ( 0 );
                        }
                        if ( exitCode == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( exitCode == 2 )
                        {
                            frame = 0;
                            this.resetGameState();
                            agentCount = 2;
                            // bulletType2 is replaced per stage, unlike bulletX and bulletY2.
                            bulletType2 = new int [] { 2, 2 };
                            aimFrame = 0;
                            // bulletX and bulletY2 keep their six slots, and only the slots set
                            // here change. agentCount may not exceed six, and unused slots keep
                            // values from earlier stages.
                            bulletX[ 0 ] = 15;
                            // Starting Y grows more negative per agent: -200, then -400.
                            bulletY2[ 0 ] = -200;
                            bulletX[ 1 ] = 80;
                            bulletY2[ 1 ] = -400;
                            blastCount = 11;
                            // In field steps aliveEnemyCount counts all blastCount entries,
                            // including the trailing all-zero one. Boss steps subtract one
                            // instead.
                            aliveEnemyCount = blastCount;
                            // blastOwner gives each part the agent it belongs to, and its values
                            // stay below agentCount. Here parts 0 to 4 go to agent 0 and parts 5
                            // to 9 to agent 1.
                            blastOwner = new int [] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0 };
                            actionType  = new int [] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0 };
                            actionTimer = new int [] { 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionActive = new int [] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0 };
                            actionOffsetX = new int [] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0 };
                            actionOffsetY = new int [] { 12, 42, 60, 70, 80, 12, 42, 60, 70, 80, 0 };
                            eventTimes = new int [] { 5, 50, 55, 60, 120, 125, 130, 220, 9999 };
                            eventIds  = new int [] { 25, 10, 11, 12, 13, 14, 15, 20, 0 };
                            eventKinds = new int [] { 11, 1, 1, 1, 1, 1, 1, 11, 0 };
                            eventParams = new int [] { 25, 85, 65, 105, 25, 5, 45, 5, 0 };
                            exitCode = 11;
                        }
                        if ( exitCode == 11 )
                        {
                            // drawEnabled is cleared for the field play loop and set again before
                            // the boss and bonus loops.
                            drawEnabled = false;
                            // In demoMode 1 or 2, images are dropped and reloaded at each step,
                            // with a gc before each load. Only demoMode 1 also loads the extras.
                            // clearHighlight is called with rising values that end at 100.
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 10 );
                                this.loadFieldImages();
                                this.clearHighlight ( 50 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadFieldExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 300 );
                        }
                        if ( exitCode == 3 )
                        {
                            frame = 0;
                            agentCount = 1;
                            bulletType2 = new int [] { 1 };
                            aimFrame = 0;
                            aimTimer = 0;
                            bulletX[ 0 ] = 30;
                            bulletY2[ 0 ] = -200;
                            exitY = -10;
                            enemyTimer2 = 50;
                            aimOffsetX = 16;
                            aimOffsetY = 63;
                            blastCount = 10;
                            // The last entry of the boss tables, with actionActive 50, is left out
                            // of aliveEnemyCount and out of the totalCost sum below. Only
                            // blastCount - 1 parts are counted.
                            aliveEnemyCount = blastCount - 1;
                            actionLimit = 20;
                            blastOwner = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionType = new int [] { 1, 1, 1, 1, 1, 2, 2, 2, 2, 7 };
                            actionTimer = new int [] { 0, 0, 0, 0, 0, 8, 8, 8, 8, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionActive = new int [] { 10, 10, 10, 10, 10, 4, 4, 4, 4, 50 };
                            actionOffsetX = new int [] { 9, 9, 9, 9, 9, 0, 27, 0, 27, 0 };
                            actionOffsetY = new int [] { 143, 126, 45, 35, 25, 75, 75, 98, 98, 0 };
                            totalCost = 0;
                            // Sums actionActive over every entry but the last: 5 × 10 + 4 × 4 = 66
                            // here.
                            for ( int i = 0; i < blastCount - 1; i++ )
                            {
                                totalCost += actionActive[ i ];
                            }
                            counter = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 9, 10, 11, 12, 13, 14, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            exitCode = 41;
                        }
                        if ( exitCode == 41 )
                        {
                            drawEnabled = true;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 10 );
                                this.loadShip ( 1 );
                                this.clearHighlight ( 40 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadStage1BossExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runAttractLoop ( 350 );
                        }
                        if ( exitCode == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( exitCode == 61 )
                        {
                            frame = 0;
                            // showIntro also uses its own numbering: 0, 2, 3, 4, 1, 5 across cases
                            // 1 to 6. The second argument is 1 only for cases 2 and 5.
                            this.showIntro ( 0, 0 );
                        }
                        break;
                    case 2:
                        if ( exitCode == 1 )
                        {
                            this.resetGameState();
                            gapTimer = 0;
                            playerX = 55;
                            playerY = 70;
                            cursorPos = new int[]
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
                            difficulty = 0;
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
                            exitCode = 21;
                        }
                        if ( exitCode == 21 )
                        {
                            this.runStartSequence ( 2 );
                        }
                        if ( exitCode == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 800, 1 );
                        }
                        // Cases 2 and 5 check steps 4 and 42 in place of the field and boss steps
                        // 2, 11, 3 and 41.
                        if ( exitCode == 4 )
                        {
                            frame = 0;
                            counter = 0;
                            bonusCount = 0;
                            // cursorPos restarts at {0, 0} for this step, unlike {1, 1} at step 1.
                            cursorPos = new int [] { 0, 0 };
                            difficulty = 0;
                            eventTimes = new int [] {
                                5, 55, 105, 155, 205, 205, 255, 255, 305, 305, 305, 375, 375, 375, 445, 445, 445, 515, 515, 515, 9999
                            };
                            eventIds  = new int [] { 4, 7, 10, 13, 16, 19, 22, 25, 4, 7, 10, 13, 16, 19, 22, 25, 4, 7, 10, 13, 0 };
                            eventKinds = new int [] { 41, 42, 43, 44, 41, 43, 42, 44, 41, 43, 44, 42, 43, 44, 41, 43, 44, 42, 43, 44, 0 };
                            eventParams = new int [] { 0 };
                            exitCode = 42;
                        }
                        if ( exitCode == 42 )
                        {
                            frameTick = 0;
                            this.runStage ( 650, 2 );
                        }
                        if ( exitCode == 51 )
                        {
                            frame = 0;
                            // Integer percentage of 20. A bonusCount of 14 gives 70 and moves on
                            // to 61; 13 gives 65 and goes to the result at 71 with gapTimer set.
                            bombs = bonusCount * 100 / 20;
                            if ( bombs >= 70 )
                            {
                                exitCode = 61;
                            }
                            else
                            {
                                exitCode = 71;
                                gapTimer = 1;
                            }
                        }
                        if ( exitCode == 61 )
                        {
                            frame = 0;
                            this.showIntro ( 2, 1 );
                        }
                        break;
                    case 3:
                        if ( exitCode == 1 )
                        {
                            this.resetGameState();
                            gapTimer = 0;
                            playerX = 55;
                            playerY = 70;
                            cursorPos = new int[]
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
                            difficulty = 4;
                            laneOffsets = new int [] { 0, 0, 0, 0 };
                            laneStarts = new int [] { 58, 20, 40, 80 };
                            laneSpeeds = new int [] { 5, 30, 55, 80 };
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
                            exitCode = 21;
                        }
                        if ( exitCode == 21 )
                        {
                            this.runStartSequence ( 3 );
                        }
                        if ( exitCode == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( exitCode == 2 )
                        {
                            frame = 0;
                            this.resetGameState();
                            agentCount = 3;
                            bulletType2 = new int [] { 2, 3, 2 };
                            aimFrame = 0;
                            bulletX[ 0 ] = 80;
                            bulletY2[ 0 ] = -200;
                            bulletX[ 1 ] = 30;
                            bulletY2[ 1 ] = -350;
                            bulletX[ 2 ] = 10;
                            bulletY2[ 2 ] = -500;
                            blastCount = 22;
                            aliveEnemyCount = blastCount;
                            blastOwner = new int [] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 0 };
                            actionType = new int [] { 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 3, 3, 3, 3, 3, 0 };
                            actionTimer = new int [] { 16, 16, 16, 16, 16, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 16, 16, 16, 16, 16, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionActive = new int [] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0 };
                            actionOffsetX = new int [] { 3, 3, 3, 3, 3, 6, 6, 6, 0, 13, 0, 13, 0, 13, 6, 6, 3, 3, 3, 3, 3, 0 };
                            actionOffsetY = new int [] { 12, 42, 60, 70, 80, 121, 104, 87, 66, 66, 50, 50, 34, 34, 18, 11, 12, 42, 60, 70, 80, 0 };
                            eventTimes = new int [] { 5, 50, 55, 60, 120, 125, 130, 220, 9999 };
                            eventIds  = new int [] { 25, 10, 11, 12, 13, 14, 15, 20, 0 };
                            eventKinds = new int [] { 11, 1, 1, 1, 1, 1, 1, 11, 0 };
                            eventParams = new int [] { 25, 85, 65, 105, 25, 5, 45, 5, 0 };
                            exitCode = 11;
                        }
                        if ( exitCode == 11 )
                        {
                            drawEnabled = false;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadFieldImages();
                                this.clearHighlight ( 50 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadFieldExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 320 );
                        }
                        if ( exitCode == 3 )
                        {
                            frame = 0;
                            agentCount = 1;
                            bulletType2 = new int [] { 4 };
                            aimFrame = 0;
                            aimTimer = 0;
                            bulletX[ 0 ] = 30;
                            bulletY2[ 0 ] = -240;
                            exitY = -10;
                            enemyTimer2 = 50;
                            aimOffsetX = 53;
                            aimOffsetY = 79;
                            blastCount = 23;
                            aliveEnemyCount = blastCount - 1;
                            actionLimit = 20;
                            // actionFrame is not replaced per stage like the other part arrays.
                            // The two parts of type 9, entries 3 and 19, have their frame cleared
                            // by hand instead.
                            actionFrame[ 3 ] = 0;
                            actionFrame[ 19 ] = 0;
                            blastOwner = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionType = new int [] { 10, 10, 10, 9, 10, 10, 10, 10, 6, 6, 2, 2, 2, 10, 10, 10, 2, 10, 10, 9, 2, 2, 8 };
                            actionTimer = new int [] { 32, 32, 32, 85, 32, 32, 32, 32, 40, 40, 8, 8, 8, 32, 32, 32, 8, 32, 32, 85, 8, 8, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                            actionActive = new int [] { 4, 4, 4, 25, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 25, 4, 4, 50 };
                            actionOffsetX = new int [] { 1, 1, 2, 24, 55, 55, 55, 55, 59, 59, 2, 2, 2, 2, 2, 5, 8, 56, 60, 29, 54, 52, 0 };
                            actionOffsetY = new int [] { 194, 186, 177, 182, 196, 186, 178, 169, 157, 135, 156, 136, 112, 93, 77, 62, 44, 93, 80, 77, 42, 26, 0 };
                            totalCost = 0;
                            // Twenty entries of 4 and two of 25 give 130 for this table; the
                            // trailing 50 is excluded.
                            for ( int i = 0; i < blastCount - 1; i++ )
                            {
                                totalCost += actionActive[ i ];
                            }
                            counter = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 4, 5, 6, 7, 8, 9, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            exitCode = 41;
                        }
                        if ( exitCode == 41 )
                        {
                            drawEnabled = true;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShip ( 3 );
                                this.clearHighlight ( 40 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadStage3BossExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runAttractLoop ( 350 );
                        }
                        if ( exitCode == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( exitCode == 61 )
                        {
                            frame = 0;
                            this.showIntro ( 3, 0 );
                        }
                        break;
                    case 4:
                        if ( exitCode == 1 )
                        {
                            this.resetGameState();
                            gapTimer = 0;
                            playerX = 55;
                            playerY = 70;
                            cursorPos = new int[]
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
                            difficulty = 2;
                            laneOffsets = new int [] { 0, 0, 0 };
                            laneStarts = new int [] { 58, 78 };
                            laneSpeeds = new int [] { 5, 40 };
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
                            exitCode = 21;
                        }
                        if ( exitCode == 21 )
                        {
                            this.runStartSequence ( 4 );
                        }
                        if ( exitCode == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( exitCode == 2 )
                        {
                            frame = 0;
                            this.resetGameState();
                            agentCount = 1;
                            bulletType2 = new int [] { 2, 0 };
                            aimFrame = 0;
                            bulletX[ 0 ] = 60;
                            bulletY2[ 0 ] = -200;
                            bulletX[ 1 ] = 80;
                            bulletY2[ 1 ] = -400;
                            blastCount = 6;
                            aliveEnemyCount = blastCount;
                            blastOwner = new int [] { 0, 0, 0, 0, 0, 0 };
                            actionType = new int [] { 3, 3, 3, 3, 3, 0 };
                            actionTimer = new int [] { 16, 16, 16, 16, 16, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0 };
                            actionActive = new int [] { 4, 4, 4, 4, 4, 0 };
                            actionOffsetX = new int [] { 3, 3, 3, 3, 3, 0 };
                            actionOffsetY = new int [] { 12, 42, 60, 70, 80, 0 };
                            eventTimes = new int [] { 5, 50, 50, 60, 60, 100, 100, 170, 190, 190, 190, 9999 };
                            eventIds = new int [] { 25, 10, 11, 12, 13, 14, 15, 20, 16, 17, 18, 0 };
                            eventKinds = new int [] { 11, 8, 9, 33, 34, 1, 1, 11, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 65, 70, 70, 15, 95, 5, 15, 55, 95, 0 };
                            exitCode = 11;
                        }
                        if ( exitCode == 11 )
                        {
                            drawEnabled = false;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadFieldImages();
                                this.clearHighlight ( 40 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadFieldExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 200 );
                        }
                        if ( exitCode == 3 )
                        {
                            frame = 0;
                            agentCount = 1;
                            bulletType2 = new int [] { 5 };
                            aimFrame = 0;
                            aimTimer = 0;
                            bulletX[ 0 ] = 30;
                            bulletY2[ 0 ] = -250;
                            exitY = -30;
                            enemyTimer2 = 50;
                            aimOffsetX = 13;
                            aimOffsetY = 72;
                            blastCount = 27;
                            aliveEnemyCount = blastCount - 1;
                            actionLimit = 20;
                            blastOwner = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0 };
                            actionType = new int [] { 11, 11, 2, 2, 12, 12, 12, 12, 11, 12, 12, 5, 5, 12, 12, 11, 12, 12, 12, 12, 2, 2, 12, 12, 11, 11, 13 };
                            actionTimer = new int [] { 48, 48, 8, 8, 56, 56, 56, 56, 48, 56, 56, 32, 32, 56, 56, 48, 56, 56, 56, 56, 8, 8, 56, 56, 48, 48, 0 };
                            actionDelay = new int [] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0 };
                            actionActive = new int [] { 10, 10, 4, 4, 4, 4, 4, 4, 10, 4, 4, 4, 4, 4, 4, 10, 4, 4, 4, 4, 4, 4, 4, 4, 10, 10, 50 };
                            actionOffsetX = new int [] { 9, 9, 8, 17, 0, 0, 24, 24, 9, -2, 27, 7, 18, -2, 27, 9, -2, 27, -2, 27, 5, 19, -2, 27, 9, 9, 0 };
                            actionOffsetY = new int [] { 164, 148, 136, 136, 130, 122, 130, 122, 116, 109, 109, 103, 103, 96, 96, 87, 82, 82, 68, 68, 67, 67, 56, 56, 52, 39, 0 };
                            totalCost = 0;
                            // Six entries of 10 and twenty of 4 give 140; the trailing 50 is
                            // excluded.
                            for ( int i = 0; i < blastCount - 1; i++ )
                            {
                                totalCost += actionActive[ i ];
                            }
                            counter = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 9, 10, 11, 12, 13, 14, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            exitCode = 41;
                        }
                        if ( exitCode == 41 )
                        {
                            drawEnabled = true;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadShip ( 4 );
                                this.clearHighlight ( 40 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadStage4BossExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runAttractLoop ( 350 );
                        }
                        if ( exitCode == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( exitCode == 61 )
                        {
                            frame = 0;
                            this.showIntro ( 4, 0 );
                        }
                        break;
                    case 5:
                        if ( exitCode == 1 )
                        {
                            this.resetGameState();
                            gapTimer = 0;
                            playerX = 55;
                            playerY = 70;
                            cursorPos = new int[]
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
                            difficulty = 0;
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
                            exitCode = 21;
                        }
                        if ( exitCode == 21 )
                        {
                            this.runStartSequence ( 1 );
                        }
                        if ( exitCode == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 740, 1 );
                        }
                        if ( exitCode == 4 )
                        {
                            frame = 0;
                            // The starting value 300 is also the base of the percentage worked out
                            // at step 51, so the two must change together.
                            bonusTimer = 300;
                            bonusActive = 0;
                            playerX2 = 0;
                            horizonY = -70;
                            // Only the first three slots of enemyType, bulletType and enemyTimer
                            // are set for this step; the rest keep earlier values.
                            enemyType[ 0 ] = 10;
                            bulletType[ 0 ] = 1;
                            enemyType[ 1 ] = 11;
                            bulletType[ 1 ] = 1;
                            enemyType[ 2 ] = 12;
                            bulletType[ 2 ] = 1;
                            enemyTimer[ 0 ] = 0;
                            enemyTimer[ 1 ] = 20;
                            enemyTimer[ 2 ] = 20;
                            exitCode = 42;
                        }
                        if ( exitCode == 42 )
                        {
                            drawEnabled = true;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 30 );
                                this.loadBonusStageImages();
                                this.clearHighlight ( 80 );
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runTimedStage ( 600 );
                        }
                        if ( exitCode == 51 )
                        {
                            frame = 0;
                            // Once bonusTimer has run out, bombs drops in steps of 10 as bossPhase
                            // passes 200, 300 and 400; a bossPhase of 250 gives 90.
                            if ( bonusTimer <= 0 )
                            {
                                if ( bossPhase <= 200 )
                                {
                                    bombs = 100;
                                }
                                else if ( bossPhase <= 300 )
                                {
                                    bombs = 90;
                                }
                                else if ( bossPhase <= 400 )
                                {
                                    bombs = 80;
                                }
                                else
                                {
                                    bombs = 70;
                                }
                                exitCode = 61;
                            }
                            else
                            {
                                // Share of the 300 starting ticks used, in whole percent. A
                                // bonusTimer of 90 gives 70 and bombs 20; 150 gives 50 and bombs
                                // 10. The result stays within 0 to 100 only while bonusTimer stays
                                // within 0 to 300.
                                if ( ( 300 - bonusTimer ) * 100 / 300 >= 70 )
                                {
                                    bombs = 20;
                                }
                                else if ( ( 300 - bonusTimer ) * 100 / 300 >= 30 )
                                {
                                    bombs = 10;
                                }
                                else
                                {
                                    bombs = 0;
                                }
                                exitCode = 71;
                                gapTimer = 1;
                            }
                        }
                        if ( exitCode == 61 )
                        {
                            frame = 0;
                            this.showIntro ( 1, 1 );
                        }
                        break;
                    case 6:
                        if ( exitCode == 1 )
                        {
                            this.resetGameState();
                            gapTimer = 0;
                            playerX = 55;
                            playerY = 70;
                            cursorPos = new int[]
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
                            difficulty = 7;
                            laneOffsets = new int [] { 0, 0, 0, 0, 0, 0, 0 };
                            laneStarts = new int [] { 58, 88, 28, 58, 85, 33, 58 };
                            laneSpeeds = new int [] { 10, 40, 40, 45, 80, 80, 85 };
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
                            exitCode = 21;
                        }
                        if ( exitCode == 21 )
                        {
                            this.runStartSequence ( 5 );
                        }
                        if ( exitCode == 10 )
                        {
                            frameTick = 0;
                            this.runStage ( 500, 0 );
                        }
                        if ( exitCode == 2 )
                        {
                            frame = 0;
                            this.resetGameState();
                            // Six agents use every slot of bulletX and bulletY2.
                            agentCount = 6;
                            bulletType2 = new int [] { 2, 3, 3, 2, 2, 3 };
                            aimFrame = 0;
                            bulletX[ 0 ] = 55;
                            bulletY2[ 0 ] = -120;
                            bulletX[ 1 ] = 20;
                            bulletY2[ 1 ] = -230;
                            bulletX[ 2 ] = 85;
                            bulletY2[ 2 ] = -300;
                            bulletX[ 3 ] = 55;
                            bulletY2[ 3 ] = -380;
                            bulletX[ 4 ] = 20;
                            bulletY2[ 4 ] = -460;
                            bulletX[ 5 ] = 85;
                            bulletY2[ 5 ] = -500;
                            blastCount = 49;
                            aliveEnemyCount = blastCount;
                            blastOwner = new int [] {
                                0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5,
                                5, 5, 5, 5, 0
                            };
                            actionType = new int [] {
                                3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5,
                                5, 5, 4, 4, 0
                            };
                            actionTimer = new int [] {
                                16, 16, 16, 16, 16, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 16, 16, 16, 16, 16,
                                16, 16, 16, 16, 16, 24, 24, 24, 32, 32, 32, 32, 32, 32, 24, 24, 0
                            };
                            actionDelay = new int [] {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                            };
                            actionActive = new int [] {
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
                            exitCode = 11;
                        }
                        if ( exitCode == 11 )
                        {
                            drawEnabled = false;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadFieldImages();
                                this.clearHighlight ( 40 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadFieldExtras();
                                    this.clearHighlight ( 80 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runPlayLoop ( 330 );
                        }
                        if ( exitCode == 3 )
                        {
                            frame = 0;
                            agentCount = 1;
                            bulletType2 = new int [] { 6 };
                            aimFrame = 0;
                            aimTimer = 0;
                            bulletX[ 0 ] = 30;
                            bulletY2[ 0 ] = -320;
                            exitY = -120;
                            enemyTimer2 = 500;
                            aimOffsetX = 25;
                            aimOffsetY = 176;
                            blastCount = 32;
                            aliveEnemyCount = blastCount - 1;
                            actionLimit = 20;
                            blastOwner = new int [] {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0
                            };
                            actionType = new int [] {
                                2, 2, 2, 2, 16, 14, 2, 2, 2, 2, 2, 2, 18, 18, 15, 15, 18, 18, 15, 15, 18,
                                18, 15, 15, 18, 18, 2, 2, 14, 16, 16, 17
                            };
                            actionTimer = new int [] {
                                8, 8, 8, 8, 80, 64, 8, 8, 8, 8, 8, 8, 40, 40, 72, 72, 40, 40, 72, 72, 40,
                                40, 72, 72, 40, 40, 8, 8, 64, 80, 80, 0
                            };
                            actionDelay = new int [] {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0
                            };
                            actionActive = new int [] {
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
                            totalCost = 0;
                            // 12 × 4 + 8 × 8 + 6 × 12 + 2 × 20 + 3 × 35 = 329; the trailing 500 is
                            // excluded.
                            for ( int i = 0; i < blastCount - 1; i++ )
                            {
                                totalCost += actionActive[ i ];
                            }
                            counter = 0;
                            eventTimes = new int [] { 10, 60, 110, 160, 210, 260, 9999 };
                            eventIds = new int [] { 9, 10, 11, 12, 13, 14, 0 };
                            eventKinds = new int [] { 1, 1, 1, 1, 1, 1, 0 };
                            eventParams = new int [] { 25, 85, 25, 85, 25, 85, 0 };
                            exitCode = 41;
                        }
                        if ( exitCode == 41 )
                        {
                            drawEnabled = true;
                            if ( demoMode == 1 || demoMode == 2 )
                            {
                                System.gc();
                                this.clearHighlight ( 0 );
                                this.unloadImages();
                                System.gc();
                                this.clearHighlight ( 20 );
                                this.loadHouVariantF();
                                this.clearHighlight ( 60 );
                                if ( demoMode == 1 )
                                {
                                    System.gc();
                                    this.loadStage6BossExtras();
                                    this.clearHighlight ( 90 );
                                }
                            }
                            System.gc();
                            frameTick = 0;
                            this.clearHighlight ( 100 );
                            this.runAttractLoop ( 400 );
                        }
                        if ( exitCode == 51 )
                        {
                            this.computeCompletion();
                        }
                        if ( exitCode == 61 )
                        {
                            frame = 0;
                            this.showIntro ( 5, 0 );
                        }
                        // Stage 6 tests 71 and 81 inside its own case, and for 81 it calls
                        // showTitleScreen without advancing selectedOption. The shared checks
                        // after the switch still run afterwards on whatever exitCode is left.
                        if ( exitCode == 71 )
                        {
                            frame = 0;
                            this.showLevelResult();
                        }
                        if ( exitCode == 81 )
                        {
                            frameTick = 0;
                            this.showTitleScreen();
                        }
                        break;
                    // A selectedOption outside 1 to 6 sends the game back to the menu.
                    default:
                        exitCode = 0;
                        break;
                    }
                    if ( exitCode == 71 )
                    {
                        frame = 0;
                        this.showLevelResult();
                    }
                    if ( exitCode == 81 )
                    {
                        frameTick = 0;
                        // Incremented before prepareNextStage, so that call sees the new stage.
                        // exitCode 1 makes the next pass run that stage's setup.
                        selectedOption++;
                        exitCode = 1;
                        this.prepareNextStage();
                    }
                    // final message screen, then back to the menu
                    if ( exitCode == 1000 )
                    {
                        this.setSoftKey ( 0, null );
                        this.setSoftKey ( 1, null );
                        screenGraphics.setColor ( 7844608 );
                        this.drawText ( screenGraphics, messages[ 19 ], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, false );
                        this.flush ( true );
                        // bestLevel keeps the highest score reached.
                        if ( score > bestLevel )
                        {
                            bestLevel = score;
                        }
                        // difficulty2 starts at 6, so progress is saved only when selectedOption
                        // has passed the stored value.
                        if ( selectedOption > difficulty2 )
                        {
                            difficulty2 = selectedOption;
                            this.saveProgress();
                        }
                        try
                        {
                            // An interrupted sleep only shortens the five-second pause; the game
                            // then returns to the menu.
                            Thread.sleep ( 5000L );
                        }
                        catch (final Exception ex)
                        {
                        }
                        exitCode = 0;
                    }
                }
            }
            catch (final Exception ex)
            {
            }
        }
    }
}
