/*
 * Shows a flat list of mail units with one row type, each showing a name and a user count with the
 * suffix "人". Tapping a row hands its position and item to the MailListUnitInnerListener.
 * updateData replaces the list, and scrollToSection jumps to the first item whose section starts
 * with a given character, using the layout manager passed to setLayoutManager.
 */
package com.zalmebex.ndrcsharebook.view.picker.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit;

import java.util.List;

public class MailListUnitListAdapter extends RecyclerView.Adapter<MailListUnitListAdapter.BaseViewHolder> {

    private Context mContext;
    private MailListUnitInnerListener mInnerListener;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<MailListUnit> mData;

    private LinearLayoutManager mLayoutManager;
    private boolean stateChanged;

    public MailListUnitListAdapter(Context context, List<MailListUnit> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mLayoutManager = manager;
    }

    /**
     * Swaps the list reference and rebinds every row without diffing.
     */
    public void updateData(List<MailListUnit> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void refreshLocationItem() {
        if (!stateChanged || mLayoutManager.findFirstVisibleItemPosition() != 0) {
            return;
        }
        stateChanged = false;
        notifyItemChanged(0);
    }

    /**
     * 滚动至特定字母组别
     */
    public void scrollToSection(String firstChar) {
        // Only the first character of firstChar and of each section is compared, so every item's
        // getSection() must be non-null and non-empty or substring throws.
        if (mData == null || mData.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(firstChar)) {
            return;
        }
        final int size = mData.size();
        // Items are scanned in order and the first match is scrolled to the top with zero offset;
        // without a layout manager no match leads to a scroll, and the loop runs to the end.
        for (int i = 0; i < size; i++) {
            String section = mData.get(i).getSection();
            if (TextUtils.equals(firstChar.substring(0, 1), section.substring(0, 1))) {
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPositionWithOffset(i, 0);
                    // For "常" a Handler bound to the calling thread's Looper rebinds row 0 after
                    // 1000 ms if stateChanged is set, so this method must run on a thread that has
                    // a Looper.
                    if (TextUtils.equals(firstChar.substring(0, 1), "常")) {
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if (stateChanged) {
                                    notifyItemChanged(0);
                                }
                            }
                        };
                        handler.postDelayed(runnable, 1000);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // viewType is ignored; every row uses the same layout and holder.
        view = LayoutInflater.from(mContext).inflate(R.layout.cp_list_item_mail_list_unit_layout, parent, false);
        viewHolder = new DefaultViewHolder(view);
        return (BaseViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof DefaultViewHolder) {
            final int adapterPosition = position;
            final MailListUnit data = mData.get(adapterPosition);
            // A null entry gets no text or click listener.
            if (data == null) {
                return;
            }
            ((DefaultViewHolder) holder).nameText.setText(data.getName());
            ((DefaultViewHolder) holder).countText.setText(data.getUserCount() + "人");
            ((DefaultViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInnerListener != null) {
                        mInnerListener.dismiss(adapterPosition, data);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base implementation returns 0 for every position, matching the single holder type.
        return super.getItemViewType(position);
    }

    public void setInnerListener(MailListUnitInnerListener listener) {
        this.mInnerListener = listener;
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View view) {
            super(view);
        }
    }

    public static class DefaultViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView countText;
        ConstraintLayout rootLayout;

        DefaultViewHolder(View view) {
            super(view);
            rootLayout = (ConstraintLayout) view.findViewById(R.id.item_view);
            nameText = (TextView) view.findViewById(R.id.tv_unit_name);
            countText = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
