/*
 * Opens an ad's link on its own thread. It sends a POST to the URL to learn where a temporary
 * redirect points, then, for ad types 1, 2, 6 and 9, hands that address to the MIDlet's
 * platformRequest. The ad type comes from the banner as a decimal string, as produced by the
 * response parser.
 */
package ads;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class AdLinkOpener extends Thread {

    AdLinkOpener(AdBanner adObject, String urlString) {
        this.adObject = adObject;
        url = urlString;
    }

    public final void run() {
        // A non-numeric type string throws here and ends the thread before any request.
        int adType = Integer.parseInt(AdBanner.getAdType(adObject));
        String newurl = null;
        HttpConnection hc = null;

        try {
            hc = (HttpConnection)Connector.open(url);
            hc.setRequestMethod(HttpConnection.POST);
            // Only a 302 answer sets a target, taken from getURL; any other code leaves newurl
            // null and nothing is opened. A failed connection falls back to the original URL.
            if(hc.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP){
                newurl = hc.getURL();
            }
            hc.close();
        }catch (Exception e) {
            newurl = url;
        }

        if(newurl != null) {
        // Types 3, 4, 5, 7 and 8, and unlisted values, open nothing.
        switch (adType){
	        case 1:
	            try {
	            	AdBanner.getMidlet(adObject).platformRequest(newurl);
	            } catch (Exception e) {
	            }
	            break;
	        case 2:        	
	            try {
	            	AdBanner.getMidlet(adObject).platformRequest(newurl);
	            } catch (Exception e) {
	            }
	            break;
	        case 3:
	        	break;
	        case 4:
	        	break;
	        case 5:
	        	break;
	        case 6:
	            try {
	            	AdBanner.getMidlet(adObject).platformRequest(newurl);
	            } catch (Exception e) {
	            }
	            break;
	        case 7:
	        	break;
	        case 8:
	        	break;
	        case 9:
	            try {
	            	AdBanner.getMidlet(adObject).platformRequest(newurl);
	            } catch (Exception e) {
	            }
	            break;
        	}
        }
    }

    private final AdBanner adObject;
    private final String url;
}
