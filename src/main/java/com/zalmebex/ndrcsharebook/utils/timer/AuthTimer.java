/*
 * Countdown timer for a resend-code button. While it runs, it disables a TextView and shows the
 * remaining seconds in red. When it finishes, it re-enables the view, shows retry text and resets
 * the counter. The view must be given through setmView before start, and a view that is not a
 * TextView is left untouched.
 */
package com.zalmebex.ndrcsharebook.utils.timer;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;

public class AuthTimer extends CountDownTimer {
    public AuthTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Seconds shown on the view. It goes down by one per tick instead of being derived from
     * millisUntilFinished, so it tracks real seconds only with a one-second interval.
     */
    private int number = 60;
    private View mView;

    public int getNumber() {
        return number;
    }


    public View getmView() {
        return mView;
    }

    public void setmView(View mView) {
        this.mView = mView;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        if (mView instanceof TextView) {
            // With the counter at 60, the first tick shows 59. The tag is set to true while
            // counting and back to false in onFinish.
            number--;
            ((TextView) mView).setEnabled(false);
            ((TextView) mView).setText(number + "秒");
            ((TextView) mView).setTag(true);
            ((TextView)mView).setTextColor(BaseApplication.Companion.getMContext().getResources().getColor(R.color.bg_e71b11));
        }
    }

    @Override
    public void onFinish() {
        if (mView instanceof TextView) {
            number = 60;
            ((TextView) mView).setEnabled(true);
            ((TextView) mView).setText("重新获取");
            ((TextView) mView).setTag(false);
            if(((TextView)mView).getText().toString().trim().length()==11){
                ((TextView)mView).setTextColor(BaseApplication.Companion.getMContext().getResources().getColor(R.color.bg_e71b11));
            }else {
                ((TextView)mView).setTextColor(BaseApplication.Companion.getMContext().getResources().getColor(R.color.bg_666666));
            }
        }
    }
}
