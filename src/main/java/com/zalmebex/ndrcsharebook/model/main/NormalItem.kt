/*
 * Turns one JSON object into a carousel plus a mixed list of display items. The JSON constructor
 * first fills main_carousel from the "broadcast" array. It then walks "list" and builds one model
 * per entry according to its displayType string, so callers must check each element's class. The
 * type flag, set before parsing, picks which e-book model is used.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONException
import org.json.JSONObject

data class NormalItem (var main_carousel: MainCarousel = MainCarousel(), var list: MutableList<Any> = ArrayList()) {
    /**
     * Defaults to true. The JSON constructor overwrites it with its argument before reading any
     * items, so the e-book branch sees the caller's choice.
     */
    var type = true
    constructor(`object`: JSONObject,type: Boolean = true):this(){
        this.type = type
        LogUtils.e("----type--->>"+this.type)
        // All parsing shares one try. A JSONException stops it where it occurred, keeps any
        // carousel items and list entries already added, and only prints the trace.
        try {
            if (`object`.has("broadcast") && Utils.isTextNull(`object`.getString("broadcast").toLowerCase())) {
                val jsonArray = `object`.getJSONArray("broadcast")
                val items = mutableListOf<MainCarouselItem>()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    items.add(MainCarouselItem(jsonObject))
                }
                main_carousel.items = items
            }
            if(`object`.has("list") && Utils.isTextNull(`object`.getString("list").toLowerCase())){
                val jsonArray = `object`.getJSONArray("list")
                // Entries without displayType, or with a value other than 1, 2, 3 or 5, are
                // skipped. For example, types 1, 4 and 2 with type=false give [News, EbookTwo].
                for (i in 0 until jsonArray.length()){
                    val jsonObject = jsonArray.getJSONObject(i)
                    // displayType: 1 news, 2 e-book, 3 video, 5 news list
                    if(jsonObject.has("displayType") && "1" == jsonObject.getString("displayType")){
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val news = News(jsonObject1)
                        list.add(news)
                    }else if(jsonObject.has("displayType") && "2" == jsonObject.getString("displayType")){
                        if(type){
                            val jsonObject2 = jsonArray.getJSONObject(i)
                            val eBooks = EBooks(jsonObject2)
                            LogUtils.e("-----EBooks------>>${eBooks.toString()}")
                            list.add(eBooks)
                        }else{
                            val jsonObject2 = jsonArray.getJSONObject(i)
                            val eBooks = EbookTwo(jsonObject2)
                            LogUtils.e("-----EbookTwo------>>${eBooks.toString()}")
                            list.add(eBooks)
                        }
                    }else if(jsonObject.has("displayType") && "3" == jsonObject.getString("displayType")){
                        val jsonObject3 = jsonArray.getJSONObject(i)
                        val mainVideo = MainVideo(jsonObject3)
                        list.add(mainVideo)
                    }else if(jsonObject.has("displayType") && "5" == jsonObject.getString("displayType")){
                        val jsonObject3 = jsonArray.getJSONObject(i)
                        val newsList = NewsList(jsonObject3)
                        list.add(newsList)
                    }
                }
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }
}
