/*
 * Runs one ad request and pushes the result into an AdBanner. AdSettings.fetch supplies an
 * AdResponse, whose title, link text, type and image are copied onto the banner through its static
 * setters. The canvas is then told whether the ad is usable, and on success an AdRefreshThread is
 * started. The shared AdSettings visibility flag is set to match the outcome.
 */
package ads;

final class AdFetchThread implements Runnable {
    AdFetchThread(AdBanner adObject) {
        this.adObject = adObject;
    }

    public final void run()
    {
        AdResponse response = null;

        // A SecurityException from fetch reports an error and asks the canvas to exit; response
        // stays null, so the next block also takes its error path.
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
	        	AdSettings.setVisible(false);
	        	AdBanner.getCanvas(adObject).onReceiveError();
	        }
	        else
	        {
	            if(response.getTitle() != null && response.getTitle().length() != 0) {
	            	AdBanner.setAdText(adObject, response.getTitle());
	            } else {
	              	AdBanner.setAdText(adObject, null);
	            }
	
	        	AdBanner.setAdUrl(adObject, response.getText());
	        	AdBanner.setAdType(adObject, response.getType());
	            if(response.getImage() != null) {
	            	AdBanner.setIcon(adObject, response.getImage());
	            } else {
	            	AdBanner.setIcon(adObject, null);
	            }
	            
	            // An ad is rejected when it has no link text, or when it has neither a non-empty
	            // title nor an image; e.g. text with an empty title and no image still reports an
	            // error, though its fields were already set on the banner.
	            if (response.getText() == null ||
	        		((response.getTitle() == null
	        	|| response.getTitle().length() == 0) && response.getImage() == null))
	            {
	            	AdBanner.getCanvas(adObject).onReceiveError();
	            } else {
	            	AdSettings.setVisible(true);
	            	System.out.println("Get ad from ExampleAds servers");
	        		AdBanner.getCanvas(adObject).onReceiveReady();
	            	new AdRefreshThread().start();
	            }
	        }
        }
        catch(Exception exception) 
        {
        	// Any exception while applying the response hides the ad without notifying the canvas.
        	AdSettings.setVisible(false);
        }
        finally
        {
        	System.gc();
        }
    }

    private final AdBanner adObject;
}
