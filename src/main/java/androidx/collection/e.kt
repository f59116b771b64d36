package androidx.collection

/**
 * The GAID kept in memory, and typed readers over the config's maps: each takes a map that may be
 * null and a key path, and gives the default where the path is missing or holds another type.
 */
object e {
    var g: String? = null

    /** The raw value at the key path. */
    fun k(map: Map<*, *>?, vararg path: String): Any? {
        var value: Any? = map
        for (key in path) {
            value = (value as? Map<*, *>)?.get(key) ?: return null
        }
        return value
    }

    fun o(map: Map<*, *>?, vararg path: String): Map<*, *>? = k(map, *path) as? Map<*, *>

    fun p(map: Map<*, *>?, default: String?, vararg path: String): String? = k(map, *path) as? String ?: default

    fun n(map: Map<*, *>?, default: Int, vararg path: String): Int = (k(map, *path) as? Number)?.toInt() ?: default

    fun m(map: Map<*, *>?, default: Float, vararg path: String): Float = (k(map, *path) as? Number)?.toFloat() ?: default

    fun l(map: Map<*, *>?, default: Boolean, vararg path: String): Boolean = k(map, *path) as? Boolean ?: default
}
