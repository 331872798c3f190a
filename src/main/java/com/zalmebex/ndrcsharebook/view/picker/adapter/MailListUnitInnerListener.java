package com.zalmebex.ndrcsharebook.view.picker.adapter;

import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit;

/**
 * Row-tap callback with the bound row position and the tapped MailListUnit.
 */
public interface MailListUnitInnerListener {
    /**
     * 收缩控件统一回调
     *
     * @param adapterPosition 点击的Position
     * @param mailListUnit    数据
     */
    void dismiss(int adapterPosition, MailListUnit mailListUnit);
}
