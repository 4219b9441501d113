// Stand-in for the mediation host SDK (not this project's code): the base of a banner agent.
package com.cleversolutions.ads.mediation;

import android.view.View;
import com.cleversolutions.ads.AdSize;

public abstract class MediationBannerAgent extends MediationAgent {
    private AdSize size = AdSize.BANNER;
    private AdSize loadedSize = AdSize.BANNER;
    /** Whether the host's refresh timer is paused, for the host to read. */
    public boolean refreshPaused;

    public abstract View getView();

    /** The size the host asks for. */
    public AdSize getSize() {
        return size;
    }

    public void setSize(AdSize size) {
        this.size = size;
    }

    public AdSize getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(AdSize size) {
        loadedSize = size;
    }

    /** 0 BANNER, 1 LEADERBOARD, 2 MEDIUM_RECTANGLE. */
    public int getLoadedSizeIndex() {
        if (loadedSize.equals(AdSize.LEADERBOARD)) return 1;
        return loadedSize.equals(AdSize.MEDIUM_RECTANGLE) ? 2 : 0;
    }

    /** A standard size is taken as the loaded size; any other is reported as a wrong size. */
    public boolean validateSize() {
        if (size.equals(AdSize.BANNER) || size.equals(AdSize.LEADERBOARD) || size.equals(AdSize.MEDIUM_RECTANGLE)) {
            loadedSize = size;
            return true;
        }
        onAdWrongSize();
        return false;
    }

    public void onAdWrongSize() {
        cached = false;
        report("wrong size");
    }

    public void hideAd() {
    }

    /** Seconds to the next refresh. */
    public float onRefreshed() {
        return 30f;
    }

    public void setRefreshTimerPause(boolean paused) {
        refreshPaused = paused;
    }
}
