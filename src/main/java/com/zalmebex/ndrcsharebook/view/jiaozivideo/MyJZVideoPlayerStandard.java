package com.zalmebex.ndrcsharebook.view.jiaozivideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * JiaoZi player that tells its owner when playback is started from the start button, handing
 * back the object given in setLis (e.g. to count the play).
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {
    private onClickLis lis;
    private Object object;

    public interface onClickLis {
        void Click(Object object);
    }

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLis(onClickLis lis, Object object) {
        this.lis = lis;
        this.object = object;
    }

    @Override
    public void onClick(View v) {
        if (v == startButton && currentState == CURRENT_STATE_NORMAL && lis != null) {
            lis.Click(object);
        }
        super.onClick(v);
    }
}
