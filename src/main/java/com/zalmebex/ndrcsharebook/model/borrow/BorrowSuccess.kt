package com.zalmebex.ndrcsharebook.model.borrow

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * 催还成功
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class BorrowSuccess(var notify:String?):Parcelable
