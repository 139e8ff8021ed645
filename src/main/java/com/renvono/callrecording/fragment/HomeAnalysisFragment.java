/*
 * Runs the home list of type-1 posts, loaded five at a time into one growing Resolution list,
 * shown through HomeResolutionAdapter in a MoreListView. getPostPage moves pageNum forward before
 * each request. initListView then builds a new adapter for page 1 or notifies the existing one for
 * later pages, and onRefresh starts again from page 0 with a new list. Vertical drags on the list
 * slide the floating button in or out. Tapping that button opens a popup over a dimmed mask, with
 * three entries that each open a different screen. The adapter's shared player is released when
 * the adapter is replaced and when the view is destroyed.
 */
package com.renvono.callrecording.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.activity.AnalysisActivity;
import com.renvono.callrecording.activity.HomeAnalysisDetailsActivity;
import com.renvono.callrecording.activity.ReportActivity;
import com.renvono.callrecording.activity.ResolutionActivity;
import com.renvono.callrecording.adapter.HomeResolutionAdapter;
import com.renvono.callrecording.pojo.PostPage;
import com.renvono.callrecording.pojo.Resolution;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ToastUtil;
import com.renvono.callrecording.utils.Util;
import com.renvono.callrecording.weight.MoreListView;
import com.renvono.callrecording.weight.MoreListViewMoreInterface;
import com.renvono.callrecording.weight.MoreListViewReHttpInterface;

import java.util.ArrayList;

