package unnamed;

import ads.AdBanner;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class ShooterCanvas extends Canvas {

    /**
     * Each row gives the boss type for one enemy of that wave. Values must be 2 or 3, because
     * updateWave draws bossImages[timer - 2], so 2 picks the first boss image and 3 the second.
     */
    private static final int[][] waveFormations = {
        {2, 3, 2}, {3, 2, 2}, {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3},
        {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3},
        {2, 3, 2}, {3, 2, 3}, {2, 3, 2}, {3, 2, 3}
    };

    /**
     * Screen state read by paint and the key handlers. -1 is the first frame and becomes 99, the
     * title screen. 0 shows the menu, 1 is play, 2 is game over, 3 draws nothing, and 4 shows a
     * wait screen once before 5 ends the app.
     */
    static int gameState = -1;
    RankingStore highScores = new RankingStore();
    public static String[] highScoreNames = new String[10];
    public static int[] highScoreValues = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private Position powerUp;
    private MFighter fighter;
    private RepaintThread gameLoop;
    private Thread loopThread;
    TextLayout textLayout = new TextLayout();
    /**
     * Width and height of an enemy shot, indexed by its type (0 or 1). The same type plus 1 picks
     * its image from laserImages.
     */
    private static final int[][] laserSizes = {{4, 4}, {5, 10}};
    private static int playerPower = 0;
    private static int lives = 0;
    private static int flashTimer = 0;
    private static int hitState = 0;
    private static int invulnTimer = 0;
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
    private static int moveDirection = 5;
    private static int moveSpeed = 5;
    private static int playerX;
    private static int playerY;
    private static Progress[] clouds = new Progress[2];
    private static GameState[] enemies = new GameState[3];
    private static ScoreSlot[] playerShots = new ScoreSlot[6];
    private static ScoreSlot[] enemyShots = new ScoreSlot[20];
    private static BoardState[] explosions = new BoardState[6];
    private static SaveSlot[] sparks = new SaveSlot[20];
    private static boolean fireHeld = false;
    private static int blinkPhase = 0;
    private Random random;
    private static int waveTimer = 0;
    private static int enemyCount = 0;
    private static int waveIndex = 0;
    private static int gameOverY = 0;
    private int menuCursor = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public int nextState;
    public boolean waitingForName = false;
    private static int fireTick = 0;
    private AdBanner adBanner;
    private boolean adReady = true;
    private int adColor = 1728053247;
    private int adX = -1;
    private int adY = 40;
    /**
     * Soft key codes. Both the code and its negation are accepted wherever these are compared.
     */
    private static int keyLeftCode = -119;
    private static int keyRightCode = -120;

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
            explosions[i] = new BoardState();
        }
        // The stored table replaces the arrays set up above, so its length must stay at least 10
        // for addHighScore and its callers.
        highScoreNames = highScores.readNames();
        highScoreValues = highScores.readScores();
        try {
            payGoldImage = Image.createImage("/image/paygold02.png");
            titleImage = Image.createImage("/image/title.png");
            backgroundImage = Image.createImage("/image/bg1.png");
            mfighterImage = Image.createImage("/image/mfigther.png");
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("load pic error").append(exception).toString());
        }
        // When adReady is true, the title screen paints this banner. Its callbacks clear or set
        // adReady, and that decides how the title screen leaves.
        adBanner = new AdBanner(this, "YOUR_AD_APP_ID", 0, 0, false, adX, adY, getWidth(), 40, this.fighter, adColor);
        AdBanner.init(48);
    }

    /**
     * Inserts the current score at the first rank it strictly beats. Lower entries move down one
     * place and the tenth drops off. A score equal to an entry goes below it, and a score that
     * beats none is not stored.
     */
    public final void addHighScore(String name) {
        for (int i = 0; i < 10; i++) {
            if (score <= highScoreValues[i])
                continue;
            String newName = name;
            int newScore = score;
            // Shift from the bottom up so every entry is copied before its slot is overwritten.
            for (int k = 9; k > i; k--) {
                highScoreNames[k] = highScoreNames[k - 1];
                highScoreValues[k] = highScoreValues[k - 1];
            }
            highScoreNames[i] = newName;
            highScoreValues[i] = newScore;
            // leave the loop after inserting once
            i = 1000;
        }
    }

    /**
     * A nonzero frameCount makes keyPressed ignore keys, so clearing it here lets input back in.
     */
    final void resetState() {
        gameLoop.frameCount = 0;
        moveDirection = 5;
        fireHeld = false;
        fireTick = 0;
    }

    /**
     * Both rows of digits are drawn from digitImages, so each printed character must be a decimal
     * digit 0-9.
     */
    private static void drawHud(Graphics graphics) {
        int gfxWidth = screenWidth;
        Image topBar = topBarImage;
        int offsetX = (gfxWidth - topBar.getWidth()) / 2;
        graphics.drawImage(topBarImage, offsetX + 0, 0, 20);
        graphics.drawImage(multiplierImage, offsetX + 34, 5, 20);
        // Lives are padded to two digits, for example 3 becomes "03".
        String livesStr = (new StringBuffer()).append("").append(lives).toString();
        if (lives < 10)
            livesStr = (new StringBuffer()).append("0").append(lives).toString();
        for (int i = 0; i < 2; i++) {
            int digit = Integer.parseInt((new StringBuffer()).append("").append(livesStr.charAt(i)).toString());
            int x = offsetX + 50 + i * 14;
            graphics.drawImage(digitImages[digit], x, 3, 20);
        }

        // Score is left-padded to five digits, for example 45 becomes "00045". Five or more digits
        // print as they are, and only the first five characters are drawn.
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
            graphics.drawImage(digitImages[digit], x, 3, 20);
        }

        graphics.drawImage(powerUpImage, offsetX + 168, 7, 20);
        int barX = offsetX + 168 + powerUpImage.getWidth() + 4;
        graphics.setColor(255, 255, 0);
        graphics.fillRect(barX, 5, 36, 12);
        graphics.setColor(255, 0, 0);
        // The bar is 6 px per power level. playerPower is capped at 6, so 6 * 6 = 36 fills exactly
        // the 36 px outline.
        graphics.fillRect(barX, 5, 6 * playerPower, 12);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(barX, 5, 36, 12);
        // The 1UP banner counts down 30 frames and shows on every second one, so it blinks. The
        // count runs inside the HUD draw, so it only advances on frames where the HUD is painted.
        if (flashTimer > 0) {
            flashTimer--;
            if (flashTimer % 2 == 0) {
                int x = (screenWidth - oneUpImage.getWidth()) / 2;
                graphics.drawImage(oneUpImage, x, screenHeight / 2 - 30, 20);
            }
        }
    }

    /**
     * Points count only during play (state 1), so wreckage still exploding on the game-over screen
     * adds nothing.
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
     * Scrolls 3 px per frame and wraps once the offset passes screenWidth - 20.
     */
    private static void drawBackground(Graphics graphics) {
        if (scrollOffset > screenWidth - 20)
            scrollOffset = 0;
        else
            scrollOffset += 3;
        Image bg = backgroundImage;
        int h = bg.getHeight();
        // Tiles cover a range of 320 px above and below the offset, so the shifted image leaves no
        // gaps. For example, with h = 80 the rows run from i = -4 to 4.
        int tilesAbove = 0 - 320 / h;
        int tilesBelow = 320 / h + 1;
        for (int i = tilesAbove; i < tilesBelow; i++) {
            int y = scrollOffset + i * h;
            graphics.drawImage(backgroundImage, 0, y, 20);
        }
    }

    /**
     * Takes the first free slot of the 20-slot pool; if all are in use the shot is dropped. Fields
     * are reused: score is x, kills is y, rank is vertical speed, level is horizontal speed, and
     * lives is the type.
     */
    private void spawnEnemyShot(int x, int y, int dy, int dx, int type) {
        int idx = -1;
        for (int n = 0; n < 20; n++) {
            if (enemyShots[n].active)
                continue;
            idx = n;
            // Setting n past the bound ends the search at the first free slot.
            n = 100;
        }

        if (idx != -1) {
            switch (type) {
                // Type 0 aims using the caller's dy and dx; type 1 ignores them and falls straight
                // down at 5 px per frame.
                case 0: // '\0'
                    enemyShots[idx].rank = dy;
                    enemyShots[idx].level = dx;
                    break;
                case 1: // '\001'
                    enemyShots[idx].rank = 5;
                    enemyShots[idx].level = 0;
                    break;
            }
            // The shot starts 15 px right of the given x, near the shooter's middle.
            enemyShots[idx].score = x + 15;
            enemyShots[idx].kills = y;
            enemyShots[idx].active = true;
            enemyShots[idx].lives = type;
        }
    }

    /**
     * Clears enemies and all shots and zeroes the score. Lives, wave and position are set by
     * startGame.
     */
    protected final void resetGame() {
        for (int i = 0; i < 3; i++)
            enemies[i].finished = false;

        for (int j = 0; j < 6; j++)
            playerShots[j].active = false;

        for (int k = 0; k < 20; k++)
            enemyShots[k].active = false;

        score = 0;
        invulnTimer = 0;
        resetState();
    }

    /**
     * Puts the player bottom-centre with 3 lives and restarts wave progress from the first
     * formation.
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
     * Bursts 4 sparks, one per diagonal direction (level 0-3). rank, 1-10, is both the vertical
     * speed and the frames left to live. Sparks that find no free slot are skipped.
     */
    private void spawnSparks(int x, int y) {
        for (int l = 0; l < 4; l++) {
            int k = -1;
            for (int i1 = 0; i1 < 20; i1++) {
                if (sparks[i1].active)
                    continue;
                k = i1;
                i1 = 100;
            }

            if (k != -1) {
                sparks[k].score = x;
                sparks[k].kills = y;
                sparks[k].rank = randomInt(10) + 1;
                sparks[k].active = true;
                sparks[k].level = l;
                sparks[k].lives = randomInt(4);
            }
        }

    }

    /**
     * Wave size grows with progress: 1 boss for waves 0-3, 2 for waves 4-5, and 3 after that.
     */
    private void spawnWave() {
        if (waveIndex > 5)
            enemyCount = 3;
        else
        if (waveIndex > 3)
            enemyCount = 2;
        else
            enemyCount = 1;
        for (int l = 0; l < 3; l++)
            enemies[l].finished = false;

        for (int k = 0; k < enemyCount; k++) {
            enemies[k].score = 0;
            // Past the table the boss type stays at 2.
            if (waveIndex < waveFormations.length)
                enemies[k].timer = waveFormations[waveIndex][k];
            else
                enemies[k].timer = 2;
            enemies[k].x = randomInt(screenWidth) - 50;
            // For a boss, speed serves as hit points. Each frame a hit lands takes 1 off, and it
            // falls once speed drops to 0 or below.
            enemies[k].speed = 200;
            enemies[k].y = -20;
            enemies[k].finished = true;
        }

    }

    /**
     * Draws and moves the bosses. Alive bosses (speed > 0) wander, fire and take hits. A dead boss
     * explodes while its speed counts down from 0 to -20, then it is removed. When the last one is
     * gone, the level-up banner shows and the next wave starts.
     */
    private void updateWave(Graphics graphics) {
        for (int i = 0; i < 3; i++) {
            if (!enemies[i].finished)
                continue;
            // A boss slides down to y 10; once dead it keeps sinking 2 px per frame.
            if (enemies[i].y < 10 || enemies[i].speed < 0)
                enemies[i].y += 2;
            // Type 3 bosses descend further, to y 30.
            if (enemies[i].timer - 2 == 1 && enemies[i].y < 30)
                enemies[i].y += 2;
            graphics.drawImage(bossImages[enemies[i].timer - 2], enemies[i].x, enemies[i].y, 20);
            if (enemies[i].speed > 0) {
                int j1 = playerX - enemies[i].x + 20;
                int j = randomInt(4);
                // Keeps the boss x between 0 and 150.
                if (enemies[i].x < 0)
                    enemies[i].x += 5;
                else
                if (enemies[i].x > 150)
                    enemies[i].x -= 5;
                switch (j) {
                    case 2: // '\002'
                        if (enemies[i].y > 0)
                            enemies[i].y--;
                        break;

                    case 1: // '\001'
                        if (enemies[i].y < 10)
                            enemies[i].y++;
                        else
                            enemies[i].y--;
                        break;

                    case 0: // '\0'
                        // Only type 3 bosses track the player sideways, and never the one in slot
                        // 2.
                        if (enemies[i].timer - 2 == 1 && i != 2) {
                            if (j1 > 0)
                                enemies[i].x += 2;
                            else
                                enemies[i].x -= 2;
                        }
                        break;
                }
                switch (enemies[i].timer - 2) {
                    case 1: // '\001'
                        // Type 3 fires a row of four straight shots with about a 1 in 20 chance
                        // per frame.
                        if (randomInt(20) == 3) {
                            spawnEnemyShot(enemies[i].x - 20, enemies[i].y, 0, 0, 1);
                            spawnEnemyShot(enemies[i].x - 10, enemies[i].y, 0, 0, 1);
                            spawnEnemyShot(enemies[i].x, enemies[i].y, 0, 0, 1);
                            spawnEnemyShot(enemies[i].x + 10, enemies[i].y, 0, 0, 1);
                        }
                        break;

                    case 0: // '\0'
                        // Type 2 fires one aimed shot about one frame in three (randomInt(6) gives
                        // 4 or 5).
                        int j2 = randomInt(6);
                        if (j2 > 3) {
                            int k2 = randomInt(3) + 2;
                            int l2 = randomInt(5) - 2;
                            spawnEnemyShot(enemies[i].x, enemies[i].y, k2, l2, 0);
                        }
                        break;
                }
                if (checkEnemyCollisions(i, 42, 22))
                    enemies[i].speed--;
                if (checkHitByPlayerShots(i, 42, 22))
                    enemies[i].speed--;
                continue;
            }
            // After about 20 frames of explosion the boss is gone.
            if (enemies[i].speed < -20) {
                enemies[i].finished = false;
                enemyCount--;
                if (enemyCount <= 0) {
                    // -50 makes paint show the level-up banner for 50 frames before regular
                    // enemies return at 0.
                    waveTimer = -50;
                    waveIndex++;
                }
            } else {
                spawnSparks(enemies[i].x, enemies[i].y);
                // Each exploding frame is worth 3 × 5 = 15 points.
                tickScore();
                tickScore();
                tickScore();
                enemies[i].speed--;
                graphics.drawImage(bombImages[0], enemies[i].x + randomInt(5) - 10 + 25, enemies[i].y + randomInt(5) - 10, 20);
                graphics.drawImage(bombImages[1], enemies[i].x + randomInt(5) - 10 + 25, enemies[i].y + randomInt(5) - 10, 20);
                graphics.drawImage(bombImages[2], enemies[i].x + randomInt(5) - 10 + 25, enemies[i].y + randomInt(5) - 10, 20);
            }
        }

    }

    /**
     * The offset argument lets the same clouds be drawn twice, once below the action and once 10
     * px up and left above it. Only the call with offset 0 follows the others in the same frame,
     * since both calls move the clouds.
     */
    private void drawClouds(Graphics graphics, int i) {
        for (int j = 0; j < 2; j++) {
            if (clouds[j].done) {
                if (clouds[j].col > screenHeight) {
                    clouds[j].done = false;
                } else {
                    clouds[j].col += clouds[j].count;
                    clouds[j].row += clouds[j].index;
                }
                // row is x and col is y here; count and index are the vertical and horizontal
                // drift.
                int k = clouds[j].row - i;
                int i1 = clouds[j].col - i;
                graphics.drawImage(cloudImages[clouds[j].total], k, i1, 20);
            } else {
                clouds[j].total = randomInt(3);
                clouds[j].row = randomInt(screenWidth);
                clouds[j].index = randomInt(5) - 2;
                clouds[j].col = -20;
                clouds[j].done = true;
                clouds[j].count = randomInt(3) + 1;
            }
        }

    }

    /**
     * Axis-aligned box overlap test. Boxes that only touch at an edge do not count.
     */
    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        boolean hit = false;
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2)
            hit = true;
        return hit;
    }

    /**
     * Tests the homing missiles (explosions) against one enemy box of j by k. Only the first
     * playerPower slots are scanned, which are also the only slots ever launched.
     */
    private boolean checkHitByPlayerShots(int i, int j, int k) {
        int l = 0;
        for (int i1 = 0; i1 < playerPower; i1++) {
            int j1 = 5;
            int k1 = 10;
            if (!explosions[i1].active || !rectsOverlap(enemies[i].x, enemies[i].y, j, k, explosions[i1].score, explosions[i1].kills, j1, k1))
                continue;
            tickScore();
            l++;
            // A missile that hits switches to its blast phase with a 10-frame countdown, and each
            // frame it overlaps the enemy adds points.
            if (explosions[i1].level == -1)
                explosions[i1].level = 10;
        }

        if (l == 0)
            return false;
        else
            return true;
    }

    /**
     * Returns whether a player shot hit the enemy; only the first overlapping shot is used up.
     * Contact with the player's ship starts the player's hit sequence, unless the player is
     * invulnerable.
     */
    private boolean checkEnemyCollisions(int i, int j, int k) {
        boolean flag = false;
        for (int l = 0; l < 6; l++) {
            if (!playerShots[l].active || !(flag = rectsOverlap(enemies[i].x, enemies[i].y, j, k, playerShots[l].score, playerShots[l].kills, 10, 15)))
                continue;
            playerShots[l].active = false;
            // Setting l past the bound stops after one shot is consumed.
            l = 100;
            tickScore();
        }

        if (rectsOverlap(enemies[i].x, enemies[i].y, j, k, playerX, playerY, 17, 17)) {
            if (hitState == 0) {
                spawnSparks(enemies[i].x, enemies[i].y);
                // Ramming also starts the enemy's own death frames.
                enemies[i].score = 1;
                if (invulnTimer == 0)
                    hitState = 1;
            }
        }
        return flag;
    }

    /**
     * Regular enemies. score steps 0 → 1 → 2 → 3 to show three explosion frames after a hit, and
     * at 3 the slot is freed. A free slot respawns at the top on the next frame.
     */
    private void updateEnemies(Graphics graphics) {
        for (int i = 0; i < 3; i++)
            if (enemies[i].finished) {
                if (enemies[i].y > screenHeight)
                    enemies[i].finished = false;
                else {
                    // width is vertical speed (1-3) and height is horizontal drift (-2..2).
                    enemies[i].y += enemies[i].width;
                    enemies[i].x += enemies[i].height;
                    graphics.drawImage(enemyImages[enemies[i].timer], enemies[i].x, enemies[i].y, 20);
                    // On the game-over screen enemies only drift and fire; they cannot be hit.
                    if (gameState == 1)
                        switch (enemies[i].score) {
                            case 0: // '\0'
                                if (checkEnemyCollisions(i, 17, 17) || checkHitByPlayerShots(i, 17, 17)) {
                                    enemies[i].score = 1;
                                    graphics.drawImage(bombImages[0], enemies[i].x, enemies[i].y, 20);
                                    spawnSparks(enemies[i].x, enemies[i].y);
                                }
                                break;

                            case 1: // '\001'
                                enemies[i].score = 2;
                                graphics.drawImage(bombImages[0], enemies[i].x, enemies[i].y, 20);
                                break;

                            case 2: // '\002'
                                enemies[i].score = 3;
                                graphics.drawImage(bombImages[1], enemies[i].x, enemies[i].y, 20);
                                break;

                            case 3: // '\003'
                                tickScore();
                                enemies[i].finished = false;
                                graphics.drawImage(bombImages[2], enemies[i].x, enemies[i].y, 20);
                                break;
                        }
                    if (randomInt(20) == 5) {
                        int k = randomInt(3) + 4;
                        int j1 = randomInt(5) - 2;
                        spawnEnemyShot(enemies[i].x, enemies[i].y, k, j1, 0);
                    }
                }
            } else {
                enemies[i].score = 0;
                // timer picks the enemy image, 0 or 1.
                enemies[i].timer = randomInt(2);
                enemies[i].x = randomInt(screenWidth);
                enemies[i].height = randomInt(5) - 2;
                enemies[i].y = -20;
                enemies[i].finished = true;
                enemies[i].width = randomInt(3) + 1;
            }

    }

    /**
     * Returns a value in 0..i-1, since Java's remainder keeps the sign of nextInt. i must be
     * positive.
     */
    private int randomInt(int i) {
        return Math.abs(random.nextInt() % i);
    }

    /**
     * Drops the title-only images before loadImages allocates the game images.
     */
    private static void releaseImages() {
        mfighterImage = null;
        titleImage = null;
    }

    public final void paint(Graphics graphics) {
        if (blinkPhase == 0)
            blinkPhase = 1;
        else
            blinkPhase = 0;
        graphics.setColor(0, 0, 0);
        Font boldFont = Font.getFont(64, 0, 8);
        graphics.setFont(boldFont);
        // fireTick counts frames since the last shot and stops at 4. keyPressed only fires when it
        // is above 3, so shots are at least 4 frames apart.
        fireTick++;
        if (fireTick > 3)
            fireTick = 4;
        switch (gameState) {
            // The first paint only switches to the title screen.
            case -1:
                gameState = 99;
                return;

            case 1: // '\001'
                graphics.setColor(0, 0, 0);
                drawBackground(graphics);
                drawClouds(graphics, 0);
                for (int k = 0; k < 6; k++)
                    if (playerShots[k].active) {
                        // Player shots move up by rank px per frame and are freed once above the
                        // top.
                        if (playerShots[k].kills < 0)
                            playerShots[k].active = false;
                        else
                            playerShots[k].kills -= playerShots[k].rank;
                        graphics.drawImage(laserImages[0], playerShots[k].score, playerShots[k].kills, 20);
                    }

                for (int l = 0; l < 20; l++)
                    if (enemyShots[l].active) {
                        // An enemy shot only hurts when no hit is already in progress and the
                        // player is not invulnerable; otherwise it passes through.
                        if (rectsOverlap(playerX, playerY, 17, 17, enemyShots[l].score, enemyShots[l].kills, laserSizes[enemyShots[l].lives][0], laserSizes[enemyShots[l].lives][1]) && hitState == 0 && invulnTimer == 0) {
                            hitState = 1;
                            enemyShots[l].active = false;
                        }
                        if (enemyShots[l].kills > screenHeight)
                            enemyShots[l].active = false;
                        else {
                            enemyShots[l].kills += enemyShots[l].rank;
                            enemyShots[l].score += enemyShots[l].level;
                        }
                        graphics.drawImage(laserImages[enemyShots[l].lives + 1], enemyShots[l].score, enemyShots[l].kills, 20);
                    }

                for (int i1 = 0; i1 < playerPower; i1++)
                    if (explosions[i1].active) {
                        // timer alternates 0 and 1 each frame to animate between the two missile
                        // images.
                        if (explosions[i1].timer == 1)
                            explosions[i1].timer = 0;
                        else
                            explosions[i1].timer = 1;
                        // level -1 marks a missile in flight. Any other value is the countdown of
                        // its blast image, big while above 5 and small after that.
                        if (explosions[i1].level == -1) {
                            if (explosions[i1].kills < -10)
                                explosions[i1].active = false;
                            else {
                                // For 15 ticks a missile spreads sideways by its direction; after
                                // that its upward speed grows by 1 each frame. spreadTicks starts
                                // 0 to 6 below zero, so the missiles break away at slightly
                                // different times.
                                if (explosions[i1].spreadTicks < 15) {
                                    explosions[i1].spreadTicks++;
                                    switch (explosions[i1].direction) {
                                        case 2: // '\002'
                                            explosions[i1].score -= 3;
                                            break;

                                        case 0: // '\0'
                                            explosions[i1].score--;
                                            break;

                                        case 1: // '\001'
                                            explosions[i1].score++;
                                            break;

                                        case 4: // '\004'
                                            explosions[i1].score--;
                                            explosions[i1].kills--;
                                            break;

                                        case 5: // '\005'
                                            explosions[i1].score++;
                                            explosions[i1].kills--;
                                            break;

                                        case 3: // '\003'
                                            explosions[i1].score += 3;
                                            break;
                                    }
                                } else {
                                    // climbSpeed starts at -1, so a missile first drifts down 1 px
                                    // per frame before it accelerates upward.
                                    explosions[i1].climbSpeed++;
                                }
                                explosions[i1].kills -= explosions[i1].climbSpeed;
                            }
                            int boardX = explosions[i1].score;
                            int boardY = explosions[i1].kills;
                            graphics.drawImage(missileImages[explosions[i1].timer], boardX, boardY + 12, 20);
                        } else {
                            if (explosions[i1].level > 0)
                                explosions[i1].level--;
                            else
                                explosions[i1].active = false;
                            int boardX = explosions[i1].score;
                            int boardY = explosions[i1].kills;
                            if (explosions[i1].level > 5)
                                graphics.drawImage(shotImageBig, boardX, boardY, 20);
                            else
                                graphics.drawImage(shotImageSmall, boardX, boardY, 20);
                        }
                    }

                for (int j1 = 0; j1 < 20; j1++) {
                    if (!sparks[j1].active)
                        continue;
                    switch (sparks[j1].level) {
                        case 0: // '\0'
                            sparks[j1].score += 5;
                            sparks[j1].kills += sparks[j1].rank;
                            break;

                        case 1: // '\001'
                            sparks[j1].score += 5;
                            sparks[j1].kills -= sparks[j1].rank;
                            break;

                        case 2: // '\002'
                            sparks[j1].score -= 5;
                            sparks[j1].kills += sparks[j1].rank;
                            break;

                        case 3: // '\003'
                            sparks[j1].score -= 5;
                            sparks[j1].kills -= sparks[j1].rank;
                            break;
                    }
                    graphics.drawImage(dashImages[sparks[j1].lives], sparks[j1].score, sparks[j1].kills, 20);
                    sparks[j1].rank--;
                    if (sparks[j1].rank < 0)
                        sparks[j1].active = false;
                }

                // About 1 in 100 frames, when none is on screen, a power-up appears at a random x
                // in 0-169.
                if (powerUp.selected) {
                    // power-up drifts down until it leaves the screen
                    if (powerUp.col > screenHeight)
                        powerUp.selected = false;
                    else
                        powerUp.col++;
                    if (rectsOverlap(playerX, playerY, 17, 17, powerUp.row, powerUp.col, 8, 8)) {
                        powerUp.selected = false;
                        // Power is capped at 6, the size of the explosions pool and the number of
                        // spread directions.
                        if (playerPower < 6)
                            playerPower++;
                    }
                    graphics.drawImage(powerUpImage, powerUp.row, powerUp.col, 20);
                } else if (randomInt(100) == 5) {
                    powerUp.selected = true;
                    powerUp.col = -10;
                    powerUp.row = randomInt(170);
                }
                waveTimer++;
                // Wave timeline. Below 0 the level-up banner shows, 0-299 brings regular enemies,
                // 300 is empty, 301-339 blinks the alert, 340 spawns the bosses, and after that
                // the boss fight runs.
                if (waveTimer < 300) {
                    if (waveTimer < 0)
                        graphics.drawImage(levelUpImage, (screenWidth - levelUpImage.getWidth()) / 2, screenHeight / 2 - 60, 20);
                    else
                        updateEnemies(graphics);
                } else
                if (waveTimer > 300 && waveTimer < 340) {
                    if (blinkPhase == 0)
                        graphics.drawImage(alertImage, (screenWidth - alertImage.getWidth()) / 2, screenHeight / 2 - 30, 20);
                } else
                if (waveTimer == 340)
                    spawnWave();
                else
                if (waveTimer > 340)
                    updateWave(graphics);
                // For the first 10 of the 40 invulnerable frames after a hit, the ship is hidden
                // and cannot move or fire.
                if (invulnTimer < 30) {
                    int l1 = 0;
                    // l1 picks the ship image: 0 leans left, 1 is level, 2 leans right.
                    switch (moveDirection) {
                        case 2: // '\002'
                            if (playerY - moveSpeed > 0) {
                                playerY -= moveSpeed;
                                l1 = 1;
                            }
                            break;

                        case 4: // '\004'
                            if (playerX - moveSpeed > 0) {
                                playerX -= moveSpeed;
                                l1 = 0;
                            }
                            break;

                        case 5: // '\005'
                            l1 = 1;
                            break;

                        case 6: // '\006'
                            if (playerX + moveSpeed < screenWidth - 15) {
                                playerX += moveSpeed;
                                l1 = 2;
                            }
                            break;

                        case 8: // '\b'
                            if (playerY + moveSpeed < screenHeight - 10) {
                                playerY += moveSpeed;
                                l1 = 1;
                            }
                            break;
                    }
                    // fireHeld is set by a key press. Each frame it stays set, one straight shot
                    // and one missile per power level are launched if pool slots are free.
                    if (fireHeld) {
                        int i2 = -1;
                        for (int j2 = 0; j2 < 6; j2++) {
                            if (playerShots[j2].active)
                                continue;
                            i2 = j2;
                            j2 = 100;
                        }

                        if (i2 != -1) {
                            playerShots[i2].score = playerX + 5;
                            playerShots[i2].kills = playerY;
                            playerShots[i2].active = true;
                            playerShots[i2].rank = 8;
                        }
                        int k2 = 0;
                        for (int l2 = 0; l2 < playerPower; l2++) {
                            int i3 = -1;
                            for (int j3 = 0; j3 < playerPower; j3++) {
                                if (explosions[j3].active)
                                    continue;
                                i3 = j3;
                                j3 = 100;
                            }

                            if (i3 != -1) {
                                explosions[i3].timer = randomInt(2);
                                explosions[i3].active = true;
                                // Each missile gets a different spread direction from its loop
                                // index 0-5.
                                explosions[i3].direction = l2;
                                explosions[i3].score = playerX + 10;
                                explosions[i3].kills = playerY;
                                explosions[i3].level = -1;
                                explosions[i3].climbSpeed = -1;
                                explosions[i3].spreadTicks = k2 - randomInt(7);
                            }
                        }

                    }
                    // Drawing only on even frames makes the ship blink while invulnerable.
                    if (invulnTimer % 2 == 0)
                        graphics.drawImage(shipImages[l1], playerX, playerY, 20);
                    if (blinkPhase == 0)
                        graphics.drawImage(fireImage, playerX + 7, playerY + 10, 20);
                    // After a hit, three explosion frames play. Then the player respawns
                    // bottom-centre with 40 invulnerable frames, losing a life and all power. With
                    // no lives left, the game ends instead.
                    switch (hitState) {
                        case 1: // '\001'
                            hitState = 2;
                            graphics.drawImage(bombImages[0], playerX, playerY, 20);
                            break;

                        case 2: // '\002'
                            hitState = 3;
                            graphics.drawImage(bombImages[1], playerX, playerY, 20);
                            break;

                        case 3: // '\003'
                            hitState = 0;
                            graphics.drawImage(bombImages[2], playerX, playerY, 20);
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
                if (invulnTimer > 0)
                    invulnTimer--;
                drawClouds(graphics, 10);
                drawHud(graphics);
                int k1 = 0;
                graphics.setColor(k1, k1, k1);
                Font font = Font.getFont(64, k1, 16);
                graphics.setFont(font);
                // The bottom-right label marks the right soft key, which opens the menu.
                graphics.drawString("\u041C\u0435\u043D\u044E", screenWidth - 64, screenHeight - 24, 20);
                return;

            case 2: // '\002'
                drawBackground(graphics);
                drawClouds(graphics, 0);
                // On game over the world keeps running on the same wave timeline, but without
                // alerts or player input.
                waveTimer++;
                if (waveTimer < 300) {
                    if (waveTimer < 0)
                        graphics.drawImage(levelUpImage, (screenWidth - levelUpImage.getWidth()) / 2, 90, 20);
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
                graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, gameOverY + 60, 20);
                drawHud(graphics);
                // The game-over image slides down 3 px per frame to y 140. Then any leftover
                // invulnerable time runs out 2 per frame before the name box replaces this screen.
                if (gameOverY < 80)
                    gameOverY += 3;
                else
                if (invulnTimer > 0) {
                    invulnTimer -= 2;
                } else if (waitingForName) {
                    // The name box accepts at most 6 characters.
                    fighter.nameBox = new TextBox("Введи имя:", "", 6, 0);
                    fighter.nameBox.addCommand(fighter.okCommand);
                    fighter.nameBox.setCommandListener(fighter);
                    fighter.display.setCurrent(fighter.nameBox);
                    waitingForName = false;
                }
                return;

            case 4: // '\004'
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.drawString("Пожалуйста подожди...", screenWidth / 2, screenHeight / 2, 17);
                // The wait message is drawn once; the next paint exits.
                gameState = 5;
                return;

            case 5: // '\005'
                fighter.destroyApp(true);
                return;

            case 99: // 'c'
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                Image bg = backgroundImage;
                int stripH = bg.getHeight();
                // Title background tiles from the top down over 320 px.
                int stripRepeats = 320 / stripH + 1;
                for (int i = 0; i < stripRepeats; i++) {
                    graphics.drawImage(backgroundImage, 0, i * stripH, 20);
                }

                graphics.drawImage(titleImage, screenWidth / 2, 92, 17);
                graphics.drawImage(mfighterImage, screenWidth / 2, 178, 17);
                graphics.drawImage(payGoldImage, screenWidth / 2, screenHeight - 50, 17);
                if (adReady)
                    adBanner.paint(graphics);
                return;

            case 3: // '\003'
                return;

            case 0: // '\0'
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                fighter.showMenu();
                return;
        }
    }

    /**
     * With no ad, any key on the title screen goes straight to the menu.
     */
    public final void onReceiveError() {
        adReady = false;
        System.out.println("Receive Error!!");
    }

    public final void onReceiveReady() {
        adReady = true;
    }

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

    public final void keyPressed(int i) {
        int keyAction = -99;
        // soft keys and digit keys are handled by key code, all others by game action
        if (i != keyRightCode && i != -keyRightCode && i != keyLeftCode && i != -keyLeftCode && i != 48 && i != 49 && i != 50 && i != 51 && i != 52 && i != 53 && i != 54 && i != 55 && i != 56 && i != 57)
            keyAction = getGameAction(i);
        switch (i) {
            case 35: // '#'
                i = 35;
                break;

            case 42: // '*'
                i = 42;
                break;

            case 48: // '0'
                i = 48;
                break;

            case 49: // '1'
                i = 49;
                break;

            case 50: // '2'
                i = 50;
                break;

            case 51: // '3'
                i = 51;
                break;

            case 52: // '4'
                i = 52;
                break;

            case 53: // '5'
                i = 53;
                break;

            case 54: // '6'
                i = 54;
                break;

            case 55: // '7'
                i = 55;
                break;

            case 56: // '8'
                i = 56;
                break;

            case 57: // '9'
                i = 57;
                break;

            default:
                switch (keyAction) {
                    case 1: // '\001'
                        keyAction = 1;
                        break;

                    case 2: // '\002'
                        keyAction = 2;
                        break;

                    case 5: // '\005'
                        keyAction = 5;
                        break;

                    case 6: // '\006'
                        keyAction = 6;
                        break;

                    case 8: // '\b'
                        keyAction = 8;
                        break;

                    // Keys with no game action of interest are mapped from the codes of several
                    // handsets onto the two soft key codes used below.
                    default:
                        // map vendor-specific soft key codes
                        switch (i) {
                            case -203:
                            case -22: // '\uFFEA'
                            case -11: // '\uFFF5'
                            case -7: // '\uFFF9'
                            case 16: // '\020'
                            case 22: // '\026'
                            case 106: // 'j'
                                i = keyRightCode;
                                break;

                            case -202:
                            case -21: // '\uFFEB'
                            case -10: // '\uFFF6'
                            case -6: // '\uFFFA'
                            case 15: // '\017'
                            case 21: // '\025'
                            case 105: // 'i'
                                i = keyLeftCode;
                                break;
                        }
                        break;
                }
                break;
        }
        // Keys are ignored while frameCount is nonzero, which is set when play is left for the
        // menu and cleared by resetState.
        if (gameLoop.frameCount != 0)
            return;
        switch (gameState) {
            case 1: // '\001'
                // The right soft key pauses play and opens the menu, remembering to resume state
                // 1.
                if (i == keyRightCode || i == -keyRightCode) {
                    gameLoop.frameCount = 1;
                    nextState = 1;
                    gameState = 0;
                    return;
                }
                if (i == keyLeftCode || i == -keyLeftCode) {
                    return;
                }
                // Digit keys leave keyAction at -99, so their key code is tested instead.
                switch (keyAction != -99 ? keyAction : i) {
                    case 1: // '\001'
                    case 50: // '2'
                        moveDirection = 2;
                        return;

                    case 2: // '\002'
                    case 52: // '4'
                        moveDirection = 4;
                        return;

                    case 5: // '\005'
                    case 54: // '6'
                        moveDirection = 6;
                        return;

                    case 6: // '\006'
                    case 56: // '8'
                        moveDirection = 8;
                        return;

                    case 8: // '\b'
                    case 53: // '5'
                        // A press only starts firing if at least 4 frames have passed since the
                        // last shot.
                        if (fireTick > 3) {
                            fireHeld = true;
                            fireTick = 0;
                        } else {
                            fireHeld = false;
                        }
                        return;
                }
                return;

            case 99: // 'c'
                // Without an ad, any key leaves the title screen. With an ad, the 0 key is passed
                // to the banner, and leaving is decided in keyReleased.
                if (!adReady) {
                    nextState = 99;
                    releaseImages();
                    loadImages();
                    gameState = 0;
                    return;
                } else if (i == 48) {
                    adBanner.onCloseKey(i);
                    return;
                }
                return;

            case 3: // '\003'
                if (i == keyRightCode || i == -keyRightCode) {
                    menuCursor = 0;
                    gameState = 0;
                    return;
                }
                if (i == keyRightCode || i == -keyRightCode) {
                    return;
                }
                // The cursor moves in steps of 20 and stays within 0 to 60.
                if (i == 50 && menuCursor >= 20) {
                    menuCursor -= 20;
                    return;
                }
                if (i == 56 && menuCursor <= 50) {
                    menuCursor += 20;
                    return;
                }
                if (keyAction == 1 && menuCursor >= 20) {
                    menuCursor -= 20;
                    return;
                }
                if (keyAction == 6 && menuCursor <= 50) {
                    menuCursor += 20;
                    return;
                }
                return;

            case 0: // '\0'
            case 2: // '\002'
                return;
        }
    }

    /**
     * Releasing any key during play stops movement, and releasing fire stops firing.
     */
    public final void keyReleased(int i) {
        int j = getGameAction(i);
        switch (gameState) {
            case 1: // '\001'
                moveDirection = 5;
                if (j == 8 || i == 53)
                    fireHeld = false;
                break;

            case 99: // 'c'
                // On the title screen the banner decides whether the released key closes it and
                // leads on to the menu.
                if (adBanner.onCloseKey(i)) {
                    nextState = 99;
                    releaseImages();
                    loadImages();
                    gameState = 0;
                }
                break;

            case 0: // '\0'
            case 2: // '\002'
            default:
                return;
        }
    }

    protected final void pointerPressed(int i, int j) {
        if (gameState == 99)
            adBanner.onPress(i, j);
    }

    protected final void pointerReleased(int i, int j) {
        // A tap on the title screen goes to the menu when the banner reports the press; the
        // release is always passed on.
        if (gameState == 99 && adBanner.onPress(i, j)) {
            nextState = 99;
            releaseImages();
            loadImages();
            gameState = 0;
        }
        adBanner.onRelease(i, j);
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
