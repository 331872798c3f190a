/*
 * A horizontal row of star ImageViews, where tapping a star sets the rating to its 1-based
 * position and notifies an optional listener. The constructor reads size, count, margins and
 * drawables from XML, falling back to app drawables for the empty and filled stars. It then adds
 * one child per star; setStarCount rebuilds the children the same way. setStar repaints the
 * children: filled stars up to the integer part, a half star for any fractional part, and empty
 * stars for the rest. The drawable and size setters only store values, which take effect when
 * children are next built or repainted.
 */
package com.zalmebex.ndrcsharebook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;

import java.math.BigDecimal;

/**
 * A custom RatingBar layout.
 */
public class RatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        /**
         * Receives the 1-based position of the tapped star.
         */
        void onRatingChange(int RatingCount);
    }

    private OnRatingChangeListener onRatingChangeListener;

    private float starImageSize;   //图片尺寸

    private int starCount;         //星星个数

    private Drawable starEmptyDrawable;//背景图片

    private Drawable starFillDrawable;//实心图片

    private Drawable starHalfDrawable;//半个图片

    /**
     * When false, taps neither repaint the stars nor notify the listener; the XML default is true.
     */
    private boolean mClickable;

    private float mLeftMagin = 0f;//左边距

    private float mRightMagin = 0f;//右边距

    public RatingBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starImageSize = a.getDimension(R.styleable.RatingBar_starImageSize, 20f);
        starCount = a.getInteger(R.styleable.RatingBar_starCount, 5);
        mLeftMagin = a.getDimension(R.styleable.RatingBar_mLeftMagin, 0f);
        mRightMagin = a.getDimension(R.styleable.RatingBar_mRightMagin, 0f);
        // A missing attribute falls back to a drawable loaded through the application-wide
        // context's resources.
        starEmptyDrawable = a.getDrawable(R.styleable.RatingBar_starEmpty) == null ? BaseApplication.Companion.getMContext().getResources().getDrawable(R.drawable.star_emtpy) : a.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = a.getDrawable(R.styleable.RatingBar_starFill) == null ? BaseApplication.Companion.getMContext().getResources().getDrawable(R.drawable.star_fill) : a.getDrawable(R.styleable.RatingBar_starFill);
        // No fallback is loaded for the half star; it stays null unless set in XML or through
        // setStarHalfDrawable.
        starHalfDrawable = a.getDrawable(R.styleable.RatingBar_starHalf);
        mClickable = a.getBoolean(R.styleable.RatingBar_Clickable,true);

        for (int i = 0; i < starCount; ++i) {
            final ImageView imageView = getStarImageView(context, attrs);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        // The position is looked up at click time, so tapping the third child
                        // gives index 2 and a rating of 3, a whole number that paints no half
                        // star.
                        setStar(indexOfChild(v) + 1);

                        if (null != onRatingChangeListener) {
                            onRatingChangeListener.onRatingChange(indexOfChild(v) + 1);
                        }
                    }
                }
            });
            addView(imageView);
        }

        // Recycled only after every attribute has been read.
        a.recycle();
    }

    //设置图片个数
    public void setStarCount(int count,final Context context) {
        // The existing stars are replaced by count new ones, and the listener logic matches the
        // constructor's.
        this.starCount = count;
        // Removing the old children discards the painted rating; the new stars all start empty.
        removeAllViews();
        for (int i = 0; i < starCount; ++i) {
            // Passes no attributes; the current starImageSize and margin fields shape each new
            // star.
            final ImageView imageView = getStarImageView(context, null);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        setStar(indexOfChild(v) + 1);

                        if (null != onRatingChangeListener) {
                            onRatingChangeListener.onRatingChange(indexOfChild(v) + 1);
                        }
                    }
                }
            });
            addView(imageView);
        }
    }

    //设置一半图片
    public void setStarHalfDrawable(Drawable starHalfDrawable) {
        this.starHalfDrawable = starHalfDrawable;
    }

    //点击事件
    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    //设置是否可点击
    public void setmClickable(boolean mClickable) {
        this.mClickable = mClickable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    public void setStarImageSize(int starImageSize) {
        // Stored as a float and read only when stars are built, so existing stars keep their size
        // until setStarCount runs.
        this.starImageSize = starImageSize;
    }

    //初始化图片
    private ImageView getStarImageView(Context context, AttributeSet attrs) {
        ImageView ratingPoint = new ImageView(context);
        // Each star gets square layout params with the size rounded to whole pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(starImageSize), Math.round(starImageSize));

        lp.rightMargin = (int) mLeftMagin;
        lp.leftMargin = (int) mRightMagin;

        ratingPoint.setLayoutParams(lp);
        ratingPoint.setPadding(0, 0, 5, 0);
        // Every new star starts as the empty drawable.
        ratingPoint.setImageDrawable(starEmptyDrawable);
        ratingPoint.setMaxWidth(10);
        ratingPoint.setMaxHeight(10);

        return ratingPoint;
    }

    //设置星数
    public void setStar(float rating) {
        int intPart = (int) rating;
        // Going through decimal strings gives a clean fractional part, for example 3.7 minus 3
        // yields 0.7 rather than a binary float remainder.
        float floatPart = new BigDecimal(Float.toString(rating)).subtract(new BigDecimal
                (Integer.toString(intPart))).floatValue();

        // Clamps the filled count into 0..starCount; with 5 stars a rating of 7 fills 5 and a
        // rating of -2 fills none.
        int starFillCount = (intPart > starCount) ? starCount : intPart;
        starFillCount = (starFillCount < 0) ? 0 : starFillCount;

        for (int i = 0; i < starFillCount; ++i) {
            ImageView imageView = ((ImageView)getChildAt(i));
            imageView.setImageDrawable(starFillDrawable);
        }

        // For 2.5 with 5 stars, children 0 and 1 are filled, child 2 gets the half drawable, and
        // the loop empties children 4 and 3.
        if (floatPart > 0) {
            ((ImageView)getChildAt(intPart)).setImageDrawable(starHalfDrawable);

            for (int i = starCount - 1; i >= (1 + starFillCount); --i) {
                ImageView imageView = ((ImageView)getChildAt(i));
                imageView.setImageDrawable(starEmptyDrawable);
            }
        } else {
            // For a whole rating of 3 with 5 stars, children 4 and 3 are set empty.
            for (int i = starCount - 1; i >= (starFillCount); --i) {
                ImageView imageView = ((ImageView)getChildAt(i));
                imageView.setImageDrawable(starEmptyDrawable);
            }
        }
    }

}
