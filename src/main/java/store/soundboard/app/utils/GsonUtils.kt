/*
 * Parses a JSON array string with Gson into an ArrayList whose element class is supplied at
 * runtime.
 */
package store.soundboard.app.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GsonUtils {
    companion object {
        fun <T> toArrayList(json: String?, clazz: Class<T>): ArrayList<T>? {
            // A null input skips parsing and returns null.
            return json?.let {
                val gson = Gson()
                // Building the element type at runtime lets Gson create instances of that class
                // instead of generic maps.
                val type = TypeToken.getParameterized(ArrayList::class.java, clazz).type
                return gson.fromJson(it, type)
            }
        }
    }
}
