/*
 * Plays a reveal animation for the ad banner. start records the banner rectangle and canvas,
 * resets progress and picks one of four effects at random; each draw call then widens a clip
 * region one step and draws AdBanner.frameImage through it. isAnimating turns false once the clip
 * covers the whole banner.
 */
package ads;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import unnamed.ShooterCanvas;

/**
 * Displays a <i>roll effect</i> in the area of the ad banner while it appears.
 */
public final class AdTracker {
    private static boolean animating = true;
    private static int offset = 0;
    private static int bLocationX;
    private static int bLocationY;
    private static int adWidth;
    private static int adHeight;
    private static int offsetY = 0;
    private static ShooterCanvas canvas;
    private static Random random = new Random();
    
    private static int effect = 0;

    public AdTracker() {
        
    }
    
    public static void start(int locationX, int locationY, 
    	int width, int height, ShooterCanvas canvas, AdBanner banner)
    {
        bLocationX = locationX;
        bLocationY = locationY;
        adWidth = width;
        adHeight = height;
        AdTracker.canvas = canvas;
        animating = true;
        offset = 0;
        offsetY = 0;
        // Gives 0 to 3; even Integer.MIN_VALUE, which Math.abs leaves negative, yields 0 because
        // it divides evenly by 4.
        effect = Math.abs(random.nextInt()) % 4;
    }

    public static void draw(Graphics g)
    {
        switch(effect)
        {
        // Cases 6 to 9 share code with 0 to 3, but start never selects them.
        case 0:
        case 6:
        	/*  
        	 * Draw ad-banner from left to right
        	 */
        	g.setClip(bLocationX, bLocationY, offset, adHeight);
            offset += 8;
            if(offset > adWidth)
            {
                offset = adWidth;
                animating = false;
            }
            g.drawImage(AdBanner.frameImage, bLocationX, bLocationY, 
        		Graphics.LEFT | Graphics.TOP);
            break;

        case 1:
        case 7:
        	/*  
        	 * Draw ad-banner from up to down
        	 */
            g.setClip(bLocationX, bLocationY, adWidth, offsetY);
            // Grows one pixel per call, so the reveal ends after adHeight + 1 calls.
            offsetY++;
            if(offsetY > adHeight)
            {
                offsetY = adHeight;
                animating = false;
            }
            g.drawImage(AdBanner.frameImage, bLocationX, bLocationY, 
        		Graphics.LEFT | Graphics.TOP);
            break;

        case 2:
        case 8:
        	/*  
        	 * Draw ad-banner from middle to right and left
        	 */
            g.setClip(bLocationX + (adWidth >> 1) - offset, bLocationY, 
        		2 * offset, adHeight);
            // The clip spans offset pixels on each side of the centre, growing 5 per call; for a
            // 240-pixel banner it stops at 120 per side after 25 calls.
            offset += 5;
            if(offset > adWidth >> 1)
            {
                offset = adWidth >> 1;
                animating = false;
            }
            g.drawImage(AdBanner.frameImage, bLocationX, bLocationY, 
        		Graphics.LEFT | Graphics.TOP);
            break;

        case 3:
        case 9:
        	/*  
        	 * Draw ad-banner from middle to up and down
        	 */
            g.setClip(bLocationX, bLocationY + (adHeight >> 1) - offsetY, 
        		adWidth, 2 * offsetY);
            // Same centre-out scheme vertically, one pixel per side per call.
            offsetY++;
            if(offsetY > adHeight >> 1)
            {
                offsetY = adHeight >> 1;
                animating = false;
            }
            g.drawImage(AdBanner.frameImage, bLocationX, bLocationY, 
        		Graphics.LEFT | Graphics.TOP);
            break;
        }
    }

    static boolean isAnimating() {
        return animating;
    }

    static ShooterCanvas getCanvas() {
        return canvas;
    }
    
}
