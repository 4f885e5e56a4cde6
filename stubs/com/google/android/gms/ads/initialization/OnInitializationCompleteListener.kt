/* Part of the Google Mobile Ads stand-in (see MobileAds.kt). */
package com.google.android.gms.ads.initialization

interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
