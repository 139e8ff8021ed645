/*
 * Builds the home screen's tab strip and paged content: once the host activity exists, the view
 * fields are looked up, then five child fragments and five titles are paired by index and handed
 * to one pager adapter, and the tab strip is linked to the pager.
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
 * 首页
 */

public class HomeFragment extends Fragment {
    //分类标题
    private TabLayout tabTitle;
    //分类具体内容
    private ViewPager vpContent;
    private View view;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are ignored; the view is kept in a
        // field because initView looks up its children later.
        view = inflater.inflate(R.layout.fragment_home, null);



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, since initTabLayout uses the tab and pager fields it fills.
        initView();
        initTabLayout();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        tabTitle = (TabLayout) view.findViewById(R.id.tabTitle);
        vpContent = (ViewPager) view.findViewById(R.id.vpContent);

    }

    /**
     * 初始化TabLayout
     */
    private void initTabLayout() {
        //分类添加
        List<Fragment> fragmentList = new ArrayList<>();
        // The order here must match titleList: fragment i is shown under title i.
        fragmentList.add(new HomeAnalysisFragment());
        fragmentList.add(new HomeResolutionFragment());
        fragmentList.add(new HomeReportFragment());
        fragmentList.add(new HomeDeceptionFragment());
        fragmentList.add(new HomeDeceptionFragment());

        // Fixed mode shares the strip width equally among the tabs, with no scrolling.
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        //初始化tabTitle;
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("求分析");
        titleList.add("解析");
        titleList.add("举报");
        titleList.add("防骗中心");
        titleList.add("受骗分析");

        for (int i = 0; i < titleList.size(); i++) {
            tabTitle.addTab(tabTitle.newTab().setText(titleList.get(i)));
        }
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        vpContent.setAdapter(adapter);
        // Swiping the pager selects its tab, and tapping a tab switches the page.
        tabTitle.setupWithViewPager(vpContent);
    }


}
