/*
 * Stand-in for Google Mobile Ads (AdMob), an ad service that can't be had here: initialization
 * completes at once, and an AdView takes its requests and shows no ad.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(object : InitializationStatus {})
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** The last request taken; no ad is shown for it. */
    var request: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        this.request = request
    }
}
