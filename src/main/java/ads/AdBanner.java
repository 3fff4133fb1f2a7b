/*
 * Draws an advertising banner into an off-screen image and handles key and touch input on it. The
 * constructor loads images and writes static state that every instance shares: position, size,
 * text colour and refresh interval. start() may create one Timer that runs an AdRefreshTask for
 * this banner. refresh() restarts AdTracker, clears frameImage and launches an AdFetchThread.
 * paint() renders the background gradient, icon, text and close hint into offScreenImg, derives
 * frameImage from it and hands screen drawing to AdTracker. Clicks count only after
 * AdRefreshThread sets clickable, and a completed click passes adUrl to an AdLinkOpener.
 */
package ads;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ShooterCanvas;

/**
 * 广告条的绘制、显示策略控制类
 */

public final class AdBanner{
    /**
     * Static, so all instances share one banner position; the constructor resets both coordinates
     * to 0, and the hit tests and the on-screen pressed overlay use them as the banner's top-left
     * corner.
     */
    private static int adX=0, adY=0;
    private int BG_COLOR;
    /**
     * Static, so each construction overwrites the colour and the interval of every existing
     * banner; after the constructor FRESHTIME holds milliseconds, not seconds.
     */
    private static int TEXT_COLOR;
    private static int FRESHTIME;

    private MIDlet midlet;
    private ShooterCanvas canvas;
    /**
     * Created only while null and never set back to null in this class, so only the first banner
     * whose start() enables refresh gets a timer task.
     */
    private static Timer timer=null;
    private Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    /**
     * Set by onCloseKey and onPress and cleared by onRelease; while it is true, paint lays a
     * translucent yellow overlay over the banner.
     */
    private static boolean pressed=false;
    private static Graphics offScreenGraphics=null;//绘制广告条离屏图像用的Graphics
    private String adType=null;

    private Image defaultLogo = null;//默认图标
    private Image iconLogo = null;//广告条图标ICON
    private Image wappLogo = null;//右下角的箭头图片

//*************半透明的广告条*****************
    public static Image frameImage;
    private int gradationColors[];//背景渐变色
    private int glowColor;
//*************************************

//******************
    private static Image offScreenImg;//广告条的离屏图像
//******************
    public static boolean clickable = false;
    /**
     * Press position saved by onPress, so that onRelease can require that the press also fell
     * inside the banner.
     */
    private int x,y;

    private static int closeKey;//关闭键值
    private static String closeKeyHint=null;//关闭键值提示文字

    private String adText=null;//文字广告内容
    private String adUrl=null;//访问网站地址

    /**
     * Reset to 40 by the constructor, while AD_WIDTH comes from offW capped at 360; both are
     * static and shared.
     */
    private static int AD_HEIGHT = 40;//广告条默认高度
    protected static int AD_WIDTH;//广告条宽度
    /**
     * Holds offW*AD_HEIGHT ints and is reused both for the translucent copy and as scratch space
     * in fillPixels.
     */
    private int[] pixelBuffer;//广告条的像素缓冲

    private boolean runAD = true;
    /**
     * Volatile so that a stop() on one thread is seen by a refresh() running on another.
     */
    private volatile boolean active = false;

    /**
     * -1 means no market id was given; paint then uses the opaque off-screen image as frameImage.
     */
    private int market_id = -1;

