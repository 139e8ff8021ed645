package com.renvono.callrecording.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.renvono.callrecording.R;
import com.renvono.callrecording.pojo.CommentPage;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.AsyncHttpInterface;
import com.renvono.callrecording.utils.HttpUtil;
import com.renvono.callrecording.utils.ImgUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ToastUtil;
import com.renvono.callrecording.weight.MoreListView;
import com.renvono.callrecording.weight.MoreListViewMoreInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one comment as a header above a paged list of its replies, and posts new replies to it.
 */
public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RelativeLayout rlContent;
    MoreListView lvContent;
    SwipeRefreshLayout swipeReLayout;
    TextView tvTitle;
    /**
     * Last page requested. getData pre-increments it, so a reset to 0 makes the next request ask
     * for page 1. Failures decrement it so a retry asks for the same page again.
     */
    int pageNum = 0;

    ArrayList<CommentPage.DataBean.ListBean> comments;
    ArrayList<String> comment;
    String commentId;
    String commentCuid;
    String commentContent;
    String commentUserName;
    String commentCtime;

    String replyId;
    String replyCuid;
    String replyName;

    ImageView ivReply;
    PopupWindow popupWindow;
    /**
     * The comment placed straight into rlContent while it has no replies; removed again before
     * the comment is placed anew.
     */
    View contentView;

    /**
     * Opens the reply box. It targets the reply when the extras carry reply fields (more than five
     * entries), and the comment otherwise.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (comment.size() > 5) {
                        LogUtil.i("回复:" + replyId);
                        showReply(replyId,replyName);
                    } else {
                        LogUtil.i("回复:" + commentId);
                        showReply( commentId,commentUserName);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_details_activity);

        // initView must run first: it creates comments and swipeReLayout, which getData's callback
        // uses.
        initView();
        getBundle();
        getData();
        // showAtLocation needs its anchor attached to a window, which is not yet so in onCreate.
        // The 500 ms delay lets the layout attach first.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
    }

    /**
     * Expected order: 0 id, 1 cuid, 2 user name, 3 time, 4 content. Entries 5–7 (reply id, cuid,
     * name) are optional. Fewer than five entries, or no extras at all, throws here.
     */
    private void getBundle() {
        comment = getIntent().getExtras().getStringArrayList("comment");
        commentId = comment.get(0);
        commentCuid = comment.get(1);
        commentUserName = comment.get(2);
        commentCtime = comment.get(3);
        commentContent = comment.get(4);

        if (comment.size() > 5) {
            replyId = comment.get(5);
            replyCuid = comment.get(6);
            replyName = comment.get(7);
        }

        LogUtil.i(comment);
    }

    /**
     * The caller must build the list in the order getBundle reads.
     */
    public static void gotoActivity(Context context, ArrayList<String> comment) {
        Intent intent = new Intent(context, CommentDetailsActivity.class);
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("评论");

        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        lvContent = (MoreListView) findViewById(R.id.lvContent);
        swipeReLayout = (SwipeRefreshLayout) findViewById(R.id.swipeReLayout);
        swipeReLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
        comments = new ArrayList<>();
    }

    /**
     * With replies, the comment becomes a list header, added only once. With none, it is placed
     * straight into rlContent instead. Either way one copy shows.
     */
    private void addContent(boolean inHeader) {
        rlContent.removeView(contentView);
        if (inHeader) {
            if (lvContent.getHeaderViewsCount() == 0) {
                lvContent.addHeaderView(getHeadView());
            }
        } else {
            rlContent.addView(contentView = getHeadView());
        }
    }

    private View getHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.comment_detailes_headview, null);
        TextView tvName = (TextView) headView.findViewById(R.id.tvName);
        final TextView tvTime = (TextView) headView.findViewById(R.id.tvTime);
        TextView tvContent = (TextView) headView.findViewById(R.id.tvContent);
        ImageView ivHeadImg = (ImageView) headView.findViewById(R.id.ivHeadImg);
        ImageView ivReply = (ImageView) headView.findViewById(R.id.ivReply);
        ivReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReply(commentId,commentUserName);
            }
        });

        ImgUtil.setImgUrl(ivHeadImg, API.getHeadImgPath(commentCuid));
        tvName.setText(commentUserName);
        // Keeps only the text before the first space.
        tvTime.setText(commentCtime.split(" ")[0]);
        tvContent.setText(commentContent);
        return headView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRefresh() {
        // Going back to page 0 makes getData take the page-1 path again: new header check and new
        // adapter. The shown adapter keeps its list until then.
        pageNum = 0;
        comments = new ArrayList<>();
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(++pageNum));
        params.add("size", "20");
        params.add("target", commentId);
        params.add("type", "2");

        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.get(API.getUrl(API.commentPage), params, new AsyncHttpInterface() {

            @Override
            public void onSuccess(String json) {
                try {
                    // Runs before parsing so that a parse exception cannot leave the spinner
                    // running.
                    swipeReLayout.setRefreshing(false);
                    CommentPage commentPage = JSON.parseObject(json, CommentPage.class);
                    if (commentPage.getStat() == 1) {
                        List<CommentPage.DataBean.ListBean> listBean = commentPage.getData().getList();
                        tvTitle.setText(commentPage.getData().getTotalRow() + "条评论");
                        if (listBean.size() > 0) {
                            // The header is added before initListView calls setAdapter, because
                            // older ListView versions reject addHeaderView after an adapter is
                            // set.
                            if (pageNum == 1) {
                                addContent(true);
                            }
                            for (int i = 0; i < listBean.size(); i++) {
                                comments.add(listBean.get(i));
                            }
                            if (pageNum == 1) {
                                initListView();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (pageNum == 1) {
                                addContent(false);
                            }
                            // An empty page ends paging, so the list stops asking for more.
                            lvContent.setNoMore();
                        }
                    } else {
                        pageNum--;
                        ToastUtil.show(commentPage.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                pageNum--;
                swipeReLayout.setRefreshing(false);
                ToastUtil.show(error);
            }
        });
    }

    ReplyAdapter adapter;

    private void initListView() {
        adapter = new ReplyAdapter(comments);
        lvContent.setAdapter(adapter);
        lvContent.setOnMoreListener(new MoreListViewMoreInterface() {
            @Override
            public void more() {
                getData();
            }
        });

    }

    private void showPopupWindow() {
        if (comment.size() > 5) {
            LogUtil.i("回复:" + replyId);
            showReply(replyId,replyName);
        } else {
            LogUtil.i("回复:" + commentId);
            showReply( commentId,commentUserName);
        }
    }

    /**
     * Each call builds a new popup. It is focusable so the EditText can take the keyboard. target
     * is the id sent as "target".
     */
    private void showReply(final String target, String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_reply, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
        final EditText etReply = (EditText) view.findViewById(R.id.etReply);
        Button btnSend = (Button) view.findViewById(R.id.btnSend);
        etReply.setHint("回复 " + name + ":");
        etReply.setFocusable(true);
        etReply.setFocusableInTouchMode(true);
        etReply.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so it opens only if it is currently hidden.
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etReply.getText().toString();
                // Only empty text is rejected. Whitespace-only text is sent.
                if (content.length() > 0) {
                    replyComment(content, target);
                } else {
                    ToastUtil.show("检查输入");
                }
            }
        });
    }

    private void replyComment(String content, String target) {

        LogUtil.i("ID: " + target);

        RequestParams params = new RequestParams();
        params.add("content", content);
        params.add("target", target);
        params.add("type", "2");

        HttpUtil httpUtil = new HttpUtil(this);
        httpUtil.post(API.getUrl(API.commentEmmit), params, new AsyncHttpInterface() {

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("stat") == 1) {
                        ToastUtil.show("回复成功!");
                        popupWindow.dismiss();
                        // Reloads from page 1 so the new reply shows up. getData then builds a
                        // fresh adapter on a new list.
                        pageNum=0;
                        comments = new ArrayList<>();
                        getData();
                    } else {
                        ToastUtil.show("回复失败\n" + jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(error);
            }
        });
    }

    //评论适配器
    class ReplyAdapter extends BaseAdapter {
        /**
         * Same list instance the activity fills, so changes show up after notifyDataSetChanged.
         * A reload gives the activity a new list and a new adapter.
         */
        ArrayList<CommentPage.DataBean.ListBean> comments;

        public ReplyAdapter(ArrayList<CommentPage.DataBean.ListBean> comments) {
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_reply, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommentPage.DataBean.ListBean bean = comments.get(position);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);

            final String userName = bean.getUser_name();
            final String cuid = bean.getCuid();
            // For example, user "ab" replying to "c" with "x" gives "ab 回复: c:x". The first span
            // covers 0–2 (the name) and the second covers the rest.
            final String content = userName + " 回复: " + bean.getTarget_user() + ":" + bean.getContent();
            SpannableString spannable = new SpannableString(content);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.orange));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    ToastUtil.show("用户ID: " + cuid);
                }
            }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.textGray));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    showReply(bean.getId(),bean.getUser_name());
                }
            }, userName.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Keeps the span from flashing a highlight color when tapped.
            holder.tvReply.setHighlightColor(Color.TRANSPARENT);
            holder.tvReply.append(spannable);
            // ClickableSpan only receives taps when LinkMovementMethod is set.
            holder.tvReply.setMovementMethod(LinkMovementMethod.getInstance());
            //内容
            holder.tvReply.setText(spannable);

            return convertView;
        }

        class ViewHolder {
            TextView tvReply;
        }
    }
}
