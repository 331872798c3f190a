/*
 * Checks a server JSON description of the latest app version and, if it is newer, offers the
 * update and installs the downloaded APK. Callers set the JSON with setJsonString and then call
 * checkForUpdates, which parses it and compares the code with the installed versionCode. It then
 * shows either a forced dialog or a postponable one. Both lead to downLoadApk, which shows a
 * progress dialog and starts DownloadService with a DownloadReceiver. The receiver updates the
 * dialog and, on progress 100, hands apkFile to setUpdate to launch the system installer.
 */
package com.zalmebex.ndrcsharebook.utils.update;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import com.zalmebex.ndrcsharebook.app.BaseApplication;
import com.zalmebex.ndrcsharebook.app.CONST;
import com.zalmebex.ndrcsharebook.utils.LogUtils;
import com.zalmebex.ndrcsharebook.utils.Utils;
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog;
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private static final String TAG = "UpdateChecker";
    private AppCompatActivity mContext;
    /**
     * Set by downLoadApk and read later by DownloadReceiver and setUpdate, so those must run after
     * a download has been started.
     */
    private File apkFile;
    private ProgressDialog mProgressDialog;
    /**
     * Stays null until setJsonString is called, and in that case checkForUpdates does nothing.
     */
    private String jsonString;

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    private AppVersion mAppVersion;

    /**
     * The progress dialog cannot be cancelled by the user, so it is closed only when the receiver
     * sees progress 100.
     */
    public UpdateChecker(AppCompatActivity mContext) {
        this.mContext = mContext;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在下载");
        mProgressDialog.setIndeterminate(false);
        //设置进度条风格，风格为长形
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    public void checkForUpdates() {
        if (jsonString == null) return;

        // If the JSON has no "content" or fails to parse, the returned object has no fields set by
        // this method.
        mAppVersion = parseJson(jsonString);
        int versionCode;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // A dialog appears only when the server code is strictly greater than the installed
            // one. For example, 12 against 11 prompts, while 11 against 11 does nothing.
            if (mAppVersion.getApkCode() > versionCode) {
                if (mAppVersion.getUp() != null) {
                    // An up value of "1" selects the single-button dialog with no way to postpone.
                    // Any other non-null value allows "later".
                    if ("1".equals(mAppVersion.getUp())) {
                        forceUpdateDialog();
                    } else {
                        normalUpdateDialog();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Parse a JSON-formatted version information.
     *
     * @param json string.
     * @return AppVersion object
     */
    private AppVersion parseJson(String json) {
        JSONObject content;
        AppVersion result = new AppVersion();

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("content")) {
                content = jsonObject.getJSONObject("content");

                LogUtils.Companion.e("content--->>" + content.toString());
                // All four keys are read before any setter runs, so a missing key throws and
                // leaves result unfilled rather than half-filled.
                String updateMessage = content.getString("updateMessage");
                String apkUrl = content.getString("url");
                String up = content.getString("up");
                // A non-numeric versionCode becomes 0, which never exceeds a positive installed
                // version code.
                int apkCode = Utils.Companion.isNum(content.getString("versionCode")) ?
                        Integer.parseInt(content.getString("versionCode")) : 0;

                result.setApkCode(apkCode);
                result.setApkUrl(apkUrl);
                result.setUpdateMessage(updateMessage);
                result.setUp(up);
            }
        } catch (JSONException e) {
            LogUtils.Companion.e("parse json error: " + e);
        }

        return result;
    }

    /**
     * Prompt user that there is a new version.
     */
    public void normalUpdateDialog() {
        TwoBtnTitleDialog normalDialog = new TwoBtnTitleDialog(mContext);
        normalDialog.setmGravity(Gravity.LEFT);
        normalDialog.setmTitle("发现新版本");
        normalDialog.setmContent(mAppVersion.getUpdateMessage());
        normalDialog.setmLeft("以后再说");
        normalDialog.setmRight("立即更新");
        normalDialog.setLis(new TwoBtnTitleDialog.onClickLis() {
            @Override
            public void LeftClick(View v) {
                normalDialog.dismiss();
            }

            @Override
            public void RightClick(View v) {
                normalDialog.dismiss();
                downLoadApk();
            }
        });
        // Nothing is shown on an activity that is finishing. The cancel flags are set after show,
        // so neither back nor an outside touch closes the dialog.
        if (!mContext.isFinishing()) {
            normalDialog.show();
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.setCancelable(false);
        }
    }

    /**
     * Prompt user that there is a new version.
     */
    public void forceUpdateDialog() {
        // Its only button dismisses the dialog and starts the download.
        OneBtnTitleDialog forceDialog = new OneBtnTitleDialog(mContext);
        forceDialog.setmGravity(Gravity.LEFT);
        forceDialog.setmTitle("发现新版本");
        forceDialog.setmContent(mAppVersion.getUpdateMessage());
        forceDialog.setmRight("立即更新");
        forceDialog.setLis(new OneBtnTitleDialog.onClickLis() {
            @Override
            public void RightClick(View v) {
                forceDialog.dismiss();
                downLoadApk();
            }
        });
        if (!mContext.isFinishing()) {
            forceDialog.show();
            forceDialog.setCanceledOnTouchOutside(false);
            forceDialog.setCancelable(false);
        }
    }

    public void downLoadApk() {
        String apkUrl = mAppVersion.getApkUrl();
        // Without mounted external storage the method returns silently, with no dialog and no
        // download.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(CONST.INSTANCE.getAPKPath());
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // The leading slash is kept: for ".../app.apk", fileName is "/app.apk", and the doubled
        // slash in destPath resolves as one. A URL without "/" makes substring throw.
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/"), apkUrl.length());
        String destPath = CONST.INSTANCE.getAPKPath() + "/" + fileName;
        apkFile = new File(destPath);
        LogUtils.Companion.e("UpdateChecker" + "apkFile: " + apkFile.getAbsolutePath());
        mProgressDialog.show();
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("url", apkUrl);
        intent.putExtra("dest", destPath);

        // 更新下载进度条
        intent.putExtra("receiver", new DownloadReceiver(new Handler()));
        // The Handler is bound to the calling thread's looper, so progress callbacks run there and
        // can update the dialog.
        mContext.startService(intent);
    }

    /**
     * Receives progress from DownloadService. At 100 it dismisses the dialog, runs chmod 644 on
     * the APK and calls setUpdate. Because the service also sends 100 after a failed download,
     * setUpdate's existence check is what prevents an install then.
     */
    @SuppressLint("ParcelCreator")
    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                int progress = resultData.getInt("progress");
                mProgressDialog.setProgress(progress);
                if (progress == 100) {
                    mProgressDialog.dismiss();
                    // If the chmod process cannot be started, the exception skips setUpdate and
                    // nothing is installed.
                    String[] cmds = {"chmod", "644", apkFile.toString()};
                    try {
                        new ProcessBuilder(cmds).start();
                        setUpdate();
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    private void setUpdate() {
        // A failed download has been deleted by the service, so this returns without opening the
        // installer.
        if (!apkFile.exists()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(mContext, BaseApplication.Companion.getInstance().getPackageName() + ".provider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } else {
            // Before N a plain file URI works. setDataAndType sets both values together, replacing
            // the separate setType and setData calls, each of which clears the other.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            intent.setData(Uri.fromFile(apkFile));
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
