package ads;

/**
 * 广告条动画结束前不断重绘画布的线程
 */

final class AdRefreshThread extends Thread{
    public final void run(){
        // 动画结束后才允许点击广告条
        try {
            // Repaints about every 5 ms while the animation runs, so the banner moves smoothly.
            while (AdTracker.isRunning()==true) {
                AdTracker.getListener().repaint();
                Thread.sleep(5);
            }
            // Enables clicks on the banner; an exception during the loop leaves them disabled.
            AdBanner.glow_offScreen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
