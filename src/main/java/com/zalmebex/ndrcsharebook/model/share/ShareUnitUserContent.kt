/*
 * Wraps a list of unit share users in a parcelable holder whose list defaults to empty.
 */
package com.zalmebex.ndrcsharebook.model.share

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ShareUnitUserContent(var units: List<ShareUser> = listOf()) : Parcelable
