/*
 * Bottom dialog with one row that holds a one-line comment input and a send button, built in code
 * rather than from a layout. Each constructor copies any menu entries and calls init, which sets
 * the width ratio and prepares a slide-up layout animation. onCreateView then creates the views,
 * and setUiBeforShow styles them, applies the hint and wires the send button to the onClickLis
 * listener. The hint and listener are read in setUiBeforShow, so hintText and setLis have to be
 * called before the dialog is shown. Dismissing through superDismiss hides the soft keyboard
 * first.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;
import com.zalmebex.ndrcsharebook.utils.ConvertUtils;
import com.zalmebex.ndrcsharebook.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ReplyCommentDialog extends BottomBaseDialog<ReplyCommentDialog> {
    //正文显示的内容
    private ArrayList<DialogMenuItem> mContents;

    private EditText mContentEd;

    private TextView mTvSend;

    private LayoutAnimationController mLac;

    private String hintText = "输入评论";

    /**
     * Receives the trimmed input when send is tapped; if it is still null when setUiBeforShow
     * runs, the send button gets no click handler at all.
     */
    private onClickLis lis;

    public void setLis(onClickLis lis) {
        this.lis = lis;
    }

    public ReplyCommentDialog(Context context, View animateView) {
        super(context, animateView);
        mContents = new ArrayList<>();

        init();
    }

    public ReplyCommentDialog(Context context, String[] contents, View animateView) {
        super(context, animateView);
        mContents = new ArrayList<>();
        // Each string becomes a DialogMenuItem with 0 as its second argument; a null array throws
        // here.
        for (String s : contents) {
            mContents.add(new DialogMenuItem(s, 0));
        }

        init();
    }

    public ReplyCommentDialog(Context context, ArrayList<DialogMenuItem> contents, View animateView) {
        super(context, animateView);
        mContents = new ArrayList<>();
        // Entries are added to a new list, so later adds or removals on the caller's list are not
        // seen here; a null list throws.
        mContents.addAll(contents);
        init();
    }

    private void init() {
        widthScale(0.95f);

        //自定义动画
        TranslateAnimation anim1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 6f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.setDuration(350);
        anim1.setStartOffset(150);

        // The slide starts six of the view's own heights below its place, waits 150 ms, then eases
        // up over 350 ms; the controller starts each child 0.12 of that duration after the
        // previous one, that is 0.12 × 350 = 42 ms.
        mLac = new LayoutAnimationController(anim1, 0.12f);
        mLac.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public View onCreateView() {
        LinearLayout mContent = new LinearLayout(mContext);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER);
        mContent.setBackgroundColor(Color.WHITE);
        //输入评论部分
        LinearLayout mLin = new LinearLayout(mContext);
        mLin.setOrientation(LinearLayout.HORIZONTAL);
        mLin.setGravity(Gravity.CENTER);
        mLin.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
        mLin.setFocusableInTouchMode(true);
        mLin.setFocusable(true);
        // The row is 96% of the window width, with margins of one fiftieth on every side; for a
        // 1080 px window that is 1036 px wide with 21 px margins (1080 / 50 = 21.6, cut down by
        // integer division).
        LinearLayout.LayoutParams params_l = new LinearLayout.LayoutParams((Utils.Companion.getWinWidth() * 96) / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_l.topMargin = Utils.Companion.getWinWidth() / 50;
        params_l.bottomMargin = Utils.Companion.getWinWidth() / 50;

        params_l.leftMargin = Utils.Companion.getWinWidth() / 50;
        params_l.rightMargin = Utils.Companion.getWinWidth() / 50;

        mContent.addView(mLin, params_l);

        //输入评论
        mContentEd = new EditText(mContext);
        mContentEd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mContentEd.setPadding(dp2px(10), 0, dp2px(10), 0);
        // Input is kept to one line and, through the length filter, to at most 300 characters.
        mContentEd.setMaxLines(1);
        InputFilter[] editFilters = {
                new InputFilter.LengthFilter(300)};
        mContentEd.setFilters(editFilters);
        // Points the private mCursorDrawableRes field of TextView at a custom cursor drawable by
        // reflection; if the field is absent or not accessible, the exception is swallowed and the
        // default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mContentEd, R.drawable.edit_cursor_color);
        } catch (Exception ignored) {
        }

        mContentEd.setBackgroundResource(R.drawable.bg_btn_circle_f3f3f3);
        // Width 0 with weight 1 gives the input all the row width the send button leaves; the
        // height winWidth × 4 / 35 is 123 px for a 1080 px window, and the send button uses the
        // same formula, so both line up.
        LinearLayout.LayoutParams params_ed = new LinearLayout.LayoutParams(0, (Utils.Companion.getWinWidth() * 4) / 35);
        params_ed.rightMargin = Utils.Companion.getWinWidth() / 50;
        params_ed.weight = 1;
        mLin.addView(mContentEd, params_ed);

        //发送
        mTvSend = new TextView(mContext);

        // The send button is one fifth of the window width, 216 px for a 1080 px window.
        LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams((Utils.Companion.getWinWidth() / 5), (Utils.Companion.getWinWidth() * 4) / 35);
        mTvSend.setLayoutParams(params_tv);

        mTvSend.setText(mContext.getResources().getString(R.string.send));
        // getDimension returns pixels while setTextSize(float) reads its argument as sp, which is
        // why the value passes through ConvertUtils.px2sp.
        mTvSend.setTextSize(ConvertUtils.px2sp(mContext.getResources().getDimension(R.dimen.sp_14)));
        mTvSend.setTextColor(mContext.getResources().getColor(R.color.white));
        mTvSend.setGravity(Gravity.CENTER);

        mLin.addView(mTvSend);

        return mContent;
    }

    @Override
    public void setUiBeforShow() {
        // Needs mContentEd and mTvSend from onCreateView; the hint set through hintText is applied
        // only here.
        mContentEd.setHint(hintText);

        mContentEd.setTextSize(ConvertUtils.px2sp(mContext.getResources().getDimension(R.dimen.sp_15)));
        mContentEd.setTextColor(BaseApplication.Companion.getMContext().getResources().getColor(R.color.bg_333333));
        mContentEd.setHintTextColor(BaseApplication.Companion.getMContext().getResources().getColor(R.color.text_hint));

        mTvSend.setBackgroundResource(R.drawable.bg_btn_circle_f54545);

        if (lis != null) {
            mTvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed, so whitespace-only input reaches the listener as an
                    // empty string; the dialog is not dismissed here, so the listener decides when
                    // to close it.
                    lis.send(v, mContentEd.getText().toString().trim());
                }
            });
        }
    }

    public EditText getmContentEd() {
        return mContentEd;
    }

    /**
     * Chained setter that only takes effect if called before setUiBeforShow runs.
     */
    public ReplyCommentDialog hintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    @Override
    public void superDismiss() {

        // mContentEd is null when the dialog is dismissed before its view was created, and then
        // the keyboard step is skipped.
        if (mContentEd != null) {
            Utils.Companion.hideKey(mContentEd);
        }

        super.superDismiss();
    }

    public interface onClickLis {
        void send(View view, String msg);
    }

    /**
     * Replaces the controller that init built and returns this for chaining.
     */
    public ReplyCommentDialog layoutAnimation(LayoutAnimationController lac) {
        this.mLac = lac;
        return this;
    }

}
