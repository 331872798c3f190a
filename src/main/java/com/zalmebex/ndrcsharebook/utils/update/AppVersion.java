package com.zalmebex.ndrcsharebook.utils.update;

/**
 * 版本更新信息: the server's newest versionCode, the package URL, the release notes and whether the
 * update is forced ("1").
 */
public class AppVersion {
    private int apkCode;
    private String apkUrl;
    private String updateMessage;
    private String up;

    public int getApkCode() {
        return apkCode;
    }

    public void setApkCode(int apkCode) {
        this.apkCode = apkCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }
}
