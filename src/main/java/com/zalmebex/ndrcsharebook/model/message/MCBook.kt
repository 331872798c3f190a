/*
 * Holds one message record as eleven string fields, all defaulting to empty, and can be filled
 * from a JSONObject. The secondary constructor starts from the all-default primary constructor and
 * then overwrites only the fields whose keys are present, so absent keys leave empty strings.
 */
package com.zalmebex.ndrcsharebook.model.message

import org.json.JSONException
import org.json.JSONObject

/**
 * 消息
 */
data class MCBook(var linkId:String = "",
                  var title:String = "",
                  var content:String = "",
                  var message:String = "",
                  var faceImg:String = "",
                  var name:String = "",
                  var img:String = "",
                  var isMy:String = "",
                  var createDate:String = "",
                  var url:String = "",
                  var type:String = ""){

    /**
     * All reads share one try block, so if getString throws on one key, the keys after it are not
     * copied while earlier values stay set.
     */
    constructor(`object`: JSONObject):this(){

        try {

            // The has check makes a missing key get skipped instead of raising an exception.
            if (`object`.has("linkId")) {
                linkId= `object`.getString("linkId")
            }
            if (`object`.has("title")) {
                title= `object`.getString("title")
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
            if (`object`.has("name")) {
                name = `object`.getString("name")
            }
            if (`object`.has("img")) {
                img = `object`.getString("img")
            }
            if (`object`.has("isMy")) {
                isMy = `object`.getString("isMy")
            }
            if (`object`.has("createDate")) {
                createDate = `object`.getString("createDate")
            }
            if (`object`.has("url")) {
                url = `object`.getString("url")
            }
            if (`object`.has("type")) {
                type = `object`.getString("type")
            }
        }catch (e: JSONException){
            // The exception is only printed, so construction still completes with whatever fields
            // were already set.
            e.printStackTrace()
        }

    }
}
