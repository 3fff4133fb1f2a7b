/*
 * Holds global ad request settings and performs the request. fetch builds a form-encoded body from
 * a placement code derived from the banner width, the publisher id, and device details read from
 * system properties, posts it to the test, direct or gateway endpoint, and parses the reply with
 * AdResponse.parse. Network failures toggle between direct and gateway mode and retry up to three
 * times. The visibility flag is set by the fetch thread after each attempt.
 */
package ads;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The class contains some attribute that is used in the ad server request 
 * URLs and methods of composing ad server request URL.
 */
public final class AdSettings {

    /**
     * Volatile so writes from the fetch thread are seen by other threads.
     */
    private static volatile boolean isVisible = false;
    private static String platformType;
    private static String imei;
    /**
     * Selects the gateway endpoints; flipped after each failed request, so attempts alternate
     * between direct and gateway connections.
     */
    private static boolean isWap = false;
    private static String operator;
    private static String locale;
    private static String pid;
    /**
     * Consecutive failures in the current retry chain; reset to 0 on success or after the fourth
     * failure.
     */
    private static int failedCount;
    private static boolean isTestMode = false;
    /**
     * Placement code computed once from the banner width on the first fetch and reused afterwards.
     */
    private static String adLocation;
    private static int mediaId = 1;
    

    /**
     * Reads the SMS service centre number and maps its prefix to an operator code, using a
     * built-in number when the property is missing or unreadable. The result is kept in operator,
     * which fetch later reads to pick the gateway host, so this must run before that choice.
     */
    private static String detectOperator() {
        String smsc = "+8613800100500";
        try
        {
            smsc = System.getProperty("wireless.messaging.sms.smsc");
        }
        catch(Exception _ex) { }
        if(smsc == null || smsc.length() == 0)
            smsc = "+8613800100500";
        if(smsc.startsWith("+86130"))
            operator = "11";
        else
        if(smsc.startsWith("+86138"))
            operator = "5";
        else
            operator = "12";
        return operator;
    }

    /**
     * Omits the parameter for null or empty values, so absent data never produces a bare "name=".
     */
    private static void appendParam(StringBuffer sb, String name, String value)
    {
        if(value != null && value.length() > 0)
            sb.append("&").append(name).append("=").append(value);
    }

    protected static AdResponse fetch()
    {
        AdResponse response = null;
        OutputStreamWriter os = null;
        HttpConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        OutputStream out = null;
        
        try 
        {
        	baos = new ByteArrayOutputStream();
            StringBuffer sb = new StringBuffer();
            int width = AdBanner.AD_WIDTH;
            String pit = null;
            if(AdSettings.adLocation == null)
            {
                // Width thresholds: 300 and up gives "1", 216 to 299 "2", 168 to 215 "3", 120 to
                // 167 "4", and anything narrower "2"; e.g. a 240-pixel banner gets "2".
                if(width >= 300)
                    pit = "1";
                else
                if(width < 300 & width >= 216)
                    pit = "2";
                else
                if(width < 216 & width >= 168)
                    pit = "3";
                else
                if(width < 168 & width >= 120)
                    pit = "4";
                else
                    pit = "2"; 
                AdSettings.adLocation = pit;
            }
            // pit is appended first without a leading '&', so every other parameter can be added
            // with one.
            sb.append("pit").append("=").append(AdSettings.adLocation);
            appendParam(sb, "ifm", "1");
            appendParam(sb, "mt", detectPlatform());
            appendParam(sb, "bs", "7");
            appendParam(sb, "pid", pid);
            appendParam(sb, "csdk", "j2me");
            appendParam(sb, "sdk", "1.2");
            appendParam(sb, "uid", detectImei());
            appendParam(sb, "on", detectOperator());
            appendParam(sb, "ml", detectLocale());
            appendParam(sb, "mid", String.valueOf(mediaId));
            String body = sb.toString();
            Connection conn = null;
            if(AdSettings.isTestMode)
            {
                conn = Connector.open("http://ads.example/t/test");
            }
            else
            if(!isWap)
            {
                conn = Connector.open("http://ads.example/j/p1");
            }
            else
            {
                // In gateway mode the operator code picks the proxy address, and X-Online-Host
                // names the real host for the gateway to forward to.
                if(!operator.equals("12"))
                    conn = Connector.open("http://10.0.0.172/j/p1");
                else
                    conn = Connector.open("http://10.0.0.200/j/p1");
                ((HttpConnection)conn).setRequestProperty("X-Online-Host", "ads.example");
            }
            if(null != conn)
            {
                connection = (HttpConnection)conn;
            }
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(body.length()));
            out = connection.openOutputStream();
            os = new OutputStreamWriter(out);
            os.write(body);
            // The writer is closed and nulled before reading, so the body is sent first and the
            // finally block does not close it again.
            os.close();
            os = null;
            
            is = connection.openInputStream();
            int ch = 0;
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            byte data[];
            if ((data = baos.toByteArray()) != null) {
            	response = AdResponse.parse(data);
            }
            failedCount = 0;
        }
        catch(Exception e) 
        {
        	System.out.println("NET link error! try to WAP");
        	// Each failure flips the mode: a failed direct attempt retries through the gateway,
        	// and a second failure goes back to direct. After the fourth consecutive failure the
        	// count resets, so a later call starts a fresh chain.
        	if (!isWap) {
        		isWap = true;
        	} else {
        		isWap = false;
        	}
        	failedCount++;
        	if (failedCount < 4) {
        		fetch();
        		return response;
        	} else {
        		failedCount = 0;
        	}
        	
        }
        finally 
        {
        	try 
        	{
        		if(null != os)
        			os.close();
        		if(null != connection)
        			connection.close();
        		if(null != is)
        			is.close();
        		if(null != baos)
        			baos.close();
        		if(null != out)
        			out.close();
        	}
        	catch(Exception e) { }
        }