    /**
     * reloadTime is in seconds: 0 or less disables refresh, 1 to 4 is replaced by 40, and values
     * above 200 are only reported and kept; for example 3 becomes 40000 ms and 60 becomes 60000
     * ms.
     */
    public AdBanner(ShooterCanvas canvas,String apiKey,int posX,int adY,boolean rainbow,int foreColor,int reloadTime,int offW,int offH,MIDlet midlet,int marketid) {
        this.canvas = canvas;
        market_id = marketid;
        AdSettings.setPid(apiKey);
        adX=0;
        AdBanner.adY=0;
        AdSettings.setTestMode(false);
        TEXT_COLOR=foreColor;
        this.FRESHTIME=reloadTime;
        if(FRESHTIME<=0){
            FRESHTIME = 0;
        } else {
            if(FRESHTIME < 5)
            {
                System.err.println("Fresh ads Interval("+FRESHTIME+") seconds must be >= "+5);
                FRESHTIME = 40;
            } else if(FRESHTIME > 200)
            {
                System.err.println("Fresh ads Interval("+FRESHTIME+") seconds must be <= "+200);
            }
        }
        //刷新间隔由秒换算为毫秒
        FRESHTIME = FRESHTIME * 1000;

        this.AD_WIDTH=offW;
        // Only AD_WIDTH is capped; offScreenImg and pixelBuffer still use offW, so an offW
        // above 360 leaves them wider than the drawn banner.
        if(this.AD_WIDTH>360)this.AD_WIDTH=360;//广告条最大宽度为360

        AD_HEIGHT = 40;

        //默认广告条标识
        if(this.defaultLogo==null)
            try {
                // If /30.png cannot be loaded, defaultLogo stays null, so setIcon(null) leaves the
                // banner without an icon.
                this.defaultLogo = Image.createImage("/30.png");
            } catch (IOException ex) {
            }

        // The market id is set first and the fixed media id 59 then replaces it; this order is kept.
        AdSettings.setMediaId(this.readMarketId());
        AdSettings.setMediaId(59);

        this.midlet=midlet;
        this.BG_COLOR=0x00ff0000;//渐变起始色
        this.glowColor=0x00808000;//渐变结束色
        // Replaced on each construction with an image offW wide, which paint then draws into.
        offScreenImg=Image.createImage(offW,AD_HEIGHT);
        try
        {
            this.wappLogo = Image.createImage("/ads.png");
        } catch (IOException ex)
        {
        }
        pixelBuffer=new int[offW*AD_HEIGHT];
    }


    /**
     * Reads the market ID from the resource '/wooboo_market_id.txt'.
     *
     * @return
     * the id read from the file, or 1 if it cannot be read
     */
    private int readMarketId()
    {
        // Falls back to 1 on any exception, for example when the resource is missing or its text
        // is not a plain integer.
        int mid = 1;
        InputStream inputStream = null;
        try
        {
            // getResourceAsStream returns null for a missing resource; the available() call then
            // throws and the catch returns 1.
            inputStream = this.getClass().getResourceAsStream("/wooboo_market_id.txt");

            // The buffer is sized from available(); if read() yields more bytes than that, the
            // array write throws and the fallback applies.
            byte buffer[]=new byte[inputStream.available()];
            int index=0;
            int readnum=-1;
            while((readnum=inputStream.read())!=-1){
                buffer[index++]=(byte)readnum;
            }

            // Integer.parseInt does not trim, so a trailing newline or space in the file also ends
            // in the fallback value 1.
            mid = Integer.parseInt(new String(buffer));
        } catch (Exception ex1)
        {
            ex1.printStackTrace();
            System.out.println("Not Find marketid.txt");
            mid = 1;
        } finally{
            // Closing in finally releases the stream on both the success path and the failure
            // path.
            if(null != inputStream)
            {
                try
                {
                    inputStream.close();
                } catch (IOException exx1)
                {
                    exx1.printStackTrace();
                }
            }
        }
        return mid;
    }

