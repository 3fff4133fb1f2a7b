package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HostedGame.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** A tap on the banner, in a game of its own since the tap also leaves the title screen. */
public class AdClickTest {
    /** What the headless host reports: it answers platformRequest with an info message. */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void start() throws Exception {
        // Registered before the game starts, so the info message the tap causes cannot arrive
        // before anyone listens.
        Message.addListener((level, title, text, cause) -> messages.add(text));
        AdTest.startStubAndGame();
    }

    @AfterClass
    public static void stop() {
        AdTest.stopStub();
    }

    @Test
    public void tapOnBannerPostsToClickUrlAndOpensIt() throws Exception {
        // A tap counts only after the roll-in has ended; rollIn fails the test if it never does.
        AdTest.rollIn();
        tap(20, 20);
        await(() -> !messages.isEmpty());
        assertTrue(AdTest.served.contains("POST http://ads.example/c/1"));
        assertEquals("MIDlet requests that the device handle the following URL: http://ads.example/c/1",
                messages.get(0));
        // The same tap left the title, so the frame that hands over to the menu must still run.
        assertEquals("Меню", menuFrame().getTitle());
    }
}