        return response;
    }
    
    /**
     * set the publisher ID that identifies the registered ad publisher.
     * @param s the string of publisher ID.
     */
    public static void setPid(String s)
    {
        pid = s;
    }

    /**
     * Tries several platform-specific properties in turn, keeping the first non-empty value, and
     * falls back to "00000000" when none is set or reading throws. Starting from "" makes every
     * call redo the lookup.
     */
    private static String detectImei()
    {
        imei = "";
        try
        {
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("phone.IMEI");
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("com.siemens.IMEI");
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("com.samsung.imei");
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("com.sonyericsson.imei");
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("IMEI");
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("com.motorola.IMEI");
            if(imei == null || imei.length() == 0)
                imei = System.getProperty("com.nokia.mid.imei");
        }
        catch(Exception _ex) { }
        if(imei == null || imei.length() == 0)
            imei = "00000000";
        return imei;
    }
    
    /**
     * Returns the microedition.platform property, or "j2me" when it is missing, empty or
     * unreadable.
     */
    private static String detectPlatform()
    {
        try
        {
            platformType = System.getProperty("microedition.platform");
        }
        catch(Exception _ex)
        {
            platformType = "j2me";
        }
        if(platformType == null || platformType.length() == 0)
            platformType = "j2me";
        return platformType;
    }

    /**
     * Sets locale to "0" when the device locale ends with zh-cn in any case; otherwise locale
     * keeps its previous value, which starts null and is then left out of the request.
     */
    private static String detectLocale()
    {
        String platformLocale = null;
        try
        {
            platformLocale = System.getProperty("microedition.locale");
        }
        catch(Exception _ex)
        {
            platformLocale = "zh-CN";
        }
        if(platformLocale.toLowerCase().endsWith("zh-cn"))
        	AdSettings.locale = "0";
        return AdSettings.locale;
    }
    
    /**
     * When set, fetch posts to the test endpoint regardless of direct or gateway mode.
     */
    public static void setTestMode(boolean flag)
    {
        isTestMode = flag;
    }

    /**
     * Sent as the mid parameter; defaults to 1.
     */
    public static void setMediaId(int i)
    {
        mediaId = i;
    }

    public static boolean isVisible() {
		return isVisible;
	}

	public static void setVisible(boolean isVisible) {
		AdSettings.isVisible = isVisible;
	}
    
}
