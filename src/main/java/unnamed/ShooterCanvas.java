package unnamed;

import ads.AdBanner;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Nearly all game state is static, so it is shared by every ShooterCanvas and lasts as long as the
 * class stays loaded; resetGame, startGame and resetState are what put it back to starting values
 * between games.
 */
public final class ShooterCanvas extends Canvas {

    /**
     * Each row gives the boss type for one enemy of that wave. Values must be 2 or 3, because
     * updateWave draws bossImages[type - 2], so 2 picks the first boss image and 3 the second.
     */
    private static final int[][] waveFormations = {
        {2, 3, 2}, {3, 2, 2}, {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3},
        {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3},
        {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3}
    };

    /**
     * Screen selector read by paint and every input handler; the value -1 lasts for a single
     * paint, which turns it into 99 without drawing anything.
     */
    static int gameState = -1;
    /**
     * Persistent ranking; the constructor replaces both static high score arrays with what it
     * reads.
     */
    RankingStore highScores = new RankingStore();
    /**
     * highScoreNames and highScoreValues are parallel: entry k of each describes the same rank,
     * best first, and addHighScore shifts both together.
     */
    public static String[] highScoreNames = new String[10];
    public static int[] highScoreValues = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The single falling power-up; only one can be on screen at a time, because paint spawns a new
     * one only while this one is inactive.
     */
    private Position powerUp;
    private MFighter fighter;
    /**
     * Its keyLock field gates keyPressed: while keyLock is nonzero, every key press is ignored.
     */
    private RepaintThread gameLoop;
    private Thread loopThread;
    TextLayout textLayout = new TextLayout();
    /**
     * Collision box {width, height} per enemy shot type, indexed by the shot's type: type 0 uses 4
     * by 4 and type 1 uses 5 by 10.
     */
    private static final int[][] laserSizes = {{4, 4}, {5, 10}};
    /**
     * Missile level from 0 to 6. Each accepted fire launches up to this many missiles, and only
     * this many missile slots are updated. The HUD bar fills 6 px per level, so level 6 fills all
     * 36 px.
     */
    private static int playerPower = 0;
    private static int lives = 0;
    /**
     * Frames left in the extra-life flash; drawHud decrements it and draws the 1UP image on even
     * values, so a value of 30 gives 15 visible flashes.
     */
    private static int flashTimer = 0;
    /**
     * Player explosion phase: 0 means alive and hittable, 1 to 3 are the three explosion frames
     * that paint steps through, and leaving phase 3 costs a life.
     */
    private static int hitState = 0;
    /**
     * Post-death frames, set to 40 when the ship respawns. While the value is 30 or more, the ship
     * is neither moved nor drawn; below that it blinks on even values. The ship cannot be hit
     * again until the value reaches 0.
     */
    private static int invulnTimer = 0;
    /**
     * Vertical background scroll, advanced 3 px per frame by drawBackground.
     */
    private static int scrollOffset = 0;
    private static Image topBarImage;
    private static Image multiplierImage;
    private static Image powerUpImage;
    private static Image[] digitImages = new Image[10];
    private static int score = 0;
    private static Image[] shipImages = new Image[3];
    private static Image[] laserImages = new Image[3];
    private static Image[] cloudImages = new Image[3];
    private static Image[] enemyImages = new Image[3];
    private static Image[] bombImages = new Image[3];
    private static Image[] dashImages = new Image[4];
    private static Image fireImage;
    private static Image levelUpImage;
    private static Image alertImage;
    private static Image shotImageBig;
    private static Image shotImageSmall;
    private static Image oneUpImage;
    private static Image titleImage;
    private static Image gameOverImage;
    private static Image mfighterImage;
    private static Image backgroundImage;
    private static Image payGoldImage;
    private static Image[] missileImages = new Image[2];
    private static Image[] bossImages = new Image[2];
    /**
     * Directions follow the phone keypad digits: 2 is up, 4 left, 6 right, 8 down and 5 standing
     * still.
     */
    private static int moveDirection = 5;
    private static int moveSpeed = 5;
    private static int playerX;
    private static int playerY;
    /**
     * The pool sizes matter beyond these arrays: the spawn and update loops use the literal counts
     * 2, 3, 6 and 20, so resizing an array means changing those loops too.
     */
    private static Progress[] clouds = new Progress[2];
    private static GameState[] enemies = new GameState[3];
    private static ScoreSlot[] playerShots = new ScoreSlot[6];
    private static ScoreSlot[] enemyShots = new ScoreSlot[20];
    private static BoardState[] missiles = new BoardState[6];
    private static SaveSlot[] sparks = new SaveSlot[20];
    /**
     * Set by an accepted fire press and cleared by a rejected press or by releasing the fire key;
     * while it is set, paint fires every frame.
     */
    private static boolean fireHeld = false;
    /**
     * Flips between 0 and 1 on every paint, so the flame and the alert can blink on alternate
     * frames.
     */
    private static int blinkPhase = 0;
    private Random random;
    /**
     * Frame counter for the enemy cycle read by paint. Below 0 it shows the level-up banner, 0 to
     * 299 runs regular enemies, 301 to 339 blinks the alert, 340 spawns a boss wave and above that
     * the bosses fight. updateWave sets it to -50 when a wave is cleared.
     */
    private static int waveTimer = 0;
    /**
     * Bosses still alive in the current wave; updateWave decrements it as each one finishes
     * exploding and ends the wave when it reaches 0.
     */
    private static int enemyCount = 0;
    /**
     * Row of waveFormations used by the next boss wave; it also decides how many bosses spawnWave
     * creates.
     */
    private static int waveIndex = 0;
    /**
     * Slide offset for the game-over image, grown 3 px per frame until it is no longer below 80.
     */
    private static int gameOverY = 0;
    /**
     * Cursor on screen 3, moved in steps of 20 between 0 and 60.
     */
    private int menuCursor = 0;
    /**
     * The layout uses these fixed 240 by 320 values rather than the canvas size, and the
     * background loops also assume a height of 320.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Set to 1 when play is left for the menu and to 99 when the title is left. While it is 99,
     * hideNotify does nothing beyond stopping the banner.
     */
    public int nextState;
    public boolean waitingForName = false;
    /**
     * Frames since the last accepted fire press, capped at 4 by paint. keyPressed accepts fire
     * only when the value is above 3, so at most one press every 4 frames starts firing.
     */
    private static int fireTick = 0;
    private AdBanner adBanner;
    /**
     * Ad banner settings handed to the AdBanner constructor. adReady follows the onReceiveReady
     * and onReceiveError callbacks and decides whether the title draws the banner and how the
     * title reacts to keys.
     */
    private boolean adReady = true;
    private int adMarketId = 1728053247;
    private int adTextColor = -1;
    private int adRefreshSeconds = 40;
    /**
     * Canonical soft key codes: keyPressed rewrites several device-specific codes to these, and
     * both the value and its negative are accepted.
     */
    private static int keyLeftCode = -119;
    private static int keyRightCode = -120;

