// Stand-in for the SuperAwesome SDK (an ad network, not rebuilt): only what the adapter calls.
// Events are posted to the main looper: a load fills the placement, a play shows the ad, then ends
// a video, then closes.
package tv.superawesome.sdk.publisher

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object AwesomeAds {
    var debug: Boolean? = null
        private set

    fun init(application: Application, debug: Boolean) {
        this.debug = debug
    }
}

enum class SAEvent { adLoaded, adEmpty, adFailedToLoad, adAlreadyLoaded, adShown, adFailedToShow, adClicked, adEnded, adClosed }

fun interface SAInterface {
    fun onEvent(placementId: Int, event: SAEvent?)
}

private fun post(listener: SAInterface?, placementId: Int, vararg events: SAEvent) {
    Handler(Looper.getMainLooper()).post { events.forEach { listener?.onEvent(placementId, it) } }
}

/** The full-screen ads: placements filled by a load, until played. */
open class SAFullscreenAd internal constructor(private val video: Boolean) {
    private var listener: SAInterface? = null
    private val available = HashSet<Int>()
    var testMode = false
        private set

    fun setListener(listener: SAInterface) {
        this.listener = listener
    }

    fun enableTestMode() {
        testMode = true
    }

    fun hasAdAvailable(placementId: Int) = placementId in available

    /**
     * Every load answers adLoaded, whereas the SuperAwesome SDK can answer adEmpty or
     * adFailedToLoad.
     */
    fun load(placementId: Int, context: Context) {
        available.add(placementId)
        post(listener, placementId, SAEvent.adLoaded)
    }

    fun play(placementId: Int, context: Context) {
        if (!available.remove(placementId)) post(listener, placementId, SAEvent.adFailedToShow)
        else if (video) post(listener, placementId, SAEvent.adShown, SAEvent.adEnded, SAEvent.adClosed)
        else post(listener, placementId, SAEvent.adShown, SAEvent.adClosed)
    }
}

object SAInterstitialAd : SAFullscreenAd(false)

object SAVideoAd : SAFullscreenAd(true) {
    /**
     * These three options have empty bodies here, while the SuperAwesome SDK applies them to its
     * video player.
     */
    fun enableSmallClickButton() {}

    fun enableCloseButton() {}

    fun setCloseButtonWarning(warning: Boolean) {}
}

class SABannerAd(context: Context) : FrameLayout(context) {
    private var listener: SAInterface? = null
    private var placementId = 0
    private var available = false

    fun setListener(listener: SAInterface) {
        this.listener = listener
    }

    /**
     * This banner ignores test mode, while the SuperAwesome banner applies it to its requests.
     */
    fun setTestMode(testMode: Boolean) {}

    fun setColorTransparent() {
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun load(placementId: Int) {
        this.placementId = placementId
        available = true
        post(listener, placementId, SAEvent.adLoaded)
    }

    fun hasAdAvailable() = available

    fun play(context: Context) {
        available = false
        visibility = VISIBLE
        post(listener, placementId, SAEvent.adShown)
    }

    fun close() {
        listener = null
    }
}
