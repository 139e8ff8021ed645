/*
 * Shows resolution posts five at a time, with load-more, pull-to-refresh and a floating button
 * that hides while scrolling. pageNum is the last page asked for: getPostPage increments it before
 * each request, so the first load and refresh reset it to 0 to fetch page 1, and the retry after a
 * failure decrements it so the same page is asked for again. Page 1 builds a new adapter over
 * resolutions, and later pages append to that list and notify the adapter. The floating button
 * opens a popup of three shortcuts to the report, resolution and analysis screens, with a dimming
 * mask that fades in behind it and fades out when it closes.
 */
package com.renvono.callrecording.fragment;

import android.app.ActionBar;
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

/**
 * 首页请求解析fragment
 */

public class HomeResolutionFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    FloatingActionButton fabEdit;
    MoreListView lvContent;
    View view, viewMask;
    SwipeRefreshLayout swipeReLayout;
    PopupWindow popupWindow;

    /**
     * The last page number requested; 0 means none has been requested yet.
     */
    int pageNum = 0;

    //展现、隐藏动画
    private TranslateAnimation showAnimation, goneAnimation;

    //记录滚动方向按钮是否隐藏
    private float oldY = 0, newY = 0;

    //存放帖子
    private ArrayList<Resolution> resolutions;
    /**
     * Kept in a field so later pages can notify it and onDestroyView can release it.
     */
    HomeResolutionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_analysis, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view lookup must come first, because it creates resolutions and sets up the spinner
        // that the callbacks use.
        initView();
        pageNum = 0;
        getPostPage();
    }

    /**
     * 请求解析
     */
    private void getPostPage() {
        RequestParams params = new RequestParams();
        // The pre-increment means that from 0 this asks for page 1, and from 1 it asks for page 2.
        params.add("page", String.valueOf(++pageNum));
        params.add("size", "5");
        params.add("type", "2");
        HttpUtil httpUtil = new HttpUtil(getActivity());
        httpUtil.get(API.getUrl(API.postPage), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                swipeReLayout.setRefreshing(false);
                // The reply is parsed with fastjson into the PostPage shape, and a stat of 1 marks
                // a page that came back.
                PostPage postPage = JSON.parseObject(json, PostPage.class);
                if (postPage.getStat() == 1) {
                    //成功
                    ArrayList<PostPage.DataBean.ListBean> listBean = (ArrayList<PostPage.DataBean.ListBean>) postPage.getData().getList();
                    // An empty page ends paging: the list is told there is no more, and pageNum
                    // keeps the empty page's number.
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
                            // Posts are appended in server order, so page 2 rows follow page 1
                            // rows in the same list.
                            resolutions.add(resolution);
                        }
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
                // This is the retry hook: the list calls reHttp, which steps pageNum back so the
                // increment in getPostPage repeats the failed page. For example, a failure on page
                // 3 leaves pageNum at 3, and the retry sets it to 2 and then requests page 3
                // again.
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
     * 初始化ListView
     */
    private void initListView() {
        // Only page 1 (first load or after refresh) creates the adapter on resolutions, and the
        // replaced adapter's player goes with it. Later pages depend on page 1 having succeeded,
        // since adapter is null until then.
        if (pageNum == 1) {
            if (adapter != null) {
                adapter.release();
            }
            adapter = new HomeResolutionAdapter(getActivity(), resolutions);
            lvContent.setAdapter(adapter);
        } else {
            // The adapter holds the same resolutions list that was just appended to, so notifying
            // it is enough to show the new rows.
            adapter.notifyDataSetChanged();
        }
        // The listeners are set again on every load; the more callback asks for the next page
        // number.
        lvContent.setOnMoreListener(new MoreListViewMoreInterface() {
            @Override
            public void more() {
                getPostPage();
            }
        });
        // Positions index straight into resolutions, and taps at or beyond its size are ignored.
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转
                if (position < resolutions.size()) {
                    HomeAnalysisDetailsActivity.gotoActivity(getActivity(), HomeAnalysisDetailsActivity.class, resolutions.get(position).getId());
                }
            }
        });
        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //滚动时一次down，多次move，最后一次up
                    case MotionEvent.ACTION_DOWN:
                        // Only the down event sets oldY, so each move is measured from where the
                        // touch started.
                        oldY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        newY = event.getY();
                        //手势向下滑动
                        //滑动距离大于50像素判定为向下滑动
                        if (newY - oldY > 50) {
                            // Example: a down at y 100 and a move to 160 gives 60 > 50, so the
                            // button is shown. The visibility check stops the slide-in from
                            // restarting on every later move event.
                            if (fabEdit.getVisibility() == View.GONE) {
                                fabEdit.startAnimation(showAnimation);
                                fabEdit.setVisibility(View.VISIBLE);
                            }
                        }
                        // An upward move works the same way: a down at 200 and a move to 140 gives
                        // 60 > 50, so the button is hidden.
                        if (oldY - newY > 50) {
                            if (fabEdit.getVisibility() == View.VISIBLE) {
                                //手势向上滑动
                                //滑动距离大于50像素判定为向上滑动
                                fabEdit.startAnimation(goneAnimation);
                                fabEdit.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list, so scrolling and item taps still
                // work.
                return false;
            }
        });
    }


    /**
     * 初始化视图
     */
    private void initView() {
        lvContent = (MoreListView) view.findViewById(R.id.lvContent);
        fabEdit = (FloatingActionButton) view.findViewById(R.id.fabEdit);
        viewMask = view.findViewById(R.id.viewMask);
        // The button and every popup item share onClick, which switches on the view id.
        fabEdit.setOnClickListener(this);

        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
        //按钮从下方移入、向下方移出的动画
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(500);
        goneAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f);
        goneAnimation.setDuration(500);
        // The list is created once here, and only onRefresh replaces it.
        resolutions = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabEdit:
                //悬浮按钮
                showPopupWindow(v);
                break;
            case R.id.tvReport:
            case R.id.rlReport:
                //跳转到举报界面
                Util.gotoActivity(getActivity(), ReportActivity.class);
                // Each shortcut starts its screen, fades the mask and closes the popup;
                // popupWindow is the one opened by the latest tap on the button.
                exitAnimation();
                popupWindow.dismiss();
                break;
            case R.id.tvResolution:
            case R.id.rlResolution:
                //跳转到解析界面
                Util.gotoActivity(getActivity(), ResolutionActivity.class);
                exitAnimation();
                popupWindow.dismiss();
                break;
            case R.id.tvAnalysis:
            case R.id.rlAnalysis:
                //跳转到分析界面
                Util.gotoActivity(getActivity(), AnalysisActivity.class);
                exitAnimation();
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * 展示PopuWindow
     */
    private void showPopupWindow(View v) {
        // The mask fades in first, and a new popup is then inflated and built on each button tap.
        openAnimation();
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_home_fragment_fab, null);
        popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow的背景
        // Focusable with a background lets a tap outside or the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // With bottom-right gravity, the offsets place the popup 30 dp from the right edge and 190
        // dp above the bottom.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, Util.dpToPx(30), Util.dpToPx(190));
        // Any dismissal, including a tap outside or the back key, fades the mask out.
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

        // Both the text and its row listen, so a tap anywhere on a row reaches the same case in
        // onClick.
        tvReport.setOnClickListener(this);
        tvResolution.setOnClickListener(this);
        tvAnalysis.setOnClickListener(this);

        rlReport.setOnClickListener(this);
        rlResolution.setOnClickListener(this);
        rlAnalysis.setOnClickListener(this);

    }

    /**
     * 打开PopupWindow时需要改变的内容
     */
    private void openAnimation() {
        viewMask.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0.8f);
        alphaAnimation.setDuration(400);
        // fillAfter keeps the mask at 0.8 alpha after the fade ends, instead of letting it snap
        // back to full opacity.
        alphaAnimation.setFillAfter(true);
        viewMask.startAnimation(alphaAnimation);
    }

    /**
     * 退出Pop
     * 退出时的动画
     */
    private void exitAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        viewMask.startAnimation(alphaAnimation);
        viewMask.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter outlives the view, so it is released when the view is torn down.
            adapter.release();
        }
    }

    @Override
    public void onRefresh() {
        //更新数据
        pageNum = 0;
        // A new list before the request means page 1 arrives into an empty list and a fresh
        // adapter, while the shown adapter keeps its rows until then.
        resolutions = new ArrayList<>();
        // Page 1 is then requested, since pageNum was reset to 0 above.
        lvContent.setLoading();
        getPostPage();
    }
}
