/*
 * Parcelable unit record with a computed section: the uppercase first letter of initials,
 * otherwise "#".
 */
package com.zalmebex.ndrcsharebook.model.maillist

import android.annotation.SuppressLint
import android.os.Parcelable
import android.text.TextUtils

import java.util.regex.Pattern

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class MailListUnit(

    var name: String?,
    var id: String?,
    var initials: String?,
    var userCount: String?
) : Parcelable {

    val section: String
        get() {

            // Null or empty name or initials give "#"; this check also guards the !! below.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(initials)) {

                return "#"
            } else {

                val firstCharter = initials!!.substring(0, 1)
                // Only ASCII letters qualify: "zh" gives "Z", while "3a" gives "#".
                return if (Pattern.compile("[a-zA-Z]").matcher(firstCharter).matches()) {
                    firstCharter.toUpperCase()
                } else {
                    "#"
                }
            }
        }
}
