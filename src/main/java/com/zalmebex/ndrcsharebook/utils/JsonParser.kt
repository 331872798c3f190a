/*
 * Joins the first candidate word of each "ws" entry of a dictation result into one string.
 */
package com.zalmebex.ndrcsharebook.utils

import org.json.JSONObject

/**
 * 讯飞听写结果解析
 */
object JsonParser {

    /** The words of a dictation result ({"ws":[{"cw":[{"w":..}]}]}) joined, best candidate first. */
    fun parseIatResult(json: String?): String {
        val text = StringBuilder()
        // On any parse failure, the error is printed and the words joined so far are returned. A
        // null input returns an empty string at once.
        try {
            val words = JSONObject(json ?: return "").getJSONArray("ws")
            for (i in 0 until words.length()) {
                val candidates = words.getJSONObject(i).getJSONArray("cw")
                if (candidates.length() > 0) text.append(candidates.getJSONObject(0).optString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return text.toString()
    }
}