    /**
     * Each visible paint redraws the whole off-screen banner, refreshes frameImage when needed,
     * and draws the pressed overlay on screen after AdTracker.
     */
    public final void paint(Graphics g) {
        if (AdSettings.isVisible()==true) {
            // Static and taken only once, so later paints keep drawing through the first Graphics
            // obtained.
            if(offScreenGraphics==null){
                offScreenGraphics=offScreenImg.getGraphics();
            }
            Graphics workingGraphics=offScreenGraphics;
            try
            {
//绘制背景渐变
                int clipX=0;
                int clipY=0;
                int clipW=0+AD_WIDTH;
                int clipH=0+AD_HEIGHT;

                int h=AD_HEIGHT;
                if (h > 0) {
                    // clipH and h both equal AD_HEIGHT, so the gradient table is built on the
                    // first paint and then reused.
                    if(this.gradationColors == null || clipH!=h)
                    {
                        int firstColor = this.BG_COLOR;
                        int lastColor = this.glowColor;
                        int[] tempRGBColors;
                        if (h <= 0) {
                            tempRGBColors = new int[0];
                        } else {
                            int[] array = new int[h];
                            int length = array.length;
                            if (length != 0) {
                                if (length == 1) {
                                    array[0] = firstColor;
                                } else {
                                    int startA = firstColor >>> 24;
                                    int startR = firstColor >>> 16 & 0xFF;
                                    int startG = firstColor >>> 8 & 0xFF;
                                    int startB = firstColor & 0xFF;
                                    int endA = lastColor >>> 24;
                                    int endR = lastColor >>> 16 & 0xFF;
                                    int endG = lastColor >>> 8 & 0xFF;
                                    int endB = lastColor & 0xFF;

                                    //各分量每行的增量（8位定点小数）
                                    int stepA = (endA - startA << 8) / (length - 1);
                                    int stepR = (endR - startR << 8) / (length - 1);
                                    int stepG = (endG - startG << 8) / (length - 1);
                                    int stepB = (endB - startB << 8) / (length - 1);

                                    int curA = startA << 8;
                                    int curR = startR << 8;
                                    int curG = startG << 8;
                                    int curB = startB << 8;
                                    array[0] = firstColor;

                                    for (int k = 1; k < length; k++) {
                                        curA += stepA;
                                        curR += stepR;
                                        curG += stepG;
                                        curB += stepB;
                                        // Shifts each channel's integer part back into place and
                                        // masks it: alpha moves from bits 8-15 to 24-31, red to
                                        // 16-23, green keeps 8-15 and blue drops its fraction.
                                        array[k] = curA << 16 & 0xFF000000 | curR << 8 & 0xFF0000 | curG & 0xFF00 | curB >>> 8;
                                    }
                                }
                            }
                            tempRGBColors = array;
                        }
                        this.gradationColors=tempRGBColors;//填充广告条背景颜色
                    }

                    workingGraphics.setColor(this.BG_COLOR);//填充底色;
                    // Row i takes gradationColors[i] only while i is below the banner width, which
                    // holds for every row once the banner is at least 40 pixels wide.
                    for (int i=0;i<h;i++)
                    {
                        if (i >= 0 && i < clipW)
                        {
                            workingGraphics.setColor(this.gradationColors[i]);
                        }
                        workingGraphics.drawLine(clipX,clipY,clipX+clipW,clipY);
                        clipY++;
                    }

                    workingGraphics.setStrokeStyle(Graphics.SOLID);
                }
//绘制背景渐变
                //点击显示阴影层
                if(pressed==true){
                    // Drawn after the background and before the text, so the icon and text stay on
                    // top of the highlight.
                    this.fillPixels(0,0,this.AD_WIDTH,this.AD_HEIGHT,0x66FFFF00,offScreenGraphics);
                }

                //绘制文字或图标
                String text=this.adText==null?"":this.adText;
                // An icon without text is centred, and the hint goes at the bottom next to it.
                // Otherwise the icon sits at the left, the text goes top-left of what remains, the
                // hint goes at the bottom and the arrow at the bottom-right corner.
                if(text.length()==0&&this.iconLogo!=null){
                    workingGraphics.drawImage(this.iconLogo,0+AD_WIDTH/2,(0+this.AD_HEIGHT/2),Graphics.VCENTER|Graphics.HCENTER);
                    workingGraphics.setColor(this.TEXT_COLOR);
                    workingGraphics.setFont(this.font);
                    if(closeKeyHint!=null)
                    {
                        // An icon wider than half the banner pulls the hint 3 pixels left.
                        if (iconLogo.getWidth() > AD_WIDTH/2)
                        workingGraphics.drawString(closeKeyHint, 2+this.iconLogo.getWidth()-3, (0+this.AD_HEIGHT), Graphics.LEFT | Graphics.BOTTOM);
                        else
                        workingGraphics.drawString(closeKeyHint, 2+this.iconLogo.getWidth(), (0+this.AD_HEIGHT), Graphics.LEFT | Graphics.BOTTOM);
                    }
                }else{
                    int addwidth=0;
                    if(this.iconLogo!=null){
                        workingGraphics.drawImage(this.iconLogo,1+(iconLogo.getWidth()/2),(0+this.AD_HEIGHT/2),Graphics.VCENTER|Graphics.HCENTER);
                        addwidth=iconLogo.getWidth();
                    }
                    workingGraphics.setColor(this.TEXT_COLOR);
                    workingGraphics.setFont(this.font);
                    workingGraphics.drawString(text,addwidth+2,2,Graphics.LEFT|Graphics.TOP);
                    workingGraphics.setFont(this.font);
                    if(closeKeyHint!=null)
                        workingGraphics.drawString(closeKeyHint, addwidth+2, (0+this.AD_HEIGHT), Graphics.LEFT | Graphics.BOTTOM);
                    //在右下角绘制箭头
                    if(this.wappLogo!=null)
                    workingGraphics.drawImage(this.wappLogo,0+this.AD_WIDTH,(0+this.AD_HEIGHT),Graphics.BOTTOM|Graphics.RIGHT);
                }
            } catch (Exception ex)
            {
            }

            // Only when a market id was given is the translucent copy built, and only once until
            // refresh clears frameImage; otherwise the opaque off-screen image is used directly.
            if(market_id!=-1)
            {
                if(frameImage == null)
                {
                    // With scan length AD_WIDTH, this fills the first AD_WIDTH*AD_HEIGHT entries
                    // of the buffer.
                    offScreenImg.getRGB(pixelBuffer, 0, AD_WIDTH, 0, 0, AD_WIDTH, AD_HEIGHT);
                    //降低每个像素的alpha分量
                    int index = 0;
                    for(index=0;index<pixelBuffer.length;index++)
                    {
                        // Masking the alpha byte with 0xAA turns a fully opaque pixel (alpha 0xFF)
                        // into one with alpha 0xAA and leaves its colour unchanged.
                        pixelBuffer[index] = pixelBuffer[index] & 0xAAFFFFFF;
                    }
                    frameImage = Image.createRGBImage(pixelBuffer, AD_WIDTH, AD_HEIGHT, true);
                }
            }else{
                frameImage = offScreenImg;
            }

            // The pressed overlay is drawn after AdTracker, at the shared adX/adY, so it lands on
            // top of the banner on screen.
            AdTracker.draw(g);
            if(pressed)
            {
                this.fillPixels(adX, adY, AD_WIDTH, AD_HEIGHT, 0x66FFFF00, g);
            }

        } else {
            AdSettings.setVisible(false);
        }
    }
    /**
     * 广告条可点击时，按下关闭键则显示点击效果
     * @param keycode int
     */
    public final boolean onCloseKey(int keycode){
         // Key presses count only after AdRefreshThread sets clickable when the animation
         // ends.
         if (clickable && keycode == closeKey){
            pressed=true;
            // The repaint shows the pressed overlay at once.
            this.canvas.repaint();
            return true;
        }
        return false;
    }

