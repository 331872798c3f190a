/*
 * Holds one news message read from JSON, which MCItem creates for messages of type 5. Every field
 * is text that stays empty when its key is absent.
 */
package com.zalmebex.ndrcsharebook.model.message

import org.json.JSONException
import org.json.JSONObject

/**
 * The defaults let the JSON constructor start from an all-empty record and fill only the keys it
 * finds. The isMy, createDate and type fields are kept as raw strings rather than parsed values.
 */
data class MCNews(
    var linkId: String = "",
    var title: String = "",
    var content: String = "",
    var message: String = "",
    var faceImg: String = "",
    var name: String = "",
    var img: String = "",
    var isMy: String = "",
    var createDate: String = "",
    var url: String = "",
    var type: String = "") {
    /**
     * Keys are read in a fixed order. A JSONException stops at the failing key and is only
     * printed, so earlier fields stay set and later ones stay empty. For example, a failure on img
     * leaves isMy, createDate, url and type empty.
     */
    constructor(`object`: JSONObject): this() {
        try {
            if(`object`.has("linkId")) {
                linkId = `object`.getString("linkId")
            }
            if(`object`.has("title")) {
                title = `object`.getString("title")
            }
            if(`object`.has("content")) {
                content = `object`.getString("content")
            }
            if(`object`.has("message")) {
                message = `object`.getString("message")
            }
            if(`object`.has("faceImg")) {
                faceImg = `object`.getString("faceImg")
            }
            if(`object`.has("name")) {
                name = `object`.getString("name")
            }
            if(`object`.has("img")) {
                img = `object`.getString("img")
            }
            if(`object`.has("isMy")) {
                isMy = `object`.getString("isMy")
            }
            if(`object`.has("createDate")) {
                createDate = `object`.getString("createDate")
            }
            if(`object`.has("url")) {
                url = `object`.getString("url")
            }
            if(`object`.has("type")) {
                type = `object`.getString("type")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
