/*
 * Holds one news item as strings and can build it from a JSON object. The JSON constructor first
 * runs the primary constructor, so every field starts at its default: isYuGao and isZsjs are "1"
 * and the rest are empty. It then copies over each field whose key is present in the object.
 */
package com.zalmebex.ndrcsharebook.model.main

import org.json.JSONException
import org.json.JSONObject

data class News constructor(
    var id: String = "",
    var title: String = "",
    var source: String = "",
    var sourceTitle: String = "",
    var url: String = "",
    var img: String = "",
    var img1: String = "",
    var img2: String = "",
    var img3: String = "",
    var createDate: String = "",
    var isYuGao: String = "1",
    var isZsjs: String = "1",
    var zsjsUrl: String = ""
)
{

    /**
     * Each key is looked up with has before getString, so a missing key leaves that field at its
     * default instead of throwing.
     */
    constructor(`object`: JSONObject) : this() {
        try {
            if (`object`.has("id")) {
                id = `object`.getString("id")
            }
            if (`object`.has("title")) {
                title = `object`.getString("title")
            }
            if (`object`.has("sourceTitle")) {
                sourceTitle = `object`.getString("sourceTitle")
            }
            if (`object`.has("source")) {
                source = `object`.getString("source")
            }
            if (`object`.has("url")) {
                url = `object`.getString("url")
            }
            if (`object`.has("img")) {
                img1 = `object`.getString("img")
            }
            if (`object`.has("img1")){
                img1 = `object`.getString("img1")
            }
            if (`object`.has("img2")){
                img2 = `object`.getString("img2")
            }
            if (`object`.has("img3")){
                img3 = `object`.getString("img3")
            }
            if (`object`.has("createDate")) {
                createDate = `object`.getString("createDate")
            }
            if (`object`.has("isYuGao")) {
                isYuGao = `object`.getString("isYuGao")
            }
            if (`object`.has("zsjsUrl")) {
                zsjsUrl = `object`.getString("zsjsUrl")
            }
            if (`object`.has("isZsjs")) {
                isZsjs = `object`.getString("isZsjs")
            }
        } catch (e: JSONException) {
            // A JSONException is caught here, so the object is still built. Fields read before the
            // failing key keep their parsed values, and the ones after it keep their defaults.
            e.printStackTrace()
        }
    }
}