    /**
     * 按下按键
     */
    public final boolean onPress(int x, int y) {
        this.x=x;
        this.y=y;
        //如果在当前广告条内
        if(clickable&&(x >= adX&&x <= this.adX + AD_WIDTH)&&(y >= adY&&y <= (this.adY + AD_HEIGHT))){
            pressed=true;
            this.canvas.repaint();
            return true;
        }else{
            return false;
        }
    }

    /**
     * 抬起按键
     */
    public final boolean onRelease(int x, int y){
        // A release inside after a press inside opens adUrl, if one is set, and ends the click. A
        // press inside with a release outside only cancels. Every other case just clears pressed
        // and returns false.
        if(clickable == true){
            if((x >= adX &&x <= this.adX + AD_WIDTH)&&(y >= adY&&y <= (this.adY + AD_HEIGHT))){
                if ((this.x >= adX &&this.x <= this.adX + AD_WIDTH)&&(this.y >= adY&&this.y <= (this.adY + AD_HEIGHT))){
                if(this.adUrl!=null)
                {
                    new AdLinkOpener(this,adUrl).start();
                }
                pressed=false;
                clickable=false;
                this.canvas.repaint();
                return true;
                }
            } else if ((this.x >= adX &&this.x <= this.adX + AD_WIDTH)&&(this.y >= adY&&this.y <= (this.adY + AD_HEIGHT))){
                pressed=false;
                clickable=false;
                this.canvas.repaint();
                return true;
            }
        }
        pressed=false;
        return false;
    }

