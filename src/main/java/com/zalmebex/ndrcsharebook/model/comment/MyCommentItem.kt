/*
 * A Parcelable record of a comment's id, its text and a bookid; all three default to empty
 * strings.
 */
package com.zalmebex.ndrcsharebook.model.comment

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class MyCommentItem(var id:String="", var content:String="", var bookid:String=""):Parcelable
