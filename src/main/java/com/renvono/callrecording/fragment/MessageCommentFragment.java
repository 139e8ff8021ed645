/*
 * Lists comments fetched in one request when the activity is ready and again on each
 * pull-to-refresh, and each successful load builds a fresh adapter. Tapping a comment sends a
 * second request for the comment's target to learn its type. Only type 1 opens the analysis
 * details screen, and other types do nothing.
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
import com.renvono.callrecording.activity.HomeAnalysisDetailsActivity;
import com.renvono.callrecording.adapter.MessageCommentAdapter;
import com.renvono.callrecording.pojo.MessageComment;
import com.renvono.callrecording.pojo.MessageCommentReturn;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论Fragment
 */

public class MessageCommentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View view;
    ListView lvContent;
    SwipeRefreshLayout swipeReLayout;

    ArrayList<MessageComment> comments;
    /**
     * Overwritten in the load loop, so it ends as the last comment's target; taps use the clicked
     * comment's own target instead.
     */
    String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_comment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because the load callback stops swipeReLayout's spinner.
        initView();
        getPost();
    }

    /**
     * 获取评论
     */
    private void getPost() {
        RequestParams params = new RequestParams();
        // Page 1 with size 1000 fetches the comments in a single request.
        params.add("page", "1");
        params.add("size", "1000");
        HttpUtil httpUtil = new HttpUtil(getActivity());
        httpUtil.get(API.getUrl(API.recordComment), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The spinner stops before parsing, so it ends even if parsing throws.
                    swipeReLayout.setRefreshing(false);
                    // A new list is made on every load, so a refresh does not duplicate comments.
                    // It is replaced only when stat is 1, so a refused load keeps the shown rows'
                    // list.
                    MessageCommentReturn commentReturn = JSON.parseObject(json, MessageCommentReturn.class);
                    if (commentReturn.getStat() == 1) {
                        comments = new ArrayList<MessageComment>();
                        List<MessageCommentReturn.DataBean.ListBean> list = commentReturn.getData().getList();
                        // An empty list gives an empty adapter, which clears the shown rows.
                        for (int i = 0; i < list.size(); i++) {
                            MessageCommentReturn.DataBean.ListBean bean = list.get(i);
                            MessageComment comment = new MessageComment();
                            comment.setOrigin_title(bean.getOrigin_title());
                            comment.setComment_content(bean.getComment_content());
                            comment.setCtime(bean.getCtime());
                            comment.setTarget(bean.getTarget());
                            targetId = bean.getTarget();
                            comments.add(comment);
                        }
                        initListView();
                    } else {
                        ToastUtil.show("网络请求失败" + commentReturn.getMsg());
                    }
                } catch (Exception e) {
                    // Any exception lands here, such as a null data object, and the adapter
                    // already shown stays.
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
     * 初始化ListView
     */
    private void initListView() {
        // A new adapter is made for each load; no header is added, so the listener below indexes
        // comments directly by position.
        MessageCommentAdapter adapter = new MessageCommentAdapter(getActivity(), comments);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转判断，判断点击的targetId实际为何种类型
                final String clickedTargetId = comments.get(position).getTarget();
                // The clicked id is held in a final local, so the reply callback opens the same
                // target even if comments is replaced meanwhile.
                RequestParams params = new RequestParams();
                params.add("id", clickedTargetId);
                HttpUtil httpUtil = new HttpUtil(getActivity());
                httpUtil.get(API.getUrl(API.postIndex), params, new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A reply with a stat other than 1 does nothing.
                            if (jsonObject.getInt("stat") == 1) {
                                int targetType = jsonObject.getJSONObject("data").getInt("type");
                                switch (targetType) {
                                    // Only type 1 maps to a screen; any other type leaves the tap
                                    // without effect.
                                    case 1:
                                        HomeAnalysisDetailsActivity.gotoActivity(getActivity(), HomeAnalysisDetailsActivity.class, clickedTargetId);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error is printed and the tap has no effect.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        //跳转错误
                        ToastUtil.show(error);
                    }
                });
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        lvContent = (ListView) view.findViewById(R.id.lvContent);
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
        // A refresh reloads page 1 in full.
        getPost();
    }
}
