/*
 * Holds one carousel entry's five string fields. They can be set directly or read from a
 * JSONObject, where each key that is present overwrites its empty default.
 */
package com.zalmebex.ndrcsharebook.model.main

import org.json.JSONException
import org.json.JSONObject

data class MainCarouselItem(

    var id: String = "",

    var isCollection: String = "",

    var title: String = "",

    var img: String = "",

    var url: String = ""

) {

    constructor(jsonObject: JSONObject) : this() {

        try {

            // Fields are read in the order id, title, isCollection, img, url. If a read throws,
            // the stack trace is printed, fields read earlier keep their values and later ones
            // stay empty.
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id")
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title")
            }
            if (jsonObject.has("isCollection")) {
                isCollection = jsonObject.getString("isCollection")
            }
            if (jsonObject.has("img")) {
                img = jsonObject.getString("img")
            }
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
