/*
 * Holds one e-book record as non-null strings that default to empty. The secondary constructor
 * fills it from a JSONObject, copying each field whose key is present.
 */
package com.zalmebex.ndrcsharebook.model.main

import org.json.JSONException
import org.json.JSONObject

data class EBooks(
    var id: String = "",
    var title: String = "",
    var writingNum: String = "",
    var writingDate: String = "",
    var img: String = "",
    var clientUserName: String = "",
    var isEdata: String = "",
    var guifanType: String = "",
    var guihuajieduan: String = "",
    var author: String = "",
    var tellDate: String = ""
) {
    /**
     * Calls the no-argument constructor first, so every field starts empty; the has() checks let a
     * missing key keep that empty value instead of throwing.
     */
    constructor(`object`: JSONObject) : this() {
        // One try covers all reads, so if a getString call throws, the fields after it stay empty
        // while earlier ones keep their values.
        try {
            if (`object`.has("id")) {
                id = `object`.getString("id")
            }
            if (`object`.has("title")) {
                title = `object`.getString("title")
            }
            if (`object`.has("writingNum")) {
                writingNum = `object`.getString("writingNum")
            }
            if (`object`.has("writingDate")) {
                writingDate = `object`.getString("writingDate")
            }
            if (`object`.has("img")) {
                img = `object`.getString("img")
            }
            if (`object`.has("clientUserName")) {
                clientUserName = `object`.getString("clientUserName")
            }
            if (`object`.has("isEdata")) {
                isEdata = `object`.getString("isEdata")
            }
            if (`object`.has("guifanType")) {
                guifanType = `object`.getString("guifanType")
            }
            if (`object`.has("guihuajieduan")) {
                guihuajieduan = `object`.getString("guihuajieduan")
            }
            if (`object`.has("author")) {
                author = `object`.getString("author")
            }
            if (`object`.has("tellDate")) {
                tellDate = `object`.getString("tellDate")
            }
        } catch (e: JSONException) {
            // The exception is only printed, so the constructor still returns a partly filled
            // object.
            e.printStackTrace()
        }
    }
}
