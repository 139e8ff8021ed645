/*
 * Shows the list of approved fraud report posts: the whole list is fetched in one request when the
 * activity is ready and again on each pull-to-refresh, each JSON entry becomes a Report, and each
 * successful load sets a fresh adapter. A fixed header row sits above the posts, so list positions
 * are offset by one: position 0 opens a web page and position n opens the details of reports entry
 * n - 1. The load callbacks use the spinner and the hint text, so initView must set them up before
 * the first request.
 */
package com.renvono.callrecording.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.activity.HomeReportDetailsActivity;
import com.renvono.callrecording.activity.WebActivity;
import com.renvono.callrecording.adapter.HomeReportAdapter;
import com.renvono.callrecording.pojo.Report;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页诈骗举报中心
 */

public class HomeReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView lvReport;
    TextView tvHint;
    View view = null;
    SwipeRefreshLayout swipeReLayout;

    //帖子集合
    private ArrayList<Report> reports;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_report, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come first because the request callbacks use swipeReLayout and tvHint.
        initView();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        //获取所有的帖子
        RequestParams params = new RequestParams();
        // Page 1 with size 1000 loads the posts in a single request; no further pages are asked
        // for.
        params.add("page", "1");
        params.add("size", "1000");
        HttpUtil httpUtil = new HttpUtil(getActivity());
        httpUtil.get(API.getUrl(API.petitionPage), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The spinner stops before parsing, so it also stops when parsing throws
                    // below.
                    swipeReLayout.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        // Each successful load makes a new list, so a refresh replaces the posts
                        // instead of appending them.
                        reports = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            tvHint.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Report report = new Report();
                                report.setTitle(object.getString("title"));
                                report.setUser_name(object.getString("user_name"));
                                report.setCtime(object.getString("ctime"));
                                // The details screen is opened with this value, which is read from
                                // the "posts" key, not an "id" key.
                                report.setId(object.getString("posts"));
                                reports.add(report);
                            }
                        } else {
                            tvHint.setVisibility(View.VISIBLE);
                            tvHint.setText("暂无通过审核的信息");
                        }
                        // This also runs for an empty result, so the list is cleared and only the
                        // header remains.
                        initListView();
                    } else {
                        ToastUtil.show("登录失败!\n" + jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    // A missing key or bad JSON ends up here, and the adapter already set is left
                    // unchanged.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String error) {
                swipeReLayout.setRefreshing(false);
                ToastUtil.show(error);
            }
        });

    }


    /**
     * listView
     */
    private void initListView() {
        HomeReportAdapter adapter = new HomeReportAdapter(getActivity(), reports);
        lvReport.setAdapter(adapter);
        //避免重复添加
        if (lvReport.getHeaderViewsCount() == 0) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.headview_home_report, null);
            lvReport.addHeaderView(view);
        }
        lvReport.setAdapter(adapter);
        lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is row 0 and posts start at row 1, so tapping position 3 opens
                // reports.get(2).
                if (position == 0) {
                    //点击headView跳转到人工举报页面
                    WebActivity.gotoActivity(getActivity(), "http://www.12321.cn/jb_fc.php");
                } else {
                    //跳转到具体界面
                    HomeReportDetailsActivity
                            .gotoActivity(getActivity(),  HomeReportDetailsActivity.class, reports.get(position - 1).getId());
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        lvReport = (ListView) view.findViewById(R.id.lvReport);
        tvHint = (TextView) view.findViewById(R.id.tvHint);
        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        // The refresh spinner cycles through these four colors.
        swipeReLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        //刷新数据
        getData();
    }
}
