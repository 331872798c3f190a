/*
 * Holds one user offered as a share target, parcelable so it can pass between Android components,
 * and derives a section letter from its initials for grouping lists.
 */
package com.zalmebex.ndrcsharebook.model.share

import android.annotation.SuppressLint
import android.os.Parcelable
import android.text.TextUtils
import java.util.regex.Pattern
import kotlinx.android.parcel.Parcelize

//分享用户
@SuppressLint("ParcelCreator")
@Parcelize
data class ShareUser(
    var id: String = "",
    var name: String = "",
    var sourceName: String = "",
    var company: String = "",
    var office: String = "",
    var img: String = "",
    var initials: String = "",
    var item_position: Int = 0,
    var isEnd: Int = 1,
    var user_id: String = ""
) : Parcelable {
    /**
     * 获取用户分区标识
     */
    fun getSection(): String {
        // An empty name or empty initials puts the user under "#".
        return if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(initials)) {
            val mSortKey = initials.substring(0, 1)
            val p = Pattern.compile("[a-zA-Z]")
            // Only an ASCII first letter counts, so initials "zh" give "Z" while "3a" gives "#".
            if (p.matcher(mSortKey).matches()) {
                mSortKey.toUpperCase()
            } else {
                "#"
            }
        } else {
            "#"
        }
    }
}
