/*
 * Lets the logged-in user link a bookshelf position by picking a bookshelf, then a row and a
 * column, and submitting the three ids through the presenter. The bookshelf list is fetched at
 * startup; choosing a shelf parses its row and column counts and resets any earlier row and column
 * choice. Row and column options are built on ThreadPool by ShelvesRunnable and handed back
 * through MyHandler, which opens the picker. Confirm is accepted only once all three choices are
 * valid, and success ends this screen along with certain screens beneath it.
 */
package com.zalmebex.ndrcsharebook.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.Bookshelves
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookshelvesColumn
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.BookshelvesRow
import com.zalmebex.ndrcsharebook.mvp.presenter.BookManageBookshelvesPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookManageBookshelvesView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.pickerview.OptionsPickerView
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import com.zhy.android.percent.support.PercentFrameLayout
import java.lang.ref.WeakReference

class BookManageBookshelvesActivity : BaseActivity<BookManageBookshelvesView, BookManageBookshelvesPresenter<BookManageBookshelvesView>>(),
        BookManageBookshelvesView {
    /**
     * Taken from the chosen Bookshelves entry and submitted first. A null or empty value blocks
     * submission.
     */
    private var bookshelvesId: String? = null//书架id
    private var bookShelvesList: ArrayList<Bookshelves>? = null//书架集合
    /**
     * Holds -1 until a row is chosen, 0 when the shelf has no rows, or else the 1-based row
     * picked.
     */
    private var rowId = -1//行id
    private var columnId = -1//列id
    /**
     * Row count parsed from the chosen shelf. It stays -1 until a shelf with a numeric row value
     * is picked, and getRowList treats -1 as "no shelf yet".
     */
    private var row = -1//行数
    private var column = -1//列数


    /**
     * These three flags only drive the confirm button colour. Validation is done by judgeEntry on
     * the ids.
     */
    private var oneChoice = false//是否选择了一个
    private var twoChoice = false//是否选择了二个
    private var threeChoice = false//是否选择了三个

    /**
     * Set by choiceBookshelvesList. The row or column picker opens only when the matching flag is
     * true.
     */
    private var isRow = false // 该书架是否有行
    private var isColumn = false // 该书架是否有列
    /**
     * Shared by all three pickers. Each init method replaces it with a new picker instance.
     */
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Built while the activity is constructed, so it handles messages on that thread's Looper and
     * can update views from work posted to ThreadPool.
     */
    private val mHandler = MyHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_manage_bookshelves)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Listeners are attached before data loading starts, which leads to the bookshelf request.
        initClick()
        initData()
    }

    override fun createPresenter(): BookManageBookshelvesPresenter<BookManageBookshelvesView> {
        return BookManageBookshelvesPresenter()
    }

    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<PercentFrameLayout>(R.id.bookshelves_ll)?.setOnClickListener(FastClick(this))
        findViewById<PercentFrameLayout>(R.id.row_ll)?.setOnClickListener(FastClick(this))
        findViewById<PercentFrameLayout>(R.id.column_ll)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.confirm)?.setOnClickListener(FastClick(this))
    }

    /**
     * Routes clicks by view id and holds the activity weakly. Clicks are ignored once the activity
     * is gone or finishing.
     */
    private class FastClick internal constructor(aty: BookManageBookshelvesActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<BookManageBookshelvesActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (activity != null && !activity.isFinishing) {
                when (v.id) {
                    R.id.view_back -> activity.back()

                    R.id.confirm -> activity.confirmClick()

                    R.id.bookshelves_ll -> activity.initBookshelvesPick()

                    R.id.row_ll -> activity.getRowList()

                    R.id.column_ll -> activity.getColumnList()
                }
            }
        }
    }

    /**
     * The request is sent only when judgeEntry passes. Otherwise judgeEntry has already shown a
     * toast naming the missing choice.
     */
    fun confirmClick() {
        if (judgeEntry()) {
            submit()
        }
    }

    /**
     * Hides the soft keyboard before ending, using view_back as the anchor view.
     */
    fun back() {
        Utils.hideKey(findViewById(R.id.view_back))
        endOneActivity()
    }

    /**
     * 按钮颜色(书架、行、列都选择后会变颜色)
     */
    private fun changeLoginBtnColor() {
        // oneChoice becomes true on picking a shelf. twoChoice and threeChoice become true on
        // picking a row or column, or as soon as a shelf with 0 rows or 0 columns is picked.
        if (oneChoice && twoChoice && threeChoice) {
            findViewById<TextView>(R.id.confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_e71b11)
        } else {
            findViewById<TextView>(R.id.confirm)?.setBackgroundResource(R.drawable.bg_btn_circle_cccccc)
        }
    }

    private fun initData() {
        setData()
    }


    /**
     * 设置数据
     */
    private fun setData() {
        findViewById<TextView>(R.id.tv_title)?.text = resources.getString(R.string.choice_bookshelves)
        setTopView(findViewById(R.id.view_top_top))

        getBookshelvesList()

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


    //get bookshelves
    private fun getBookshelvesList() {
        //判断用户信息是否为空
        if (!Utils.isTextNull(CONST.userInfo?.id)) {
            // Returns without any request when Utils.isTextNull reports false for the user id.
            return
        }

        val list = arrayListOf<Any>()
        // The presenter takes its arguments as a positional list. Here it is just the trimmed user
        // id.
        list.add(CONST.userInfo?.id?.trim() ?: "")

        if (mPresenter != null) {
            mPresenter?.getBookshelvesList(list)
        }
    }

    /**
     * Stores the list for initBookshelvesPick. Nothing is preselected, so only the prompt texts
     * are reset.
     */
    override fun getBookshelvesListSuccess(list: ArrayList<Bookshelves>) {
        bookShelvesList = list
        initBookshelves()
    }

    /**
     * 初始化选择提示
     */
    private fun initBookshelves() {
        findViewById<TextView>(R.id.tv_bookshelves)?.text = "请选择一个书架"
        findViewById<TextView>(R.id.tv_row)?.text = "请选择一行"
        findViewById<TextView>(R.id.tv_column)?.text = "请选择一列"
    }

    /**
     * Back runs back() and returns false. Every other key goes to super for its default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var cancel = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            cancel = false
        }
        return if (cancel) super.onKeyDown(keyCode, event) else false
    }

    /**
     * check entry
     */
    private fun judgeEntry(): Boolean {
        // A rowId or columnId of 0 passes, because choiceBookshelvesList sets 0 when the shelf has
        // no rows or columns.
        if (bookshelvesId == null || "" == bookshelvesId) {
            ToastUtil.showToast("请选择一个书架")
            return false
        }

        if (rowId == -1) {
            ToastUtil.showToast("请选择一行")
            return false
        }

        if (columnId == -1) {
            ToastUtil.showToast("请选择一列")
            return false
        }

        return true
    }

    /**
     * Sends the arguments in the order shelf id, row id, column id, each as a string. For example,
     * shelf "7", row 2 and a shelf with no columns gives ["7", "2", "0"].
     */
    private fun submit() {
        val list = arrayListOf<Any>()
        list.add(bookshelvesId?.trim() ?: "")
        list.add("" + rowId.toString())
        list.add("" + columnId.toString())
        if (mPresenter != null) {
            mPresenter?.submit(list)
        }
    }

    /**
     * Called by the presenter after submit succeeds.
     */
    override fun submitSuccess() {
        showSuccessDlg()
    }

    private fun showSuccessDlg() {
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,关联书架成功!")
        dialog.setmRight("确定")
        dialog.show()
        // The dialog can't be dismissed by touch or the back key, so the only way out is its
        // button, which runs stopActivity.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View) {
                dialog.dismiss()
                stopActivity()
            }
        })
    }

    /**
     * Ends this activity first, then checks the activity BaseApplication reports as current.
     */
    private fun stopActivity() {
        endOneActivity()
        // If that activity is BookManageListActivity it is ended too.
        val activity: Activity = BaseApplication.getInstance().currentActivity()
        if (activity is BookManageListActivity) {
            BaseApplication.getInstance().endActivity(activity)
        }

        // The current activity is queried again because the previous step may have changed it. A
        // SimpleCaptureActivity found there is ended as well.
        val activity2: Activity = BaseApplication.getInstance().currentActivity()
        if (activity2 is SimpleCaptureActivity) {
            BaseApplication.getInstance().endActivity(activity2)
        }
    }

    /**
     * column == -1 means no shelf with a numeric column count has been picked yet. A parsed count
     * of 0 clears isColumn.
     */
    private fun getColumnList() {
        if (column == -1) {
            ToastUtil.showToast("请选择一个书架?")
        } else {
            if (isColumn) {
                dialog.show()
                // The loading dialog shown here is dismissed by MyHandler when the column list
                // arrives.
                ThreadPool.go(ShelvesRunnable(aty = this, any = "", mark = 0))
            } else {
                ToastUtil.showToast("该书架没有列?")
            }
        }
    }

    /**
     * Holds the activity weakly, so queued work does not keep a closed screen alive. mark selects
     * the list to build: 0 for columns, 1 for rows.
     */
    private class ShelvesRunnable(aty: BookManageBookshelvesActivity,
                                  private val any: Any?,
                                  private val mark: Int?) : Runnable {
        private val atyInstance: WeakReference<BookManageBookshelvesActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun run() {
            val activity = atyInstance.get()
            if (activity != null && !activity.isFinishing) {
                when (mark) {
                    null -> {
                    }
                    0 -> activity.setColumn()
                    1 -> activity.setRow()
                }

            }
        }
    }

    /**
     * Receives the lists built off the UI thread: what 1 carries rows and what 2 carries columns.
     */
    private class MyHandler internal constructor(aty: BookManageBookshelvesActivity) : Handler() {
        private val atyInstance: WeakReference<BookManageBookshelvesActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = atyInstance.get()
            if (activity != null && !activity.isFinishing) {
                when (msg.what) {
                    1 -> {
                        activity.dialog.dismiss()
                        // The obj is the list built by setRow or setColumn. The picker opens only
                        // when that list is non-empty.
                        val list = msg.obj as ArrayList<Any>
                        if (list.isNotEmpty()) {
                            activity.initRowPick(list)
                        }
                    }

                    2 -> {
                        activity.dialog.dismiss()
                        val list = msg.obj as ArrayList<Any>
                        if (list.isNotEmpty()) {
                            activity.initColumnPick(list)
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds one BookshelvesColumn per column, with ids 1 through column. For example, column = 3
     * gives ids 1, 2, 3 labelled 第1列…第3列.
     */
    private fun setColumn() {
        val list = arrayListOf<Any>()
        for (i in 1..column) {
            val columnInfo = BookshelvesColumn()
            columnInfo.id = i
            columnInfo.names = "第" + i + "列"
            list.add(columnInfo)
        }
        // The list is posted to mHandler instead of touching views here, because this runs on a
        // ThreadPool thread.
        val message = Message.obtain()
        message.what = 2
        message.obj = list
        mHandler.sendMessage(message)
    }

    /**
     * The options list holds BookshelvesColumn items from setColumn. The listener's first index
     * selects one of them.
     */
    private fun initColumnPick(options: ArrayList<Any>?) {
        if (options == null) {
            return
        }

        if (options.size == 0) {
            return
        }

        if (pvOptions != null) {
            pvOptions = null

        }
        pvOptions = OptionsPickerView(this)
        pvOptions?.setPicker(options)//一级选择器
        pvOptions?.setTitle("选择列数")

        pvOptions?.setCyclic(false)
        pvOptions?.setSelectOptions(0)
        //设置选择的监听
        pvOptions?.setOnoptionsSelectListener { options1, option2, options3 ->
            threeChoice = true
            // The flag is set before the type check, so the button colour changes even if the item
            // is not a BookshelvesColumn.
            changeLoginBtnColor()

            if (options[options1] is BookshelvesColumn) {
                columnId = (options[options1] as BookshelvesColumn).id
            }

            if (options[options1] is BookshelvesColumn) {
                findViewById<TextView>(R.id.tv_column)?.text = (options[options1] as BookshelvesColumn).names
            }
        }
        pvOptions?.show()
    }

    /**
     * Works like getColumnList but for rows: -1 means no shelf has been parsed yet, and isRow
     * false means the shelf has no rows.
     */
    private fun getRowList() {
        if (row == -1) {
            ToastUtil.showToast("请选择一个书架?")
        } else {
            if (isRow) {
                dialog.show()
                ThreadPool.go(ShelvesRunnable(aty = this, any = "", mark = 1))
            } else {
                ToastUtil.showToast("该书架没有行")
            }
        }
    }

    /**
     * Builds one BookshelvesRow per row, with ids 1 through row. For example, row = 2 gives ids 1
     * and 2, and the message what is 1.
     */
    private fun setRow() {
        val list = arrayListOf<Any>()
        for (i in 1..row) {
            val rowInfo = BookshelvesRow()
            rowInfo.id = i
            rowInfo.names = "第" + i + "行"
            list.add(rowInfo)
        }
        val message = Message.obtain()
        message.what = 1
        message.obj = list
        mHandler.sendMessage(message)
    }

    /**
     * Same flow as initColumnPick. Picking the item at index i sets rowId to i + 1, because ids
     * start at 1.
     */
    private fun initRowPick(options: ArrayList<Any>?) {
        if (options == null) {
            return
        }

        if (options.size == 0) {
            return
        }

        if (pvOptions != null) {
            pvOptions = null

        }
        pvOptions = OptionsPickerView(this)
        pvOptions?.setPicker(options)//一级选择器
        pvOptions?.setTitle("选择行数")

        pvOptions?.setCyclic(false)
        pvOptions?.setSelectOptions(0)
        //设置选择的监听
        pvOptions?.setOnoptionsSelectListener { options1, option2, options3 ->
            twoChoice = true
            changeLoginBtnColor()

            if (options[options1] is BookshelvesRow) {
                rowId = (options[options1] as BookshelvesRow).id
            }

            if (options[options1] is BookshelvesRow) {
                findViewById<TextView>(R.id.tv_row)?.text = (options[options1] as BookshelvesRow).names
            }

        }
        pvOptions?.show()
    }

    /**
     * Removes any queued row or column messages so none are handled after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }


    /**
     * The picker is not shown while the list is null or empty, for example before the request has
     * returned.
     */
    private fun initBookshelvesPick() {
        if (bookShelvesList == null) {
            return
        }

        if (bookShelvesList != null && bookShelvesList?.size == 0) {
            return
        }

        if (pvOptions != null) {
            pvOptions = null

        }
        pvOptions = OptionsPickerView(this)
        val list = arrayListOf<Any>()
        bookShelvesList?.let {
            list.addAll(it)
        }
        pvOptions?.setPicker(list)//一级选择器
        pvOptions?.setTitle("选择书架")

        pvOptions?.setCyclic(false)
        pvOptions?.setSelectOptions(0)
        //设置选择的监听
        pvOptions?.setOnoptionsSelectListener { options1, option2, options3 ->
            oneChoice = true

            // Runs before the button colour update, because shelves with 0 rows or columns set
            // twoChoice or threeChoice here.
            choiceBookshelvesList(options1)
            changeLoginBtnColor()


            // options1 indexes bookShelvesList directly, since the picker list is a copy in the
            // same order.
            bookshelvesId = bookShelvesList?.get(options1)?.id
            //设置显示
            findViewById<TextView>(R.id.tv_bookshelves)?.text = bookShelvesList?.get(options1)?.names


        }
        pvOptions?.show()
    }

    private fun choiceBookshelvesList(options: Int) {
        // The row count is updated only when the trimmed value is numeric. Otherwise row keeps the
        // value from the previous shelf, or -1.
        if (bookShelvesList != null && bookShelvesList?.size ?: 0 > 0 && bookShelvesList?.get(options)?.row != null) {
            if (Utils.isNum(bookShelvesList?.get(options)?.row?.trim())) {
                bookShelvesList?.get(options)?.row?.trim()?.let { row = it.toInt() }
            }
        }
        if (bookShelvesList != null && bookShelvesList?.size ?: 0 > 0 && bookShelvesList?.get(options)?.lie != null) {
            if (Utils.isNum(bookShelvesList?.get(options)?.lie?.trim())) {
                bookShelvesList?.get(options)?.lie?.trim()?.let { column = it.toInt() }
            }
        }

        // Picking a shelf always resets the column choice. With 0 columns, columnId is fixed at 0
        // and counts as chosen.
        when (column) {//判断是否有列
            0 -> {
                findViewById<TextView>(R.id.tv_column)?.text = "该书架没有列"
                isColumn = false
                columnId = 0
                threeChoice = true
            }
            else -> {
                // Any other count, including a leftover -1, asks for a fresh column choice.
                columnId = -1
                threeChoice = false
                findViewById<TextView>(R.id.tv_column)?.text = "请选择一列"
                isColumn = true
            }
        }

        // The same reset is applied to rows. For example, a shelf with row "0" gives rowId 0 and
        // twoChoice true, with no row picker needed.
        when (row) {//判断是否有行
            0 -> {
                findViewById<TextView>(R.id.tv_row)?.text = "该书架没有行"
                isRow = false
                rowId = 0
                twoChoice = true
            }
            else -> {
                findViewById<TextView>(R.id.tv_row)?.text = "请选择一行"
                rowId = -1
                twoChoice = false
                isRow = true
            }

        }
    }
}
