/*
 * Loads the posts the user has replied to and lists them, and opens a post's details when its row
 * is tapped. getPost fills two index-aligned lists, messageReplies for the adapter and postIds for
 * clicks, then rebuilds the list through initListView. The first load and every pull on the swipe
 * layout take this same path, and each response stops the refresh spinner. targetId is shared
 * between the load loop and the click handler.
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

import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.activity.HomeAnalysisDetailsActivity;
import com.renvono.callrecording.adapter.MessageRepliesAdapter;
import com.renvono.callrecording.pojo.MessageReplies;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论-回帖
 */
public class MessageRepliesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeReLayout;
    ListView lvContent;
    View view;
    ArrayList<MessageReplies> messageReplies;
    ArrayList<String> postIds;//每一行对应的帖子id
    /**
     * After a load it holds the post_id of the last row; a click overwrites it with the tapped
     * row's id.
     */
    String targetId;//评论目标id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_replies, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getPost();
    }

    private void getPost() {
        RequestParams params = new RequestParams();
        // One request for page 1 with up to 1000 rows; no later page is requested.
        params.add("page", "1");
        params.add("size", "1000");

        HttpUtil httpUtil = new HttpUtil(getActivity());
        httpUtil.get(API.getUrl(API.recordReplay), params, new AsyncHttpInterface() {

            @Override
            public void onSuccess(String json) {
                try {
                    // The spinner is stopped before parsing, so it also stops when stat is not 1
                    // or parsing throws.
                    swipeReLayout.setRefreshing(false);
                    // Both lists are rebuilt instead of appended to, so a refresh does not
                    // duplicate rows, and only when stat is 1, so a refused load keeps the shown
                    // rows' ids. They stay index-aligned: row i of messageReplies belongs to the
                    // post in postIds.get(i).
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        messageReplies = new ArrayList<>();
                        postIds = new ArrayList<>();
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            MessageReplies messageReplie = new MessageReplies();
                            messageReplie.setPost_title(object.getString("post_title"));
                            messageReplie.setComment_content(object.getString("comment_content"));
                            messageReplie.setCtime(object.getString("ctime"));
                            messageReplie.setUser_name(object.getString("user_name"));
                            targetId = object.getString("post_id");
                            postIds.add(targetId);
                            messageReplies.add(messageReplie);
                        }
                        initListView();
                    } else {
                        ToastUtil.show("网络请求失败" + jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // A malformed body or a missing key ends parsing here without a toast.
                    // initListView is then skipped, so the list on screen is not rebuilt.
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

    private void initListView() {
        // Each successful load sets a new adapter and click listener, so the list shows the latest
        // messageReplies.
        MessageRepliesAdapter adapter = new MessageRepliesAdapter(getActivity(), messageReplies);
        lvContent.setAdapter(adapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // postIds is read at click time, so after a refresh the new ids are used. For a
                // position outside postIds, targetId keeps its earlier value: the last loaded
                // row's id or the last tapped one.
                if (postIds != null && position >= 0 && position < postIds.size()) {
                    targetId = postIds.get(position);
                }

                RequestParams params = new RequestParams();
                // For example, tapping row 2 sends id = postIds.get(2).
                params.add("id", targetId);
                HttpUtil httpUtil = new HttpUtil(getActivity());
                httpUtil.get(API.getUrl(API.postIndex), params, new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("stat") == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                int targetType = data.getInt("type");
                                // Only type 1 opens HomeAnalysisDetailsActivity. Other types, and a stat
                                // other than 1, show nothing.
                                switch (targetType) {
                                    case 1: {
                                        // The id passed on is the tapped post's id, the same one
                                        // sent in the request.
                                        HomeAnalysisDetailsActivity.gotoActivity(getActivity(), HomeAnalysisDetailsActivity.class, targetId);
                                        break;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Parse errors end silently, with no toast and no navigation.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtil.show(error);
                    }
                });
            }
        });
    }

    private void initView() {
        lvContent = (ListView) view.findViewById(R.id.lvContent);
        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull reloads everything; on success both lists are replaced whole.
        getPost();
    }
}
