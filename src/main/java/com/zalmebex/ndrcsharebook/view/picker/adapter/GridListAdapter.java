/*
 * Binds a list of CommonUnit objects into RecyclerView cells, each inflated from
 * cp_grid_item_layout and showing the unit's name. A tap on a cell goes to the InnerListener set
 * by the owner, together with the unit captured when the cell was bound. The list reference is
 * kept as passed, so edits to it are seen only after the owner notifies the adapter.
 */
package com.zalmebex.ndrcsharebook.view.picker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.view.picker.model.CommonUnit;

import java.util.List;

/**
 * 常用单位网格：每格一个单位名，点击回调 InnerListener.dismiss(该格位置, 单位)。
 */
public class GridListAdapter extends RecyclerView.Adapter<GridListAdapter.GridViewHolder> {
    private final Context mContext;
    private final List<CommonUnit> mData;
    private InnerListener mInnerListener;

    public GridListAdapter(Context context, List<CommonUnit> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setInnerListener(InnerListener listener) {
        this.mInnerListener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cp_grid_item_layout, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        final CommonUnit unit = mData.get(position);
        holder.name.setText(unit.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInnerListener != null) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows moves made since binding; it can be RecyclerView.NO_POSITION (-1)
                    // while the item is being removed.
                    mInnerListener.dismiss(holder.getAdapterPosition(), unit);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        GridViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.cp_grid_item_name);
        }
    }
}
