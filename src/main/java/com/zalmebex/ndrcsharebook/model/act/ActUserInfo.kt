/*
 * Holds a user's ids and names for company, office, position and level, all as nullable strings;
 * Parcelize generates the Parcelable code.
 */
package com.zalmebex.ndrcsharebook.model.act

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Lint is silenced because Parcelize supplies the CREATOR that lint expects to see declared.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ActUserInfo(
    var id :String?,
    var name:String?,
    var userId:String?,
    var companyId:String?,
    var companyName:String?,
    var officeId:String?,
    var officeName:String?,
    var positionId:String?,
    var positionName:String?,
    var levelId:String?,
    var levelName:String?,
    var zuoji:String?,
    var isEader:String?,
    var isOffice:String?
) : Parcelable
