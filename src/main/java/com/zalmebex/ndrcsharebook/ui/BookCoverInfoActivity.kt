/*
 * Shows one book's details and lets the user pick a new cover image for it. The book id and
 * cut_url come from the intent extras and are passed to the presenter, which reports back through
 * the view callbacks; getDataSuccessStatus fills the text fields. Tapping the cover opens a
 * two-item bottom sheet that launches PictureSelector in camera or gallery mode. When the picker
 * returns a compressed image, its path is forwarded with the same id and cut_url to
 * BookCoverChoiceActivity. The on-screen back view and the hardware back key both close the screen
 * through endOneActivity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookInfo
import com.zalmebex.ndrcsharebook.mvp.presenter.BookCoverInfoPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookCoverInfoView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.ActionSheetTwoDialog
import kotlinx.android.synthetic.main.activity_book_cover_info.*
import java.lang.ref.WeakReference

/**
    模块名称: 书籍相关信息
 */
class BookCoverInfoActivity : BaseActivity<BookCoverInfoView, BookCoverInfoPresenter<BookCoverInfoView>>(), BookCoverInfoView {
    /**
     * Defaults to empty, so getData still sends two values when the extras are missing.
     */
    private var bookId = ""
    private var cutUrl = ""
    /**
     * Holds the last picker result and is handed back to the picker through selectionMedia;
     * onActivityResult replaces it.
     */
    private var selectMedia: List<LocalMedia> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_cover_info)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must run before initData, because getData reads bookId and cutUrl.
        getIntentData()
        initClick()
        initData()
    }

    //获取intent传递的数据
    private fun getIntentData() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // The two-argument getString returns "" instead of null when the key is absent.
            bookId = bundle.getString("id", "")
            cutUrl = bundle.getString("cut_url", "")
        }
    }

    override fun createPresenter(): BookCoverInfoPresenter<BookCoverInfoView> {
        return BookCoverInfoPresenter<BookCoverInfoView>()
    }

    //初始化点击事件
    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        photo_cover?.setOnClickListener(FastClick(this))
    }

    /**
     * Reaches the activity through a WeakReference and does nothing once it has been cleared or
     * the activity is finishing.
     */
    private class FastClick : OnClickFastListener {
        private val atyInstance: WeakReference<BookCoverInfoActivity>?
        constructor(aty: BookCoverInfoActivity) {
            atyInstance = WeakReference(aty)
        }
        override fun onFastClick(v: View) {
            val bookCoverInfoActivity = atyInstance?.get()
            if (bookCoverInfoActivity == null || bookCoverInfoActivity.isFinishing) {
                return
            }
            when (v.id) {
            //返回
                R.id.view_back -> bookCoverInfoActivity.endOneActivity()
            //拍照
                R.id.photo_cover -> bookCoverInfoActivity.actionSheetDialog()
            }
        }
    }

    //底部弹窗
    private fun actionSheetDialog() {
        val items = arrayOf("拍照", "从手机相册选择")
        // Item order matters: index 0 is the camera and index 1 is the gallery, as mapped in
        // userPhotoChoice.
        val actionSheetTwoDialog = ActionSheetTwoDialog(this, items, null)
        actionSheetTwoDialog.isTitleShow(false)
                .cancelText(resources.getString(R.string.cancel))
                .titleTextSize_SP(14.5f)
                .show()
        // The dialog is dismissed only after the choice has been handled.
        actionSheetTwoDialog.setOnOperItemClickL { parent, view, position, id ->
            userPhotoChoice(position)
            actionSheetTwoDialog.dismiss()
        }
    }


    private fun userPhotoChoice(position: Int) {
        // Any other position is ignored.
        when (position) {
            0 -> choiceCamera()
            1 -> choiceGallery()
        }
    }

    //相册选择
    private fun choiceGallery() {
        // This setup matches choiceCamera except for openGallery. Both use CHOOSE_REQUEST, so
        // onActivityResult handles both results the same way. It picks a single image, crops it at
        // 17:22, saves it as PNG and compresses it.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)
                .withAspectRatio(17, 22)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .imageFormat(".png")
                .minimumCompressSize(100)
                .selectionMedia(selectMedia)
                .previewEggs(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    //拍摄照片
    private fun choiceCamera() {
        // The setup matches choiceGallery except for openCamera.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)//是否可预览
                .enablePreviewAudio(false) //是否可播放音频
                .isCamera(false)
                .enableCrop(true)//是否裁剪
                .compress(true)//是否压缩
                .glideOverride(160, 160)//头像的话最好比裁剪的小 优化加载速度
                .withAspectRatio(17, 22)
                .hideBottomControls(false)//是否显示uCrop工具栏
                .isGif(false)//是否显示gif图片
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)//是否圆形裁剪
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)//是否开启点击声音
                .imageFormat(".png")//拍照保存图片格式后缀
                .minimumCompressSize(100) //小于多少kb的图片不压缩
                .selectionMedia(selectMedia)
                .previewEggs(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }


    private fun initData() {
        tv_title?.text = resources.getString(R.string.scan_add_cover)
        setTopView(view_top_top)
        getData()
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


    private fun getData() {
        // The list is positional: index 0 is the trimmed book id and index 1 is the trimmed cut
        // URL.
        val params: MutableList<Any> = ArrayList()
        params.add(bookId.trim())
        params.add(cutUrl.trim())
        mPresenter?.getData(params)
    }

    override fun getDataSuccessStatus(bookInfo: BookInfo) {
        // An empty message and mark 0 select the content branch of setData.
        setData(bookInfo, "", 0)
    }

    private fun setData(info: BookInfo?, errMsg: String, mark: Int) {
        // Content appears only when info is non-null and mark is 0. Otherwise the details group
        // and the cover button are hidden and errMsg is shown in tv_null.
        if (info != null && mark == 0) {
            content_group?.visibility = View.VISIBLE
            photo_cover?.visibility = View.VISIBLE
            tv_null?.visibility = View.GONE
            if (info.name != null) {
                // trim { it <= ' ' } strips spaces and control characters from both ends, so "
                // Title\n" becomes "Title". A null field falls back to the placeholder text in the
                // else branch.
                tv_bookName?.text = info.name?.trim { it <= ' ' }
            } else {
                tv_bookName?.text = "暂无书名"
            }
            if (info.author != null) {
                tv_bookAuthor?.text = info.author?.trim { it <= ' ' }
            } else {
                tv_bookAuthor?.text = "暂无作者"
            }
            if (info.press != null) {
                tv_bookPublish?.text = info.press?.trim { it <= ' ' }
            } else {
                tv_bookPublish?.text = "暂无出版社"
            }
            if (info.pressDate != null) {
                tv_bookPublishTime?.text = info.pressDate?.trim { it <= ' ' }
            } else {
                tv_bookPublishTime?.text = "暂无出版日期"
            }
        } else {
            // The cover button is hidden with the details, so no image can be picked when there is
            // no book info.
            content_group?.visibility = View.GONE
            photo_cover?.visibility = View.GONE
            tv_null?.visibility = View.VISIBLE
            tv_null?.text = errMsg
        }
    }





    //    物理按键监听
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Other keys are passed to super, so they keep their default behaviour.
        var flag = true
        // Back closes the screen and returns false rather than deferring to the default handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                endOneActivity()
                flag = false
            }
            else -> flag = super.onKeyDown(keyCode, event)
        }
        return flag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the picker request is handled; a cancelled pick leaves
        // selectMedia unchanged.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            selectMedia = PictureSelector.obtainMultipleResult(data)
            // Only the first item is used, since the picker is limited to one selection.
            if (selectMedia.isNotEmpty()) {
                val media = selectMedia[0]
                // 只有压缩完成后才使用压缩路径
                if ((!media.isCut || media.isCompressed) && (media.isCompressed || media.isCut && media.isCompressed)) {
                    // Only the compressed path is forwarded, which the test above guarantees has
                    // been produced.
                    val path = media.compressPath
                    LogUtils.e("------9999999999------>>")
                    // The same id and cut_url received by this screen are passed on, so the next
                    // screen refers to the same book.
                    val intent = Intent(this, BookCoverChoiceActivity::class.java)
                    intent.putExtra("path", path)
                    intent.putExtra("id", bookId)
                    intent.putExtra("cut_url", cutUrl)
                    startActivity(intent)
                }
            }
        }
    }
}
