/*
 * Builds a flat RecyclerView list for picking a unit. Row 0 holds a nested grid of the
 * getOftenList units and row 1 the getNationalDRC unit. Groups titled by getProvince follow, and
 * an open group's children are spliced in directly under its header. When getBingTuan is non-null,
 * its unit takes one extra last row. Row numbers are the shared state: two SparseArrays key
 * headers and open children by their current row, and getItemCount and getItemViewType derive
 * every row from their sizes and keys. Clicking a header flips its close flag, calls removeItems
 * or setEachFlows to renumber the keys, then rebinds the whole list, and every selection reaches
 * the same InnerListener.
 */
package com.zalmebex.ndrcsharebook.view.picker.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.utils.LogUtils;
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.GridItemDecoration;
import com.zalmebex.ndrcsharebook.view.picker.model.AllUnits;
import com.zalmebex.ndrcsharebook.view.picker.model.Unit;
import com.zalmebex.ndrcsharebook.view.picker.model.UnitList;

import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.BaseViewHolder> {

    private static final int VIEW_TYPE_DEFAULT = 10;
    private static final int VIEW_TYPE_HOT = 11;
    private static final int VIEW_TYPE_PARENT = 12;

    private Context mContext;
    private InnerListener mInnerListener;
    private AllUnits allUnits;
    /**
     * Group header rows keyed by their current row position; a header's key moves whenever a group
     * above it opens or closes.
     */
    private SparseArray<UnitList> firstBeanSparseArray; //标签Id列表
    /**
     * Child rows of open groups keyed by their current row position; an entry exists only while
     * its group is open.
     */
    private SparseArray<Unit> secondBeanSparseArray; //标签Id列表
    private int[] parentIndex;
    private LinearLayoutManager mLayoutManager;
    /**
     * Gate for refreshLocationItem, cleared after it rebinds row 0 once.
     */
    private boolean stateChanged;

    /**
     * Leaves every group's children out of the list, so the first count is the number of groups
     * plus 2, or plus 3 when getBingTuan is non-null.
     */
    public CityListAdapter(Context context, AllUnits data) {
        this.firstBeanSparseArray = new SparseArray<>();
        this.secondBeanSparseArray = new SparseArray<>();
        this.mContext = context;
        this.allUnits = data;
        // 把每个单位地区合集存入标签Id列表,位置0和1分别为常用单位和首个单位
        for (int i = 0; i < data.getList().size(); i++) {
            // Group i lands at row i + 2, e.g. the first three groups take rows 2, 3 and 4.
            firstBeanSparseArray.put(i + 2, data.getList().get(i));
        }
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mLayoutManager = manager;
    }

    public void refreshLocationItem() {
        // The layout manager is only read once the flag is set, and row 0 is rebound only while it
        // is the first visible row; clearing the flag makes later calls no-ops until it is set
        // again.
        if (!stateChanged || mLayoutManager.findFirstVisibleItemPosition() != 0) {
            return;
        }
        stateChanged = false;
        notifyItemChanged(0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                view = LayoutInflater.from(mContext).inflate(R.layout.cp_list_item_default_layout, parent, false);
                viewHolder = new DefaultViewHolder(view);
                break;
            case VIEW_TYPE_HOT:
                view = LayoutInflater.from(mContext).inflate(R.layout.cp_list_item_hot_layout, parent, false);
                viewHolder = new HotViewHolder(view);
                break;
            // VIEW_TYPE_PARENT falls through to default, so any other type value also gets a
            // header row.
            case VIEW_TYPE_PARENT:

            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.cp_list_item_parent_layout, parent, false);
                viewHolder = new ParentViewHolder(view);
                break;

        }
        // Each branch builds a BaseViewHolder subclass, so the cast always holds.
        return (BaseViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof DefaultViewHolder) {
            final int adapterPosition = position;
            if (allUnits.getBingTuan() != null) { //包含兵团数据
                if (adapterPosition == 1) {
                    final Unit unit = allUnits.getNationalDRC();
                    ((DefaultViewHolder) holder).nameText.setText(unit.getName());
                    ((DefaultViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mInnerListener != null) {
                                mInnerListener.dismiss(adapterPosition, unit);
                            }
                        }
                    });
                } else if (adapterPosition == firstBeanSparseArray.size() + 2 + secondBeanSparseArray.size()) { //兵团为列表最后一个
                    final Unit unit = allUnits.getBingTuan();
                    ((DefaultViewHolder) holder).nameText.setText(unit.getName());
                    ((DefaultViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mInnerListener != null) {
                                mInnerListener.dismiss(adapterPosition, unit);
                            }
                        }
                    });
                } else {
                    // Any other default row is a child; a position without a child entry is left
                    // unbound.
                    final Unit unitsBean = secondBeanSparseArray.get(adapterPosition);
                    if (unitsBean != null) {
                        LogUtils.Companion.e("tzy data.getName()" + unitsBean.getName());
                        ((DefaultViewHolder) holder).nameText.setText(unitsBean.getName());
                        ((DefaultViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mInnerListener != null) {
                                    mInnerListener.dismiss(adapterPosition, unitsBean);
                                }
                            }
                        });
                    }
                }
            } else { //不包含兵团数据
                if (adapterPosition == 1) {
                    final Unit unit = allUnits.getNationalDRC();
                    ((DefaultViewHolder) holder).nameText.setText(unit.getName());
                    ((DefaultViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mInnerListener != null) {
                                mInnerListener.dismiss(adapterPosition, unit);
                            }
                        }
                    });
                } else {
                    final Unit unitsBean = secondBeanSparseArray.get(adapterPosition);
                    if (unitsBean != null) {
                        LogUtils.Companion.e("tzy data.getName()" + unitsBean.getName());
                        ((DefaultViewHolder) holder).nameText.setText(unitsBean.getName());
                        ((DefaultViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mInnerListener != null) {
                                    mInnerListener.dismiss(adapterPosition, unitsBean);
                                }
                            }
                        });
                    }
                }
            }

        }
        if (holder instanceof HotViewHolder) {
            // A fresh grid adapter is built on every bind of row 0 and takes the listener current
            // at that moment, so setInnerListener must precede binding for grid clicks to be
            // reported.
            GridListAdapter adapter = new GridListAdapter(mContext, allUnits.getOftenList());
            adapter.setInnerListener(mInnerListener);
            ((HotViewHolder) holder).mRecyclerView.setAdapter(adapter);
        }
        if (holder instanceof ParentViewHolder) {
            final int layoutPosition = position;

            if (firstBeanSparseArray.get(layoutPosition) != null) {
                // close 0 means open and shows the down arrow; any other value means closed and
                // shows the right arrow.
                if (firstBeanSparseArray.get(layoutPosition).getClose() == 0) {
                    ((ParentViewHolder) holder).arrowImage.setImageResource(R.drawable.mail_down_arrow);
                } else {
                    ((ParentViewHolder) holder).arrowImage.setImageResource(R.drawable.mail_right_arrow);
                }

                ((ParentViewHolder) holder).nameText.setText(firstBeanSparseArray.get(layoutPosition).getProvince());
                ((ParentViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing passes the group's list size as the number of child rows to
                        // drop, so that size must match what setEachFlows inserted when the group
                        // opened.
                        if (firstBeanSparseArray.get(layoutPosition).getClose() == 0) {
                            firstBeanSparseArray.get(layoutPosition).setClose(1);
                            int count = firstBeanSparseArray.get(layoutPosition).getList().size();
                            removeItems(layoutPosition, count); //收起列表，移除item
                        } else {
                            firstBeanSparseArray.get(layoutPosition).setClose(0);
                            setEachFlows(layoutPosition, firstBeanSparseArray.get(layoutPosition).getList()); //展开列表，添加item
                        }
                        // Row numbers of everything below the header have changed, so the whole
                        // list is rebound rather than a range.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus every header and every open child, plus one for getBingTuan when
        // present; e.g. 3 groups, one open with 2 children, and getBingTuan give 3 + 2 + 3 = 8.
        return allUnits.getBingTuan() != null ? firstBeanSparseArray.size() + 3 + secondBeanSparseArray.size() : firstBeanSparseArray.size() + 2 + secondBeanSparseArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        Unit bingTuan = allUnits.getBingTuan();
        if (position == 0) {
            return VIEW_TYPE_HOT;
        } else if (bingTuan != null && position == 1 || secondBeanSparseArray.get(position) != null || bingTuan != null && position == firstBeanSparseArray.size() + secondBeanSparseArray.size() + 2) {
            return VIEW_TYPE_DEFAULT;
        } else if (bingTuan == null && position == 1 || secondBeanSparseArray.get(position) != null) {
            return VIEW_TYPE_DEFAULT;
        } else {
            return VIEW_TYPE_PARENT;
        }
    }

    public void setInnerListener(InnerListener listener) {
        this.mInnerListener = listener;
    }

    /**
     * Common base so onCreateViewHolder can return any of the three row holders under the
     * adapter's single type parameter.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    public static class ParentViewHolder extends BaseViewHolder {
        TextView nameText;
        ImageView arrowImage;

        ParentViewHolder(View view) {
            super(view);
            arrowImage = (ImageView) view.findViewById(R.id.cp_list_item_image);
            nameText = (TextView) view.findViewById(R.id.cp_list_item_name);
        }
    }

    public static class HotViewHolder extends BaseViewHolder {
        RecyclerView mRecyclerView;

        /**
         * The two-column vertical grid and its spacing decoration are set once per holder, so
         * rebinding row 0 only swaps the adapter and never stacks decorations.
         */
        HotViewHolder(View view) {
            super(view);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.cp_hot_list);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2, GridLayoutManager.VERTICAL, false));
            int spacing = view.getContext().getResources().getDimensionPixelSize(R.dimen.cp_grid_item_space);
            mRecyclerView.addItemDecoration(new GridItemDecoration(2, spacing));
        }
    }

    public static class DefaultViewHolder extends BaseViewHolder {
        TextView nameText;

        DefaultViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.cp_list_item_name);
        }
    }

    /**
     * Opens the group at row pos by moving every header and child key above pos up by data.size(),
     * then filling rows pos + 1 to pos + data.size() with the children; returns the number of rows
     * added. Keys are walked from the top down, so a moved entry lands above keys still to be
     * visited and is neither moved twice nor written over an unmoved one. Example: headers at 2,
     * 3, 4 with none open; opening row 3 with 2 children moves header 4 to 6 and puts children at
     * 4 and 5.
     */
    private int setEachFlows(int pos, List<Unit> data) { //标签后面做相应的第二层的调整处理
        int startPos = pos;

        // getItemCount is read once at loop start, and removeAt followed by put keeps each array's
        // size unchanged.
        for (int j = getItemCount() - 1; j > startPos; j--) { //将展开位置之后的第一层数据的Key后移
            int FirstKey = firstBeanSparseArray.indexOfKey(j);
            if (FirstKey >= 0) {
                UnitList temp = firstBeanSparseArray.valueAt(FirstKey); //找到符合条件的值
                firstBeanSparseArray.removeAt(FirstKey); //移除旧键
                firstBeanSparseArray.put(data.size() + j, temp); //存入新键
            }
        }

        for (int j = getItemCount() - 1; j > startPos; j--) { //将展开位置之后的第二层数据的Key后移
            int SecondKey = secondBeanSparseArray.indexOfKey(j);
            if (SecondKey >= 0) {
                Unit temp = secondBeanSparseArray.valueAt(SecondKey); //找到符合条件的值
                secondBeanSparseArray.removeAt(SecondKey); //移除旧键
                secondBeanSparseArray.append(data.size() + j, temp); //存入新键
            }
        }

        for (int i = 0; i < data.size(); i++) {//遍历要展开的数据，这里的data就是标签的list
            // The rows just under the header were vacated by the two shifts above.
            secondBeanSparseArray.put(startPos + i + 1, data.get(i));//该标签存入secondBeanSparseArray
        }
        return data.size();
    }

    /**
     * Closes the group at row start that shows count children: header and child keys above start +
     * count move down by count, and the children at start + 1 to start + count are dropped. Moved
     * entries are parked in temporary arrays and put back only at the end, because shifting down
     * in place would overwrite keys not yet visited. Example: headers 2, 3, 6 with children at 4
     * and 5; closing row 3 with count 2 moves header 6 to 4 and deletes children 4 and 5.
     */
    private void removeItems(int start, int count) {
        SparseArray<UnitList> firstBeanSparseArray1 = new SparseArray<>(); //第一层数据
        for (int j = getItemCount() - 1; j > start + count; j--) { //找出标签后面第一层的数据索引
            int firstBeanKey = firstBeanSparseArray.indexOfKey(j);
            if (firstBeanKey >= 0) {
                UnitList temp = firstBeanSparseArray.valueAt(firstBeanKey); //找到符合条件的值
                firstBeanSparseArray.removeAt(firstBeanKey); //移除旧键
                firstBeanSparseArray1.put(j - count, temp); //合规后存入临时的缓存，原数据位置的data当前已经不适用
            }
        }
        for (int j = 0; j < firstBeanSparseArray1.size(); j++) { //重新存入
            int key = firstBeanSparseArray1.keyAt(j);
            firstBeanSparseArray.put(key, firstBeanSparseArray1.get(key));
        }
        SparseArray<Unit> secondBeanSparseArray1 = new SparseArray<>(); //第二层数据

        for (int j = getItemCount() - 1; j > start + count; j--) { //同理找出标签后面第二层的数据索引
            int secondBeanKey = secondBeanSparseArray.indexOfKey(j);
            if (secondBeanKey >= 0) {
                Unit temp = secondBeanSparseArray.valueAt(secondBeanKey); //找到符合条件的值
                secondBeanSparseArray.removeAt(secondBeanKey); //移除旧键
                secondBeanSparseArray1.put(j - count, temp); //合规后存入临时的缓存，原数据位置的data当前已经不适用
            }
        }

        // The children are removed before the shifted entries are put back, because the new keys j
        // - count can fall in start + 1 to start + count and would otherwise be deleted.
        for (int i = 1; i <= count; i++) {//移除该标签下收起的第二层数据
            secondBeanSparseArray.remove(start + i);
        }
        for (int j = 0; j < secondBeanSparseArray1.size(); j++) { //重新存入
            int key = secondBeanSparseArray1.keyAt(j);
            secondBeanSparseArray.put(key, secondBeanSparseArray1.get(key));
        }
    }
}
