/*
 * Holds share users as both a list and a string-keyed map, parcelable for passing between Android
 * components.
 */
package com.zalmebex.ndrcsharebook.model.share

import android.annotation.SuppressLint
import android.os.Parcelable
import android.support.v4.util.ArrayMap
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ShareSave(
    var user_items: List<ShareUser> = listOf(),
    var users: MutableMap<String, ShareUser> = ArrayMap()
) : Parcelable
