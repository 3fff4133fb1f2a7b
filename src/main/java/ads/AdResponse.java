/*
 * Holds one parsed ad. parse turns raw server bytes into title, image, text and type, loading the
 * image through AdImageStore's cache or a download, and returns null for status replies that
 * parseResponse rejects.
 */
package ads;

import javax.microedition.lcdui.Image;

public final class AdResponse {
	private String title;
    private Image image;
    private String text;
    private String type;

    public final String getTitle() {
        return title;
    }

    public final Image getImage() {
        return image;
    }

    public final String getText() {
        return text;
    }

    public final String getType() {
        return type;
    }

    public static AdResponse parse(byte response[])
    {
    	AdResponse ad = new AdResponse();
        
        String[] singleAd;
        singleAd = AdImageStore.parseResponse(response);
        
        if (singleAd != null) {
        	ad.title = singleAd[0];
            // The image is loaded only for a non-empty URL; otherwise it stays null, and the fetch
            // thread then needs a non-empty title to accept the ad.
            if (singleAd[1] != null && singleAd[1].length() != 0) {
            	ad.image = AdImageStore.loadImage(singleAd[1]);
            }

        	ad.text = singleAd[2];
            ad.type = singleAd[3];
            
        	return ad;
        } else {
        	return null;
        }
    }

    public final boolean equals(Object object) {
        if(object instanceof AdResponse) {
            AdResponse that = (AdResponse) object;
            return this.toString().equals(that.toString());
        }
        return false;
    }
}
