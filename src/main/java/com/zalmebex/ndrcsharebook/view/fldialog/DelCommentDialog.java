/*
 * Hides the inherited action sheet's title and tints its items by chaining setters once the super
 * constructor has taken the items and animation view.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * 删除评论的底部菜单：选项默认红色，无标题。
 */
public class DelCommentDialog extends ActionSheetTwoDialog {

    public DelCommentDialog(Context context, String[] items, View animateView) {
        super(context, items, animateView);
        isTitleShow(false).itemTextColor(Color.parseColor("#f33c3c"));
    }
}
