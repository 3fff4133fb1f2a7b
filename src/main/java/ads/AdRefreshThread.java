/*
 * Repaints AdTracker's canvas every 5 ms while AdTracker reports an animation, then lets the
 * banner accept clicks.
 */
package ads;

/**
 * 广告条动画结束前不断重绘画布的线程
 */

final class AdRefreshThread extends Thread{
    public final void run(){
        // 动画结束后才允许点击广告条
        try {
            while (AdTracker.isAnimating()==true) {
                AdTracker.getCanvas().repaint();
                Thread.sleep(5);
            }
            AdBanner.clickable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
