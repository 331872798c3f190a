/*
 * Holds one account activation request, which can be passed between Android components as a
 * Parcelable. The JSON constructor starts from all-default values and copies in only the keys
 * present, and several keys differ from the property names: id, name, position and updateby.
 */
package com.zalmebex.ndrcsharebook.model.activationManage

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * 账号激活信息数据实体
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ActivationManageInfo(
	var checkId: String = "",//账号激活信息ID
	var userName: String = "",//申请注册用户名
	var phone: String = "",//手机号码
	var applyPhone: String = "",//申请人手机号码
	var deptItem: String = "",//部门委办
	var email: String = "",//申请用户电子邮箱
	var deptName: String = "",//申请用户所在部门名称
	var positionName: String = "",//申请用户所在岗位名称
	var isPass: Long = 0,//是否激活(0否，1是)
	var operateMan: String = "",//审核人操作人，推荐人工号
	var createDate: Long = 0,//激活信息创建时间日期
) : Parcelable {
	
	/**
	 * Each key is checked with has() first, so an absent key leaves that field at its empty or
	 * zero default.
	 */
	constructor(`object`: JSONObject) : this() {
		// One try covers every key, so the first type failure stops the copy and every later field
		// keeps its default. For example, if isPass is "yes", then operateMan, createDate,
		// applyPhone and deptItem all stay empty or zero.
		try {
			if (`object`.has("id"))
				checkId = `object`.getString("id")
			if (`object`.has("name"))
				userName = `object`.getString("name")
			if (`object`.has("phone"))
				phone = `object`.getString("phone")
			if (`object`.has("email"))
				email = `object`.getString("email")
			if (`object`.has("deptName"))
				deptName = `object`.getString("deptName")
			if (`object`.has("position"))
				positionName = `object`.getString("position")
			if (`object`.has("isPass"))
				isPass = `object`.getLong("isPass")
			// The server key updateby fills operateMan.
			if (`object`.has("updateby"))
				operateMan = `object`.getString("updateby")
			if (`object`.has("createDate"))
				createDate = `object`.getLong("createDate")
			if (`object`.has("applyPhone"))
				applyPhone = `object`.getString("applyPhone")
			if (`object`.has("deptItem"))
				deptItem = `object`.getString("deptItem")
		} catch (e: JSONException) {
			// The error is only printed, so callers get a partly filled object and no exception.
			e.printStackTrace()
		}
	}
}
