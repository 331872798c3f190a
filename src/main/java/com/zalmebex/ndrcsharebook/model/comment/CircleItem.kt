/*
 * Holds one circle post and its comment list as a parcelable data class, with every scalar field
 * stored as a string that defaults to empty. It is built either from named arguments or from a
 * JSONObject. The JSON constructor copies each key that is present, then turns the "items" array
 * into CommentItem objects and flags the first and last ones. The list stays null until the JSON
 * has "items" or setItems is called.
 */
package com.zalmebex.ndrcsharebook.model.comment

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize @SuppressLint("ParcelCreator") data class CircleItem (
        var id: String = "",
        var content: String = "",
        var createDate: String = "",
        var topCount: String = "",
        var isToped: String = "",
        var isToDetail: String = "",
        var isDelete: String = "",
        var itemCount: String = "",
        var userName: String = "", //发布人用户名
        var title: String = "",
        var linkId: String = "",
        var userImg: String = "", //发布人头像
        var type: String = "",
        // in the constructor, so that a parcel carries the comments too
        private var items: MutableList<CommentItem>? = null
) : Parcelable {

    /**
     * Exposes the list through the read-only List type and returns null when no comments were
     * loaded.
     */
    fun getItems(): List<CommentItem>? = items

    /**
     * Stores the caller's list reference as it is, replacing any earlier list.
     */
    fun setItems(items: MutableList<CommentItem>) {
        this.items = items
    }

    /**
     * Absent keys keep their empty-string defaults; a JSONException stops parsing at that key,
     * leaving earlier fields set and later ones at their defaults.
     */
    constructor(json: JSONObject) : this() {
        try {
            if (json.has("id"))
                id = json.getString("id")
            if (json.has("content"))
                content = json.getString("content")
            if (json.has("createDate"))
                createDate = json.getString("createDate")
            if (json.has("topCount"))
                topCount = json.getString("topCount")
            if (json.has("isToped"))
                isToped = json.getString("isToped")
            if (json.has("isToDetail"))
                isToDetail = json.getString("isToDetail")
            if (json.has("itemCount"))
                itemCount = json.getString("itemCount")
            if (json.has("isDelete"))
                isDelete = json.getString("isDelete")
            if (json.has("userName"))
                userName = json.getString("userName")
            if (json.has("title"))
                title = json.getString("title")
            if (json.has("linkId"))
                linkId = json.getString("linkId")
            if (json.has("userImg"))
                userImg = json.getString("userImg")
            if (json.has("type"))
                type = json.getString("type")

            // Without the key, items stays null, while an empty array yields an empty list.
            if (json.has("items") ) {
                val its = json.getJSONArray("items")
                items = mutableListOf()
                // the first and last comments are flagged for top/bottom rendering
                for (b in 0 until its.length()) {
                    val item = CommentItem(its.getJSONObject(b))
                    if (b == 0)
                        item.isIs_top = true
                    // With a single comment, index 0 is also the last index, so that item gets
                    // both flags; with three comments, index 0 is top and index 2 is bottom.
                    if (b == its.length()-1)
                        item.isIs_bottom = true
                    items!!.add(item)
                }
            }
        } catch (e : JSONException){
            // The error is only logged, so the object still exists, partly filled.
            e.printStackTrace()
        }
    }
}
