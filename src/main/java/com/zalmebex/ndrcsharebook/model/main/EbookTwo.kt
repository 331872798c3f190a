/*
 * Holds one e-book record as eleven String fields and can build it from a JSONObject. Each listed
 * key is copied only if it is present, so any missing key leaves that field at its default.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

data class EbookTwo(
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
     * Each key is checked with has() before getString(), so an absent key is skipped rather than
     * throwing. If a JSONException is raised partway, the copying stops at that field. Fields
     * already set keep their parsed values, the remaining fields keep their defaults, and
     * construction still completes.
     */
    constructor(`object`: JSONObject) : this() {
        LogUtils.e("--电子书--->>")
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
            e.printStackTrace()
        }
    }
}
