package ads;

import javax.microedition.lcdui.Image;

final class AdFetchThread implements Runnable {
    AdFetchThread(AdBanner adObject) {
        this.adObject = adObject;
    }

    public final void run()
    {
        AdResponse response = null;

        try {
            response = AdSettings.fetch();
        } catch (SecurityException se) {
        	AdBanner.getCanvas(adObject).onReceiveError();
        	AdBanner.getCanvas(adObject).exitApp();
		}
        
        try
        {           
	        if(response == null)
	        {
	        	AdSettings.setLoading(false);
	        	AdBanner.getCanvas(adObject).onReceiveError();
	        }
	        else
	        {
	            if(response.getTitle() != null && response.getTitle().length() != 0) {
	            	AdBanner.setAdText(adObject, response.getTitle());
	            } else {
	              	AdBanner.setAdText(adObject, (String) null);
	            }
	
	        	AdBanner.setAdUrl(adObject, response.getText());
	        	AdBanner.setTitle(adObject, response.getType());
	            if(response.getImage() != null) {
	            	AdBanner.setIcon(adObject, response.getImage());
	            } else {
	            	AdBanner.setIcon(adObject, (Image) null);
	            }
	            
	            if (response.getText() == null ||
	        		((response.getTitle() == null
	        	|| response.getTitle().length() == 0) && response.getImage() == null))
	            {
	            	AdBanner.getCanvas(adObject).onReceiveError();
	            } else {
	            	AdSettings.setLoading(true);
	            	System.out.println("Get ad from ExampleAds servers");
	        		AdBanner.getCanvas(adObject).onReceiveReady();
	            	new AdRefreshThread().start();
	            }
	        }
        }
        catch(Exception exception) 
        {
        	AdSettings.setLoading(false);
        }
        finally
        {
        	System.gc();
        }
    }

    private final AdBanner adObject;
}
