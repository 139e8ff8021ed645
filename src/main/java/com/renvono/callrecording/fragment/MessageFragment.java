/*
 * Hosts two child fragments, for comments and for replies, in a ViewPager with a fixed TabLayout
 * above it. The layout is inflated in onCreateView. onActivityCreated then looks up both views
 * before building the tabs, because initTabLayout uses both fields.
 */
package com.renvono.callrecording.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvono.callrecording.R;
import com.renvono.callrecording.adapter.HomeViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论
 */
public class MessageFragment extends Fragment {
    private TabLayout tabTitle;
    private ViewPager vpContent;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_discuss, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initTabLayout();
    }

    private void initView() {
        tabTitle = (TabLayout) view.findViewById(R.id.tabTitle);
        vpContent = (ViewPager) view.findViewById(R.id.vpContent);
    }

    private void initTabLayout() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        MessageCommentFragment messageCommentFragment = new MessageCommentFragment();
        fragmentList.add(messageCommentFragment);
        MessageRepliesFragment messageRepliesFragment = new MessageRepliesFragment();
        fragmentList.add(messageRepliesFragment);

        // MODE_FIXED spreads the tabs across the full width instead of letting them scroll.
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("评论");
        titleList.add("回帖");
        // The titles are index-aligned with fragmentList: title 0 names page 0 and title 1 names
        // page 1.
        for (int i = 0; i < titleList.size(); i++) {
            tabTitle.addTab(tabTitle.newTab().setText(titleList.get(i)));
        }
        // The child fragment manager is used because the pages live inside this fragment.
        // setupWithViewPager then rebuilds the tab strip from the adapter, so the adapter's page
        // titles replace the tabs added above.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        vpContent.setAdapter(adapter);
        tabTitle.setupWithViewPager(vpContent);
    }
}
