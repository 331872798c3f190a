/*
 * Holds one second-level menu selection as a parcelable record. Parcelize writes only the
 * constructor properties to a Parcel. The data-class equals, hashCode and copy also use only those
 * properties, so the three maps declared in the body never affect equality and are not carried
 * into copies.
 */
package com.zalmebex.ndrcsharebook.model.search

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.util.ArrayMap

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * describle：二级菜单详情内容
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class SearchSecondItem(
        var key: String = "",
        var colunmn_one_id: String = "",
        var colunmn_one_name: String = "",
        var item_position: Int = 0,
        var isSaveSet: Boolean = false,
        var colunmn_second_id: String = "",
        var colunmn_second_name: String = "",
        var serClassificationids: StringBuffer = StringBuffer(),
        var serClassificationnames: StringBuffer = StringBuffer(),
        var unit_ids: StringBuffer = StringBuffer(),
        var unit_names: StringBuffer = StringBuffer(),
        var book_type_id: String = "",
        var isOpen: String = "",
        var book_type_name: String = "",
        var book_cls_ids: StringBuffer = StringBuffer(),
        var book_cls_names: StringBuffer = StringBuffer(),
        var isIs_click_one: Boolean = false,
        var type: String = "",
        var book_unit_id : String = "",
        var book_unit_name : String = ""
): Parcelable {
    /**
     * This map and the next two are skipped when parcelling, so after a round trip through a
     * Parcel they start as null again and must be rebuilt before use.
     */
    @IgnoredOnParcel
    var serClassifications: ArrayMap<String, String>? = null
    @IgnoredOnParcel
    var book_cls: ArrayMap<String, String>? = null
    @IgnoredOnParcel
    var units: ArrayMap<String, String>? = null
}
