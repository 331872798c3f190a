/*
 * Holds one video entry as mutable string fields, each defaulting to an empty string. The
 * JSONObject constructor copies each key that is present, so absent keys keep their defaults.
 */
package com.zalmebex.ndrcsharebook.model.main

import org.json.JSONException
import org.json.JSONObject

data class MainVideo(
    var id: String = "",
    var title: String = "",
    var source: String = "",
    var img: String = "",
    var path: String = "",
    var isCollection: String = "",
    var sourceTitle: String = "",
    var createDate: String = ""
) {


    /**
     * Delegating to this() sets every field to "" first, so the JSON copy only overwrites fields.
     */
    constructor(`object`: JSONObject) : this() {
        try {

            // The has() check skips missing keys, on which getString would otherwise throw.
            if (`object`.has("id")) {
                this.id =`object`.getString("id")
            }
            if (`object`.has("title")) {
                this.title = `object`.getString("title")
            }
            if (`object`.has("source")) {
                this.source =`object`.getString("source")
            }
            if (`object`.has("img")){
                this.img =`object`.getString("img")
            }
            if (`object`.has("path")) {
                this.path = `object`.getString("path")
            }
            if (`object`.has("isCollection")){
                this.isCollection =`object`.getString("isCollection")
            }
            if (`object`.has("createDate")){
                this.createDate =`object`.getString("createDate")
            }
            if (`object`.has("sourceTitle")){
                this.sourceTitle =`object`.getString("sourceTitle")
            }
        } catch (e: JSONException) {
            // A failure partway through leaves the earlier fields set and the later ones empty.
            e.printStackTrace()
        }
    }
}
