/*
 * Presents a form for applying to share an electronic file: a required name, optional remarks and
 * an optional square cover image, which are then handed to FileApplicationPresenter. Taps go
 * through FastClick, which dispatches by view id to cover selection, back, submit or cover
 * removal. Choosing a cover opens a two-item action sheet that launches PictureSelector for the
 * camera or the gallery; onActivityResult takes a path from the first result, sets isCover and
 * refreshes the preview through setImgCover. A text watcher on the name field keeps nameNoNull and
 * the submit button background in step, while judgeEntry rechecks the name before submit builds
 * the parameter list.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import android.support.v4.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.flyco.dialog.listener.OnOperItemClickL
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.mvp.presenter.FileApplicationPresenter
import com.zalmebex.ndrcsharebook.mvp.view.FileApplicationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.ActionSheetTwoDialog
import java.io.File
import java.lang.ref.WeakReference

/**
 * Acts both as the MVP view that receives presenter callbacks and as the host of the form; the
 * presenter comes from createPresenter and is reached as mPresenter.
 */
class FileApplicationActivity : BaseActivity<FileApplicationView, FileApplicationPresenter<FileApplicationView>>(), FileApplicationView {

    /**
     * True when the name field holds any character above a space after trimming; it only drives
     * the submit button colour, not whether submitting is allowed.
     */
    private var nameNoNull: Boolean = false          // 文件名称不为空
    /**
     * Last result list from PictureSelector, passed into the next picker call as preselected
     * media.
     */
    private var selectMedia: MutableList<LocalMedia> = mutableListOf()  // 选择图片的地址
    /**
     * True once a cover image has been chosen; while it is true, tapping the cover does nothing,
     * so delPhoto must reset it before another pick.
     */
    private var isCover: Boolean = false
    /**
     * Local file path of the chosen cover, or empty when none; set in onActivityResult and cleared
     * in delPhoto.
     */
    private var path: String = ""   //图书封面

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_application)
        initClick()
        initData()
    }

    override fun createPresenter(): FileApplicationPresenter<FileApplicationView> {
        return FileApplicationPresenter()
    }

    private fun initClick() {
        this.findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        this.findViewById<TextView>(R.id.tv_submit)?.setOnClickListener(FastClick(this))
        this.findViewById<ImageView>(R.id.img_cover)?.setOnClickListener(FastClick(this))
        this.findViewById<View>(R.id.view_close)?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    private fun initEditTextClick() {
        this.findViewById<EditText>(R.id.et_bookName)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Trims every char up to ' ' (spaces and control characters) from both ends, so "
                // " gives false and " a " gives true.
                nameNoNull = (this@FileApplicationActivity.findViewById<EditText>(R.id.et_bookName)?.text.toString()).trim { it <= ' ' }.isNotEmpty()
                changeLoginBtnColor()
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }
        })

    }

    // 改变提交按钮颜色
    private fun changeLoginBtnColor() {
        // Red background when a name is present, grey otherwise; submitting is still gated
        // separately by judgeEntry.
        if (nameNoNull) {
            this.findViewById<TextView>(R.id.tv_submit)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            this.findViewById<TextView>(R.id.tv_submit)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key runs back(), which hides the keyboard and ends the activity through
        // endOneActivity, and super.onKeyDown is not called for that key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Holds the activity weakly so the listener does not keep a destroyed activity reachable;
     * clicks are dropped once the reference is cleared or the activity is finishing.
     */
    private class FastClick(aty: FileApplicationActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<FileApplicationActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = this.atyInstance.get() ?: return
            if (aty.isFinishing) return
            // Clicks on ids not listed here are ignored.
            when (v.id) {
                R.id.img_cover -> aty.choicePhotoOrCamera()
                R.id.view_back -> aty.back()
                R.id.tv_submit -> aty.submitClick()
                R.id.view_close -> aty.delPhoto()
            }

        }
    }

    /**
     * 取消选择的照片
     */
    fun delPhoto() {
        Utils.hideKey(this.findViewById<View>(R.id.view_close))
        // Clearing isCover and path together returns the form to the no-cover state that
        // choicePhotoOrCamera needs before it opens the picker again.
        isCover = false
        path = ""
        setImgCover(false)
    }

    /**
     * 选择照片
     */
    fun choicePhotoOrCamera() {
        Utils.hideKey(this.findViewById<ImageView>(R.id.img_cover))
        // With a cover already shown the tap is ignored; the cover has to be removed through
        // view_close first.
        if (!isCover) {
            actionSheetDialog()
        }
    }

    fun submitClick() {
        Utils.hideKey(this.findViewById<TextView>(R.id.tv_submit))
        // judgeEntry shows a toast and returns false for a blank name, so submit runs only with a
        // non-blank name.
        if (judgeEntry()) {
            submit()
        }
    }

    fun back() {
        Utils.hideKey(this.findViewById<View>(R.id.view_back))
        endOneActivity()
    }

    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        // Passes NetInfo.NET_EXIT_LOGIN to endToLogin whenever exitLogin is called on this view.
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    private fun submit(){
        // The list holds the trimmed name at index 0, the trimmed remarks at index 1, and a File
        // built from path at index 2 only when it is added below.
        val params: MutableList<Any> = mutableListOf()
        params.add((this.findViewById<EditText>(R.id.et_bookName)?.text.toString()).trim())
        params.add((this.findViewById<EditText>(R.id.et_remarks)?.text.toString()).trim())
        // A File is appended only when Utils.isTextNull(path) returns true; otherwise the list has
        // just two entries.
        if (Utils.isTextNull(path)) {
            params.add(File(path))
        }
        mPresenter?.submit(params)
    }

    override fun submitSuccess() {
        // On success the activity closes through endOneActivity, the same exit that back() uses.
        endOneActivity()
    }

    private fun actionSheetDialog(){
        // Index 0 is taking a photo and index 1 is choosing from the album; userPhotoChoice relies
        // on this order.
        val bottomItems = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetTwoDialog(this, bottomItems, null)
        dialog.isTitleShow(false).cancelText(resources.getString(R.string.cancel)).titleTextSize_SP(14.5f).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                userPhotoChoice(position)
                dialog.dismiss()
            }
        })
    }

    private fun userPhotoChoice(position: Int) {
        // Any other position does nothing, and the dialog is still dismissed by the caller.
        when (position) {
            0 -> choiceCamera()
            1 -> choiceGallery()
        }
    }

    /**
     * 从手机里选择照片
     */
    private fun choiceGallery() {
        // Single image, cropped to 1:1 and compressed, with files under 100 KB left uncompressed;
        // the result comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style) // 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(false)// 是否显示拍照按钮 ture or false
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .selectionMedia(selectMedia)// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    /**
     * 拍照
     */
    private fun choiceCamera() {
        // Same options as choiceGallery, but opens the camera; both use CHOOSE_REQUEST, so
        // onActivityResult handles either one the same way.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style) // 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(false)// 是否显示拍照按钮 ture or false
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .selectionMedia(selectMedia)// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker, leave path, isCover and the
        // preview unchanged.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
            //图片选择结果回调
                PictureConfig.CHOOSE_REQUEST -> {
                    // Replaces selectMedia with the new result; in SINGLE mode only index 0 is
                    // read.
                    selectMedia = PictureSelector.obtainMultipleResult(data)
                    if (selectMedia.isNotEmpty()) {
                        val media = selectMedia[0]
                        // The compressed image is used when present, otherwise the cut or
                        // original image; each sets path, sets isCover and refreshes the preview.
                        if (media.isCut && !media.isCompressed) {
                            // 裁剪过
                            path = media.cutPath
                        } else if (media.isCompressed || media.isCut && media.isCompressed) {
                            // This branch's condition reduces to isCompressed, so compressed
                            // output wins whether or not the image was cut; for example isCut=true
                            // with isCompressed=false takes the cutPath branch above.
                            path = media.compressPath
                            LogUtils.e("------9999999999------>>")
                        } else {
                            // 原图
                            path = media.path
                        }
                        isCover = true
                        setImgCover(true)

                    }
                }
                else -> {}
            }
        }
    }

    private fun setImgCover(isCover: Boolean) {
        // Returns early if the layout has no img_cover, before any close-button visibility is
        // changed.
        if (this.findViewById<ImageView>(R.id.img_cover) == null)
            return
        // The parameter shadows the field; callers pass the value they have just stored in
        // isCover.
        if (isCover) {
            this.findViewById<ImageView>(R.id.img_close)?.visibility = View.VISIBLE
            this.findViewById<View>(R.id.view_close)?.visibility = View.VISIBLE
            val options = RequestOptions()
                    .error(R.drawable.cover)
            // Loads path into the preview and shows the cover drawable if loading fails.
            Glide.with(BaseApplication.mContext).load(path).apply(options).into(this.findViewById<ImageView>(R.id.img_cover))
        } else {
            this.findViewById<ImageView>(R.id.img_close)?.visibility = View.GONE
            this.findViewById<View>(R.id.view_close)?.visibility = View.GONE
            val options = RequestOptions()
                    .error(R.drawable.add_photo)
            // Restores the add-photo placeholder; the error option points to the same drawable.
            Glide.with(BaseApplication.mContext).load(R.drawable.add_photo).apply(options).into(this.findViewById<ImageView>(R.id.img_cover))
        }
    }

    private fun judgeEntry(): Boolean {
        // Uses the same trim rule as the text watcher, so both agree on what counts as blank.
        if ("" == (this.findViewById<EditText>(R.id.et_bookName)?.text.toString()).trim { it <= ' ' }) {
            ToastUtil.showToast("文件名称不能为空")
            return false
        }

        return true
    }

    private fun initData() {
        this.findViewById<TextView>(R.id.tv_title)?.text = "共享电子版文件申请"
        setTopView(this.findViewById<View>(R.id.view_top_top))
        this.addStar()
    }

    private fun addStar() {
        // Prefixes the file-name label with a red asterisk to mark the field as required.
        this.setTextViewColor(this.findViewById<TextView>(R.id.tv_1), "*", this.resources.getString(R.string.file_name))
    }

    private fun setTextViewColor(textView: TextView?, content1: String, content2: String) {
        if (textView == null)
            return
        val content = content1 + content2
        val spannable = SpannableStringBuilder(content)
        val color = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e40606))
        // The span covers only [0, content1.length); with "*" that is index 0, so only the
        // asterisk turns red and the file_name text keeps the default colour.
        spannable.setSpan(color, 0, content1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
    }
}
