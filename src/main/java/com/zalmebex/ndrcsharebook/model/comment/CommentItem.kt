/*
 * Holds one comment as a Parcelable data class that is filled either through named arguments or
 * from a JSONObject. The JSON constructor first runs the primary constructor, so every field
 * starts at its default, and then overwrites only the keys it finds. The top and bottom flags are
 * never read from JSON and stay false on that path.
 */
package com.zalmebex.ndrcsharebook.model.comment

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.json.JSONException
import org.json.JSONObject

@SuppressLint("ParcelCreator")
@Parcelize
data class CommentItem(
        var id: String = "",

        var userId: String = "",

        var commentId: String = "",

        var content: String = "",

        var toUserName: String = "",

        var userName: String = "",

        var isDelete: String = "",

        var type: String = "",
    var isIs_top:Boolean=false,
    var isIs_bottom:Boolean=false

        ):Parcelable{
    /**
     * A null json keeps every default; {"id":"7","content":"hi"} gives id "7" and content "hi",
     * with the other fields empty.
     */
    constructor(json: JSONObject?) : this() {
        if (json != null) {
            try {
                if (json.has("id")) {
                    id = json.getString("id")
                }
                if (json.has("userId")) {
                    userId = json.getString("userId")
                }
                if (json.has("content")) {
                    content = json.getString("content")
                }
                if (json.has("toUserName")) {
                    toUserName = json.getString("toUserName")
                }
                if (json.has("userName")) {
                    userName = json.getString("userName")
                }
                if (json.has("isDelete")) {
                    isDelete = json.getString("isDelete")
                }
                if (json.has("commentId")) {
                    commentId = json.getString("commentId")
                }
                if (json.has("type")){
                    type = json.getString("type")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
