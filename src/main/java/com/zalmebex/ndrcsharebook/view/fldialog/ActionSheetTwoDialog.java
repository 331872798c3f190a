/*
 * Builds a bottom action sheet by hand: a white rounded panel with an optional title row and a
 * ListView of the items, and a separate rounded cancel row below it. The chainable setters only
 * change fields that onCreateView reads, so they affect a view built after the call. Item taps go
 * to the listener without closing the sheet; only the cancel row dismisses, through
 * BottomBaseDialog.dismiss.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;

/**
 * 底部操作菜单：可选的标题，一列选项，下面一个取消按钮。
 * A tap on an item goes to the OnOperItemClickL with the item's position; cancel dismisses.
 */
public class ActionSheetTwoDialog extends BottomBaseDialog<ActionSheetTwoDialog> {
    private final String[] mItems;
    private boolean mIsTitleShow = true;
    private String mTitle = "提示";
    private float mTitleTextSizeSp = 14.5f;
    private int mItemTextColor = Color.parseColor("#333333");
    private String mCancelText = "取消";
    private OnOperItemClickL mOnOperItemClickL;

    public ActionSheetTwoDialog(Context context, String[] items, View animateView) {
        super(context, animateView);
        // A null array becomes an empty one, so the adapter shows no rows instead of failing on
        // length.
        mItems = items == null ? new String[0] : items;
    }

    public ActionSheetTwoDialog isTitleShow(boolean isTitleShow) {
        mIsTitleShow = isTitleShow;
        return this;
    }

    public ActionSheetTwoDialog titleTextSize_SP(float sp) {
        mTitleTextSizeSp = sp;
        return this;
    }

    public ActionSheetTwoDialog itemTextColor(int color) {
        mItemTextColor = color;
        return this;
    }

    public ActionSheetTwoDialog cancelText(String cancelText) {
        mCancelText = cancelText;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL l) {
        mOnOperItemClickL = l;
    }

    /**
     * Every row, title and cancel row included, is a centred TextView at least 48 dp high, with
     * its size in sp.
     */
    private TextView row(String text, int color, float sp) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp2px(48));
        return tv;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp2px(10);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // The panel and the cancel row both get white backgrounds with 5 dp corners from
        // CornerUtils.
        sheet.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        if (mIsTitleShow) {
            sheet.addView(row(mTitle, Color.parseColor("#999999"), mTitleTextSizeSp));
        }
        ListView list = new ListView(mContext);
        // One-pixel line between items.
        list.setDividerHeight(1);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.length;
            }

            @Override
            public Object getItem(int position) {
                return mItems[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds a fresh row for each call, with the item text colour and 17 sp.
                return row(mItems[position], mItemTextColor, 17);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnOperItemClickL != null) {
                    mOnOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        sheet.addView(list);
        root.addView(sheet);

        TextView cancel = row(mCancelText, Color.parseColor("#333333"), 17);
        cancel.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same 10 dp as the padding separates the cancel row from the panel.
        lp.topMargin = pad;
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through BottomBaseDialog.dismiss, which restores the animated view's scale
                // and slides the sheet out.
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }
}
