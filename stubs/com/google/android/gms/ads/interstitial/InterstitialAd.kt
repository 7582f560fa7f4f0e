// Stand-in for the Google Mobile Ads SDK's interstitial ad: showing it only logs its unit id.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.answerLoad

class InterstitialAd(val adUnitId: String) {
    fun show(activity: Activity) {
        Log.i("Ads", "Interstitial ad shown: $adUnitId")
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            answerLoad(adUnitId, callback) { InterstitialAd(adUnitId) }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
