// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows no ads.
// Loads answer later on the main thread: an ad for a non-empty unit id, an error for an empty one.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    var configuration: RequestConfiguration? = null
        private set

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete() }
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

class RequestConfiguration(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids }

        fun build() = RequestConfiguration(testDeviceIds)
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Answers a load on the main thread, as the service does once its request returns. */
fun <T> answerLoad(adUnitId: String, callback: AdLoadCallback<T>, ad: () -> T) {
    Handler(Looper.getMainLooper()).post {
        if (adUnitId.isEmpty()) callback.onAdFailedToLoad(LoadAdError("Empty ad unit id"))
        else callback.onAdLoaded(ad())
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

/** A plain, empty view of the banner's size in its place. */
class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String = ""

    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(((adSize?.width ?: 0) * density).toInt(), ((adSize?.height ?: 0) * density).toInt())
    }
}
