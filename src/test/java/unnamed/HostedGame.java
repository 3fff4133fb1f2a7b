package unnamed;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MFighter in MicroEmulator's headless host (one MIDlet a test JVM) and drives
 * it as the host would: key events to the canvas, commands to the MIDlet, and frames painted on
 * an off-screen Graphics in place of the game's own repaint thread.
 */
public abstract class HostedGame {
    public static MFighter fighter;
    public static ShooterCanvas canvas;
    static Graphics screen;

    public static void startGame() throws Exception {
        // The system class loader is asked for, so the classes the tests reach by reflection are
        // meant to be those the game runs.
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.MFighter"});
        // fighter is assigned inside the condition; it is ready only once the display shows the
        // canvas.
        await(() -> (fighter = (MFighter) MIDletBridge.getCurrentMIDlet()) != null
                && fighter.display != null && current() instanceof ShooterCanvas);
        canvas = (ShooterCanvas) current();
        // The tests run the frames themselves, with a seeded Random so play repeats.
        ((Thread) field("loopThread").get(canvas)).interrupt();
        field("random").set(canvas, new Random(7));
        // Frames are painted on an off-screen image of the game's screen size.
        screen = Image.createImage(ShooterCanvas.screenWidth, ShooterCanvas.screenHeight).getGraphics();
    }

    public static Displayable current() {
        return fighter.display.getCurrent();
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(screen);
        }
    }

    public static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** Leaves the title screen once the ad client has given up, and returns the menu list. */
    public static List toMenu() throws Exception {
        // Waits for the ad client to give up before pressing a key; the key is never released.
        await(() -> !field("adReady").getBoolean(canvas));
        canvas.keyPressed(ShooterCanvas.KEY_NUM1);
        return menuFrame();
    }

    /**
     * Runs the frame in which the canvas hands over to the menu, and waits until the host shows
     * the list that the MIDlet holds (a repaint by the host may have built one before).
     */
    public static List menuFrame() throws Exception {
        // One frame runs the handover from canvas to menu.
        frames(1);
        Field menu = MFighter.class.getDeclaredField("menuList");
        menu.setAccessible(true);
        // Compared by identity with the MIDlet's own list, because the host may have shown an
        // earlier list first.
        await(() -> current() == menu.get(fighter));
        return (List) current();
    }

    /** Picks an entry of the menu or help list, as the list's select command does. */
    public static void select(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        fighter.commandAction(command("selectCommand"), list);
        // Waits for the next screen, as the command replaces the list.
        settle(list);
    }

    public static void back() throws Exception {
        Displayable screen = current();
        fighter.commandAction(command("backCommand"), screen);
        settle(screen);
    }

    /** Waits until the host has shown the next screen and run the repaint that it asks for. */
    public static void settle(Displayable screen) throws Exception {
        await(() -> current() != screen);
        // Time for the host's repaint; a fixed pause, not a signal.
        Thread.sleep(100);
    }

    static Command command(String name) throws Exception {
        Field f = MFighter.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Command) f.get(fighter);
    }

    /**
     * A wrong name throws NoSuchFieldException.
     */
    public static Field field(String name) throws Exception {
        Field f = ShooterCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static int get(String name) throws Exception {
        // For a static field reflection ignores the object, so static and instance fields both
        // read this way.
        return field(name).getInt(canvas);
    }

    public static void set(String name, int value) throws Exception {
        field(name).setInt(canvas, value);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries 50 ms apart, the 10 s in the message; the check after the loop still passes a
        // condition met on the last wait.
        for (int i = 0; i < 200 && !condition.call().booleanValue(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call().booleanValue()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }
}
