package com.zalmebex.ndrcsharebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xj.marqueeview.base.CommonAdapter;
import com.xj.marqueeview.base.ViewHolder;

import java.util.List;

/**
 * Rows of the scrolling "精神" notice: each text goes into the row layout's text view (the row
 * itself, or the first TextView inside it).
 */
public class NNSpiritAdapter extends CommonAdapter<String> {

    public NNSpiritAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String item, int position) {
        TextView textView = findText(holder.getConvertView());
        if (textView != null) {
            textView.setText(item == null ? "" : item.trim());
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
