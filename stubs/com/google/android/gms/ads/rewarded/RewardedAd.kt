// Stand-in for the Google Mobile Ads SDK's rewarded ad: showing it only logs its unit id.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.answerLoad

class RewardedAd(val adUnitId: String) {
    /**
     * Only logs and never calls the listener; the real SDK shows the ad and calls it on reward.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        Log.i("Ads", "Rewarded ad shown: $adUnitId")
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            answerLoad(adUnitId, callback) { RewardedAd(adUnitId) }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
