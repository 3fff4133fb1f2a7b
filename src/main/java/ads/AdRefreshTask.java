/*
 * Timer task that refreshes the banner on each run, but only while the banner reports itself
 * running.
 */
package ads;

import java.util.TimerTask;

final class AdRefreshTask extends TimerTask {

    AdRefreshTask(AdBanner adObject) {
        this.adObject = adObject;
    }

    public final void run() {
    	if (AdBanner.isRunning(adObject)) {
    		AdBanner.refresh(adObject);
    	}
    }

    private final AdBanner adObject;
}
