/*
 * Checks single rules of ShooterCanvas and RankingStore in one hosted game that is put into play
 * once. Before each test, resetState and gameState 1 give a canvas in play, so the tests do not
 * depend on one another's order. Private fields are set through HostedGame.set, and the private
 * static tickScore is called by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.HostedGame.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, each checked in a game that is in play. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
        toMenu();
        select(0);
    }

    @Before
    public void play() throws Exception {
        canvas.resetState();
        ShooterCanvas.gameState = 1;
    }

    @Test
    public void freshStoreHoldsTenDefaultRecords() {
        // A new store must hold ten "AAA" names and ten zero scores.
        RankingStore store = new RankingStore();
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA", "AAA"},
                store.readNames());
        assertArrayEquals(new int[10], store.readScores());
    }

    @Test
    public void highScoreGoesBelowTiesAndDropsTheTenth() throws Exception {
        ShooterCanvas.highScoreNames = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
        ShooterCanvas.highScoreValues = new int[] {100, 90, 80, 70, 60, 50, 40, 30, 20, 10};
        set("score", 80);
        canvas.addHighScore("X");
        assertArrayEquals(new String[] {"A", "B", "C", "X", "D", "E", "F", "G", "H", "I"}, ShooterCanvas.highScoreNames);
        assertArrayEquals(new int[] {100, 90, 80, 80, 70, 60, 50, 40, 30, 20}, ShooterCanvas.highScoreValues);
        set("score", 20);
        canvas.addHighScore("Y");
        assertEquals("I", ShooterCanvas.highScoreNames[9]);
        assertEquals(20, ShooterCanvas.highScoreValues[9]);
    }

    @Test
    public void vendorRightSoftKeyCodesOpenTheMenu() throws Exception {
        // Each vendor code must open the menu, which is gameState 0. play() is called again for
        // each code to get back into play first.
        int[] right = {-203, -22, -11, -7, 16, 22, 106};
        for (int i = 0; i < right.length; i++) {
            play();
            canvas.keyPressed(right[i]);
            assertEquals("key " + right[i], 0, ShooterCanvas.gameState);
        }
    }

    @Test
    public void keysAreIgnoredWhileFrameCountIsSet() throws Exception {
        // After -7, setting gameState back to 1 is not enough: LEFT leaves moveDirection at 5.
        // Only after resetState does LEFT set it to 4.
        canvas.keyPressed(-7);
        ShooterCanvas.gameState = 1;
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(5, get("moveDirection"));
        canvas.resetState();
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(4, get("moveDirection"));
    }

    @Test
    public void extraLifeAtEachThousandPoints() throws Exception {
        Method tickScore = ShooterCanvas.class.getDeclaredMethod("tickScore");
        tickScore.setAccessible(true);
        set("lives", 3);
        set("score", 990);
        // Starting from 990 points, the first call keeps 3 lives and the second gives a fourth.
        tickScore.invoke(null);
        assertEquals(3, get("lives"));
        tickScore.invoke(null);
        assertEquals(4, get("lives"));
    }

    @Test
    public void hitRespawnsWithPowerResetOrEndsTheGame() throws Exception {
        set("lives", 2);
        set("playerPower", 3);
        set("playerX", 30);
        set("invulnTimer", 0);
        set("hitState", 1);
        // A hit with 2 lives and no invulnerability takes a life within three frames. It also
        // resets power to 0 and puts the ship back at the bottom centre, with play going on. The
        // same hit with 0 lives gives gameState 2, the state PlayTest reaches at name entry.
        frames(3);
        assertEquals(1, get("lives"));
        assertEquals(0, get("playerPower"));
        assertEquals(ShooterCanvas.screenWidth / 2, get("playerX"));
        assertEquals(ShooterCanvas.screenHeight - 20, get("playerY"));
        assertEquals(1, ShooterCanvas.gameState);

        set("lives", 0);
        set("invulnTimer", 0);
        set("hitState", 1);
        frames(3);
        assertEquals(2, ShooterCanvas.gameState);
    }
}
