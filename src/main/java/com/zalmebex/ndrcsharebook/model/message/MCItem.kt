/*
 * Builds a message group from a JSON object. The id, office and name fields are copied when
 * present. The "list" array is flattened into one mixed list, where each element may first add an
 * MCTitle and then one object per message whose type is recognised, all in array order. Callers
 * must check each entry's class.
 */
package com.zalmebex.ndrcsharebook.model.message

import org.json.JSONException
import org.json.JSONObject

/**
 * The list field mixes MCTitle, MCBook, MCVideo, MCNews and MCUser objects, so it is typed as Any.
 */
data class MCItem(
    var id: String = "",
    var office: String = "",
    var name: String = "",
    var list: MutableList<Any> = mutableListOf()) {
    /**
     * A JSONException ends parsing where it occurs and is only printed. Fields and list entries
     * added before it are kept, so a bad third element leaves the first two elements' entries in
     * list.
     */
    constructor(`object`: JSONObject): this() {
        try {
            if(`object`.has("id")) {
                id = `object`.getString("id")
            }
            if(`object`.has("office")) {
                office = `object`.getString("office")
            }
            if(`object`.has("name")) {
                name = `object`.getString("name")
            }
            // the server may send the literal text "null" instead of an array
            if(`object`.has("list")&&
                "null" != `object`.getString("list").toLowerCase()) {
                val list = `object`.getJSONArray("list")
                val length = list.length()
                for (i in 0..length-1) {
                    val temp = list.getJSONObject(i)
                    if(temp.has("time")) {
                        this.list.add(MCTitle(list.getJSONObject(i)))
                    }
                    // An element with both time and messages adds its title first, then its
                    // messages.
                    if(temp.has("messages") &&
                        "null" != temp.getString("messages").toLowerCase()) {
                        val messages = temp.getJSONArray("messages")
                        val size = messages.length()
                        for (j in 0..size-1) {
                            val tmp = messages.getJSONObject(j)
                            // Types 2, 3 and 8 all give MCBook. A message with a missing or other
                            // type is dropped without notice.
                            if(tmp.has("type") &&
                                ("2" == tmp.getString("type") || "3" == tmp.getString("type") || "8" == tmp.getString("type"))) {
                                this.list.add(MCBook(messages.getJSONObject(j)))
                            } else if(tmp.has("type") && "4" == tmp.getString("type")) {
                                this.list.add(MCVideo(messages.getJSONObject(j)))
                            } else if(tmp.has("type") && "5" == tmp.getString("type")) {
                                this.list.add(MCNews(messages.getJSONObject(j)))
                            } else if(tmp.has("type") && "6" == tmp.getString("type")) {
                                this.list.add(MCUser(messages.getJSONObject(j)))
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
