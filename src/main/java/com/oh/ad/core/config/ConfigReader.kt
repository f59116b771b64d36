package com.oh.ad.core.config

import androidx.collection.e
import org.json.JSONArray
import org.json.JSONObject

/** Reads the JSON config ohads_config.json, loaded once from the class path. */
object ConfigReader {

    private val config: Map<*, *>? by lazy {
        ConfigReader::class.java.classLoader?.getResourceAsStream("ohads_config.json")
            ?.bufferedReader()?.use { toValue(JSONObject(it.readText())) as Map<*, *> }
    }

    /** The map at that key path (the whole config for none), or null where the path is missing. */
    fun read(vararg path: String): Map<*, *>? = e.o(config, *path)

    /** Objects become maps and arrays lists. */
    private fun toValue(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWithTo(HashMap<String, Any?>()) { toValue(json.get(it)) }
        is JSONArray -> (0 until json.length()).mapTo(ArrayList()) { toValue(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }
}
