// Stand-in of the MarqueeView library (com.xj.marqueeview), written from the app's calls.
package com.xj.marqueeview.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Makes the views of a MarqueeView from a list of items; item clicks go to the listener. */
public abstract class MultiItemTypeAdapter<T> {
    protected Context mContext;
    protected List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    protected abstract ViewHolder createViewHolder(ViewGroup parent, int position);

    protected abstract void convert(ViewHolder holder, T item, int position);

    /** The bound view of the item at position. */
    public View getView(ViewGroup parent, final int position) {
        ViewHolder holder = createViewHolder(parent, position);
        convert(holder, mDatas.get(position), position);
        final View view = holder.getConvertView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, view);
                }
            }
        });
        return view;
    }
}
