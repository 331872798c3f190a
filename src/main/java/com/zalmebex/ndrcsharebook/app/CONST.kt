package com.zalmebex.ndrcsharebook.app

import android.content.Context
import android.util.ArrayMap
import com.google.gson.Gson
import com.zalmebex.ndrcsharebook.model.main.SaveSC
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.model.user.UserInfo
import com.zalmebex.ndrcsharebook.utils.SharedPreUtil

/**
 * 全局数据: the session (user, login account, unit), the selections of the classification and
 * search screens, the download folders and a few flags shared between screens. The user, the login
 * account and the unit are kept in preferences, so auto-login works after a restart.
 */
object CONST {

    private const val PREF = "ndrc_pref"
    private const val KEY_USER = "userInfo"
    private const val KEY_LOGIN = "userLoginInfo"
    private const val KEY_UNIT = "unit"

    /** The NetEase VOD app key; the vendor gives none in this project. */
    const val ImAppkey: String = ""

    private val gson = Gson()

    @get:JvmName("userInfoValue")
    var userInfo: User? = read(KEY_USER, User::class.java)

    @get:JvmName("userLoginInfoValue")
    var userLoginInfo: UserInfo? = read(KEY_LOGIN, UserInfo::class.java)

    var unit: Unit? = read(KEY_UNIT, Unit::class.java)

    fun getUserInfo(): User? = userInfo

    fun getUserLoginInfo(): UserInfo? = userLoginInfo

    fun saveUserInfo(user: User) {
        userInfo = user
        write(KEY_USER, user)
    }

    fun clearUserInfo() {
        userInfo = null
        write(KEY_USER, null)
    }

    fun saveUserLoginInfo(info: UserInfo?) {
        userLoginInfo = info
        write(KEY_LOGIN, info)
    }

    fun saveUnit(unit: Unit) {
        this.unit = unit
        write(KEY_UNIT, unit)
    }

    /** Chooses the "other" service-classification set over the normal one. */
    @get:JvmName("getIsOtherSC")
    var isOtherSC: Boolean = false

    fun isOtherSC(): Boolean = isOtherSC

    var sClassification: ArrayMap<String, String>? = null
    var otherSClassification: ArrayMap<String, String>? = null
    var scModel: SaveSC? = null

    fun saveSClassification(map: ArrayMap<String, String>) {
        sClassification = map
    }

    fun clearSClassification() {
        sClassification = null
    }

    fun saveOtherSClassification(map: ArrayMap<String, String>) {
        otherSClassification = map
    }

    fun clearOtherSClassification() {
        otherSClassification = null
    }

    fun saveSCModel(sc: SaveSC) {
        scModel = sc
    }

    fun clearSCModel() {
        scModel = null
    }

    @get:JvmName("searchUnitValue")
    var searchUnit: ArrayMap<String, String>? = null

    fun getSearchUnit(): ArrayMap<String, String>? = searchUnit

    fun saveSearchUnit(map: ArrayMap<String, String>) {
        searchUnit = map
    }

    fun clearSearchUnit() {
        searchUnit = null
    }

    var searchSerCls: ArrayMap<String, String>? = null

    fun saveSearchSerCls(map: ArrayMap<String, String>) {
        searchSerCls = map
    }

    fun clearSearchSerCls() {
        searchSerCls = null
    }

    var searchBookCls: ArrayMap<String, String>? = null

    fun saveSearchBookCls(map: ArrayMap<String, String>) {
        searchBookCls = map
    }

    fun clearSearchBookCls() {
        searchBookCls = null
    }

    /** The app's own folder on external storage (internal storage when there is none); it exists. */
    private val root: String
        get() = (BaseApplication.mContext.getExternalFilesDir(null) ?: BaseApplication.mContext.filesDir).absolutePath

    /** Downloaded files; the settings screen measures and clears it as the file cache. */
    @get:JvmName("pathValue")
    val path: String
        get() = "$root/download"

    fun getPath(): String = path

    /** Downloaded e-books, below [path]; ends with a separator. */
    val ebookPath: String
        get() = "$path/ebook/"

    /** Scratch folder of the file reader; its parent always exists. */
    val tbsReaderTemp: String
        get() = "$root/TbsReaderTemp"

    /** Downloaded update packages. */
    val APKPath: String
        get() = "$root/apk"

    /** Launcher badge count of unread pushes. */
    var jpush_value: Int = 0

    /** True while the main screen is in front; push messages are passed on to it only then. */
    var foreground: Boolean = false

    /** Set after a borrow. */
    var IsChangeBorrow: Boolean = false

    /** Set after a book is returned to a shelf; the book lists reload once when they see it. */
    var isReturnBook: Boolean = false

    /** Whether the survey of the current activity was filled in ("0"/"1"). */
    var isSur: String = "0"

    var isEbookTX: Boolean = false

    var inforId: String = ""

    private fun <T> read(key: String, cls: Class<T>): T? {
        val json = SharedPreUtil.getString(BaseApplication.mContext, PREF, Context.MODE_PRIVATE, key, "")
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            null
        }
    }

    private fun write(key: String, value: Any?) {
        SharedPreUtil.saveString(BaseApplication.mContext, PREF, Context.MODE_PRIVATE, key,
                if (value == null) "" else gson.toJson(value))
    }
}
