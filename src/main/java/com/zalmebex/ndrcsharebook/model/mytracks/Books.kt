/*
 * Holds one shared book entry, which can be filled from a JSON object by copying each of its
 * string fields only when that key is present.
 */
package com.zalmebex.ndrcsharebook.model.mytracks

import org.json.JSONException
import org.json.JSONObject

/**
 * 书籍分享实体类
 */

data class Books (var id:String = "", var title:String = "", var author:String = "", var createDate:String = "", var img:String = "") {
	
	//带json参数的构造器
	constructor(`object`: JSONObject) : this() {
		// Keys that are absent keep their empty defaults. A JSONException skips every later field,
		// but the fields read before it stay set.
		try {
			apply {
				if (`object`.has("id")) {
					this.id = `object`.getString("id")
				}
				if (`object`.has("title")) {
					this.title = `object`.getString("title")
				}
				if (`object`.has("author")) {
					this.author = `object`.getString("author")
				}
				if (`object`.has("createDate")) {
					this.createDate = `object`.getString("createDate")
				}
				if (`object`.has("img")) {
					this.img = `object`.getString("img")
				}
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		}
	}
	
}
