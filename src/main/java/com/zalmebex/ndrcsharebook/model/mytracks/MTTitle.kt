/*
 * Holds a timeline header's time text, taken from a JSON object's time key and left empty when
 * that key is missing.
 */
package com.zalmebex.ndrcsharebook.model.mytracks

import org.json.JSONException
import org.json.JSONObject

/**
 * 标题的item
 */
data class MTTitle (var time:String = ""){
	
	constructor(object_:JSONObject):this(){
		try {
			if (object_.has("time")) {
				this.time = object_.getString("time")
			}
		}catch (e:JSONException){
			e.printStackTrace()
		}
	}
	
	/**
	 * For time "x", this returns MCTitle{time='x'}.
	 */
	override fun toString(): String {
		return "MCTitle{" +
				"time='" + time + '\''.toString() +
				'}'.toString()
	}
}
