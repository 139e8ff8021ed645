/*
 * Loads all type-4 posts in a single request for page 1 with size 1000, and shows each as a
 * Deception row through a new HomeDeceptionAdapter. Each successful response replaces the
 * deceptions list and the adapter. Tapping a row opens LocalWebActivity with that row's title and
 * content. Pull-to-refresh repeats the same request, and there is no paging or load-more.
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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.activity.LocalWebActivity;
import com.renvono.callrecording.adapter.HomeDeceptionAdapter;
import com.renvono.callrecording.pojo.Deception;
import com.renvono.callrecording.pojo.PostPage;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.util.ArrayList;

public class HomeDeceptionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View view = null;
    ListView lvContent;
    SwipeRefreshLayout swipeReLayout;
    private ArrayList<Deception> deceptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with the container for layout parameters but not attached, as the
        // fragment's view should be.
        view = inflater.inflate(R.layout.fragment_home_deception, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views have to be found before getData, because its callbacks stop the refresh spinner
        // and fill the list.
        initView();
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.add("page", "1");
        // Asks for up to 1000 posts on page 1, so a single response fills the list.
        params.add("size", "1000");
        params.add("type", "4");
        HttpUtil httpUtil = new HttpUtil(getActivity());
        httpUtil.post(API.getUrl(API.postPage), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                // The spinner stops on every response, for pull-to-refresh as well as the first
                // load.
                swipeReLayout.setRefreshing(false);
                PostPage postPage = JSON.parseObject(json, PostPage.class);
                if (postPage.getStat() == 1) {
                    // A new list on each success, so a refresh replaces the rows rather than
                    // adding to them.
                    deceptions = new ArrayList<>();
                    ArrayList<PostPage.DataBean.ListBean> listBean = (ArrayList<PostPage
                            .DataBean.ListBean>) postPage.getData().getList();
                    // Only the title, time, author name, author id and content are copied into
                    // each Deception.
                    for (int i = 0; i < listBean.size(); i++) {
                        PostPage.DataBean.ListBean bean = listBean.get(i);
                        Deception deception = new Deception();
                        deception.setTitle(bean.getTitle());
                        deception.setCtime(bean.getCtime());
                        deception.setUser_name(bean.getUser_name());
                        deception.setCuid(bean.getCuid());
                        deception.setContent(bean.getContent());
                        deceptions.add(deception);
                    }
                    initListView();
                } else {
                    // On a bad status, the list and adapter from the last success stay on screen.
                    ToastUtil.show("网络请求失败\n" + postPage.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                swipeReLayout.setRefreshing(false);
                ToastUtil.show(error);
            }
        });
    }

    private void initListView() {
        // A new adapter is built for every successful load. It receives the list that the success
        // handler just assigned to the field.
        HomeDeceptionAdapter adapter = new HomeDeceptionAdapter(getActivity(), deceptions);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads the deceptions field at click time, so it always indexes the
                // newest list. That is the list the adapter set just before it received.
                LocalWebActivity.gotoActivity(getActivity(), deceptions.get(position).getTitle(),
                    deceptions.get(position).getContent());
            }
        });
    }

    private void initView() {
        lvContent = (ListView) view.findViewById(R.id.lvContent);
        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the full request. The spinner stops in either callback.
        getData();
    }
}
