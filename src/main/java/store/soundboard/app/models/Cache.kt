/*
 * Keeps one process-wide App in APP; reading it before assignment throws.
 */
package store.soundboard.app.models

object Cache {

    lateinit var APP: App

}