public class HomeAnalysisFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    View view, viewMask;
    FloatingActionButton fabEdit;
    MoreListView lvContent;
    /**
     * Number of the last page requested, and 0 before any request. It goes up before each request
     * is sent.
     */
    int pageNum = 0;
    /**
     * Rows from every loaded page, in arrival order. The adapter keeps this same list, so
     * appending here and notifying updates the screen.
     */
    private ArrayList<Resolution> resolutions;
    SwipeRefreshLayout swipeReLayout;
    HomeResolutionAdapter adapter;
    PopupWindow popupWindow;
    private TranslateAnimation showAnimation, goneAnimation;
    /**
     * Touch heights from the last ACTION_DOWN and the latest ACTION_MOVE, used to tell the drag
     * direction.
     */
    private float oldY = 0, newY = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_analysis, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the list must exist before the first request, because its callbacks write to
        // them.
        initView();
        pageNum = 0;
        getPostPage();
    }

    private void getPostPage() {
        RequestParams params = new RequestParams();
        // The pre-increment means the first call after pageNum = 0 asks for page 1.
        params.add("page", String.valueOf(++pageNum));
        params.add("size", "5");
        params.add("type", "1");
        HttpUtil httpUtil = new HttpUtil(getActivity());
        httpUtil.get(API.getUrl(API.postPage), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                // The refresh spinner stops on every response, whether or not the status is good.
                swipeReLayout.setRefreshing(false);
                PostPage postPage = JSON.parseObject(json, PostPage.class);
                if (postPage.getStat() == 1) {
                    ArrayList<PostPage.DataBean.ListBean> listBean = (ArrayList<PostPage.DataBean.ListBean>) postPage
                            .getData().getList();
                    // A non-empty page is copied field by field into Resolution objects and
                    // appended. An empty page marks the list as having no more items, and pageNum
                    // stays advanced.
                    if (listBean.size() > 0) {
                        for (int i = 0; i < listBean.size(); i++) {
                            PostPage.DataBean.ListBean bean = listBean.get(i);
                            Resolution resolution = new Resolution();
                            resolution.setNum_comment(bean.getNum_comment());
                            resolution.setAnonymous(bean.getAnonymous());
                            resolution.setCtime(bean.getCtime());
                            resolution.setId(bean.getId());
                            resolution.setTitle(bean.getTitle());
                            resolution.setContent(bean.getContent());
                            resolution.setUser_name(bean.getUser_name());
                            resolution.setCuid(bean.getCuid());
                            resolution.setRes_name(bean.getRes_name());
                            resolution.setRes(bean.getRes());
                            resolutions.add(resolution);
                        }
                        // initListView runs after every non-empty page, and it needs pageNum to
                        // still equal the page just loaded.
                        initListView();
                    } else {
                        lvContent.setNoMore();
                    }
                } else {
                    ToastUtil.show("网络请求失败\n" + postPage.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                swipeReLayout.setRefreshing(false);
                ToastUtil.show(error);
                // Registers a retry on the list. It lowers pageNum first so the pre-increment asks
                // for the same page again. For example, a failed page 3 leaves pageNum at 3, the
                // retry sets 2, and the request asks for 3.
                lvContent.setReHttp(new MoreListViewReHttpInterface() {
                    @Override
                    public void reHttp() {
                        pageNum--;
                        getPostPage();
                    }
                });
            }
        });
    }

    /**
     * Called once per loaded page, so the more, item-click and touch listeners are set again each
     * time and the newest ones replace the old.
     */
    private void initListView() {
        // Page 1 (first load or after refresh) builds a new adapter, and the replaced adapter's
        // player goes with it. Later pages only notify the existing one.
        if (pageNum == 1) {
            if (adapter != null) {
                adapter.release();
            }
            adapter = new HomeResolutionAdapter(getActivity(), resolutions);
            lvContent.setAdapter(adapter);
        } else {
            // Pages after the first rely on the adapter from page 1 still holding this same list.
            adapter.notifyDataSetChanged();
        }
        lvContent.setOnMoreListener(new MoreListViewMoreInterface() {
            @Override
            public void more() {
                // Each load-more request asks for the page after pageNum.
                getPostPage();
            }
        });
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions beyond the loaded rows are ignored, so get(position) is
                // never called out of range.
                if (position < resolutions.size()) {
                    HomeAnalysisDetailsActivity.gotoActivity(getActivity(), HomeAnalysisDetailsActivity.class, resolutions.get(position).getId());
                }
            }
        });
        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        newY = event.getY();
                        // A drag of more than 50 pixels downward since ACTION_DOWN shows the
                        // hidden button, and more than 50 upward hides it. The visibility checks
                        // stop the animation restarting on every later move event.
                        if (newY - oldY > 50 && fabEdit.getVisibility() == View.GONE) {
                            fabEdit.startAnimation(showAnimation);
                            fabEdit.setVisibility(View.VISIBLE);
                        }
                        if (oldY - newY > 50 && fabEdit.getVisibility() == View.VISIBLE) {
                            fabEdit.startAnimation(goneAnimation);
                            fabEdit.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false leaves the event to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }

    private void initView() {
        lvContent = (MoreListView) view.findViewById(R.id.lvContent);
        fabEdit = (FloatingActionButton) view.findViewById(R.id.fabEdit);
        viewMask = view.findViewById(R.id.viewMask);
        fabEdit.setOnClickListener(this);
        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);

        // The button slides in from 1.5 times its own height below its place, over 500 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(500);

        // The reverse slide takes the button 1.5 heights down, over 500 ms.
        goneAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f);
        goneAnimation.setDuration(500);

        // Created here so the first response has a list to append to before any adapter exists.
        resolutions = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabEdit:
                showPopupWindow(v);
                break;
            // The text and the row of each menu entry lead to the same screen. dismiss also
            // triggers the popup's dismiss listener, which runs exitAnimation a second time.
            case R.id.tvReport:
            case R.id.rlReport:
                Util.gotoActivity(getActivity(), ReportActivity.class);
                exitAnimation();
                popupWindow.dismiss();
                break;
            case R.id.tvResolution:
            case R.id.rlResolution:
                Util.gotoActivity(getActivity(), ResolutionActivity.class);
                exitAnimation();
                popupWindow.dismiss();
                break;
            case R.id.tvAnalysis:
            case R.id.rlAnalysis:
                Util.gotoActivity(getActivity(), AnalysisActivity.class);
                exitAnimation();
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * A new popup and view are built on each button tap. popupWindow always points at the latest
     * one, and the menu clicks dismiss it through that field.
     */
    private void showPopupWindow(View v) {
        openAnimation();
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_home_fragment_fab,
                null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable and has a background drawable, so it takes input while shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the bottom-right of the window, 30 dp in from the right edge and 190 dp up
        // from the bottom.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, Util.dpToPx(30), Util.dpToPx(190));
        // However the popup closes, this listener lifts the dimmed mask.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                exitAnimation();
            }
        });
        TextView tvReport = (TextView) popupView.findViewById(R.id.tvReport);
        TextView tvResolution = (TextView) popupView.findViewById(R.id.tvResolution);
        TextView tvAnalysis = (TextView) popupView.findViewById(R.id.tvAnalysis);
        RelativeLayout rlReport = (RelativeLayout) popupView.findViewById(R.id.rlReport);
        RelativeLayout rlResolution = (RelativeLayout) popupView.findViewById(R.id.rlResolution);
        RelativeLayout rlAnalysis = (RelativeLayout) popupView.findViewById(R.id.rlAnalysis);
        tvReport.setOnClickListener(this);
        tvResolution.setOnClickListener(this);
        tvAnalysis.setOnClickListener(this);
        rlReport.setOnClickListener(this);
        rlResolution.setOnClickListener(this);
        rlAnalysis.setOnClickListener(this);
    }

    private void openAnimation() {
        viewMask.setVisibility(View.VISIBLE);
        // The mask fades from clear to 0.8 opacity over 400 ms, and fillAfter keeps it at 0.8
        // after the fade.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.8f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        viewMask.startAnimation(alphaAnimation);
    }

    private void exitAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        viewMask.startAnimation(alphaAnimation);
        // The mask is set to GONE in the same call that starts its fade-out.
        viewMask.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Releases the shared player so playback stops with the list's view.
            adapter.release();
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at page 0 with a new list means the next success takes the page-1 branch and
        // builds a fresh adapter; the shown adapter keeps its rows until then.
        pageNum = 0;
        resolutions = new ArrayList<>();
        lvContent.setLoading();
        getPostPage();
    }
}
