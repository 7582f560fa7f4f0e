package store.soundboard.app.models

import java.io.Serializable

/**
 * A sound asset: its display name and its path under the assets folder.
 */
class Sound(
    val name: String,
    val path: String
) : Serializable
