/*
 * Feeds a replaceable list of fragments to a pager that keeps only the saved state of the pages it
 * removes. The list can be swapped through setFragmentList, and a null list gives zero pages.
 */
package com.zalmebex.ndrcsharebook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter of the tab screens. After setFragmentList + notifyDataSetChanged every page is
 * rebuilt from the new list (getItemPosition answers POSITION_NONE).
 */
public class GradientTabStripAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragmentList;

    public GradientTabStripAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    public List<Fragment> getFragmentList() {
        // Returns the held list itself, so changes made to it reach the pager after
        // notifyDataSetChanged.
        return fragmentList;
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
