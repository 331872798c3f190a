/*
 * Flattens a timeline JSON object into one mixed list for display. Each group in the content array
 * can add an MTTitle header. Its list entries are then added in order, each built as News, EBooks,
 * MainVideo or Books according to its displayType code.
 */
package com.zalmebex.ndrcsharebook.model.mytracks

import com.zalmebex.ndrcsharebook.model.main.EBooks
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.News
import com.zalmebex.ndrcsharebook.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 自己的时间轴
 */
data class MTItem (var content:MutableList<Any> = mutableListOf()){
	constructor(`object`: JSONObject) : this(){
		try {
			// If the content value's text reads "null" in any letter case, it is treated as absent
			// and content stays empty.
			if (`object`.has("content") && "null" != `object`.getString("content").toLowerCase()) {
				val item_arrays = `object`.getJSONArray("content")
				
				for (i in 0 until item_arrays.length()) {
					val item_object = item_arrays.getJSONObject(i)
					LogUtils.e("-----item_object--->>" + item_object)
					
					// A group's header is added before its entries, so each MTTitle comes before
					// the items it labels.
					if (item_object.has("time")) {
						val mtTitle = MTTitle(item_arrays.getJSONObject(i))
						content.add(mtTitle)
					}
					
					// The same "null" text check applies here: a group with no usable list adds
					// only its header, if it has one.
					if (item_object.has("list") && "null" != item_object.getString("list").toLowerCase()) {
						val content_arrays = item_object.getJSONArray("list")
						for (j in 0 until content_arrays.length()) {
							val content_object = content_arrays.getJSONObject(j)
							LogUtils.e("------content_object---->>" + content_object)
							
							// displayType must be the string "1", "2", "3" or "4". Entries with
							// any other value, or with no displayType, are skipped. Example: a
							// group with a time and entries typed "1" then "4" yields [MTTitle,
							// News, Books].
							if (content_object.has("displayType") && "1" == content_object.getString("displayType")) {
								//news
								val news = News(content_arrays.getJSONObject(j))
								content.add(news)
							} else if (content_object.has("displayType") && "2" == content_object.getString("displayType")) {
								//ebooks
								val ebooks = EBooks(content_arrays.getJSONObject(j))
								content.add(ebooks)
							} else if (content_object.has("displayType") && "3" == content_object.getString("displayType")) {
								//videos
								val videos = MainVideo(content_arrays.getJSONObject(j))
								content.add(videos)
							} else if (content_object.has("displayType") && "4" == content_object.getString("displayType")) {
								//books
								val books = Books(content_arrays.getJSONObject(j))
								content.add(books)
							}
						}
					}
				}
			}
		}catch (e:JSONException){
			// One JSONException stops parsing; the items already added stay in content.
			e.printStackTrace()
		}
	}
}
