/*
 * Checks two rules of the ads package. The first is how AdImageStore.parseResponse reads
 * hand-built answers. The second is the refresh interval that AdBanner derives from a constructor
 * argument, read back by reflection from its static FRESHTIME field.
 */
package ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.HostedGame;

/** The rules the ad jobs rest on: reading the service's answer, and the refresh interval. */
public class AdRulesTest {

    /**
     * ByteArrayOutputStream.write(int) keeps only the low eight bits, so these writes give the
     * same layout as the stub server's entries: a tag byte, a two-byte big-endian length, then the
     * UTF-8 text.
     */
    static void entry(ByteArrayOutputStream out, int tag, String text) throws Exception {
        byte[] utf8 = text.getBytes("UTF-8");
        out.write(tag);
        out.write(utf8.length >> 8);
        out.write(utf8.length);
        out.write(utf8);
    }

    @Test
    public void errorCodesGiveNoAd() {
        byte[] codes = {-32, -31, -30, -29, -28, 5};
        for (int i = 0; i < codes.length; i++) {
            // Each code is placed in the byte right after the six-byte header, and every one must
            // make the parser return null.
            assertNull(AdImageStore.parseResponse(new byte[] {20, 10, 1, 20, 0, 0, codes[i]}));
        }
    }

    @Test
    public void eachTagKindFillsItsField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {20, 10, 1, 20, 0, 3});
        entry(out, -6, "Заголовок");
        entry(out, -4, "*http://i/a.png");
        entry(out, 6, "http://c/1");
        // The result comes back in this order: title, image URL, click URL, then the click entry's
        // tag as text. The tag -4 text comes back without its leading '*'.
        assertArrayEquals(new String[] {"Заголовок", "http://i/a.png", "http://c/1", "6"},
                AdImageStore.parseResponse(out.toByteArray()));

        // Appending to the same stream shows that a later -5 entry replaces the image URL. The
        // trailing -6 entry claims 99 bytes but has only one, and it leaves the title as it was.
        entry(out, -5, "http://i/b.png");
        out.write(new byte[] {-6, 0, 99, 65});
        assertArrayEquals(new String[] {"Заголовок", "http://i/b.png", "http://c/1", "6"},
                AdImageStore.parseResponse(out.toByteArray()));
    }

    @Test
    public void refreshIntervalRule() throws Exception {
        HostedGame.startGame();
        Field interval = AdBanner.class.getDeclaredField("FRESHTIME");
        interval.setAccessible(true);
        // Each pair is the given value and the expected FRESHTIME. So 5 and 250 are scaled by
        // 1000, 4 comes out as 40000, and 0 stays 0.
        int[][] cases = {{0, 0}, {4, 40000}, {5, 5000}, {250, 250000}};
        for (int i = 0; i < cases.length; i++) {
            // The interval is the seventh argument. FRESHTIME is static, so it is read with a null
            // target after each construction.
            new AdBanner(null, "id", 0, 0, false, -1, cases[i][0], 176, 40, null, 1);
            assertEquals("given " + cases[i][0], cases[i][1], interval.getInt(null));
        }
    }
}
