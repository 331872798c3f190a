/*
 * Builds one home-page model from a JSON object: the secondary constructor fills main_carousel
 * from "broadcast" and then appends to list in a fixed order. That order is an NNWeather, an
 * NNSpirit with hard-coded text, one NNMainColumnTwo holding every "channelList" entry with its
 * "resultList" contents, and then one NNSecondaryColumn per "otherList" entry. Each optional field
 * is read only when its key exists, and is trimmed; absent keys leave the model's defaults. A
 * JSONException stops parsing where it occurs, and whatever was already added stays in place.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * list holds different model types, so its elements can only be told apart by their type or their
 * position.
 */
data class NormalNNItem(
    var main_carousel: MainCarousel = MainCarousel(),
    var list: MutableList<Any> = mutableListOf()
) {
    /**
     * Starts from the primary constructor's defaults, so a missing key or an early exception
     * yields an empty carousel and a shorter list rather than a failure.
     */
    constructor(json: JSONObject) : this() {
        try {
            if(json.has("broadcast")) {
                val content = json.getString("broadcast")
                val content_cl = content.lowercase(Locale.getDefault())
                // The array is parsed only when Utils.isTextNull returns true for the lowercased
                // text of the value; otherwise the carousel keeps its default items.
                if (Utils.isTextNull(content_cl)) {
                    val ja_content = json.getJSONArray("broadcast")
                    val ja_content_list = mutableListOf<MainCarouselItem>()
                    // Each element must be a JSON object. A non-object element throws
                    // JSONException, which skips the rest of this constructor, including the
                    // weather and every later section.
                    for (i in 0 until ja_content.length()) {
                        val jo_content = ja_content.getJSONObject(i)
                        val mc = MainCarouselItem(jo_content)
                        ja_content_list.add(mc)
                    }
                    // Replaces the items list as a whole, keeping the order of the JSON array.
                    this.main_carousel.items = ja_content_list
                }
            }
            // The weather is appended even when none of its four keys exist, so it sits at index 0
            // of list unless parsing aborted earlier.
            val weather = NNWeather()
            if(json.has("week")){
                val week = json.getString("week")
                weather.week = week.trim()
            }
            if(json.has("weatherImg")){
                val weatherImg = json.getString("weatherImg")
                weather.img  = weatherImg.trim()
            }
            if(json.has("weatherMsg")){
                val weatherMsg = json.getString("weatherMsg")
                weather.weather = weatherMsg.trim()
            }
            if(json.has("qualityMsg")){
                val qualityMsg = json.getString("qualityMsg")
                weather.pm = qualityMsg.trim()
            }
            this.list.add(weather)
            // The spirit text is fixed rather than read from JSON, and it is appended second,
            // right after the weather.
            val nspirit = NNSpirit()
            nspirit.contents = mutableListOf()
            nspirit.contents.add("对党忠诚 谋划统筹 落实服务 勤政廉洁")
            nspirit.contents.add("强化三个认识 勇于四个担当")
            nspirit.contents.add("坚持四个一定 牢记十个严禁")
            // This entry holds an embedded line break, unlike the other six.
            nspirit.contents.add("发展是第一要务 改革是最强动力\n创新是核心理念")
            nspirit.contents.add("谋划、统筹、落实、服务")
            nspirit.contents.add("基本情况一定要摸清 提供数据一定要精准")
            nspirit.contents.add("研究问题一定要系统 提出建议一定要有依据")
            this.list.add(nspirit)

            // One NNMainColumnTwo collects every channelList entry. It is appended even when
            // channelList is missing, so it becomes the third element of list whenever parsing
            // reaches this point.
            val oneMC = NNMainColumnTwo()
            if (json.has("channelList")) {
                val channelList = json.getString("channelList")
                val channelList_cl = channelList.lowercase(Locale.getDefault())
                // As with broadcast, the entries are parsed only when Utils.isTextNull returns
                // true for the lowercased text.
                if (Utils.isTextNull(channelList_cl)) {
                        val ja_channelList = json.getJSONArray("channelList") //栏目列表
                        for (ib in 0 until ja_channelList.length()) {
                            val jo_channelItem = ja_channelList.getJSONObject(ib)
                            val nnMainColumnOne = NNMainColumnItem()
                            if(jo_channelItem.has("id")){
                                val jo_channelItem_id = jo_channelItem.getString("id")
                                nnMainColumnOne.columnId = jo_channelItem_id.trim()
                            }
                            if(jo_channelItem.has("img")){
                                val jo_channelItem_img= jo_channelItem.getString("img")
                                nnMainColumnOne.columnImg = jo_channelItem_img.trim()
                            }
                            if(jo_channelItem.has("name")){
                                val jo_channelItem_name = jo_channelItem.getString("name")
                                nnMainColumnOne.columnTitle = jo_channelItem_name.trim()
                            }
                            if(jo_channelItem.has("type")){
                                val jo_channelItem_type = jo_channelItem.getString("type")
                                nnMainColumnOne.type = jo_channelItem_type.trim()
                            }
                            //resultList

                            if(jo_channelItem.has("resultList")){
                                // The resultList contents are attached to the current column
                                // entry. An entry without resultList is still added, only with no
                                // contents.
                                val jo_channelItem_content = jo_channelItem.getString("resultList")
                                val jo_channelItem_content_cl = jo_channelItem_content.lowercase(Locale.getDefault())
                                // Logs the lowercased text of resultList, not the parsed array.
                                LogUtils.e("----resultContent---->>${jo_channelItem_content_cl}")
                                if (Utils.isTextNull(jo_channelItem_content_cl)) {
                                     val ja_content = jo_channelItem.getJSONArray("resultList")

                                    for (cii in 0 until ja_content.length()) {
                                        val oneContent = ja_content.getJSONObject(cii)
                                        LogUtils.e("----oneContent---->>${oneContent}")
                                        val nnMainColumnContentItem = NNMainColumnContent()
                                        if(oneContent.has("title")){
                                            val title = oneContent.getString("title")
                                            nnMainColumnContentItem.title = title.trim()
                                        }
                                        if(oneContent.has("channel_type_id")){
                                            val channel_type_id = oneContent.getString("channel_type_id")
                                            nnMainColumnContentItem.channel_type_id = channel_type_id.trim()
                                        }
                                        if(oneContent.has("id")){
                                            val id = oneContent.getString("id")
                                            nnMainColumnContentItem.id = id.trim()
                                        }
                                        if(oneContent.has("url")){
                                            val url = oneContent.getString("url")
                                            nnMainColumnContentItem.url = url.trim()
                                        }
                                        if(oneContent.has("displayType")){
                                            val displayType = oneContent.getString("displayType")
                                            nnMainColumnContentItem.displayType = displayType.trim()
                                        }
                                        if(oneContent.has("isEdata")){
                                            val isEdata = oneContent.getString("isEdata")
                                            nnMainColumnContentItem.isEdata = isEdata.trim()
                                        }
                                        // Contents keep their resultList order within the column
                                        // entry.
                                        nnMainColumnOne.NNMainColumns.add(nnMainColumnContentItem)
                                    }
                                }
                            }
                            // Each entry is added only after all of its contents are parsed, in
                            // channelList order.
                            oneMC.NNMainColumnTwos.add(nnMainColumnOne)
                        }
                }
            }
            LogUtils.e("------oneMC---->>${oneMC}")
            // Appended before otherList is read, so the secondary columns always follow it.
            this.list.add(oneMC)
            if (json.has("otherList")) {
                val channelOtherList = json.getString("otherList") //其他列表
                val channelOtherList_cl = channelOtherList.lowercase(Locale.getDefault())
                if (Utils.isTextNull(channelOtherList_cl)) {
                    val ja_otherList = json.getJSONArray("otherList") //其他列表
                    for (ic in 0 until ja_otherList.length()) {
                        val jo_otherListItem = ja_otherList.getJSONObject(ic)
                        val nnsb = NNSecondaryColumn()
                        // columnLocation cycles 0 to 3 with the index and equals ic % 4. For
                        // example, ic = 5 gets 1 and ic = 8 gets 0.
                        if(ic % 4 == 0) {
                            nnsb.columnLocation = 0
                        }
                        if(ic % 4 == 1){
                            nnsb.columnLocation = 1
                        }
                        if(ic % 4 == 2){
                            nnsb.columnLocation = 2
                        }
                        if(ic % 4 == 3){
                            nnsb.columnLocation = 3
                        }
                        if(jo_otherListItem.has("id")){
                            val jo_otherListItem_id = jo_otherListItem.getString("id")
                            nnsb.columnId = jo_otherListItem_id.trim()
                        }
                        if(jo_otherListItem.has("img")){
                            val jo_otherListItem_img= jo_otherListItem.getString("img")
                            nnsb.columnImg = jo_otherListItem_img.trim()
                        }
                        if(jo_otherListItem.has("name")){
                            val jo_otherListItem_name = jo_otherListItem.getString("name")
                            nnsb.columnTitle = jo_otherListItem_name.trim()
                        }
                        if(jo_otherListItem.has("type")){
                            val jo_otherListItem_type = jo_otherListItem.getString("type")
                            nnsb.type = jo_otherListItem_type.trim()
                        }
                        if(jo_otherListItem.has("topImg")){
                            val jo_otherListItem_topImg = jo_otherListItem.getString("topImg")
                            nnsb.topImg = jo_otherListItem_topImg.trim()
                        }
                        // Each secondary column is its own list element, so N otherList entries
                        // end the list with N NNSecondaryColumn items after the three fixed
                        // sections.
                        this.list.add(nnsb)
                    }
                }
            }
        } catch (ex: JSONException) {
            // Only the stack trace is printed: the object stays partly built and no exception
            // reaches the caller.
            ex.printStackTrace()
        }
    }
}
