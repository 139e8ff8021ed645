/*
 * Shows one analysed case and its comments, identified by the "id" extra that gotoActivity puts
 * into the launching Intent. onCreate reads that id first, binds the views, then starts two
 * independent asynchronous GET requests: one fills the author, date, title, body and optional
 * recording row, the other fetches one page of comments and rebuilds the list adapter.
 * Pull-to-refresh resets the page counter and repeats both requests. The recording is streamed by
 * a MediaPlayer that is created lazily, toggled between play and pause by a click counter, and
 * released when playback completes or the activity is destroyed.
 */
package com.renvono.callrecording.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.adapter.HomeAnalysisDetailsAdapter;
import com.renvono.callrecording.pojo.CommentPagePosts;
import com.renvono.callrecording.pojo.HomeAnalysisDetails;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

// 研判案件详情页
public class HomeAnalysisDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    ListView lvContent;
    TextView tvTitle;
    TextView tvName;
    TextView tvTime;
    TextView tvDetailsTitle;
    TextView tvContent;
    TextView tvComment;
    TextView tvRecoTitle;
    RelativeLayout rlReco;
    ScrollView svContent;
    SwipeRefreshLayout swipeReLayout;
    ImageView ivPlay;
    /**
     * Created on the first play click and set back to null on completion, after a setup exception
     * and in onDestroy, so null means a new player must be built before playing.
     */
    private MediaPlayer player;
    ArrayList<CommentPagePosts.DataBean.ListBean> comments;
    HomeAnalysisDetailsAdapter adapter;
    /**
     * Odd values mean playing and even values mean paused; for example clicks 1, 2, 3 give play,
     * pause, resume. Completion resets it to 0, so the next click is 1 and builds a new player.
     */
    private int playClickNum = 0;// 播放 的次数 单数继续播放 双数 停止播放
    /**
     * Stays empty until a details response carries a recording name; playRecoding uses whatever
     * value it holds when the play button is clicked.
     */
    String recoPath = "";
    String id = "";
    /**
     * 1-based page number sent by getCommentPost; it goes up by one after each successful load and
     * goes back to 1 in onRefresh.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_analysis_details_activity);
        // Must run before the requests because both of them send id as a parameter.
        getBundle();
        // Views are bound here so the request callbacks, which write into them, find them set.
        initView();
        getPost();
        getCommentPost();
    }

    /**
     * 案件详情
     */
    private void getPost() {
        RequestParams params = new RequestParams();
        params.add("id", id);
        HttpUtil httpUtil = new HttpUtil(this);
        // The callback writes into the views directly; a stat other than 1 only shows the server
        // message and leaves the fields unchanged.
        httpUtil.get(API.getUrl(API.postIndex), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                HomeAnalysisDetails details = JSON.parseObject(json, HomeAnalysisDetails.class);
                if (details.getStat() == 1) {
                    tvName.setText(details.getData().getUser_name());// 发表人
                    // Keeps the text before the first space, so a trailing time part is dropped; a
                    // value with no space is shown whole.
                    tvTime.setText(details.getData().getCtime().split(" ")[0]);// 创建时间
                    tvDetailsTitle.setText(details.getData().getTitle());// 研判标题
                    tvContent.setText(details.getData().getContent());// 研判内容
                    // A null recording name hides the row, and recoPath then keeps its previous
                    // value.
                    if (details.getData().getRes_name() == null) {
                        rlReco.setVisibility(View.GONE); // 没有录音
                    } else {
                        rlReco.setVisibility(View.VISIBLE);
                        tvRecoTitle.setText(details.getData().getRes_name());// 录音标题
                        recoPath = API.getRecoPath(details.getData().getRes());// 获取录音地址
                    }
                } else {
                    ToastUtil.show("网络请求失败" + details.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(error);
            }
        });
    }

    /**
     * 评论列表
     */
    private void getCommentPost() {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(pageNum));// 页码
        params.add("size", "10");// 每页展示 10 条数据
        params.add("target", id);
        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.get(API.getUrl(API.commentPagePosts), params, new AsyncHttpInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The spinner is stopped first so it ends even when the parsing below throws.
                    swipeReLayout.setRefreshing(false);
                    CommentPagePosts pagePosts = JSON.parseObject(json, CommentPagePosts.class);
                    if (pagePosts.getStat() == 1) {
                        // Advanced only when stat is 1, so a failed page is requested again with
                        // the same number.
                        pageNum++;
                        // A new list is built on each load, so the adapter shows only the page
                        // just received and not earlier pages.
                        comments = new ArrayList<CommentPagePosts.DataBean.ListBean>();
                        List<CommentPagePosts.DataBean.ListBean> listBean = pagePosts.getData().getList();
                        // Shows the server's total count, which can be larger than the number of
                        // items on this page.
                        tvTitle.setText(pagePosts.getData().getTotalRow() + "条评论");// 评论标题
                        // 获取评论列表
                        for (int i = 0; i < listBean.size(); i++) {
                            comments.add(listBean.get(i));
                        }
                        // A new adapter is set instead of updating the old one, then the scroll
                        // view returns to the top.
                        initListView();
                    } else {
                        ToastUtil.show(pagePosts.getMsg());
                    }
                } catch (Exception e) {
                    // A parse error or missing data is only printed; the spinner was already
                    // stopped above.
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
     * 获取Bundle
     */
    private void getBundle() {
        // Requires extras with an "id" key; gotoActivity below always supplies it.
        id = getIntent().getExtras().getString("id");
        LogUtil.i("接收到的Id " + id);
    }

    /**
     * 跳转 {@link HomeAnalysisDetailsActivity}
     *
     * @param context
     * @param cls
     * @param id      数据ID
     */
    public static void gotoActivity(Context context, Class<?> cls, String id) {
        // The class comes from the caller, so the caller decides which activity receives the id.
        Intent intent = new Intent(context, cls);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        adapter = new HomeAnalysisDetailsAdapter(this, comments);
        lvContent.setAdapter(adapter);
        svContent.smoothScrollTo(0, 0);
    }

    /**
     * 初始化View
     */
    private void initView() {
        lvContent = (ListView) findViewById(R.id.lvContent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDetailsTitle = (TextView) findViewById(R.id.tvDetailsTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvRecoTitle = (TextView) findViewById(R.id.tvRecoTitle);
        rlReco = (RelativeLayout) findViewById(R.id.rlReco);
        svContent = (ScrollView) findViewById(R.id.svContent);
        swipeReLayout = (SwipeRefreshLayout) findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this);
        tvComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 处理点击事件
        switch (v.getId()) {
            case R.id.ivPlay:
                // 播放录音
                try {
                    playClickNum++;
                    if (playClickNum % 2 == 0) {
                        ivPlay.setImageResource(R.drawable.play);
                        // The isPlaying check skips pause while the stream is still being
                        // prepared.
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                    } else {
                        ivPlay.setImageResource(R.drawable.suspend);
                        // No player means the first play or a play after completion; otherwise a
                        // paused player is resumed.
                        if (player == null) {
                            playRecoding(ivPlay, recoPath);
                        } else {
                            player.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvComment:
                // 我要评论
                HomeAnalysisDetailsCommentActivity.gotoActivity(this, id);
                break;
        }
    }

    /**
     * 播放录音
     *
     * @param ivPlay 播放的图片
     * @param path   录音路径
     */
    private void playRecoding(final ImageView ivPlay, String path) {
        try {
            LogUtil.i(path);
            player = new MediaPlayer();
            player.setDataSource(path);
            // Returns at once; playback starts in onPrepared when the stream is ready.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivPlay.setImageResource(R.drawable.play);
                    // Releasing and nulling makes the next odd click build a fresh player, and
                    // resetting playClickNum keeps its parity in step with the play icon.
                    player.release();
                    player = null;
                    playClickNum = 0;
                }
            });
        } catch (Exception e) {
            // Runs when setDataSource or preparation setup throws; the player is dropped and a
            // toast reports the file as damaged.
            player.release();
            player = null;
            ToastUtil.show(context, "文件已损坏");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the screen goes away, whether it is playing or
        // paused.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onRefresh() {
        // Reset before the request so page 1 is fetched again.
        pageNum = 1;
        getPost();
        getCommentPost();
    }
}
