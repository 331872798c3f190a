/*
 * Holds one book entry's string fields and can fill them from a JSON object. The secondary
 * constructor starts from the primary constructor's all-empty defaults. It then copies each key
 * the object contains, in a fixed order, and leaves absent keys as empty strings. Every field is a
 * var, so a parsed instance can still be edited afterwards.
 */
package com.zalmebex.ndrcsharebook.model.main

import org.json.JSONException
import org.json.JSONObject

/**
 * 首页书目条目，可由 JSONObject 解析，缺失的字段保持空字符串
 */
data class MainBook(
    var id:String="",
    var bookid:String="",
    var author:String="",
    var authorOrOffice:String="",
    var title:String="",
    var office:String="",
    var name:String="",
    var img:String="",
    var prcount:String="",
    var tjcount:String="",
    var jycount:String="",
    var isEdata:String ="",
    var wjxnum:String="",
    var text:String="",
    var status:String="",
    var statustxt:String="",
){
    /**
     * A field is read only when has() reports its key, so a partial object such as
     * {"id":"7","title":"A"} yields id "7", title "A" and every other field empty.
     */
    constructor(jsonObject: JSONObject) : this() {
        // One try covers all the reads: if a getString call throws, the fields assigned before it
        // keep their values and all later fields stay empty.
        try {
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id")
            }
            if (jsonObject.has("author")) {
                author = jsonObject.getString("author")
            }
            if (jsonObject.has("authorOrOffice")) {
                authorOrOffice = jsonObject.getString("authorOrOffice")
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title")
            }
            if (jsonObject.has("office")) {
                office = jsonObject.getString("office")
            }
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name")
            }
            if (jsonObject.has("img")) {
                img = jsonObject.getString("img")
            }
            if (jsonObject.has("prcount")) {
                prcount = jsonObject.getString("prcount")
            }
            if (jsonObject.has("tjcount")) {
                tjcount = jsonObject.getString("tjcount")
            }
            if (jsonObject.has("jycount")) {
                jycount = jsonObject.getString("jycount")
            }
            if (jsonObject.has("wjxnum")) {
                wjxnum = jsonObject.getString("wjxnum")
            }
            if (jsonObject.has("text")) {
                text = jsonObject.getString("text")
            }
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status")
            }
            if (jsonObject.has("isEdata")) {
                isEdata = jsonObject.getString("isEdata")
            }
            if (jsonObject.has("bookid")) {
                bookid = jsonObject.getString("bookid")
            }
            if (jsonObject.has("statustxt")) {
                statustxt = jsonObject.getString("statustxt")
            }
        } catch (e: JSONException) {
            // The exception is only printed, so the constructor still returns an object, and
            // callers cannot tell a failed parse from missing keys.
            e.printStackTrace()
        }
    }
}
