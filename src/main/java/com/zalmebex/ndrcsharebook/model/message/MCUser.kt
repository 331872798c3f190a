/*
 * Holds one message entry as twelve string fields and fills them from a JSON object. The primary
 * constructor sets every field to an empty string, and the JSON constructor starts from that
 * state, copying only the keys the object contains.
 */
package com.zalmebex.ndrcsharebook.model.message

import org.json.JSONException
import org.json.JSONObject

/**
 * As a data class, equality, hashing and copy() cover all twelve mutable fields.
 */
data class MCUser(var linkId: String = "",
                  var content:String = "",
                  var message: String = "",
                  var faceImg: String = "",
                  var name: String = "",
                  var title: String = "",
                  var img: String = "",
                  var office: String = "",
                  var isMy: String = "",
                  var createDate: String = "",
                  var url: String = "",
                  var type: String ="") {

    /**
     * A key that is absent leaves its field at the empty default, so an empty JSON object yields
     * an all-empty instance.
     */
    constructor(`object`: JSONObject) : this() {

        try {
            // The has() guard avoids the JSONException that getString throws for a missing key.
            if (`object`.has("linkId")) {
                linkId = `object`.getString("linkId")
            }
            if (`object`.has("content")) {
                content = `object`.getString("content")
            }
            if (`object`.has("message")) {
                message = `object`.getString("message")
            }
            if (`object`.has("faceImg")) {
                faceImg = `object`.getString("faceImg")
            }
            if (`object`.has("title")) {
                title = `object`.getString("title")
            }
            if (`object`.has("name")) {
                name = `object`.getString("name")
            }
            if (`object`.has("img")) {
                img = `object`.getString("img")
            }
            if (`object`.has("isMy")) {
                isMy = `object`.getString("isMy")
            }
            if (`object`.has("office")) {
                office = `object`.getString("office")
            }
            if (`object`.has("createDate")) {
                createDate = `object`.getString("createDate")
            }
            if (`object`.has("url")){
                url = `object`.getString("url")
            }
            if (`object`.has("type")){
                type = `object`.getString("type")
            }
        } catch (e: JSONException) {
            // If one getString fails, the fields assigned before it keep their values and the
            // later ones stay empty.
            e.printStackTrace()
        }
    }
}
