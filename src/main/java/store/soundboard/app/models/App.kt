/*
 * Holds one app's name, color strings for each screen part, AdMob unit ids, test devices as a
 * single string, and a title flag.
 */
package store.soundboard.app.models

/**
 * Every field is a var, so mutating an instance changes its equals and hashCode.
 */
data class App(
    var name: String,
    var colorTopBar: String,
    var colorTopBarText: String,
    var colorTabIndicator: String,
    var colorContainerBackground: String,
    var colorContainerText: String,
    var colorButton: String,
    var colorButtonText: String,
    var adMobBannerId: String,
    var adMobInterstitialId: String,
    var adMobRewardedId: String,
    var adMobNativeId: String,
    var adMobTestDevices: String,
    var useTitle: Boolean
)
