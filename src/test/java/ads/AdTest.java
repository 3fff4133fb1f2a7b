/*
 * Runs the ad client against stubs/AdServer.java, started as a child JVM on the build's proxy
 * port. A background thread copies each logged request into served so that tests can count
 * requests. The game then starts, the canvas's adBanner is captured, and setup waits until
 * AdSettings reports the ad visible. Tests run in name order on one shared game; the last one
 * leaves the title. AdClickTest reuses startStubAndGame, rollIn and served.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.HostedGame.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ShooterCanvas;

/**
 * The ad jobs against the ad stand-in stubs/AdServer.java, which this test starts at the proxy
 * port that the build sets. (The path with nothing answering there is MenuTest's title test.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest {
    /**
     * This is the exact line the stub prints for the icon GET, which has no body.
     */
    static final String ICON = "GET http://ads.example/i/icon.png";
    static Process stub;
    /** What the stand-in logged: one line a request it served. */
    static final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    static AdBanner banner;

    @BeforeClass
    public static void startStubAndGame() throws Exception {
        // With redirectErrorStream, a failure to compile or bind shows up as the first line and
        // fails the assertion below.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
                System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
        final BufferedReader log = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
        String first = log.readLine();
        assertTrue(first, first.startsWith("AdServer listening"));
        // The reader thread ends when the stub's output closes. Its IOException is dropped.
        new Thread(() -> {
            try {
                for (String line; (line = log.readLine()) != null;) {
                    served.add(line);
                }
            } catch (IOException e) {
            }
        }).start();
        startGame();
        banner = (AdBanner) field("adBanner").get(canvas);
        await(() -> AdSettings.isVisible());
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    static Object bannerField(String name) throws Exception {
        Field f = AdBanner.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(banner);
    }

    /** Paints title frames until the roll-in has ended and the banner takes clicks. */
    static void rollIn() throws Exception {
        // This loop paints at most 200 frames with 10 ms pauses until the static clickable flag is
        // set.
        for (int i = 0; i < 200 && !AdBanner.clickable; i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertTrue(AdBanner.clickable);
    }

    @Test
    public void adIsShownAndKeyZeroLeavesTheTitleAfterRollIn() throws Exception {
        assertTrue(field("adReady").getBoolean(canvas));
        assertEquals("Stand-in ad: tap here", bannerField("adText"));
        assertEquals("http://ads.example/c/1", bannerField("adUrl"));
        assertEquals("1", AdBanner.getAdType(banner));
        // The first logged request is the ad POST with its pit= body, and it comes before the icon
        // GET.
        assertTrue(served.get(0).startsWith("POST http://ads.example/j/p1 pit="));

        rollIn();
        // After the roll-in, key 0 leaves the title; menuFrame then paints the handover frame.
        canvas.keyPressed(ShooterCanvas.KEY_NUM0);
        canvas.keyReleased(ShooterCanvas.KEY_NUM0);
        assertEquals("Меню", menuFrame().getTitle());
    }

    @Test
    public void iconIsReadFromTheRecordStoreTheSecondTime() throws Exception {
        // The icon was fetched once over HTTP at startup. Loading it again gives the stub's
        // 24-pixel-wide PNG without a second GET.
        assertEquals(1, Collections.frequency(served, ICON));
        Image icon = AdImageStore.loadImage("http://ads.example/i/icon.png");
        assertEquals(24, icon.getWidth());
        assertEquals(1, Collections.frequency(served, ICON));
    }

    /** Runs after the title was left: the banner's timer task must start no roll-in in play. */
    @Test
    public void refreshStartsNoRollInOnceTheTitleIsLeft() throws Exception {
        // Picking entry 0 of the menu puts the game in play, which is asserted as gameState 1.
        select(0);
        assertEquals(1, get("gameState"));
        Field task = AdBanner.class.getDeclaredField("refreshAd");
        task.setAccessible(true);
        // The static refreshAd task is run directly. After half a second, no roll-in may be
        // running and no new request may be logged.
        int requests = served.size();
        ((Runnable) task.get(null)).run();
        Thread.sleep(500);
        assertFalse(AdTracker.isAnimating());
        assertEquals(requests, served.size());
    }
}
