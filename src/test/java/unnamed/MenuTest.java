/*
 * Walks the menu in one hosted game with nothing listening at the proxy port, so the ad client
 * fails and toMenu can leave the title. The test names test1 to test9 make NAME_ASCENDING run them
 * in the order a player meets the screens: title to menu, help pages, sound, rating, exit. Each
 * test starts on the screen the previous one left. test9 ends the MIDlet, so it must stay last.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.HostedGame.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The menu jobs, in the order a player meets them; Exit ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    /**
     * Copies the list's labels in display order so they can be compared with assertArrayEquals.
     */
    static String[] entries(List list) {
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    /** Nothing answers at the proxy port, so the ad client reports an error and a key leaves. */
    @Test
    public void test1TitleLeadsToMenuWhenNoAdCame() throws Exception {
        // One painted frame shows the title, and the canvas holds gameState 99 there.
        frames(1);
        assertEquals(99, ShooterCanvas.gameState);
        List menu = toMenu();
        assertFalse(field("adReady").getBoolean(canvas));
        assertArrayEquals(new String[] {"Новая игра", "Помощь", "Звук: Выкл.", "Рейтинг", "Выйти из игры"},
                entries(menu));
    }

    @Test
    public void test2HelpPagesOpenAndBackReturns() throws Exception {
        // Help is entry 1. Its list has four entries, and each opens a Form titled as in pages.
        // Back returns to the help list, and a second back returns to the menu, which needs
        // menuFrame to paint the handover frame.
        select(1);
        String[] pages = {"Об игре", "Правила игры", "Инструкции", "Разработчик"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(4, ((List) current()).size());
            select(i);
            assertEquals(pages[i], ((Form) current()).getTitle());
            back();
            assertEquals("Помощь", current().getTitle());
        }
        back();
        assertEquals("Меню", menuFrame().getTitle());
    }

    @Test
    public void test3SoundTogglesItsFlagAndLabel() throws Exception {
        // Sound is entry 2, and each pick flips both the flag and the label. The label "Звук:
        // Вкл." goes with soundOn false, and "Звук: Выкл." with soundOn true.
        select(2);
        assertFalse(SoundState.soundOn);
        assertEquals("Звук: Вкл.", ((List) current()).getString(2));
        select(2);
        assertTrue(SoundState.soundOn);
        assertEquals("Звук: Выкл.", ((List) current()).getString(2));
    }

    @Test
    public void test4RatingShowsTopFive() throws Exception {
        // All ten ranks are filled with scores 100 down to 91. The Rating form joins its
        // StringItems, and only P0 to P4 appear, each as "No k: name" followed by its total, while
        // P5 is absent.
        for (int i = 0; i < 10; i++) {
            ShooterCanvas.highScoreNames[i] = "P" + i;
            ShooterCanvas.highScoreValues[i] = 100 - i;
        }
        select(3);
        Form rating = (Form) current();
        assertEquals("Рейтинг", rating.getTitle());
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < rating.size(); i++) {
            text.append(((StringItem) rating.get(i)).getText());
        }
        for (int k = 0; k < 5; k++) {
            assertTrue(text.indexOf("No " + (k + 1) + ": P" + k + "\nВсего: " + (100 - k)) >= 0);
        }
        assertEquals(-1, text.indexOf("P5"));
        back();
        assertEquals("Меню", current().getTitle());
    }

    @Test
    public void test9ExitSavesRankingAndEnds() throws Exception {
        // Exit is entry 4 and is sent as the select command without settle. Afterwards the current
        // MIDlet must have changed. A new RankingStore must read back exactly the ten names and
        // scores set here, which shows that exit wrote them.
        for (int i = 0; i < 10; i++) {
            ShooterCanvas.highScoreNames[i] = "N" + i;
            ShooterCanvas.highScoreValues[i] = 1000 - 10 * i;
        }
        List menu = (List) current();
        menu.setSelectedIndex(4, true);
        fighter.commandAction(command("selectCommand"), menu);
        assertNotSame(fighter, MIDletBridge.getCurrentMIDlet());
        RankingStore store = new RankingStore();
        assertArrayEquals(ShooterCanvas.highScoreNames, store.readNames());
        assertArrayEquals(ShooterCanvas.highScoreValues, store.readScores());
    }
}
