/*
 * Runs a QR scan screen on top of CaptureActivity and routes each decoded string by its text and
 * by the "mark" and "from" extras read in onCreate. Text containing "sxhid=" sends a sign-in
 * request for the trailing id. Text containing "gxsbid=" either borrows a book, when mark is 1 or
 * 2 and the scanned id matches the id or sourceId extra, or opens a manage, cover or details
 * screen chosen by from. borrowBook and SUBSCRIBE share the isRefresh flag and the SpotsDialog, so
 * while either request is pending a second call returns at once, and failure paths call
 * againRefresh to resume scanning. The class also pins the font scale to the default and styles
 * the system bars with ImmersionBar.
 */
package com.zalmebex.ndrcsharebook.view.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OSUtils;
import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;
import com.zalmebex.ndrcsharebook.app.CONST;
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccess;
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccessResponse;
import com.zalmebex.ndrcsharebook.ui.ActThinkingActivity;
import com.zalmebex.ndrcsharebook.ui.BookCoverInfoActivity;
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity;
import com.zalmebex.ndrcsharebook.ui.BookManageInfoActivity;
import com.zalmebex.ndrcsharebook.ui.BookManageListActivity;
import com.zalmebex.ndrcsharebook.ui.BorrowSuccessActivity;
import com.zalmebex.ndrcsharebook.utils.LogUtils;
import com.zalmebex.ndrcsharebook.utils.NetInfo;
import com.zalmebex.ndrcsharebook.utils.ToastUtil;
import com.zalmebex.ndrcsharebook.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dmax.dialog.SpotsDialog;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码页面
 */
public class SimpleCaptureActivity extends CaptureActivity {

