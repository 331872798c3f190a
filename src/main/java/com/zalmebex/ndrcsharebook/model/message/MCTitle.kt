/*
 * Holds the time text that MCItem places before an element's messages. The time field stays empty
 * if the key is missing.
 */
package com.zalmebex.ndrcsharebook.model.message

import org.json.JSONException
import org.json.JSONObject

data class MCTitle(
    var time: String = "") {
    constructor(`object`: JSONObject): this() {
        try {
            if(`object`.has("time")) {
                time = `object`.getString("time")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
