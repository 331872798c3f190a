// Stand-in of the MarqueeView library (com.xj.marqueeview), written from the app's calls.
package com.xj.marqueeview.base;

import android.view.View;
import android.widget.TextView;

/** The view of one MarqueeView item, with lookups into it. */
public class ViewHolder {
    private final View mConvertView;

    public ViewHolder(View convertView) {
        mConvertView = convertView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public <T extends View> T getView(int viewId) {
        return mConvertView.findViewById(viewId);
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
