/*
 * Gathers a book application (title, author, publisher, year of issue and an optional cover image)
 * and passes it to the presenter for submission. Taps on the four active views all go through
 * FastClick, which dispatches by view id to back, coverClick, clearCover or submitClick. The
 * picker result sets the shared path and isCover state, clearCover resets it, and setImgCover
 * redraws the cover image from that state. A result carrying code 1145 fills the text boxes from a
 * GuoTu. When the presenter reports success the screen ends, first setting result 1133 if it was
 * opened with mark 1.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookapplication.GuoTu
import com.zalmebex.ndrcsharebook.mvp.presenter.BookApplicationPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookApplicationView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.ActionSheetTwoDialog

import java.io.File
import java.lang.ref.WeakReference

class BookApplicationActivity : BaseActivity<BookApplicationView, BookApplicationPresenter<BookApplicationView>>(), BookApplicationView {
    /**
     * True once a picked image has been stored in path. While it is true, cover taps are ignored,
     * so the user must clear the cover through view_close before choosing another image.
     */
    private var isCover = false
    /**
     * Whether the title box holds any non-blank text. It is updated on every edit and only decides
     * the submit button's background; judgeEntry checks the title again on its own.
     */
    private var nameNoNull = false
    /**
     * Comes from the launching intent's "mark" extra and defaults to -1. Only the value 1 makes
     * submitSuccessStatus set result 1133.
     */
    private var mark = -1
    /**
     * The last list the picker returned. Both picker calls pass it back in as the already-selected
     * media.
     */
    private var selectMedia: List<LocalMedia> = ArrayList()
    /**
     * Local path of the chosen cover, or empty when there is none. setImgCover loads this path
     * with Glide, and submit may append it as a File.
     */
    private var path = ""

    /**
     * The layout must be set before initClick and initData look up views. getIntentData runs first
     * so that mark is ready before any later step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_application)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            mark = bundle.getInt("mark", -1)
        }
    }

    /**
     * Each view gets its own FastClick instance. Because dispatch is by view id, one class serves
     * all four views.
     */
    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_submit)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_cover)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_close)?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    private fun initEditTextClick() {
        val etName = findViewById<EditText>(R.id.et_bookName)
        etName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // The text is read back from the view rather than from editable. Trimming drops every
            // character up to and including space: "  " gives false and the grey background, while
            // "a " gives true and the red one.
            override fun afterTextChanged(editable: Editable) {
                val inputNick = findViewById<EditText>(R.id.et_bookName)?.text.toString()
                nameNoNull = inputNick.trim { it <= ' ' }.isNotEmpty()
                changeLoginBtnColor()
            }
        })
    }

    private fun changeLoginBtnColor() {
        if (nameNoNull) {
            findViewById<TextView>(R.id.tv_submit)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            findViewById<TextView>(R.id.tv_submit)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    /**
     * Empties path and resets isCover, so the next cover tap opens the action sheet again. It then
     * redraws the add-photo placeholder and hides the close controls.
     */
    fun clearCover() {
        Utils.hideKey(findViewById<View>(R.id.view_close))
        isCover = false
        path = ""
        setImgCover(false)
    }

    /**
     * When a cover is already shown, the tap only runs the hideKey call and opens nothing.
     */
    fun coverClick() {
        Utils.hideKey(findViewById<ImageView>(R.id.img_cover))
        if (!isCover) {
            actionSheetDialog()
        }
    }

    /**
     * judgeEntry checks only the title. Author, publisher and year may be empty and are still
     * submitted.
     */
    fun submitClick() {
        Utils.hideKey(findViewById<TextView>(R.id.tv_submit))
        if (judgeEntry()) {
            submit()
        }
    }

    fun back() {
        Utils.hideKey(findViewById<View>(R.id.view_back))
        endOneActivity()
    }

    /**
     * The sheet lists two items in a fixed order. Index 0 maps to the camera and index 1 to the
     * gallery in userPhotoChoice, and the sheet closes after any item is chosen.
     */
    private fun actionSheetDialog() {
        val ss = arrayOf("拍照", "从手机相册选择")
        val actionSheet = ActionSheetTwoDialog(this, ss, null)
        actionSheet.isTitleShow(false).cancelText(resources.getString(R.string.cancel)).titleTextSize_SP(14.5f).show()
        actionSheet.setOnOperItemClickL { _, _, position, _ ->
            userPhotoChoice(position)
            actionSheet.dismiss()
        }
    }

    /**
     * Any position other than 0 or 1 falls through and does nothing.
     */
    private fun userPhotoChoice(position: Int) {
        when (position) {
            0 -> choiceCamera()
            1 -> choiceGallery()
        }
    }

    /**
     * Single-image selection, cropped to 1:1 and compressed. The result returns to
     * onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private fun choiceGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部PictureMimeType.ofAll()、图片PictureMimeType.ofImage()、视频PictureMimeType.ofVideo()、音频PictureMimeType.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .imageFormat(".png")// 拍照保存图片格式后缀
                .minimumCompressSize(100) // 小于多大不压缩
                .selectionMedia(selectMedia)// 是否传入已选图片
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * The configuration matches choiceGallery except that it opens the camera. Both calls use the
     * same request code, so one handler serves both.
     */
    private fun choiceCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())// 全部PictureMimeType.ofAll()、图片PictureMimeType.ofImage()、视频PictureMimeType.ofVideo()、音频PictureMimeType.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .imageFormat(".png")// 拍照保存图片格式后缀
                .minimumCompressSize(100) // 小于多大不压缩
                .selectionMedia(selectMedia)// 是否传入已选图片
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * The back key always goes through back() so the keyboard is hidden before the screen ends.
     * Every other key is passed on to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sets the title bar text and marks the book-name label as required.
     */
    private fun initData() {
        findViewById<TextView>(R.id.tv_title)?.text = resources.getString(R.string.book_application)
        setTopView(findViewById(R.id.view_top_top))
        addStar()

    }

    /**
     * Puts a red "*" in front of the book-name label.
     */
    private fun addStar() {
        val tvNameTitle = findViewById<TextView>(R.id.tv_name_title)
        val tabName = resources.getString(R.string.book_name)
        setTextViewColor(tvNameTitle, "*", tabName)
    }

    /**
     * Only content1's characters are colored. With "*" plus the label, the span covers index 0 up
     * to 1, so just the star turns red. A null view is skipped.
     */
    private fun setTextViewColor(textView: TextView?, content1: String, content2: String) {
        if (textView == null) {
            return
        }
        val content = content1 + content2
        val messageError = SpannableStringBuilder(content)
        val colorRedSpan = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e40606))
        messageError.setSpan(colorRedSpan, 0, content1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = messageError
    }

    /**
     * Holds the activity through a WeakReference so the listener does not keep it reachable.
     * Clicks that arrive after the activity is collected or finishing are dropped.
     */
    private class FastClick(aty: BookApplicationActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<BookApplicationActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) {
                return
            }
            when (v.id) {
                R.id.view_back -> aty.back()
                R.id.img_cover -> aty.coverClick()
                R.id.view_close -> aty.clearCover()
                R.id.tv_submit -> aty.submitClick()
            }
        }
    }

    override fun createPresenter(): BookApplicationPresenter<BookApplicationView> {
        return BookApplicationPresenter()
    }

    /**
     * Called back by the presenter after a successful submit.
     */
    override fun submitSuccessStatus() {
        if(mark == 1){
            setResult(1133)
        }
        endOneActivity()
    }

    /**
     * The list is positional with no keys: name, author, publisher, year, all trimmed. Reordering
     * these lines changes what each slot holds for the presenter.
     */
    private fun submit() {
        val list: MutableList<Any> = ArrayList()
        list.add(findViewById<EditText>(R.id.et_bookName)?.text.toString().trim())
        list.add(findViewById<EditText>(R.id.et_author)?.text.toString().trim())
        list.add(findViewById<EditText>(R.id.et_press)?.text.toString().trim())
        list.add(findViewById<EditText>(R.id.et_year_of_issue)?.text.toString().trim())
        // A File is appended as a fifth element only when Utils.isTextNull(path) returns true.
        // Otherwise the list holds just the four strings.
        if (Utils.isTextNull(path)) {
            list.add(File(path))
        }
        mPresenter?.submit(list)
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
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * The result code is checked first. RESULT_OK goes to picker handling, which then checks the
     * request code. Code 1145 is handled whatever the request code, and any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> cameraOrGalleryBack(requestCode, data)
            1145 -> handleGuoTuBack(data)
        }
    }

    private fun cameraOrGalleryBack(requestCode: Int, data: Intent?) {
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                // 图片选择结果回调
                selectMedia = PictureSelector.obtainMultipleResult(data)
                // An empty result leaves path, isCover and the shown cover unchanged.
                if (selectMedia.isNotEmpty()) {
                    val localMedia = selectMedia[0]
                    // The compressed image is used when present, otherwise the cut or original
                    // image; each sets path and isCover and shows the cover.
                    if (localMedia.isCut && !localMedia.isCompressed) {
                        // 裁剪过
                        path = localMedia.cutPath
                    } else if (localMedia.isCompressed || localMedia.isCut && localMedia.isCompressed) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        path = localMedia.compressPath
                        LogUtils.e("------9999999999------>>")
                    } else {
                        // 原图
                        path = localMedia.path
                    }
                    isCover = true
                    setImgCover(true)
                }
            }
        }
    }

    /**
     * The bundle must hold a GuoTu under "guoTu". The `as GuoTu` cast throws if the entry is
     * missing or of another type.
     */
    private fun handleGuoTuBack(data: Intent?) {
        if (data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val guoTu = bundle["guoTu"] as GuoTu
                setEditTextContent(guoTu)
            }
        }
    }

    /**
     * Each box is overwritten only when its field is non-null, so a null field keeps what the user
     * typed. Setting the name fires the title TextWatcher, which updates the button color.
     */
    private fun setEditTextContent(guoTu: GuoTu) {
        val names = guoTu.names
        if (names != null) {
            val editName = findViewById<EditText>(R.id.et_bookName)
            editName?.setText(guoTu.names?.trim { it <= ' ' })
            // Moves the cursor to the end of the filled-in title.
            editName?.setSelection(findViewById<EditText>(R.id.et_bookName)?.text.toString().length)
        }
        if (guoTu.author != null) {
            val editAuthor = findViewById<EditText>(R.id.et_author)
            editAuthor?.setText(guoTu.author?.trim { it <= ' ' })
        }
        if (guoTu.cbs != null) {
            val editPress = findViewById<EditText>(R.id.et_press)
            editPress?.setText(guoTu.cbs?.trim { it <= ' ' })
        }
        if (guoTu.cbyear != null) {
            val editYearOfIssue = findViewById<EditText>(R.id.et_year_of_issue)
            editYearOfIssue?.setText(guoTu.cbyear?.trim { it <= ' ' })
        }
    }

    /**
     * The parameter shadows the field of the same name, but the image source is always the field
     * path. Nothing happens if img_cover is absent from the layout.
     */
    private fun setImgCover(isCover: Boolean) {
        if (findViewById<ImageView>(R.id.img_cover) == null) {
            return
        }
        // Showing a cover also reveals the close controls. If path fails to load, Glide shows the
        // cover drawable instead.
        if (isCover) {
            findViewById<ImageView>(R.id.img_close)?.visibility = View.VISIBLE
            findViewById<View>(R.id.view_close)?.visibility = View.VISIBLE
            val options = RequestOptions()
                    .error(R.drawable.cover)
            Glide.with(BaseApplication.mContext)
                    .load(path)
                    .apply(options)
                    .into(findViewById(R.id.img_cover))
        } else {
            // Without a cover, the close controls are hidden and the add-photo drawable is loaded
            // as the tap target.
            findViewById<ImageView>(R.id.img_close)?.visibility = View.GONE
            findViewById<View>(R.id.view_close)?.visibility = View.GONE
            val options = RequestOptions()
                    .error(R.drawable.add_photo)
            Glide.with(BaseApplication.mContext)
                    .load(R.drawable.add_photo)
                    .apply(options)
                    .into(findViewById(R.id.img_cover))
        }
    }

    /**
     * 判断文本
     */
    private fun judgeEntry(): Boolean {
        // Uses the same trimming rule as the TextWatcher. For example, "   " trims to "", so the
        // toast is shown and false is returned.
        val myBookName = findViewById<EditText>(R.id.et_bookName)?.text.toString().trim { it <= ' ' }
        if ("" == myBookName) {
            ToastUtil.showToast("图书名称不能为空")
            return false
        }
        return true
    }
}