    /**
     * Starts the loop thread, fills every pool with fresh objects, loads the ranking and the title
     * screen images, then creates the ad banner. The in-game images are loaded later by
     * loadImages, when the title is left.
     */
    public ShooterCanvas(Display display, MFighter fighter) {
        this.fighter = fighter;
        powerUp = new Position();
        gameLoop = new RepaintThread(this);
        loopThread = new Thread(gameLoop);
        loopThread.start();
        random = new Random();
        int i;
        for (i = 0; i < 2; i++) {
            clouds[i] = new Progress();
        }
        for (i = 0; i < 3; i++) {
            enemies[i] = new GameState();
        }
        for (i = 0; i < 6; i++) {
            playerShots[i] = new ScoreSlot();
        }
        for (i = 0; i < 20; i++) {
            enemyShots[i] = new ScoreSlot();
        }
        for (i = 0; i < 20; i++) {
            sparks[i] = new SaveSlot();
        }
        for (i = 0; i < 6; i++) {
            missiles[i] = new BoardState();
        }
        highScoreNames = highScores.readNames();
        highScoreValues = highScores.readScores();
        // A failed load only prints the exception, leaving the failed image and every image after
        // it null.
        try {
            payGoldImage = Image.createImage("/image/paygold02.png");
            titleImage = Image.createImage("/image/title.png");
            backgroundImage = Image.createImage("/image/bg1.png");
            mfighterImage = Image.createImage("/image/mfigther.png");
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("load pic error").append(exception).toString());
        }
        // getWidth() and 40 are passed along with the colour and refresh settings above. The
        // KEY_NUM0 given to init is the key that keyPressed forwards to onCloseKey on the title
        // screen.
        adBanner = new AdBanner(this, "YOUR_AD_APP_ID", 0, 0, false, adTextColor, adRefreshSeconds, getWidth(), 40, this.fighter, adMarketId);
        AdBanner.init(KEY_NUM0);
    }

    /**
     * Inserts the current score at the first rank whose value is strictly lower, shifts the lower
     * entries down one and drops the tenth; equal scores rank below existing ones. Example: with
     * values 500, 300, 100, 0 and a score of 300, ranks 0 and 1 are skipped and the score goes in
     * at rank 2, giving 500, 300, 300, 100. A score that is not above any stored value changes
     * nothing.
     */
    public final void addHighScore(String name) {
        for (int i = 0; i < 10; i++) {
            if (score <= highScoreValues[i])
                continue;
            for (int k = 9; k > i; k--) {
                highScoreNames[k] = highScoreNames[k - 1];
                highScoreValues[k] = highScoreValues[k - 1];
            }
            highScoreNames[i] = name;
            highScoreValues[i] = score;
            // leave the loop after inserting once
            i = 1000;
        }
    }

    /**
     * A nonzero keyLock makes keyPressed ignore keys, so clearing it here lets input back in.
     */
    final void resetState() {
        gameLoop.keyLock = 0;
        // Returns the ship to standing still with fire released, so a key held when play was left
        // does not keep acting. Setting fireTick to 0 makes the next fire press wait for 4 paints.
        moveDirection = 5;
        fireHeld = false;
        fireTick = 0;
    }

    /**
     * Draws the top bar centred on the screen, then the lives as two digit images, the score as
     * five, the power bar and, while flashTimer runs, the blinking 1UP image. Because it also
     * counts flashTimer down, it must be called once per frame.
     */
    private static void drawHud(Graphics graphics) {
        int offsetX = (screenWidth - topBarImage.getWidth()) / 2;
        graphics.drawImage(topBarImage, offsetX, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(multiplierImage, offsetX + 34, 5, Graphics.TOP | Graphics.LEFT);
        // Lives are padded to two characters, so 3 becomes 03; only the first two characters are
        // drawn.
        String livesStr = (new StringBuffer()).append("").append(lives).toString();
        if (lives < 10)
            livesStr = (new StringBuffer()).append("0").append(lives).toString();
        for (int i = 0; i < 2; i++) {
            // Each character is turned back into its digit value to index digitImages.
            int digit = Integer.parseInt((new StringBuffer()).append("").append(livesStr.charAt(i)).toString());
            int x = offsetX + 50 + i * 14;
            graphics.drawImage(digitImages[digit], x, 3, Graphics.TOP | Graphics.LEFT);
        }

        // The score is padded to five characters: 45 becomes 00045 and 1234 becomes 01234, while
        // scores from 10000 up are used as they are.
        String scoreStr = (new StringBuffer()).append("").append(score).toString();
        if (score < 10)
            scoreStr = (new StringBuffer()).append("0000").append(scoreStr).toString();
        else
        if (score < 100)
            scoreStr = (new StringBuffer()).append("000").append(scoreStr).toString();
        else
        if (score < 1000)
            scoreStr = (new StringBuffer()).append("00").append(scoreStr).toString();
        else
        if (score < 10000)
            scoreStr = (new StringBuffer()).append("0").append(scoreStr).toString();
        for (int i = 0; i < 5; i++) {
            int digit = Integer.parseInt((new StringBuffer()).append("").append(scoreStr.charAt(i)).toString());
            int x = offsetX + 86 + i * 14;
            graphics.drawImage(digitImages[digit], x, 3, Graphics.TOP | Graphics.LEFT);
        }

        // Power bar: a 36 by 12 yellow box with a red fill of 6 px per level, so playerPower 3
        // paints 18 px, and a black outline drawn on top.
        graphics.drawImage(powerUpImage, offsetX + 168, 7, Graphics.TOP | Graphics.LEFT);
        int barX = offsetX + 168 + powerUpImage.getWidth() + 4;
        graphics.setColor(255, 255, 0);
        graphics.fillRect(barX, 5, 36, 12);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(barX, 5, 6 * playerPower, 12);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(barX, 5, 36, 12);
        if (flashTimer > 0) {
            flashTimer--;
            if (flashTimer % 2 == 0) {
                int x = (screenWidth - oneUpImage.getWidth()) / 2;
                graphics.drawImage(oneUpImage, x, screenHeight / 2 - 30, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Adds 5 points, and only during play, so the game-over screen never changes the score.
     * Because score starts at 0 and only rises in steps of 5, it lands exactly on every multiple
     * of 1000, and each one grants a life and starts the 30-frame flash.
     */
    private static void tickScore() {
        if (gameState == 1) {
            score += 5;
            // extra life every 1000 points
            if (score % 1000 == 0) {
                lives++;
                flashTimer = 30;
            }
        }
    }

    /**
     * Loads every image used in play, and is called when the title is left. All loads share one
     * try, so a failure skips the remaining images.
     */
    private static void loadImages() {
        try {
            gameOverImage = Image.createImage("/image/gameover.png");
            powerUpImage = Image.createImage("/image/powerup.png");
            topBarImage = Image.createImage("/image/top_bar.png");
            for (int i = 0; i < 10; i++) {
                String path = (new StringBuffer()).append("/image/no_").append(i).append(".png").toString();
                digitImages[i] = Image.createImage(path);
            }

            multiplierImage = Image.createImage("/image/no_x.png");
            shotImageSmall = Image.createImage("/image/b2.png");
            shotImageBig = Image.createImage("/image/b1.png");
            missileImages[0] = Image.createImage("/image/missie.png");
            missileImages[1] = Image.createImage("/image/missie2.png");
            bossImages[0] = Image.createImage("/image/boss.png");
            bossImages[1] = Image.createImage("/image/boss2.png");
            cloudImages[0] = Image.createImage("/image/cloud1.png");
            cloudImages[1] = Image.createImage("/image/cloud2.png");
            cloudImages[2] = Image.createImage("/image/cloud3.png");
            enemyImages[0] = Image.createImage("/image/enemy1.png");
            enemyImages[1] = Image.createImage("/image/enemy2.png");
            shipImages[0] = Image.createImage("/image/myshipL.png");
            shipImages[1] = Image.createImage("/image/myship.png");
            shipImages[2] = Image.createImage("/image/myshipR.png");
            laserImages[0] = Image.createImage("/image/laser1.png");
            laserImages[1] = Image.createImage("/image/laser2.png");
            laserImages[2] = Image.createImage("/image/laser3.png");
            bombImages[0] = Image.createImage("/image/bomb1.png");
            bombImages[1] = Image.createImage("/image/bomb2.png");
            bombImages[2] = Image.createImage("/image/bomb3.png");
            dashImages[0] = Image.createImage("/image/dash1.png");
            dashImages[1] = Image.createImage("/image/dash2.png");
            dashImages[2] = Image.createImage("/image/dash3.png");
            dashImages[3] = Image.createImage("/image/dash4.png");
            fireImage = Image.createImage("/image/fire.png");
            alertImage = Image.createImage("/image/alert.png");
            levelUpImage = Image.createImage("/image/levelup.png");
            oneUpImage = Image.createImage("/image/oneup.png");
            Image.createImage("/image/topten.png");
        } catch (Exception exception) {
            System.out.println("load pic error");
        }
    }

    /**
     * Advances the scroll by 3 px and resets it to 0 once it passes screenWidth - 20, so it cycles
     * 0, 3, ..., 222. The tile loop then draws copies from 320 px above to 320 px below that
     * offset, so the strip covers the screen at every offset. Example: with an 80 px tile, i runs
     * from -4 to 4 and the copies start at offset - 320 through offset + 320.
     */
    private static void drawBackground(Graphics graphics) {
        if (scrollOffset > screenWidth - 20)
            scrollOffset = 0;
        else
            scrollOffset += 3;
        int h = backgroundImage.getHeight();
        int tilesAbove = 0 - 320 / h;
        int tilesBelow = 320 / h + 1;
        for (int i = tilesAbove; i < tilesBelow; i++) {
            int y = scrollOffset + i * h;
            graphics.drawImage(backgroundImage, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Takes the first free slot of the 20-slot pool; if all are in use the shot is dropped.
     */
    private void spawnEnemyShot(int x, int y, int dy, int dx, int type) {
        int idx = -1;
        for (int n = 0; n < 20; n++) {
            if (enemyShots[n].active)
                continue;
            idx = n;
            n = 100;
        }

        // Type 0 keeps the caller's dy and dx, while type 1 ignores them and falls straight down
        // at 5 px per frame. The arguments come in the order dy, then dx.
        if (idx != -1) {
            switch (type) {
                case 0:
                    enemyShots[idx].dy = dy;
                    enemyShots[idx].dx = dx;
                    break;
                case 1:
                    enemyShots[idx].dy = 5;
                    enemyShots[idx].dx = 0;
                    break;
            }
            // The shot starts 15 px right of the given x.
            enemyShots[idx].x = x + 15;
            enemyShots[idx].y = y;
            enemyShots[idx].active = true;
            enemyShots[idx].type = type;
        }
    }

    /**
     * Clears the enemies and both shot pools, zeroes the score and invulnerability, and resets
     * input. Lives, position and wave counters are set separately by startGame.
     */
    protected final void resetGame() {
        for (int i = 0; i < 3; i++)
            enemies[i].active = false;

        for (int i = 0; i < 6; i++)
            playerShots[i].active = false;

        for (int i = 0; i < 20; i++)
            enemyShots[i].active = false;

        score = 0;
        invulnTimer = 0;
        resetState();
    }

    /**
     * Puts the ship at the bottom centre with 3 lives and no power, restarts the enemy cycle from
     * wave 0, and arms the one-time name prompt that the game-over screen shows.
     */
    protected final void startGame() {
        playerX = screenWidth / 2;
        playerY = screenHeight - 20;
        waveTimer = 0;
        enemyCount = 0;
        hitState = 0;
        waveIndex = 0;
        gameOverY = 0;
        playerPower = 0;
        lives = 3;
        waitingForName = true;
    }

    /**
     * Bursts 4 sparks, one per diagonal direction (0-3). speed, 1-10, is both the vertical speed
     * and the frames left to live. Sparks that find no free slot are skipped.
     */
    private void spawnSparks(int x, int y) {
        for (int direction = 0; direction < 4; direction++) {
            int idx = -1;
            for (int n = 0; n < 20; n++) {
                if (sparks[n].active)
                    continue;
                idx = n;
                n = 100;
            }

            if (idx != -1) {
                sparks[idx].x = x;
                sparks[idx].y = y;
                // speed 3 draws the spark for 4 frames: paint moves it, draws it and then
                // decrements speed, freeing the spark once it drops below 0. The random image
                // index 0 to 3 picks one of the four dash images.
                sparks[idx].speed = randomInt(10) + 1;
                sparks[idx].active = true;
                sparks[idx].direction = direction;
                sparks[idx].image = randomInt(4);
            }
        }

    }

    /**
     * Sizes the wave from waveIndex: one boss for waves 0 to 3, two for waves 4 and 5, and three
     * from wave 6 on. Boss types come from the first enemyCount entries of that wave's formation
     * row, or are 2 once the rows run out.
     */
    private void spawnWave() {
        if (waveIndex > 5)
            enemyCount = 3;
        else
        if (waveIndex > 3)
            enemyCount = 2;
        else
            enemyCount = 1;
        // Bosses reuse the enemies array, so any regular enemy still in a slot is removed first.
        for (int i = 0; i < 3; i++)
            enemies[i].active = false;

        for (int i = 0; i < enemyCount; i++) {
            enemies[i].hitStep = 0;
            if (waveIndex < waveFormations.length)
                enemies[i].type = waveFormations[waveIndex][i];
            else
                enemies[i].type = 2;
            // x lands in -50 to 189; updateWave pushes bosses outside 0 to 150 back by 5 px per
            // frame.
            enemies[i].x = randomInt(screenWidth) - 50;
            // Each frame a hit lands takes 1 hit point off, and the boss falls once they drop to
            // 0 or below.
            enemies[i].hitPoints = 200;
            // Starting above the screen, updateWave lowers the boss 2 px per frame until y reaches
            // 10, which takes 15 frames from -20.
            enemies[i].y = -20;
            enemies[i].active = true;
        }

    }

    /**
     * Draws and moves the bosses. Alive bosses (hitPoints > 0) wander, fire and take hits. A dead
     * boss explodes while its hitPoints count down from 0 to -20, then it is removed. When the
     * last one is gone, the level-up banner shows and the next wave starts.
     */
    private void updateWave(Graphics graphics) {
        for (int i = 0; i < 3; i++) {
            if (!enemies[i].active)
                continue;
            // Entry and death fall: the boss drops 2 px per frame while above y 10, and again
            // every frame once hitPoints is negative, so a dying boss sinks while it explodes. A
            // type 3 boss drops another 2 px while above y 30, so it settles lower.
            if (enemies[i].y < 10 || enemies[i].hitPoints < 0)
                enemies[i].y += 2;
            if (enemies[i].type - 2 == 1 && enemies[i].y < 30)
                enemies[i].y += 2;
            graphics.drawImage(bossImages[enemies[i].type - 2], enemies[i].x, enemies[i].y, Graphics.TOP | Graphics.LEFT);
            if (enemies[i].hitPoints > 0) {
                // Positive when the player is right of the boss's x minus 20; it is read only by
                // the steering case below.
                int towardPlayer = playerX - enemies[i].x + 20;
                // Random move for this frame: 0 steers, 1 and 2 nudge y by 1 px, and 3 leaves the
                // boss where it is.
                int move = randomInt(4);
                // Horizontal clamp, applied before the random move: the boss is pushed back 5 px
                // when left of 0 or right of 150.
                if (enemies[i].x < 0)
                    enemies[i].x += 5;
                else
                if (enemies[i].x > 150)
                    enemies[i].x -= 5;
                switch (move) {
                    case 2:
                        if (enemies[i].y > 0)
                            enemies[i].y--;
                        break;

                    case 1:
                        if (enemies[i].y < 10)
                            enemies[i].y++;
                        else
                            enemies[i].y--;
                        break;

                    case 0:
                        // Only a type 3 boss in slot 0 or 1 steers, moving 2 px per frame toward
                        // the player's side.
                        if (enemies[i].type - 2 == 1 && i != 2) {
                            if (towardPlayer > 0)
                                enemies[i].x += 2;
                            else
                                enemies[i].x -= 2;
                        }
                        break;
                }
                // Firing: a type 3 boss fires, on a 1 in 20 roll, a row of four straight type 1
                // shots 10 px apart. A type 2 boss fires, on rolls 4 or 5 out of 0 to 5, one type
                // 0 shot that falls 2 to 4 px per frame with a drift of -2 to 2.
                switch (enemies[i].type - 2) {
                    case 1:
                        if (randomInt(20) == 3) {
                            spawnEnemyShot(enemies[i].x - 20, enemies[i].y, 0, 0, 1);
                            spawnEnemyShot(enemies[i].x - 10, enemies[i].y, 0, 0, 1);
                            spawnEnemyShot(enemies[i].x, enemies[i].y, 0, 0, 1);
                            spawnEnemyShot(enemies[i].x + 10, enemies[i].y, 0, 0, 1);
                        }
                        break;

                    case 0:
                        int roll = randomInt(6);
                        if (roll > 3) {
                            int dy = randomInt(3) + 2;
                            int dx = randomInt(5) - 2;
                            spawnEnemyShot(enemies[i].x, enemies[i].y, dy, dx, 0);
                        }
                        break;
                }
                // The 42 by 22 box is the boss's hit area. Each check costs at most 1 point per
                // frame, so 200 hit points need at least 100 frames of combined hits.
                if (checkEnemyCollisions(i, 42, 22))
                    enemies[i].hitPoints--;
                if (checkHitByMissiles(i, 42, 22))
                    enemies[i].hitPoints--;
                continue;
            }
            // Death sequence: once hitPoints is 0 or below, each frame sprays sparks, adds 15
            // points during play and draws three jittered blast images while counting hitPoints
            // down. Starting from 0, that lasts 21 frames, worth 315 points, before the boss is
            // removed below -20.
            if (enemies[i].hitPoints < -20) {
                enemies[i].active = false;
                enemyCount--;
                if (enemyCount <= 0) {
                    // With the last boss gone, -50 shows the level-up banner until waveTimer
                    // climbs back to 0, after which updateEnemies refills the freed slots with
                    // regular enemies. waveIndex moves on to the next formation.
                    waveTimer = -50;
                    waveIndex++;
                }
            } else {
                spawnSparks(enemies[i].x, enemies[i].y);
                tickScore();
                tickScore();
                tickScore();
                enemies[i].hitPoints--;
                graphics.drawImage(bombImages[0], enemies[i].x + randomInt(5) - 10 + 25, enemies[i].y + randomInt(5) - 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(bombImages[1], enemies[i].x + randomInt(5) - 10 + 25, enemies[i].y + randomInt(5) - 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(bombImages[2], enemies[i].x + randomInt(5) - 10 + 25, enemies[i].y + randomInt(5) - 10, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Moves, draws and respawns the two clouds. paint calls it twice each play frame, with offset
     * 0 under the action and 10 over it, so every cloud moves twice per frame and appears twice,
     * the upper copy 10 px up and left.
     */
    private void drawClouds(Graphics graphics, int offset) {
        for (int i = 0; i < 2; i++) {
            if (clouds[i].active) {
                if (clouds[i].y > screenHeight) {
                    clouds[i].active = false;
                } else {
                    clouds[i].y += clouds[i].dy;
                    clouds[i].x += clouds[i].dx;
                }
                int x = clouds[i].x - offset;
                int y = clouds[i].y - offset;
                graphics.drawImage(cloudImages[clouds[i].image], x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                // A free slot is refilled at once, above the screen, with a random image, an x, a
                // drift of -2 to 2 and a fall speed of 1 to 3. It is first drawn on the next call.
                clouds[i].image = randomInt(3);
                clouds[i].x = randomInt(screenWidth);
                clouds[i].dx = randomInt(5) - 2;
                clouds[i].y = -20;
                clouds[i].active = true;
                clouds[i].dy = randomInt(3) + 1;
            }
        }

    }

    /**
     * Axis-aligned box test with strict comparisons, so boxes that only touch do not overlap.
     * Example: (0,0,10,10) and (10,0,5,5) fail on 0 + 10 > 10.
     */
    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        boolean hit = false;
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2)
            hit = true;
        return hit;
    }

    /**
     * Tests the homing missiles against one enemy box of width by height. Only the first
     * playerPower slots are scanned, which are also the only slots ever launched.
     */
    private boolean checkHitByMissiles(int enemy, int width, int height) {
        // Every overlapping missile adds 5 points and counts as a hit, including one already in
        // its blast. A blasting missile stays put, so it can hit the same target on each of its
        // blast frames. A missile still in flight switches to a 10-frame blast instead of being
        // freed.
        int hits = 0;
        for (int i = 0; i < playerPower; i++) {
            if (!missiles[i].active || !rectsOverlap(enemies[enemy].x, enemies[enemy].y, width, height, missiles[i].x, missiles[i].y, 5, 10))
                continue;
            tickScore();
            hits++;
            if (missiles[i].blastTicks == -1)
                missiles[i].blastTicks = 10;
        }

        if (hits == 0)
            return false;
        else
            return true;
    }

    /**
     * Tests one enemy box against the player shots, then against the 17 by 17 ship. It returns
     * true only when a player shot overlapped, and removes at most one shot per call. Ship contact
     * does not affect the result: while the player is alive, it bursts sparks, sets the enemy's
     * hitStep to 1 and, unless invulnTimer is running, starts the player's explosion.
     */
    private boolean checkEnemyCollisions(int enemy, int width, int height) {
        boolean hit = false;
        for (int i = 0; i < 6; i++) {
            if (!playerShots[i].active || !(hit = rectsOverlap(enemies[enemy].x, enemies[enemy].y, width, height, playerShots[i].x, playerShots[i].y, 10, 15)))
                continue;
            playerShots[i].active = false;
            // Setting i past the bound stops after one shot is consumed.
            i = 100;
            tickScore();
        }

        if (rectsOverlap(enemies[enemy].x, enemies[enemy].y, width, height, playerX, playerY, 17, 17)) {
            if (hitState == 0) {
                spawnSparks(enemies[enemy].x, enemies[enemy].y);
                enemies[enemy].hitStep = 1;
                if (invulnTimer == 0)
                    hitState = 1;
            }
        }
        return hit;
    }

    /**
     * Regular enemies. hitStep steps 0 → 1 → 2 → 3 to show three explosion frames after a hit, and
     * at 3 the slot is freed. A free slot respawns at the top on the next frame.
     */
    private void updateEnemies(Graphics graphics) {
        for (int i = 0; i < 3; i++)
            if (enemies[i].active) {
                if (enemies[i].y > screenHeight)
                    enemies[i].active = false;
                else {
                    // dy is the vertical speed (1-3) and dx the horizontal drift (-2..2).
                    enemies[i].y += enemies[i].dy;
                    enemies[i].x += enemies[i].dx;
                    graphics.drawImage(enemyImages[enemies[i].type], enemies[i].x, enemies[i].y, Graphics.TOP | Graphics.LEFT);
                    // Hits and explosion frames only advance during play; on the game-over screen,
                    // enemies just drift and shoot.
                    if (gameState == 1)
                        switch (enemies[i].hitStep) {
                            case 0:
                                // The || skips the missile test in a frame where a player shot
                                // already hit.
                                if (checkEnemyCollisions(i, 17, 17) || checkHitByMissiles(i, 17, 17)) {
                                    enemies[i].hitStep = 1;
                                    graphics.drawImage(bombImages[0], enemies[i].x, enemies[i].y, Graphics.TOP | Graphics.LEFT);
                                    spawnSparks(enemies[i].x, enemies[i].y);
                                }
                                break;

                            case 1:
                                enemies[i].hitStep = 2;
                                graphics.drawImage(bombImages[0], enemies[i].x, enemies[i].y, Graphics.TOP | Graphics.LEFT);
                                break;

                            case 2:
                                enemies[i].hitStep = 3;
                                graphics.drawImage(bombImages[1], enemies[i].x, enemies[i].y, Graphics.TOP | Graphics.LEFT);
                                break;

                            // The last frame adds 5 points before the slot is freed.
                            case 3:
                                tickScore();
                                enemies[i].active = false;
                                graphics.drawImage(bombImages[2], enemies[i].x, enemies[i].y, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    // Any enemy, even one exploding, fires with a 1 in 20 chance per frame; its
                    // shot falls 4 to 6 px per frame with a drift of -2 to 2.
                    if (randomInt(20) == 5) {
                        int dy = randomInt(3) + 4;
                        int dx = randomInt(5) - 2;
                        spawnEnemyShot(enemies[i].x, enemies[i].y, dy, dx, 0);
                    }
                }
            } else {
                enemies[i].hitStep = 0;
                // type picks the enemy image, 0 or 1.
                enemies[i].type = randomInt(2);
                enemies[i].x = randomInt(screenWidth);
                enemies[i].dx = randomInt(5) - 2;
                enemies[i].y = -20;
                enemies[i].active = true;
                enemies[i].dy = randomInt(3) + 1;
            }

    }

    /**
     * Returns a value in 0..bound-1, since Java's remainder keeps the sign of nextInt. bound must
     * be positive.
     */
    private int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Drops the title-only images before loadImages runs, so they can be reclaimed.
     * backgroundImage is kept because play scrolls it.
     */
    private static void releaseImages() {
        mfighterImage = null;
        titleImage = null;
    }

    /**
     * Called for every frame: it toggles the blink phase, advances fireTick, then advances and
     * draws whatever gameState selects. Draw order inside a state is also the layer order, with
     * later images covering earlier ones.
     */
    public final void paint(Graphics graphics) {
        if (blinkPhase == 0)
            blinkPhase = 1;
        else
            blinkPhase = 0;
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Capped at 4 so it cannot overflow and the fire test stays satisfied however long no fire
        // press comes.
        fireTick++;
        if (fireTick > 3)
            fireTick = 4;
        switch (gameState) {
            case -1:
                gameState = 99;
                return;

            // Play frame, drawn in this order: background, low clouds, player shots, enemy shots
            // with their hit test, missiles, sparks, power-up, the enemy cycle, the ship with
            // movement and firing, high clouds and the HUD.
            case 1:
                graphics.setColor(0, 0, 0);
                drawBackground(graphics);
                drawClouds(graphics, 0);
                for (int i = 0; i < 6; i++)
                    if (playerShots[i].active) {
                        // Player shots move up by dy px per frame and are freed once above the
                        // top.
                        if (playerShots[i].y < 0)
                            playerShots[i].active = false;
                        else
                            playerShots[i].y -= playerShots[i].dy;
                        graphics.drawImage(laserImages[0], playerShots[i].x, playerShots[i].y, Graphics.TOP | Graphics.LEFT);
                    }

                for (int i = 0; i < 20; i++)
                    if (enemyShots[i].active) {
                        // An enemy shot only hurts while the player is alive and not invulnerable.
                        // It is then removed, though it still moves and is drawn this frame.
                        if (rectsOverlap(playerX, playerY, 17, 17, enemyShots[i].x, enemyShots[i].y, laserSizes[enemyShots[i].type][0], laserSizes[enemyShots[i].type][1]) && hitState == 0 && invulnTimer == 0) {
                            hitState = 1;
                            enemyShots[i].active = false;
                        }
                        if (enemyShots[i].y > screenHeight)
                            enemyShots[i].active = false;
                        else {
                            enemyShots[i].y += enemyShots[i].dy;
                            enemyShots[i].x += enemyShots[i].dx;
                        }
                        // Enemy shot images start at index 1 because laserImages[0] is the player
                        // shot.
                        graphics.drawImage(laserImages[enemyShots[i].type + 1], enemyShots[i].x, enemyShots[i].y, Graphics.TOP | Graphics.LEFT);
                    }

                // Only slots below playerPower are advanced, matching the slots the fire code
                // fills.
                for (int i = 0; i < playerPower; i++)
                    if (missiles[i].active) {
                        // frame alternates 0 and 1 each frame to animate between the two missile
                        // images.
                        if (missiles[i].frame == 1)
                            missiles[i].frame = 0;
                        else
                            missiles[i].frame = 1;
                        // blastTicks -1 marks a missile in flight. Any other value is the countdown
                        // of its blast image, big while above 5 and small after that.
                        if (missiles[i].blastTicks == -1) {
                            if (missiles[i].y < -10)
                                missiles[i].active = false;
                            else {
                                // Spread phase: spreadTicks starts at 0 to -6, so the phase lasts
                                // 15 to 21 frames. climbSpeed stays -1 throughout, so the y update
                                // below moves the missile 1 px down, and directions 4 and 5 cancel
                                // that with their own y--. Example: direction 2 moves 3 px left
                                // and 1 px down per frame. Afterwards, climbSpeed grows by 1 each
                                // frame, so the missile climbs 0, 1, 2 px and faster until it
                                // leaves the top.
                                if (missiles[i].spreadTicks < 15) {
                                    missiles[i].spreadTicks++;
                                    // direction is the launch index: 0 and 1 drift 1 px, 2 and 3
                                    // drift 3 px, and 4 and 5 drift 1 px while holding height.
                                    // Power 1 therefore launches a single missile drifting left.
                                    switch (missiles[i].direction) {
                                        case 2:
                                            missiles[i].x -= 3;
                                            break;

                                        case 0:
                                            missiles[i].x--;
                                            break;

                                        case 1:
                                            missiles[i].x++;
                                            break;

                                        case 4:
                                            missiles[i].x--;
                                            missiles[i].y--;
                                            break;

                                        case 5:
                                            missiles[i].x++;
                                            missiles[i].y--;
                                            break;

                                        case 3:
                                            missiles[i].x += 3;
                                            break;
                                    }
                                } else {
                                    missiles[i].climbSpeed++;
                                }
                                missiles[i].y -= missiles[i].climbSpeed;
                            }
                            // Drawn 12 px below the point that checkHitByMissiles tests.
                            graphics.drawImage(missileImages[missiles[i].frame], missiles[i].x, missiles[i].y + 12, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Blast countdown from 10: after decrementing, values 9 to 6 draw the
                            // big image and 5 to 0 the small one. The call that finds 0 frees the
                            // missile while drawing it one last time.
                            if (missiles[i].blastTicks > 0)
                                missiles[i].blastTicks--;
                            else
                                missiles[i].active = false;
                            if (missiles[i].blastTicks > 5)
                                graphics.drawImage(shotImageBig, missiles[i].x, missiles[i].y, Graphics.TOP | Graphics.LEFT);
                            else
                                graphics.drawImage(shotImageSmall, missiles[i].x, missiles[i].y, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                // Sparks move 5 px sideways and speed px vertically: direction 0 goes down-right,
                // 1 up-right, 2 down-left and 3 up-left. speed shrinks each frame, so the vertical
                // motion slows before the spark vanishes.
                for (int i = 0; i < 20; i++) {
                    if (!sparks[i].active)
                        continue;
                    switch (sparks[i].direction) {
                        case 0:
                            sparks[i].x += 5;
                            sparks[i].y += sparks[i].speed;
                            break;

                        case 1:
                            sparks[i].x += 5;
                            sparks[i].y -= sparks[i].speed;
                            break;

                        case 2:
                            sparks[i].x -= 5;
                            sparks[i].y += sparks[i].speed;
                            break;

                        case 3:
                            sparks[i].x -= 5;
                            sparks[i].y -= sparks[i].speed;
                            break;
                    }
                    graphics.drawImage(dashImages[sparks[i].image], sparks[i].x, sparks[i].y, Graphics.TOP | Graphics.LEFT);
                    sparks[i].speed--;
                    if (sparks[i].speed < 0)
                        sparks[i].active = false;
                }

                if (powerUp.active) {
                    // power-up drifts down until it leaves the screen
                    if (powerUp.y > screenHeight)
                        powerUp.active = false;
                    else
                        powerUp.y++;
                    // Pickup tests the 17 by 17 ship box against the 8 by 8 power-up.
                    if (rectsOverlap(playerX, playerY, 17, 17, powerUp.x, powerUp.y, 8, 8)) {
                        powerUp.active = false;
                        // Power is capped at 6, the size of the missiles pool and the number of
                        // spread directions.
                        if (playerPower < 6)
                            playerPower++;
                    }
                    graphics.drawImage(powerUpImage, powerUp.x, powerUp.y, Graphics.TOP | Graphics.LEFT);
                } else if (randomInt(100) == 5) {
                    powerUp.active = true;
                    powerUp.y = -10;
                    powerUp.x = randomInt(170);
                }
                // waveTimer is incremented before the tests, so at exactly 300 nothing
                // enemy-related runs. The bosses spawned at 340 are first drawn on the next frame.
                waveTimer++;
                if (waveTimer < 300) {
                    if (waveTimer < 0)
                        graphics.drawImage(levelUpImage, (screenWidth - levelUpImage.getWidth()) / 2, screenHeight / 2 - 60, Graphics.TOP | Graphics.LEFT);
                    else
                        updateEnemies(graphics);
                } else
                if (waveTimer > 300 && waveTimer < 340) {
                    if (blinkPhase == 0)
                        graphics.drawImage(alertImage, (screenWidth - alertImage.getWidth()) / 2, screenHeight / 2 - 30, Graphics.TOP | Graphics.LEFT);
                } else
                if (waveTimer == 340)
                    spawnWave();
                else
                if (waveTimer > 340)
                    updateWave(graphics);
                // While invulnTimer is 30 or more, which covers the first 10 frames after a death,
                // the ship is hidden, cannot move or fire, and the explosion logic is skipped.
                if (invulnTimer < 30) {
                    // The ship moves by moveSpeed only when the new position stays inside the
                    // bound checked in each case; direction 5 keeps the level image.
                    int shipImage = 0;
                    // shipImage picks the ship image: 0 leans left, 1 is level, 2 leans right.
                    switch (moveDirection) {
                        case 2:
                            if (playerY - moveSpeed > 0) {
                                playerY -= moveSpeed;
                                shipImage = 1;
                            }
                            break;

                        case 4:
                            if (playerX - moveSpeed > 0) {
                                playerX -= moveSpeed;
                                shipImage = 0;
                            }
                            break;

                        case 5:
                            shipImage = 1;
                            break;

                        case 6:
                            if (playerX + moveSpeed < screenWidth - 15) {
                                playerX += moveSpeed;
                                shipImage = 2;
                            }
                            break;

                        case 8:
                            if (playerY + moveSpeed < screenHeight - 10) {
                                playerY += moveSpeed;
                                shipImage = 1;
                            }
                            break;
                    }
                    // While fireHeld is set, every frame adds one player shot, starting 5 px right
                    // of the ship and rising 8 px per frame, if one of the 6 slots is free. It
                    // also tries to launch playerPower missiles.
                    if (fireHeld) {
                        int shotIdx = -1;
                        for (int n = 0; n < 6; n++) {
                            if (playerShots[n].active)
                                continue;
                            shotIdx = n;
                            n = 100;
                        }

                        if (shotIdx != -1) {
                            playerShots[shotIdx].x = playerX + 5;
                            playerShots[shotIdx].y = playerY;
                            playerShots[shotIdx].active = true;
                            playerShots[shotIdx].dy = 8;
                        }
                        // Each direction index goes to the first free slot below playerPower.
                        // Example with power 3 and slot 1 still flying: direction 0 takes slot 0,
                        // direction 1 takes slot 2, and direction 2 finds no slot and is skipped.
                        for (int direction = 0; direction < playerPower; direction++) {
                            int missileIdx = -1;
                            for (int n = 0; n < playerPower; n++) {
                                if (missiles[n].active)
                                    continue;
                                missileIdx = n;
                                n = 100;
                            }

                            if (missileIdx != -1) {
                                missiles[missileIdx].frame = randomInt(2);
                                missiles[missileIdx].active = true;
                                missiles[missileIdx].direction = direction;
                                missiles[missileIdx].x = playerX + 10;
                                missiles[missileIdx].y = playerY;
                                missiles[missileIdx].blastTicks = -1;
                                missiles[missileIdx].climbSpeed = -1;
                                // blastTicks -1 marks flight for the blast test, and the random 0
                                // to 6 extra spread frames stagger the volley.
                                missiles[missileIdx].spreadTicks = -randomInt(7);
                            }
                        }

                    }
                    // The ship blinks while invulnTimer runs because it is drawn only on even
                    // values; at 0 it is drawn every frame.
                    if (invulnTimer % 2 == 0)
                        graphics.drawImage(shipImages[shipImage], playerX, playerY, Graphics.TOP | Graphics.LEFT);
                    // The exhaust flame is drawn on alternate frames.
                    if (blinkPhase == 0)
                        graphics.drawImage(fireImage, playerX + 7, playerY + 10, Graphics.TOP | Graphics.LEFT);
                    // The explosion advances one phase per frame. Phase 3 respawns the ship at the
                    // bottom centre, starts 40 frames of invulnerability, and either takes a life
                    // and resets playerPower or ends the game when no lives were left, so 3
                    // starting lives allow four deaths.
                    switch (hitState) {
                        case 1:
                            hitState = 2;
                            graphics.drawImage(bombImages[0], playerX, playerY, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 2:
                            hitState = 3;
                            graphics.drawImage(bombImages[1], playerX, playerY, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 3:
                            hitState = 0;
                            graphics.drawImage(bombImages[2], playerX, playerY, Graphics.TOP | Graphics.LEFT);
                            invulnTimer = 40;
                            playerX = screenWidth / 2;
                            playerY = screenHeight - 20;
                            if (lives > 0) {
                                lives--;
                                playerPower = 0;
                            } else {
                                gameState = 2;
                            }
                            break;
                    }
                }
                // Counts down every play frame, including those where the ship is hidden.
                if (invulnTimer > 0)
                    invulnTimer--;
                // Second cloud pass, drawn over the ship and shots.
                drawClouds(graphics, 10);
                drawHud(graphics);
                graphics.setColor(0, 0, 0);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                // A text label is drawn at the bottom right; in play, the right soft key sends the
                // game to the menu.
                graphics.drawString("\u041C\u0435\u043D\u044E", screenWidth - 64, screenHeight - 24, Graphics.TOP | Graphics.LEFT);
                return;

            // Game over: the world keeps running without the ship, scoring or the alert phase,
            // while the game-over image slides in under the HUD.
            case 2:
                drawBackground(graphics);
                drawClouds(graphics, 0);
                waveTimer++;
                if (waveTimer < 300) {
                    if (waveTimer < 0)
                        graphics.drawImage(levelUpImage, (screenWidth - levelUpImage.getWidth()) / 2, 90, Graphics.TOP | Graphics.LEFT);
                    else
                        updateEnemies(graphics);
                } else
                if (waveTimer <= 300 || waveTimer >= 340) {
                    if (waveTimer == 340)
                        spawnWave();
                    else
                    if (waveTimer > 340)
                        updateWave(graphics);
                }
                drawClouds(graphics, 10);
                graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, gameOverY + 60, Graphics.TOP | Graphics.LEFT);
                drawHud(graphics);
                // The image slides from y 60 down 3 px per frame until gameOverY reaches 81, which
                // takes 27 frames. It then waits for invulnTimer to drain at 2 per frame before
                // opening the name prompt.
                if (gameOverY < 80)
                    gameOverY += 3;
                else
                if (invulnTimer > 0) {
                    invulnTimer -= 2;
                } else if (waitingForName) {
                    // Opened once, since waitingForName is cleared right after: a text box of up
                    // to 6 characters with MFighter's ok command, and MFighter as its listener.
                    fighter.nameBox = new TextBox("Введи имя:", "", 6, TextField.ANY);
                    fighter.nameBox.addCommand(fighter.okCommand);
                    fighter.nameBox.setCommandListener(fighter);
                    fighter.display.setCurrent(fighter.nameBox);
                    waitingForName = false;
                }
                return;

            // Draws a waiting message and moves to state 5, so the message is on screen before the
            // next paint calls destroyApp.
            case 4:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.drawString("Пожалуйста подожди...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                gameState = 5;
                return;

            case 5:
                fighter.destroyApp(true);
                return;

            // Title: a white fill, background copies stacked from the top, the three title images
            // centred, and the ad banner only while adReady is set.
            case 99:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                int stripH = backgroundImage.getHeight();
                int stripRepeats = 320 / stripH + 1;
                for (int i = 0; i < stripRepeats; i++) {
                    graphics.drawImage(backgroundImage, 0, i * stripH, Graphics.TOP | Graphics.LEFT);
                }

                graphics.drawImage(titleImage, screenWidth / 2, 92, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(mfighterImage, screenWidth / 2, 178, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(payGoldImage, screenWidth / 2, screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
                if (adReady)
                    adBanner.paint(graphics);
                return;

            // Draws nothing; here keyPressed only moves menuCursor or returns to state 0.
            case 3:
                return;

            // Clears the screen and calls fighter.showMenu on every paint while in this state.
            case 0:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                fighter.showMenu();
                return;
        }
    }

    /**
     * Ad fetch failed: the title stops drawing the banner, and any key press leaves the title.
     */
    public final void onReceiveError() {
        adReady = false;
        System.out.println("Receive Error!!");
    }

    /**
     * Ad ready: the banner is drawn again, and title keys go to the banner.
     */
    public final void onReceiveReady() {
        adReady = true;
    }

    /**
     * Ends the MIDlet through notifyDestroyed; unlike state 5, it does not call destroyApp first.
     */
    public final void exitApp() {
        fighter.notifyDestroyed();
    }

    /**
     * The banner runs only while the title screen (before its first frame, or state 99) shows.
     */
    protected final void showNotify() {
        if (gameState == -1 || gameState == 99)
            adBanner.start();
    }

    /**
     * Normalises the key first: digit keys and the soft key codes keep keyAction at -99, and other
     * keys get their game action. A key with no direction or fire action whose code is in the
     * device lists below is rewritten to keyRightCode or keyLeftCode; for example, -6 becomes
     * -119. Then, unless keyLock is set, the key acts on the current screen.
     */
    public final void keyPressed(int keyCode) {
        int keyAction = -99;
        // soft keys and digit keys are handled by key code, all others by game action
        if (keyCode != keyRightCode && keyCode != -keyRightCode && keyCode != keyLeftCode && keyCode != -keyLeftCode && keyCode != KEY_NUM0 && keyCode != KEY_NUM1 && keyCode != KEY_NUM2 && keyCode != KEY_NUM3 && keyCode != KEY_NUM4 && keyCode != KEY_NUM5 && keyCode != KEY_NUM6 && keyCode != KEY_NUM7 && keyCode != KEY_NUM8 && keyCode != KEY_NUM9)
            keyAction = getGameAction(keyCode);
        // Star, pound and digit keys skip the soft key rewrite.
        switch (keyCode) {
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                break;

            default:
                switch (keyAction) {
                    case UP:
                    case LEFT:
                    case RIGHT:
                    case DOWN:
                    case FIRE:
                        break;

                    default:
                        // map vendor-specific soft key codes
                        switch (keyCode) {
                            case -203:
                            case -22:
                            case -11:
                            case -7:
                            case 16:
                            case 22:
                            case 106:
                                keyCode = keyRightCode;
                                break;

                            case -202:
                            case -21:
                            case -10:
                            case -6:
                            case 15:
                            case 21:
                            case 105:
                                keyCode = keyLeftCode;
                                break;
                        }
                        break;
                }
                break;
        }
        // Keys are ignored while keyLock is nonzero, which is set when play is left for the
        // menu and cleared by resetState.
        if (gameLoop.keyLock != 0)
            return;
        switch (gameState) {
            // Play: the right soft key locks keys, records play as nextState and opens the menu,
            // while the left soft key does nothing.
            case 1:
                if (keyCode == keyRightCode || keyCode == -keyRightCode) {
                    gameLoop.keyLock = 1;
                    nextState = 1;
                    gameState = 0;
                    return;
                }
                if (keyCode == keyLeftCode || keyCode == -keyLeftCode) {
                    return;
                }
                // Digit keys leave keyAction at -99, so their key code is tested instead.
                switch (keyAction != -99 ? keyAction : keyCode) {
                    case UP:
                    case KEY_NUM2:
                        moveDirection = 2;
                        return;

                    case LEFT:
                    case KEY_NUM4:
                        moveDirection = 4;
                        return;

                    case RIGHT:
                    case KEY_NUM6:
                        moveDirection = 6;
                        return;

                    case DOWN:
                    case KEY_NUM8:
                        moveDirection = 8;
                        return;

                    // Fire counts only if 4 or more frames have passed since the last accepted
                    // press; a sooner press clears fireHeld instead.
                    case FIRE:
                    case KEY_NUM5:
                        if (fireTick > 3) {
                            fireHeld = true;
                            fireTick = 0;
                        } else {
                            fireHeld = false;
                        }
                        return;
                }
                return;

            // Title: without an ad, any key loads the game images and opens the menu. With an ad,
            // only key 0 is passed to the banner here, and leaving the title happens on release
            // when onCloseKey returns true.
            case 99:
                if (!adReady) {
                    nextState = 99;
                    releaseImages();
                    loadImages();
                    gameState = 0;
                    return;
                } else if (keyCode == KEY_NUM0) {
                    adBanner.onCloseKey(keyCode);
                    return;
                }
                return;

            case 3:
                if (keyCode == keyRightCode || keyCode == -keyRightCode) {
                    menuCursor = 0;
                    gameState = 0;
                    return;
                }
                if (keyCode == keyRightCode || keyCode == -keyRightCode) {
                    return;
                }
                // Up and down, by digit or by game action, move menuCursor by 20 and stop at 0 and
                // 60.
                if (keyCode == KEY_NUM2 && menuCursor >= 20) {
                    menuCursor -= 20;
                    return;
                }
                if (keyCode == KEY_NUM8 && menuCursor <= 50) {
                    menuCursor += 20;
                    return;
                }
                if (keyAction == UP && menuCursor >= 20) {
                    menuCursor -= 20;
                    return;
                }
                if (keyAction == DOWN && menuCursor <= 50) {
                    menuCursor += 20;
                    return;
                }
                return;

            case 0:
            case 2:
                return;
        }
    }

    public final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        switch (gameState) {
            case 1:
                // Releasing any key stops movement, even while another direction key is still
                // down; firing stops only when the fire key is released.
                moveDirection = 5;
                if (action == FIRE || keyCode == KEY_NUM5)
                    fireHeld = false;
                break;

            // Leaves the title the same way as keyPressed does once onCloseKey returns true for
            // the released key.
            case 99:
                if (adBanner.onCloseKey(keyCode)) {
                    nextState = 99;
                    releaseImages();
                    loadImages();
                    gameState = 0;
                }
                break;

            case 0:
            case 2:
            default:
                return;
        }
    }

    /**
     * Touch goes to the banner only on the title screen.
     */
    protected final void pointerPressed(int x, int y) {
        if (gameState == 99)
            adBanner.onPress(x, y);
    }

    /**
     * On the title, a release at a position that onPress accepts loads the game images and opens
     * the menu. The release itself is then always passed to the banner.
     */
    protected final void pointerReleased(int x, int y) {
        if (gameState == 99 && adBanner.onPress(x, y)) {
            nextState = 99;
            releaseImages();
            loadImages();
            gameState = 0;
        }
        adBanner.onRelease(x, y);
    }

    /**
     * When the canvas is hidden during play, the game moves to the menu so it can be resumed
     * later; this is skipped while nextState is 99. The banner stops whenever the canvas is hidden.
     */
    public final void hideNotify() {
        adBanner.stop();
        if (nextState == 99)
            return;
        if (gameState == 1) {
            nextState = 1;
            gameState = 0;
        }
    }
}
