package com.zalmebex.ndrcsharebook.view.picker.adapter;

import com.zalmebex.ndrcsharebook.view.picker.model.Unit;

/**
 * Row-tap callback with the row position captured at bind time and its unit.
 */
public interface InnerListener {
    /**
     * 收缩控件统一回调
     *
     * @param adapterPosition 点击的Position
     * @param unit            数据
     */
    void dismiss(int adapterPosition, Unit unit);
}
