/*
 * Parcelable holder for a MailListUnit list, which defaults to empty when no argument is given.
 */
package com.zalmebex.ndrcsharebook.model.maillist

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class MailListUnitContent(

    var units: List<MailListUnit> = emptyList()
) : Parcelable
