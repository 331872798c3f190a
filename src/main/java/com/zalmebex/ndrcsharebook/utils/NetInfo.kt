/*
 * Integer status codes that network code compares against. Small positive values, codes in the
 * 1000 range for server results, and negative codes for local request errors and download progress
 * are all kept in one object.
 */
package com.zalmebex.ndrcsharebook.utils

/**
 * Each const val is inlined into its callers at compile time.
 */
object NetInfo {
    const val NET_EXIT_LOGIN = 2

    const val NET_ACTIVATE_ACCOUNT = 16

    const val NET_DUPLICATE_FILINGS = 18

    const val NET_PASSWORD_PASS = 8

    const val NET_COMMENT_SUCCESS = 26

    /**网络请求成功*/
    const val NET_GET_SUCCESS = 1003

    /**登录账号密码成功*/
    const val NET_LOGIN_SUCCESS = 1011

    /**登录账号未激活*/
    const val NET_LOGIN_FAIL_ACTIVATE_ACCOUNT = 1021

    /**密码规则不正确*/
    const val NET_INCORRECT_PASS_FORMAT = 1028

    const val NET_OPERATION_SUCCESS = 1013

    /**网络请求数据有误*/
    const val NET_DATA_ERROR = -110

    /**网络请求错误*/
    const val NET_ERROR = -111

    /**网络请求失败*/
    const val NET_GET_FAIL = -112

    /**网络下载进度*/
    const val NET_DOWNLOADING = -200

    /**网络下载失败*/
    const val NET_DOWNLOAD_FAIL = -201

    /**网络下载成功*/
    const val NET_DOWNLOAD_SUCCESS = -202

}
