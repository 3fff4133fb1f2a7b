package unnamed;

import javax.microedition.lcdui.Canvas;

// RepaintThread -- timed repaint thread
// Each loop sleeps 80ms (~12.5 FPS), then requests a full-screen repaint
// of the canvas. The loop ends when the sleep is interrupted.

public final class RepaintThread implements Runnable {
    private Canvas canvas;
    int keyLock;
    private int delayMs;

    // ---- Constructor ----
    public RepaintThread(Canvas canvas) {
        keyLock = 0;
        // An 80 ms sleep gives about 12.5 repaints per second.
        delayMs = 80;
        this.canvas = canvas;
    }

    // ---- Thread loop -- sleep then repaint, heartbeat of the game ----
    public final void run() {
        while (true) {
            try {
                Thread.sleep(delayMs);
            } catch (Exception e) {
                // Interrupting the thread during its sleep is the only way the loop ends.
                return;
            }
            // Repaints the whole screen each tick, using the canvas-wide size fields.
            canvas.repaint(0, 0, ShooterCanvas.screenWidth, ShooterCanvas.screenHeight);
        }
    }
}
