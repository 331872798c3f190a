/*
 * Serves a fixed list of guide fragments to a pager: page i is the list's i-th fragment, and a
 * null list gives zero pages.
 */
package com.zalmebex.ndrcsharebook.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalmebex.ndrcsharebook.frag.guide.LauncherBaseFragment;

import java.util.List;

/**
 * Pager adapter of the guide pages.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private final List<LauncherBaseFragment> list;

    public BaseFragmentAdapter(FragmentManager fm, List<LauncherBaseFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public LauncherBaseFragment getItem(int position) {
        // Hands back the list's own instance rather than building a new fragment.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
