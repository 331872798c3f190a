/*
 * Holds eleven string fields, each defaulting to empty, and fills them from a JSONObject in the
 * secondary constructor, where only keys present in the object overwrite a default.
 */
package com.zalmebex.ndrcsharebook.model.message

import org.json.JSONException
import org.json.JSONObject

data class MCVideo(var linkId: String = "", var content: String = "", var title: String = "",
                   var message: String = "", var faceImg: String = "", var name: String = "",
                   var img: String = "", var isMy: String = "", var createDate: String = "",
                   var url: String = "", var type: String = "") {

    /**
     * Reads keys in a fixed order; e.g. {"title":"A"} gives title "A" and leaves every other field
     * empty.
     */
    constructor(obj: JSONObject) : this() {
        try {
            if (obj.has("linkId"))
                linkId = obj.getString("linkId")
            if (obj.has("title"))
                title = obj.getString("title")
            if (obj.has("content"))
                content = obj.getString("content")
            if (obj.has("message"))
                message = obj.getString("message")
            if (obj.has("faceImg"))
                faceImg = obj.getString("faceImg")
            if (obj.has("name"))
                name = obj.getString("name")
            if (obj.has("img"))
                img = obj.getString("img")
            if (obj.has("isMy"))
                isMy = obj.getString("isMy")
            if (obj.has("createDate"))
                createDate = obj.getString("createDate")
            if (obj.has("url"))
                url = obj.getString("url")
            if (obj.has("type"))
                type = obj.getString("type")
        } catch (e: JSONException) {
            // A failed read stops at that key: earlier fields keep their values, later ones stay
            // empty, and the constructor still returns.
            e.printStackTrace()
        }
    }
}
