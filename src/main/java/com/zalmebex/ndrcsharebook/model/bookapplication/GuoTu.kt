/*
 * A Parcelable record of five nullable book strings that can pass between Android components.
 */
package com.zalmebex.ndrcsharebook.model.bookapplication

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so lint's missing-CREATOR warning is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class GuoTu(
        var id :String?,
        var author :String?,
        var names :String?,
        var cbs :String?,
        var cbyear :String?
) : Parcelable
