/*
 * Collects the nullable result lists of a combined search, with two integer counters and a
 * resource id.
 */
package com.zalmebex.ndrcsharebook.model.search

import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.model.unit.Unit

/**
 * The lists and resourceId have no default values, so every constructor call must pass them, even
 * when the value is null.
 */
data class SearchAllItem(
    var channelList: List<SearchColumnOne>?,
    var typeList: List<ServiceClassification>?,
    var bookTypeList: List<SearchBookClassification>?,
    var bookSortList: List<SearchBookType>?,
    var officeList: List<Unit>?,
    var bookOffoces: List<BookUnit>?,
    var isContain:Int = 0,
    var num:Int = 0,
    var resourceId:String?

)
