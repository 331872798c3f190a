// Stand-in of the FlycoAnimation library (com.flyco.animation), written from the app's calls.
package com.flyco.animation;

import android.animation.AnimatorSet;
import android.view.View;

/** An animation of one view: subclasses put their animators into animatorSet in setAnimation. */
public abstract class BaseAnimatorSet {
    protected AnimatorSet animatorSet = new AnimatorSet();
    protected long duration = 500;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void playOn(View view) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