    /** 画布：填充矩形 */
    private void fillPixels(int x,int y,int w,int h,int color,Graphics g){
        // Overwrites the entire shared buffer with one colour and blends a w by h block of it with
        // alpha, so w*h must not exceed the buffer length; it leaves g's colour set to that value.
        int pixels[] = pixelBuffer;
        int i;
        for(i=0; i<pixels.length; i++) pixels[i] = color;
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
        g.setColor(color);
    }

    /**
     * Sets the close key and hint for every banner; until this runs, closeKeyHint is null and
     * paint draws no hint.
     */
    public static void init(int nn){
        // The close key is the 0 key, as the hint text says.
        closeKey=Canvas.KEY_NUM0;//关闭键值为数字键0
        closeKeyHint="Жми 0";
    }

    //启动广告条
    public final void start(){
        // An interval of 0 leads to scheduleRefresh(false), which creates no timer.
        this.runAD=true;
        // active being true is what lets refresh start a new banner cycle; stop() clears it.
        this.active = true;
        if(FRESHTIME==0){
            scheduleRefresh(false);
        } else{
            scheduleRefresh(true);
        }
    }
    //停止广告条
    public final void stop(){
        this.active=false;
        this.runAD=false;
    }

    //是否要定时获取刷新广告
    private void scheduleRefresh(boolean enable){
        // The first refresh runs AD_DELAY ms after scheduling and then every FRESHTIME ms; a later
        // start() reuses the existing static timer.
        if(enable==true && FRESHTIME>0){
                if(timer==null){
                timer = new Timer();
                refreshAd = new AdRefreshTask(this);

                //延迟后按刷新间隔定时刷新广告内容
                timer.schedule(refreshAd, AD_DELAY, FRESHTIME);
                }
        }else if(enable==false && timer!=null){
                    // Disabling only clears runAD; the existing timer task stays scheduled.
                    this.runAD=false;
        }
    }
    private static TimerTask refreshAd;
    private int AD_DELAY = 2000;

    /**
     * These package-level static accessors let other classes in this package read and change a
     * banner's private fields.
     */
    static String getAdType(AdBanner banner) {
        return banner.adType;
    }

    //获得midlet.
    static MIDlet getMidlet(AdBanner banner) {
        return banner.midlet;
    }

    static ShooterCanvas getCanvas(AdBanner banner) {
        return banner.canvas;
    }

    static void setAdText(AdBanner banner, String text) {
        banner.adText=text;
    }

    static void setAdUrl(AdBanner banner, String url) {
        banner.adUrl=url;
    }

    static void setAdType(AdBanner banner, String adType) {
        banner.adType=adType;
    }

    static void setIcon(AdBanner banner, Image image) {
        // A null image falls back to defaultLogo, which may itself be null.
        if(image==null){
            banner.iconLogo=banner.defaultLogo;
        }else{
            banner.iconLogo=image;
        }
    }

    static boolean isRunning(AdBanner banner) {
        return banner.runAD;
    }

    static void refresh(AdBanner banner) {
        // Does nothing after stop(), because only an active banner starts a new AdTracker cycle
        // and content fetch.
        if(banner.active == true){
            AdTracker.start(AdBanner.adX,AdBanner.adY,AdBanner.AD_WIDTH,AdBanner.AD_HEIGHT, banner.canvas,banner);
            // Clearing frameImage forces paint() to rebuild the translucent copy from the new
            // content.
            frameImage = null;
            new Thread(new AdFetchThread(banner)).start();
        }
    }

}
