/*
 * Builds a bottom dialog in code: a bar with cancel, title and confirm texts above a NumberPicker
 * wheel. setPicker turns each item into a label and sets the wheel's range to the item indices;
 * setTitle, setCyclic and setSelectOptions adjust the wheel and show opens the dialog. Confirm
 * closes the dialog and passes the wheel's index as the first listener argument, with the other
 * two always 0. setSelectOptions checks against the current range, so it belongs after setPicker.
 */
package com.zalmebex.ndrcsharebook.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 单级选项选择器：底部弹出一个滚轮，确定后回调所选位置。
 * An item shows its getPickerViewText() when it declares one, otherwise its toString().
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final TextView tvTitle;
    private final NumberPicker wheel;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public OptionsPickerView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#f3f3f3"));
        TextView cancel = button(context, "取消", pad);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        TextView submit = button(context, "确定", pad);
        bar.addView(cancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        wheel = new NumberPicker(context);
        // Blocks focus to the picker's inner text field, so values cannot be typed and no keyboard
        // opens.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Makes the dialog span the screen width and sit at its bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (optionsSelectListener != null) {
                    // The minimum value is 0, so getValue is the list index itself.
                    optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0);
                }
            }
        });
    }

    private static TextView button(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#e71b11"));
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setPicker(ArrayList<T> options) {
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = textOf(options.get(i));
        }
        // Old labels are dropped before the range changes, so the wheel is never left holding an
        // array sized for the previous list.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // Five options give the range 0 to 4; an empty list gives 0 to 0 with no labels, so the
        // wheel shows the number 0 and confirm reports index 0.
        wheel.setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) wheel.setDisplayedValues(names);
    }

    private static String textOf(Object item) {
        if (item == null) return "";
        try {
            // getMethod finds public methods only, inherited ones included; a missing method or a
            // call that throws falls back to toString, and a null item or null result gives an
            // empty label.
            Method m = item.getClass().getMethod("getPickerViewText");
            Object text = m.invoke(item);
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            return item.toString();
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        // An out-of-range index is ignored and the current value is kept.
        if (option1 >= wheel.getMinValue() && option1 <= wheel.getMaxValue()) {
            wheel.setValue(option1);
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    public void show() {
        dialog.show();
    }
}
