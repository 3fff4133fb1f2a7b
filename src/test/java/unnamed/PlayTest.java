/*
 * Plays one game from New game to name entry, with each test continuing from the canvas state the
 * previous one left. The class starts the game and leaves the title once. press holds a key for a
 * given number of painted frames, so moves and shots happen once per frame. Name order matters:
 * test2 resumes test1's game, and test4 ends the game that test3 scored in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.HostedGame.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game from New game to the name entry, each job picking up where the last one left. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * The right soft key opens the in-game menu. RulesTest lists this code among those accepted.
     */
    static final int RIGHT_SOFT_KEY = -7;

    @BeforeClass
    public static void start() throws Exception {
        startGame();
        toMenu();
    }

    /**
     * The key is held while the frames are painted and released afterwards. For example, KEY_NUM4
     * held for 3 frames moves the ship 15 pixels left at 5 a frame.
     */
    static void press(int key, int frameCount) throws Exception {
        canvas.keyPressed(key);
        frames(frameCount);
        canvas.keyReleased(key);
    }

    /**
     * Counts the active entries of the static playerShots array, which is read with a null target.
     */
    static int shotsInFlight() throws Exception {
        int count = 0;
        for (ScoreSlot shot : (ScoreSlot[]) field("playerShots").get(null)) {
            count += shot.active ? 1 : 0;
        }
        return count;
    }

    @Test
    public void test1NewGameStartsWithThreeLivesAndContinueInMenu() throws Exception {
        select(0);
        assertSame(canvas, current());
        assertEquals(1, ShooterCanvas.gameState);
        assertEquals(3, get("lives"));
        assertEquals(0, get("score"));
        // During play the menu has six entries, with "Продолжить" first. The title menu in
        // MenuTest has five.
        canvas.keyPressed(RIGHT_SOFT_KEY);
        List menu = menuFrame();
        assertEquals(6, menu.size());
        assertEquals("Продолжить", menu.getString(0));
    }

    @Test
    public void test2ContinueResumesTheGameAsItWas() throws Exception {
        // Entry 0 is now "Продолжить" from test1. The game is moved, paused and resumed, and
        // position, score and lives must be unchanged. One more frame of KEY_NUM4 then moves the
        // ship exactly 5 pixels left.
        select(0);
        press(ShooterCanvas.KEY_NUM4, 3);
        int x = get("playerX");
        int score = get("score");
        int lives = get("lives");
        canvas.keyPressed(RIGHT_SOFT_KEY);
        assertEquals("Продолжить", menuFrame().getString(0));
        select(0);
        assertEquals(1, ShooterCanvas.gameState);
        assertEquals(x, get("playerX"));
        assertEquals(score, get("score"));
        assertEquals(lives, get("lives"));
        press(ShooterCanvas.KEY_NUM4, 1);
        assertEquals(x - 5, get("playerX"));
    }

    @Test
    public void test3ShipMovesWithinScreenAndShotsScore() throws Exception {
        // Each row holds a key code and the expected x and y change after one frame. The digit
        // keys 2, 8, 4 and 6 must act like the four arrows.
        int[][] moves = {
            {canvas.getKeyCode(Canvas.UP), 0, -5}, {ShooterCanvas.KEY_NUM2, 0, -5},
            {canvas.getKeyCode(Canvas.DOWN), 0, 5}, {ShooterCanvas.KEY_NUM8, 0, 5},
            {canvas.getKeyCode(Canvas.LEFT), -5, 0}, {ShooterCanvas.KEY_NUM4, -5, 0},
            {canvas.getKeyCode(Canvas.RIGHT), 5, 0}, {ShooterCanvas.KEY_NUM6, 5, 0}};
        for (int i = 0; i < moves.length; i++) {
            int x = get("playerX");
            int y = get("playerY");
            press(moves[i][0], 1);
            assertEquals("key " + moves[i][0], x + moves[i][1], get("playerX"));
            assertEquals("key " + moves[i][0], y + moves[i][2], get("playerY"));
        }
        // Forty frames left is 200 pixels, far past the edge, and x stops at 5. Twenty frames
        // right then moves the ship back off the edge.
        press(ShooterCanvas.KEY_NUM4, 40);
        assertEquals(5, get("playerX"));
        press(ShooterCanvas.KEY_NUM6, 20);

        // After four idle frames, one fire press gives one shot. Holding KEY_NUM5 after four more
        // frames adds a second. Frames then run until the score rises, for at most 600 frames.
        // Releasing KEY_NUM5 must clear the static fireHeld.
        int fire = canvas.getKeyCode(Canvas.FIRE);
        frames(4);
        press(fire, 1);
        assertEquals(1, shotsInFlight());
        frames(4);
        canvas.keyPressed(ShooterCanvas.KEY_NUM5);
        frames(1);
        assertEquals(2, shotsInFlight());
        for (int i = 0; i < 600 && get("score") == 0; i++) {
            frames(1);
        }
        assertTrue(get("score") > 0);
        canvas.keyReleased(ShooterCanvas.KEY_NUM5);
        assertFalse(field("fireHeld").getBoolean(null));
    }

    @Test
    public void test4LastLifeLostLeadsToNameEntryAndRating() throws Exception {
        // Only three ranks are above zero, so any positive final score goes to index 3. KEY_NUM5
        // stays held, and frames are painted while waitingForName is true, for at most 20000
        // frames.
        ShooterCanvas.highScoreValues = new int[] {900000, 800000, 700000, 0, 0, 0, 0, 0, 0, 0};
        canvas.keyPressed(ShooterCanvas.KEY_NUM5);
        for (int i = 0; i < 20000 && canvas.waitingForName; i++) {
            frames(1);
        }
        assertEquals(2, ShooterCanvas.gameState);
        await(() -> current() instanceof TextBox);
        TextBox name = (TextBox) current();
        // The name box allows six characters. OK with "ACE" stores the name and the current score
        // at index 3 and then shows the Rating form.
        assertEquals(6, name.getMaxSize());
        name.setString("ACE");
        fighter.commandAction(fighter.okCommand, name);
        settle(name);
        assertEquals("ACE", ShooterCanvas.highScoreNames[3]);
        assertEquals(get("score"), ShooterCanvas.highScoreValues[3]);
        assertEquals("Рейтинг", ((Form) current()).getTitle());
    }
}
