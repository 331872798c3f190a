/*
 * Builds a news-list record from a JSON object. Each field is copied only when its key is present;
 * otherwise it keeps its empty-string default. The no-argument defaults let the JSON constructor
 * start from an all-empty instance and fill it in.
 */
package com.zalmebex.ndrcsharebook.model.main

import org.json.JSONException
import org.json.JSONObject

data class NewsList(
    var id:String = "", var title:String = "", var source:String = "",
    var sourceTitle:String = "", var url:String = "", var img:String = "",
    var img1:String = "", var img2:String = "", var img3:String = "",
    var createDate:String = ""
){
    /**
     * Fields are read in a fixed order inside one try. If a read throws JSONException, the trace
     * is printed, fields set before it keep their values and the rest stay empty, so this
     * constructor never passes that exception on.
     */
    constructor(`object`: JSONObject):this(){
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
            if (`object`.has("img1")) {
                img1 = `object`.getString("img1")
            }
            if (`object`.has("img2")) {
                img2 = `object`.getString("img2")
            }
            if (`object`.has("img3")) {
                img3 = `object`.getString("img3")
            }
            if (`object`.has("createDate")) {
                createDate = `object`.getString("createDate")
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }
}
