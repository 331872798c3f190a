/*
 * Holds ids, sort and type strings, a mark and a flag for one chosen item. Through @Parcelize it
 * can be passed in a Parcel, which writes and restores every constructor field.
 */
package com.zalmebex.ndrcsharebook.model.main

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class MainChoiceItem(

    var channel_id: String = "",

    var item_id: String = "",

    var item_other_id: String = "",

    var bookSort: String = "",

    var bookType: String = "",

    var video_type: String = "",

    var mark: Int = 0,

    var type: Boolean = true

) : Parcelable
