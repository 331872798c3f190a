/*
 * Shows the signed-in user's profile and routes edits of it. On create it asks the presenter for
 * the user info, and getUserInfoSuccess stores the result in userInfo and fills the rows, using
 * placeholder text where a field is missing. Row clicks go through FastClick to edit screens
 * opened with request code 1122, a "from" selector and the current trimmed value; the result code
 * chosen by the edit screen decides which backTo method copies the returned "content" into
 * userInfo and the view. The photo row opens an action sheet that starts the picture selector,
 * whose result is sent as a File to the presenter, and changeUserInfoSuccess then reloads the
 * avatar. isChangePhoto and isChang decide whether backToMy hands result 1170 to the caller.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.flyco.dialog.listener.OnOperItemClickL
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.my.MyUserInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.UserInfoPresenter
import com.zalmebex.ndrcsharebook.mvp.view.UserInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.ActionSheetTwoDialog
import kotlinx.android.synthetic.main.activity_user_info.*
import java.io.File
import java.lang.ref.WeakReference

class UserInfoActivity : BaseActivity<UserInfoView, UserInfoPresenter<UserInfoView>>(), UserInfoView {
    /**
     * Only changeUserInfoSuccess sets this; backToMy reads it.
     */
    private var isChangePhoto = false
    /**
     * Only backToNickName and backToAutograph set this; the zuoji, phone and email handlers leave
     * it unchanged.
     */
    private var isChang = false
    /**
     * Stays null until getUserInfoSuccess runs. Until then the click handlers send "" as content
     * and the backTo methods update only the view.
     */
    internal var userInfo: MyUserInfo? = null

    /**
     * Holds the last picker result and is passed back through selectionMedia, so the picker opens
     * with that image already selected. Each CHOOSE_REQUEST result replaces it.
     */
    private var selectMedia: List<LocalMedia> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        initClick()
        initData()
    }

    private fun initClick() {
        // Each row gets its own FastClick that holds the activity only weakly. onFastClick picks
        // the action by view id, so every view registered here needs a matching branch there.
        view_back?.setOnClickListener(FastClick(this))
        photo_ll?.setOnClickListener(FastClick(this))
        nickname_ll?.setOnClickListener(FastClick(this))
        autograph_ll?.setOnClickListener(FastClick(this))
        email_ll?.setOnClickListener(FastClick(this))
        phone_ll?.setOnClickListener(FastClick(this))
        de_phone_ll?.setOnClickListener(FastClick(this))

    }

    private fun initData() {
        tv_title?.text = "个人资料"
        initUserDisplay()
        setTopView(view_top_top)
    }

    private fun setUserHeader(img: String) {
        // The synthetic view reference is nullable, so this guard keeps Glide from being given a
        // null target.
        if (img_userPhoto == null) {
            return
        }
        // The same drawable is used as placeholder and as error image, so the default avatar shows
        // while loading and when the URL fails to load.
        val option = RequestOptions()
                .placeholder(R.drawable.my_user)
                .error(R.drawable.my_user)
                .transform(GlideCircleTransform(BaseApplication.mContext))
        // Glide is given the application context, so the request follows the application's
        // lifecycle, not this activity's. The new image fades in over 2000 ms.
        Glide.with(BaseApplication.mContext)
                .load(img)
                .apply(option)
                .transition(DrawableTransitionOptions().crossFade(2000))
                .into(img_userPhoto)
    }

    private fun initUserDisplay() {
        getUserInfo()
    }

    private fun setUserInfo(userInfo: MyUserInfo?) {
        if (userInfo == null) {
            return
        }

        // When img is null the header is not touched and the image view keeps what it already
        // shows.
        if (userInfo.img != null) {
            setUserHeader(userInfo.img!!.trim())
        }
        // Nickname and sign are only passed on when non-null. A null leaves the current text in
        // place, and the setter's placeholder applies only to "".
        if (userInfo.nickName !=null) {
            setNickName(userInfo.nickName)
        }
        if (userInfo.sign!=null) {
            setAutograph(userInfo.sign)
        }

        // Unlike the setters below, an empty but non-null name shows as blank text, not as the
        // placeholder.
        if (userInfo.name != null) {
            tv_name?.text = userInfo.name!!.trim()
        } else {
            tv_name?.text = "暂无姓名"
        }
        // These three are passed even when null, because their setters turn null and "" into
        // placeholder text.
        setPhone(userInfo.phone)
        setDePhone(userInfo.zuoji)
        setEmail(userInfo.email)
        if (userInfo.company != null) {
            tv_department?.text = userInfo.company!!.trim()
        } else {
            tv_department?.text = "暂无单位"
        }
        if (userInfo.office != null) {
            tv_office?.text = userInfo.office!!.trim()
        } else {
            tv_office?.text = "暂无部门"
        }
        if (userInfo.position != null) {
            tv_post?.text = userInfo.position!!.trim()
        } else {
            tv_post?.text = "暂无职务"
        }
        if (userInfo.level != null) {
            tv_level?.text = userInfo.level!!.trim()
        } else {
            tv_level?.text = "暂无级别"
        }
        // The yes icon shows only when the trimmed value is exactly "0": " 0 " gives yes, while
        // "1" or null gives no. The isOffice check below follows the same rule.
        if (userInfo.isEader != null && "0" == userInfo.isEader!!.trim()) {
            img_team?.setImageResource(R.drawable.share_yes_choice)
        } else {
            img_team?.setImageResource(R.drawable.share_no_choice)
        }
        if (userInfo.isOffice != null && "0" == userInfo.isOffice!!.trim()) {
            img_manager?.setImageResource(R.drawable.share_yes_choice)
        } else {
            img_manager?.setImageResource(R.drawable.share_no_choice)
        }

    }

    private fun setEmail(email: String?) {
        // The emptiness check uses the untrimmed value, so a value of only spaces passes it and is
        // shown trimmed to empty text. The other setters behave the same way.
        if (email == null || "" == email) {
            tv_email?.text = "暂无邮箱"
        } else {
            tv_email?.text = email.trim()
        }

    }

    private fun setPhone(phone: String?) {
        if (phone == null || "" == phone) {
            tv_phone?.text = "暂无电话"
        } else {
            tv_phone?.text = phone.trim()
        }

    }

    private fun setDePhone(phone: String?) {
        if (phone == null || "" == phone) {
            tv_de_phone?.text = "暂无电话"
        } else {
            tv_de_phone?.text = phone.trim()
        }

    }

    private fun setNickName(nickName: String?) {
        if (nickName == null || "" == nickName) {
            tv_nickname?.text = "暂无昵称"
        } else {
            tv_nickname?.text = nickName.trim()
        }

    }

    private fun setAutograph(autograph: String?) {
        if (autograph == null || "" == autograph) {
            tv_autograph?.text = "无"
        } else {
            tv_autograph?.text = autograph.trim()
        }

    }


    override fun createPresenter(): UserInfoPresenter<UserInfoView> {
        return UserInfoPresenter()
    }


    /**
     * A nested class that does not capture the activity, so only the WeakReference links the
     * listener to it. onFastClick is called by the OnClickFastListener base.
     */
    private class FastClick(aty: UserInfoActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<UserInfoActivity>? = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = if (atyInstance != null) atyInstance.get() else null
            // Clicks that arrive after the activity has been collected or is finishing are
            // dropped.
            if (aty == null || aty.isFinishing) {
                return
            }
            // Ids that are not listed are ignored.
            when (v.id) {
                R.id.view_back -> aty.backToMy()
                R.id.autograph_ll -> aty.autoGraphClick()
                R.id.nickname_ll -> aty.nickNameClick()
                R.id.phone_ll -> aty.phoneClick()
                R.id.de_phone_ll -> aty.dePhoneClick()
                R.id.email_ll -> aty.emailClick()
                R.id.photo_ll -> aty.actionSheetDialog()
            }
        }


    }

    private fun actionSheetDialog() {

        // The order of these labels gives the positions that userPhotoChoice maps: 0 opens the
        // camera and 1 opens the gallery.
        val strings = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetTwoDialog(this@UserInfoActivity, strings, null)
        dialog.isTitleShow(false)
                .cancelText(resources.getString(R.string.cancel))
                .titleTextSize_SP(14.5f)
                .show()
        // The listener is set after show(). Each choice first starts the picker and then closes
        // the sheet.
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                userPhotoChoice(position)
                dialog.dismiss()

            }
        })
    }

    private fun userPhotoChoice(position: Int) {
        // Any other position does nothing.
        when (position) {
            0 -> choiceCamera()
            1 -> choiceGallery()
        }
    }

    private fun choiceGallery() {
        // Opens the gallery for one image, cropped to 1:1 and compressed as PNG. The result
        // arrives in onActivityResult with RESULT_OK and CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)                          // 最小选择数量
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)                       // 是否可预览图片
                .previewVideo(false)                      // 是否可预览视频
                .enablePreviewAudio(false)                // 是否可播放音频
                .isCamera(false)                          // 是否显示拍照按钮
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)                  // 显示大小
                .withAspectRatio(1, 1)                    // 裁剪比例
                .hideBottomControls(false)
                .isGif(false)                             // 是否显示gif图片
                .freeStyleCropEnabled(false)              // 裁剪框是否可拖拽
                .circleDimmedLayer(false)                 // 是否圆形裁剪
                .showCropFrame(true)                      // 是否显示裁剪矩形边框
                .showCropGrid(true)                       // 是否显示裁剪矩形网格
                .openClickSound(false)                    // 是否开启点击声音
                .imageFormat(PictureMimeType.PNG)
                .minimumCompressSize(100)                 // 小于100kb的图片不压缩
                .selectionMedia(selectMedia)              // 传入已选图片
                .previewEggs(false)                       // 预览图片时 是否增强左右滑动图片体验
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun choiceCamera() {

        // Uses the same settings and the same request code as choiceGallery, so
        // backToCameraOrGallery handles a photo taken here the same way as a gallery image.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)                          // 最小选择数量
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)                       // 是否可预览图片
                .previewVideo(false)                      // 是否可预览视频
                .enablePreviewAudio(false)                // 是否可播放音频
                .isCamera(false)                          // 是否显示拍照按钮
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)                  // 显示大小
                .withAspectRatio(1, 1)                    // 裁剪比例
                .hideBottomControls(false)
                .isGif(false)                             // 是否显示gif图片
                .freeStyleCropEnabled(false)              // 裁剪框是否可拖拽
                .circleDimmedLayer(false)                 // 是否圆形裁剪
                .showCropFrame(true)                      // 是否显示裁剪矩形边框
                .showCropGrid(true)                       // 是否显示裁剪矩形网格
                .openClickSound(false)                    // 是否开启点击声音
                .imageFormat(PictureMimeType.PNG)
                .minimumCompressSize(100)                 // 小于100kb的图片不压缩
                .selectionMedia(selectMedia)              // 传入已选图片
                .previewEggs(false)                       // 预览图片时 是否增强左右滑动图片体验
                .forResult(PictureConfig.CHOOSE_REQUEST)

    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes through backToMy so the 1170 result is set when something changed. super is
        // skipped, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMy()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The "from" value selects the field inside the target screen. For ChangeInfoActivity, 1 is
     * the nickname, 2 the autograph and 3 zuoji. For ChangePhoneOrEmailActivity, 1 is the phone
     * and 2 the email.
     */
    fun dePhoneClick() {
        val intent = Intent(this, ChangeInfoActivity::class.java)
        intent.putExtra("from", 3)
        intent.putExtra("content", if (userInfo != null && userInfo?.zuoji != null) userInfo!!.zuoji!!.trim() else "")
        // Every edit screen shares request code 1122, so onActivityResult tells them apart only by
        // result code.
        startOneActivityForResult(intent, 1122)


    }

    fun emailClick() {
        val intent = Intent(this, ChangePhoneOrEmailActivity::class.java)
        intent.putExtra("from", 2)
        intent.putExtra("content", if (userInfo != null && userInfo?.email != null) userInfo!!.email!!.trim() else "")
        startOneActivityForResult(intent, 1122)

    }

    fun phoneClick() {
        val intent = Intent(this, ChangePhoneOrEmailActivity::class.java)
        intent.putExtra("from", 1)
        intent.putExtra("content", if (userInfo != null && userInfo?.phone != null)  userInfo!!.phone!!.trim() else "")

        startOneActivityForResult(intent, 1122)

    }

    fun autoGraphClick() {
        val intent = Intent(this, ChangeInfoActivity::class.java)
        intent.putExtra("from", 2)
        intent.putExtra("content", if (userInfo != null && userInfo?.sign != null) userInfo!!.sign!!.trim() else "")
        startOneActivityForResult(intent, 1122)

    }

    fun nickNameClick() {
        val intent = Intent(this, ChangeInfoActivity::class.java)
        intent.putExtra("from", 1)
        intent.putExtra("content", if (userInfo != null && userInfo?.nickName != null) userInfo!!.nickName!!.trim() else "")
        startOneActivityForResult(intent, 1122)

    }



    private fun backToMy() {
        // Without any change, no result is set here and the caller gets the default result.
        if (isChangePhoto || isChang) setResult(1170)
        endOneActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picture selector returns RESULT_OK. The edit screens all use
        // request code 1122 and answer with their own result codes 1181–1185, so those are told
        // apart by result code, not request code.
        if (resultCode == RESULT_OK) {
            backToCameraOrGallery(requestCode, data)
        } else {
            // Any other code is ignored, including a cancelled picker or edit screen, so nothing
            // changes.
            when (resultCode) {
                1181 -> backToNickName(data)
                1182 -> backToAutograph(data)
                1183 -> backToDePhone(data)
                1184 -> backToPhone(data)
                1185 -> backToEmail(data)
            }
        }

    }

    private fun backToCameraOrGallery( requestCode: Int,data:Intent?) {

        when (requestCode) {
            // The picker is opened with forResult(CHOOSE_REQUEST) in both choiceGallery and
            // choiceCamera.
            PictureConfig.CHOOSE_REQUEST -> {
                // 图片选择结果回调
                selectMedia = PictureSelector.obtainMultipleResult(data)
                // An empty result uploads nothing and changes nothing.
                if (!selectMedia.isEmpty()) {
                    // Only the first item is used, which matches maxSelectNum(1).
                    val media = selectMedia[0]
                    // The compressed image is uploaded when present, otherwise the cut or
                    // original image is uploaded.
                    if (media.isCut && !media.isCompressed) {
                        // 裁剪过
                        changeUserInfo(File(media.cutPath))
                    } else if (media.isCompressed) {
                        // 压缩过,以压缩后的图片上传为头像
                        val compressPath = media.compressPath
                        val file = File(compressPath)
                        changeUserInfo(file)
                        LogUtils.e("------9999999999------>>")
                    } else {
                        // An image that was neither cropped nor compressed is uploaded from its
                        // original path.
                        changeUserInfo(File(media.path))
                    }

                }
            }
        }
    }

    private fun backToEmail(data: Intent?) {
        // With no extras nothing changes. A null "content" is stored in userInfo as null and shown
        // as the placeholder.
        val bundle = data?.extras
        if (bundle != null) {
            val contentStr = bundle.getString("content")
            // When the profile has not loaded yet, only the displayed text changes.
            if (userInfo != null) {
                userInfo?.email = contentStr
            }
            setEmail(contentStr)
        }
    }

    private fun backToPhone(data: Intent?) {
        val bundle = data?.extras
        if (bundle != null) {
            val contentStr = bundle.getString("content")
            if (userInfo != null) {
                userInfo?.phone = contentStr
            }
            setPhone(contentStr)
        }
    }
    private fun backToDePhone(data: Intent?) {
        val bundle = data?.extras
        if (bundle != null) {
            val contentStr = bundle.getString("content")
            if (userInfo != null) {
                userInfo?.zuoji = contentStr
            }
            setDePhone(contentStr)
        }
    }

    private fun backToAutograph(data: Intent?) {
        // The flag is set before the extras check, so result 1182 with no extras still makes
        // backToMy return 1170.
        isChang = true
        val bundle = data?.extras
        if (bundle != null) {
            val contentStr = bundle.getString("content")
            if (userInfo != null) {
                userInfo?.sign = contentStr
            }
            setAutograph(contentStr)
        }


    }

    private fun backToNickName(data: Intent?) {
        // Set before the extras check, the same as in backToAutograph.
        isChang = true

        val bundle = data?.extras
        if (bundle != null) {
            val contentStr = bundle.getString("content")
            if (userInfo != null) {
                userInfo?.nickName = contentStr
            }
            setNickName(contentStr)
        }
    }

    override fun showDialog() {
        getDialog().show()
    }

    override fun dismissDialog() {
        getDialog().dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        // Shown when the presenter reports a network failure. Server errors go to showNetDataError
        // and getFail.
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        // Leaves this screen through the base class's login route, passing NET_EXIT_LOGIN.
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun changeUserInfo(file: File?) {
        if (file == null) {
            return
        }
        // The presenter takes a list of Any, so the single avatar file is wrapped in a one-item
        // list.
        val files = ArrayList<Any>()
        files.add(file)
        // When there is no presenter, the upload is dropped without any message to the user.
        if (mPresenter!= null){
            mPresenter?.changeUserInfo(files)
        }


    }

    /**
     * imgUrl is the address the presenter reports for the uploaded avatar. Loading it replaces the
     * local preview, and the flag makes backToMy report a change.
     */
    override fun changeUserInfoSuccess(imgUrl: String) {

        setUserHeader(imgUrl)
        isChangePhoto = true
    }

    private fun getUserInfo() {
        // The result comes back through getUserInfoSuccess. When there is no presenter, the
        // layout's default texts stay in place.
        if (mPresenter != null) {
            mPresenter?.getUserInfo()
        }
    }
    override fun getUserInfoSuccess(myUserInfo: MyUserInfo) {
        // The object is stored before the view is filled, so the click handlers read it and the
        // backTo methods change this same instance.
        userInfo = myUserInfo
        setUserInfo(userInfo)
    }

}
