package com.renvono.callrecording.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a TabLayout; the titles keep the tab texts after setupWithViewPager.
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    private ArrayList<String> titleList;

    public HomeViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, ArrayList<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
