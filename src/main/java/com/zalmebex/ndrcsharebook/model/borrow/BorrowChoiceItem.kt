/*
 * Parcelable pair of type and sort ids, both defaulting to empty strings.
 */
package com.zalmebex.ndrcsharebook.model.borrow

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so lint's missing-creator check is muted.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class BorrowChoiceItem(
    var type_id: String = "",
    var sort_id: String = ""
) : Parcelable