    /**
     * Built lazily on the first non-empty result and reused; finishWithResult only processes a
     * scan while it is not showing, and its dismissal restarts the camera preview.
     */
    private AlertDialog mDialog;
    protected Activity mActivity;
    private static final String NAVIGATIONBAR_IS_MIN = "navigationbar_is_min";
    /**
     * Created during construction, so its Handler binds to the looper of the constructing thread.
     * It is registered in initImmersionBar and unregistered in onDestroy under the same
     * OSUtils.isEMUI3_1() check, so the two calls stay paired.
     */
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Reads a system setting that defaults to 0 when absent. A value of 1 makes the
            // navigation bar transparent; any other value, including the default, gives a black,
            // non-full-screen bar.
            int navigationBarIsMin = Settings.System.getInt(getContentResolver(),
                    NAVIGATIONBAR_IS_MIN, 0);
            if (navigationBarIsMin == 1) {
                //导航键隐藏了
                mImmersionBar.transparentNavigationBar().init();
            } else {
                //导航键显示了
                mImmersionBar.navigationBarColor(android.R.color.black)
                        .fullScreen(false).init();
            }
        }
    };
    public ImmersionBar mImmersionBar;


    /**
     * Keeps -1 only when the intent has no extras; if extras exist but lack "mark" or "from",
     * Bundle.getInt yields 0, which takes the same branches as -1 everywhere in this class.
     */
    private int mark = -1;
    private int from = -1;
    /**
     * Compared with the scanned gxsbid value and sent as bookid when borrowing. getIntentData
     * overwrites it, and it becomes null if extras exist without the key.
     */
    private String id = "";
    private String sourceId = "";
    private SpotsDialog dialog;
    /**
     * Set when borrowBook or SUBSCRIBE starts a request and cleared in both the error and response
     * callbacks. Repeated scans therefore cannot start a second request while one is pending.
     */
    private boolean isRefresh;

    @Override
    public void onCreate(Bundle icicle) {
        // Set first so the result dialog built later in finishWithResult has an Activity context.
        mActivity = this;
        super.onCreate(icicle);
        // Must run before initData, which reads from, and before any scan is handled, because
        // finishWithResult reads mark, id and sourceId.
        getIntentData();
        initImmersionBar();
        // Creates the progress dialog that borrowBook and SUBSCRIBE show unconditionally, so it
        // has to exist before the first scan result arrives.
        createDialog();
        initData();
        // Registers this screen with BaseApplication; endOneActivity later removes it through
        // endActivity.
        BaseApplication.Companion.getInstance().pushActivity(this);
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true, 0.1f)
                .keyboardEnable(true);
        mImmersionBar.init();
        // The navigation-bar observer is registered only on devices where this check is true;
        // onDestroy repeats the same check before unregistering.
        if (OSUtils.isEMUI3_1()) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor(
                    NAVIGATIONBAR_IS_MIN), true,
                    mNavigationStatusObserver);
        }
    }

    /**
     * 禁止APP字体大小跟随系统字体大小调节
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls getResources purely for its side effect of resetting the configuration before the
        // superclass sees the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any scale other than 1 is reset. For example, a system fontScale of 1.3 is replaced by
        // the default configuration, so text renders at scale 1 regardless of the system font
        // setting.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            /**
             * 防止系统字体大小调节对app造成的影响 1.字体变大或者变小 2.字体大小的变化不会影响到app的显示
             */
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            // updateConfiguration changes the returned Resources in place, so every caller of
            // getResources, including onConfigurationChanged, sees the reset values.
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public void startOneActivity(Intent intent) {
        startActivity(intent);
        // Plays other_in for the new screen and anim_no for this one; startOneActivityForResult
        // and the sign-in navigation in SUBSCRIBE use the same pair.
        overridePendingTransition(R.anim.other_in, R.anim.anim_no);
    }

    public void startOneActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.other_in, R.anim.anim_no);
    }

    public void endOneActivity() {
        // Ends this screen through BaseApplication, the counterpart of pushActivity in onCreate,
        // then plays other_out as the exit animation.
        BaseApplication.Companion.getInstance().endActivity(this);
        overridePendingTransition(R.anim.anim_no, R.anim.other_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled through endOneActivity so the custom exit animation and the
        // BaseApplication bookkeeping apply, instead of the superclass back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endOneActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        getBackIbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endOneActivity();
            }
        });
        // from 1 shows the finish button, which opens BookManageListActivity; from 2 hides it; any
        // other value, including -1 and 0, only switches the hint to scan_two and leaves the
        // button's visibility as the layout set it.
        if (from == 1) {
            getTv_hint().setText(getResources().getString(R.string.scan_one));
            getTv_finish_scan().setVisibility(View.VISIBLE);
            getTv_finish_scan().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOneActivity(new Intent(SimpleCaptureActivity.this, BookManageListActivity.class));
                }
            });
        } else if (from == 2) {
            getTv_hint().setText(getResources().getString(R.string.scan_one));
            getTv_finish_scan().setVisibility(View.GONE);
        } else {
            getTv_hint().setText(getResources().getString(R.string.scan_two));
        }
    }

    private void createDialog() {
        // The dialog can be closed neither by touching outside nor by back, so the callbacks in
        // borrowBook and SUBSCRIBE are the only place it is dismissed.
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an intent with extras but without
            // "mark" leaves mark at 0 rather than -1.
            mark = bundle.getInt("mark");
            from = bundle.getInt("from");
            id = bundle.getString("id");
            sourceId = bundle.getString("sourceId");
        }
    }

    /**
     * Put up our own UI for how to handle the decoded contents.
     */
    @Override
    protected void finishWithResult(String result) {
        // An empty decode shows a failure toast and resumes scanning without touching mDialog.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.INSTANCE.showToast("扫描失败!!");
            againRefresh();
        } else {
            if (mDialog == null) {
                mDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(result)
                        .setPositiveButton("确定", null)
                        .create();
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        againRefresh();

                    }
                });
            }
            // A scan is processed only while mDialog is not showing; otherwise the result is
            // dropped.
            if (!mDialog.isShowing()) {
                // The sign-in path is chosen before gxsbid parsing, so text containing both
                // markers is always treated as a sign-in code.
                if (result.contains("sxhid=")) {
                    // The id is the text after the last "sxhid=". For "x sxhid=5", split gives ["x
                    // ", "5"] and sid is "5". A string ending in "sxhid=" loses its trailing empty
                    // piece, so the length is at most 1 and the failure branch runs.
                    String[] code = result.split("sxhid=");
                    if (code != null && code.length > 1) {
                        String sid = code[code.length - 1];
                        LogUtils.Companion.e("----dev id=" + sid);
                        if (!TextUtils.isEmpty(sid)) {
                            LogUtils.Companion.e("----dev 扫码成功id=" + sid);
                            SUBSCRIBE(sid);
                        } else {
                            ToastUtil.INSTANCE.showToast("扫描失败!!");
                            againRefresh();
                        }
                    } else {
                        ToastUtil.INSTANCE.showToast("扫描失败!!");
                        againRefresh();
                    }
                } else {
                    // Both splits are taken from the full text. For "a?gxsbid=7", cut is ["a",
                    // "gxsbid=7"] and cutContent is ["a?", "7"], so the scanned id is "7" and the
                    // cut_url is "a", the text before the first "?".
                    String[] cutContent = result.split("gxsbid=");
                    String[] cut = result.split("\\?");
                    // A "?" in the result decides whether the text before it is passed on as
                    // cut_url or borrow url; without one, this branch's twin below passes an empty
                    // string instead.
                    if (cut.length > 1) {//从后台截取cut_url
                        if (cutContent.length > 1) {
                            LogUtils.Companion.e("___cutContent :" + result);
                            LogUtils.Companion.e("___cutContent1 :" + cutContent[cutContent.length - 1]);
                            LogUtils.Companion.e("___id :" + id);
                            LogUtils.Companion.e("___sourceId :" + sourceId);
                            LogUtils.Companion.e("__mark :" + mark);
                            LogUtils.Companion.e("__from :" + from);
                            // mark 1 or 2 turns the scan into a borrow confirmation: the scanned
                            // id must equal the trimmed id or sourceId extra, otherwise a toast is
                            // shown and the screen closes.
                            if (mark == 2 || mark == 1) {
                                if (!"".equals(id)) {
                                    if (!(cutContent[cutContent.length - 1] == null) && !"".equals(cutContent[cutContent.length - 1])) {
                                        // Both sides are trimmed, so stray spaces around either
                                        // value do not prevent a match. sourceId is trimmed here,
                                        // so it must be non-null whenever the id comparison fails.
                                        if (id.trim().equals(cutContent[cutContent.length - 1].trim())
                                                || sourceId.trim().equals(cutContent[cutContent.length - 1].trim())) {
                                            borrowBook(cut[0].trim());
                                        } else {
                                            ToastUtil.INSTANCE.showToast("请扫描你选择的书籍进行借阅!!");
                                            endOneActivity();
                                        }
                                    }
                                } else {
                                    ToastUtil.INSTANCE.showToast("获取数据失败!!");
                                    endOneActivity();
                                }
                            } else {
                                // Without a borrow mark, from picks the target screen. The manage
                                // and cover screens leave this scanner open behind them, while the
                                // details screen also ends this activity.
                                if (from == 1) {
                                    Intent intent = new Intent(this, BookManageInfoActivity.class);
                                    intent.putExtra("id", cutContent[cutContent.length - 1]);
                                    intent.putExtra("cut_url", cut[0].trim());
                                    startOneActivity(intent);

                                } else if (from == 2) {
                                    Intent intent = new Intent(this, BookCoverInfoActivity.class);
                                    intent.putExtra("id", cutContent[cutContent.length - 1]);
                                    intent.putExtra("cut_url", cut[0].trim());
                                    startOneActivity(intent);
                                } else {
                                    Intent intent = new Intent(this, BookDetailsActivity.class);
                                    intent.putExtra("id", cutContent[cutContent.length - 1]);
                                    intent.putExtra("cut_url", cut[0].trim());
                                    intent.putExtra("mark", 1);
                                    startOneActivity(intent);
                                    BaseApplication.Companion.getInstance().endActivity(this);
                                }

                            }
                        } else {
                            // No "gxsbid=" marker: the raw text is shown as a toast, and the
                            // screen is closed after the preview restart request.
                            againRefresh();
                            ToastUtil.INSTANCE.showToast(result);
                            LogUtils.Companion.e("result2 :" + result);
                            endOneActivity();
                        }
                    } else {//不从后台截取cut_url
                        // Same routing as the branch above, except that every url or cut_url
                        // passed on is an empty string because the result has no "?".
                        if (cutContent.length > 1) {
                            LogUtils.Companion.e("cutContent :" + result);
                            LogUtils.Companion.e("cutContent1 :" + cutContent[cutContent.length - 1]);
                            LogUtils.Companion.e("id :" + id);
                            LogUtils.Companion.e("sourceId :" + sourceId);
                            LogUtils.Companion.e("mark :" + mark);
                            LogUtils.Companion.e("from :" + from);
                            if (mark == 2 || mark == 1) {
                                if (!"".equals(id)) {
                                    if (!(cutContent[cutContent.length - 1] == null) && !"".equals(cutContent[cutContent.length - 1])) {
                                        if (id.trim().equals(cutContent[cutContent.length - 1].trim())
                                                || sourceId.trim().equals(cutContent[cutContent.length - 1].trim())) {
                                            borrowBook("");
                                        } else {
                                            ToastUtil.INSTANCE.showToast("请扫描你选择的书籍进行借阅!!");
                                            endOneActivity();
                                        }
                                    }
                                } else {
                                    ToastUtil.INSTANCE.showToast("获取数据失败!!");
                                    endOneActivity();
                                }
                            } else {
                                if (from == 1) {
                                    Intent intent = new Intent(this, BookManageInfoActivity.class);
                                    intent.putExtra("id", cutContent[cutContent.length - 1]);
                                    intent.putExtra("cut_url", "");
                                    startOneActivity(intent);

                                } else if (from == 2) {
                                    Intent intent = new Intent(this, BookCoverInfoActivity.class);
                                    intent.putExtra("id", cutContent[cutContent.length - 1]);
                                    intent.putExtra("cut_url", "");
                                    startOneActivity(intent);
                                } else {
                                    Intent intent = new Intent(this, BookDetailsActivity.class);
                                    intent.putExtra("id", cutContent[cutContent.length - 1]);
                                    intent.putExtra("mark", 1);
                                    intent.putExtra("cut_url", "");
                                    startOneActivity(intent);
                                    BaseApplication.Companion.getInstance().endActivity(this);
                                }
                            }
                        } else {
                            againRefresh();
                            ToastUtil.INSTANCE.showToast(result);
                            LogUtils.Companion.e("result2 :" + result);
                            endOneActivity();
                        }
                    }
                }
            }
        }
    }

    private void againRefresh() {
        // restartPreview is called only when getHandler() returns non-null; otherwise the call
        // does nothing.
        if (getHandler() != null) {
            restartPreview();
        }
    }

    private void borrowBook(String url) {
        // Returns without any feedback if a borrow or sign-in request is already pending.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        dialog.show();
        // This string is only written to the log; the request itself sends the params map below.
        String toString = "{\"data\":{\"bookid\":\"" + id + "\"" + "url\":\"" + url + "\"}}";

        // Starts from the shared parameter map supplied by Utils.Companion.getParams and adds the
        // trimmed book id and the url taken from the scan, which may be empty.
        Map<String, String> params = Utils.Companion.getParams();
        params.put("bookid", id.trim());
        params.put("url", url);
        LogUtils.Companion.e("---BORROW_BOOK--->>" + toString);
        // A token from Utils is appended to the endpoint's query string, and the result arrives
        // through the StringCallback below.
        OkHttpUtils
                .post()

                .url("http://library.example:8081/center?m=App&c=Book&a=book_jy" + new Utils().getToken())
                .params(params)

                .build()

                .execute(new StringCallback() {
                    // Inside these callbacks the int parameter named id hides the book id field,
                    // so any use of the book id here would need SimpleCaptureActivity.this.id.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String error = e.getMessage();
                        LogUtils.Companion.e("---error--->>" + error);
                        // The flag and the progress dialog are reset before any other handling, so
                        // a later scan can start a new request whatever happens next.
                        isRefresh = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.INSTANCE.showToast("网络不通,请重试!!");
                        againRefresh();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.Companion.e("response: " + response);
                        isRefresh = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            // An empty body or the literal text "null" in any letter case is
                            // treated as no answer: scanning resumes without a message.
                            if (response == null || "".equals(response)
                                    || "null".equals(response.toLowerCase())) {
                                againRefresh();
                            } else {
                                JSONObject jsonObject = new JSONObject(response);
                                // Success is a status equal to NetInfo.NET_OPERATION_SUCCESS. The
                                // full body is then parsed by Gson into BorrowSuccessResponse, and
                                // its content is passed to BorrowSuccessActivity.
                                if (jsonObject.has("status") && jsonObject.getInt("status") == NetInfo.NET_OPERATION_SUCCESS) {//借阅成功数据传回去
                                    Gson son = new Gson();
                                    BorrowSuccessResponse content = son.fromJson(
                                            response, BorrowSuccessResponse.class);
                                    BorrowSuccess borrowSuccess = content.getContent();
                                    // A success status with no content leaves the screen as it is:
                                    // no navigation and no preview restart.
                                    if (borrowSuccess != null) {
                                        //借阅成功 我的已借阅接口请求更改
                                        CONST.INSTANCE.setIsChangeBorrow(true);
                                        LogUtils.Companion.e("----CONST.IsChangeBorrow--->>" + CONST.INSTANCE.getIsChangeBorrow());
                                        Intent intent = new Intent(SimpleCaptureActivity.this,
                                                BorrowSuccessActivity.class);
                                        intent.putExtra("borrowSuccess", borrowSuccess);
                                        startOneActivity(intent);
                                    }
                                } else {
                                    // Any other status, or a missing status, restarts scanning and
                                    // shows the server's msg when one is present.
                                    againRefresh();
                                    if (jsonObject.has("msg")) {
                                        ToastUtil.INSTANCE.showToast(jsonObject.getString("msg"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.INSTANCE.showToast("网络不通,请重试!!");
                            againRefresh();
                        }
                    }
                });


    }

    /**
     * Sends a sign-in request for the scanned sxhid value; the parameter id hides the book id
     * field for the whole method, including its callbacks.
     */
    private void SUBSCRIBE(String id) {
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        dialog.show();
        // Built only for the log line below; it uses the current user's id from CONST, which must
        // be set before this screen is used.
        String toString = "{\"data\":{\"bookid\":\"" + CONST.INSTANCE.getUserInfo().getId() + "\"" + "url\":\"" + id + "\"}}";
        Log.e("dev---", "用户id" + CONST.INSTANCE.getUserInfo().getId());
        Log.e("dev---", "预告id" + id);

        Map<String, String> params = Utils.Companion.getParams();
        // The scanned value is sent as informationId, with sign fixed at "1".
        params.put("informationId", id);
        params.put("sign", "1");
        LogUtils.Companion.e("---SUBSCRIBE--->>" + toString);
        OkHttpUtils
                .post()
                .url("http://library.example:8081/center?m=App&c=Information&a=SignSxh" + new Utils().getToken())
                .params(params)

                .build()

                .execute(new StringCallback() {
                    // The callback parameters are named requestId, so id inside the callbacks
                    // still refers to the scanned value passed to SUBSCRIBE.
                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        String error = e.getMessage();
                        LogUtils.Companion.e("---error--->>" + error);
                        isRefresh = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.INSTANCE.showToast("网络不通,请重试!!");
                        againRefresh();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        LogUtils.Companion.e("---response: " + response);
                        isRefresh = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            // As in borrowBook, an empty or "null" body only resumes scanning, and
                            // this screen stays open.
                            if (response == null || "".equals(response)
                                    || "null".equals(response.toLowerCase())) {
                                againRefresh();
                            } else {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("status")) {
                                    int status = jsonObject.getInt("status");
                                    // Status 10 and every other status take identical steps: open
                                    // ActThinkingActivity with the scanned id, end this screen,
                                    // then show msg if present.
                                    if (status == 10) {
                                        Intent intent = new Intent(SimpleCaptureActivity.this, ActThinkingActivity.class);
                                        Log.e("----dev", "扫码id=" + id);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.other_in, R.anim.anim_no);
                                        BaseApplication.Companion.getInstance().endActivity(SimpleCaptureActivity.this);
                                        if (jsonObject.has("msg")) {
                                            ToastUtil.INSTANCE.showToast(jsonObject.getString("msg"));
                                        }
                                    } else {
                                        Intent intent = new Intent(SimpleCaptureActivity.this, ActThinkingActivity.class);
                                        Log.e("----dev", "扫码id=" + id);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.other_in, R.anim.anim_no);
                                        BaseApplication.Companion.getInstance().endActivity(SimpleCaptureActivity.this);
                                        if (jsonObject.has("msg")) {
                                            ToastUtil.INSTANCE.showToast(jsonObject.getString("msg"));
                                        }
                                    }
                                } else {
                                    // Without a status the msg toast is shown before navigating,
                                    // but the target screen and the closing of this one are the
                                    // same as above.
                                    if (jsonObject.has("msg")) {
                                        ToastUtil.INSTANCE.showToast(jsonObject.getString("msg"));
                                    }
                                    Intent intent = new Intent(SimpleCaptureActivity.this, ActThinkingActivity.class);
                                    Log.e("----dev", "扫码id=" + id);
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.other_in, R.anim.anim_no);
                                    BaseApplication.Companion.getInstance().endActivity(SimpleCaptureActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.INSTANCE.showToast("网络不通,请重试!!");
                            Intent intent = new Intent(SimpleCaptureActivity.this, ActThinkingActivity.class);
                            Log.e("----dev", "扫码id=" + id);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            overridePendingTransition(R.anim.other_in, R.anim.anim_no);
                            BaseApplication.Companion.getInstance().endActivity(SimpleCaptureActivity.this);

                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs after the superclass teardown. The observer is unregistered under the same
        // device check that guarded its registration, and the ImmersionBar instance is released
        // only if initImmersionBar created it.
        super.onDestroy();
        Utils.Companion.fixInputMethodManagerLeak(this);
        if (OSUtils.isEMUI3_1()) {
            getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
        }
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }
}
