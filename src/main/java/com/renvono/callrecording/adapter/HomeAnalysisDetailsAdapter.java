/*
 * Builds the rows of a comment list. Each top-level comment shows its user name, date, text and an
 * image loaded from a path built from its user id, plus a nested list of the replies that came
 * with it and a count of those that did not. Every row and its more-replies label open
 * CommentDetailsActivity with the comment's fields as a positional string list; a tap on a reply's
 * text sends those five fields plus the reply's id, user id and name. getView copies each
 * comment's replies into a fresh list for a ReplyAdapter, which renders each reply as one text
 * with two clickable spans.
 */
package com.renvono.callrecording.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.activity.CommentDetailsActivity;
import com.renvono.callrecording.pojo.CommentPagePosts;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.ImgUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.util.ArrayList;

public class HomeAnalysisDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing data passed in by the caller; getCount and every click handler read it by position
     * at the moment they run.
     */
    private ArrayList<CommentPagePosts.DataBean.ListBean> comments;

    /**
     * Rebuilt on each getView call; each ReplyAdapter keeps its own reference, so reassigning this
     * field does not change lists already handed to earlier rows.
     */
    private ArrayList<CommentPagePosts.DataBean.ListBean.CommentBean.CommentListBean> commentList;

    public HomeAnalysisDetailsAdapter(Context context, ArrayList<CommentPagePosts.DataBean.ListBean> comments) {
        this.context = context;
        this.comments = comments;
        LogUtil.i("comments.size() :" + comments.size());
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_analysis_details, null);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Views are looked up on every bind, for new and recycled rows alike, so the holder always
        // points at this row's children.
        viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
        viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        viewHolder.tvMore = (TextView) view.findViewById(R.id.tvMore);
        viewHolder.lvReply = (ListView) view.findViewById(R.id.lvReply);
        viewHolder.llRootView = (LinearLayout) view.findViewById(R.id.llRootView);
        viewHolder.ivHeadImg = (ImageView) view.findViewById(R.id.ivHeadImg);
        final CommentPagePosts.DataBean.ListBean comment = comments.get(position);
        viewHolder.tvName.setText(comment.getUser_name());
        // Keeps the text before the first space of ctime: for a value like "D T" only "D" is
        // shown, and a ctime with no space is shown whole.
        viewHolder.tvTime.setText(comment.getCtime().split(" ")[0]);
        viewHolder.tvContent.setText(comment.getContent());
        ImgUtil.setImgUrl(viewHolder.ivHeadImg, API.getHeadImgPath(comment.getCuid()));
        if (comment.getComment() != null) {
            // Example: totalRow 5 with 2 replies included shows a label for 3 more; when all
            // replies are included, or there is no reply object, the label is hidden.
            if (comment.getComment().getTotalRow() > comment.getComment().getList().size()) {
                viewHolder.tvMore.setText("更多" + (comment.getComment().getTotalRow() - comment.getComment().getList().size()) + "条回复");
                viewHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvMore.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvMore.setVisibility(View.GONE);
        }
        // The five strings go in a fixed order: comment id, user id, user name, time, content. The
        // list carries no names, so order alone identifies each field.
        viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> comment = new ArrayList<>();
                comment.add(comments.get(position).getId());
                comment.add(comments.get(position).getCuid());
                comment.add(comments.get(position).getUser_name());
                comment.add(comments.get(position).getCtime());
                comment.add(comments.get(position).getContent());
                CommentDetailsActivity.gotoActivity(context, comment);
            }
        });

        // A tap anywhere on the row opens the same details as the more-replies label.
        viewHolder.llRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> comment = new ArrayList<>();
                comment.add(comments.get(position).getId());
                comment.add(comments.get(position).getCuid());
                comment.add(comments.get(position).getUser_name());
                comment.add(comments.get(position).getCtime());
                comment.add(comments.get(position).getContent());
                CommentDetailsActivity.gotoActivity(context, comment);
            }
        });

        // Without a reply object the list stays empty, so the nested ListView shows no rows.
        commentList = new ArrayList<>();
        if (comments.get(position).getComment() != null) {
            for (int i = 0; i < comments.get(position).getComment().getList().size(); i++) {
                commentList.add(comments.get(position).getComment().getList().get(i));
            }
        }
        ReplyAdapter adapter = new ReplyAdapter(position, commentList);
        viewHolder.lvReply.setAdapter(adapter);
        return view;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        TextView tvMore;
        ListView lvReply;
        ImageView ivHeadImg;
        LinearLayout llRootView;

    }

    class ReplyAdapter extends BaseAdapter {
        ArrayList<CommentPagePosts.DataBean.ListBean.CommentBean.CommentListBean> commentList;

        /**
         * Position of the parent comment in comments, kept so a reply tap can send the parent's
         * fields first.
         */
        int itemPosition;

        public ReplyAdapter(int position, ArrayList<CommentPagePosts.DataBean.ListBean.CommentBean.CommentListBean> commentList) {
            this.itemPosition = position;
            this.commentList = commentList;
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_reply, null);
                view.setTag(viewHolder);
            } else {
                // Inside ReplyAdapter, ViewHolder names its own nested class with the single
                // tvReply field, not the outer row holder.
                viewHolder = (ViewHolder) view.getTag();
            }
            final CommentPagePosts.DataBean.ListBean.CommentBean.CommentListBean bean = commentList.get(position);
            viewHolder.tvReply = (TextView) view.findViewById(R.id.tvReply);
            final String userName = bean.getUser_name();
            final String toUserName = bean.getTarget_user();
            final String cuid = bean.getCuid();
            final String id = bean.getId();
            // Example: user A replying to B with text x gives "A 回复: B:x"; the first span covers
            // index 0 to 1 and the second runs from 1 to the end.
            String content = userName + " 回复: " + toUserName + ":" + bean.getContent();
            SpannableString spannable = new SpannableString(content);
            // The span over the replying user's name is drawn orange and shows that user's id in a
            // toast.
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {//去掉下划线
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.orange));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    ToastUtil.show("用户ID: " + cuid);
                }
            }, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The rest of the text, from the end of that name, is drawn gray and opens the details
            // screen for the parent comment.
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {//去掉下划线
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.textGray));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    ArrayList<String> comment = new ArrayList<>();
                    comment.add(comments.get(itemPosition).getId());
                    comment.add(comments.get(itemPosition).getCuid());
                    comment.add(comments.get(itemPosition).getUser_name());
                    comment.add(comments.get(itemPosition).getCtime());
                    comment.add(comments.get(itemPosition).getContent());
                    // The three reply fields follow the parent's five, giving eight strings,
                    // whereas the lists sent by the row and the label hold only five.
                    comment.add(id);
                    comment.add(cuid);
                    comment.add(userName);
                    CommentDetailsActivity.gotoActivity(context, comment);
                }
            }, userName.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下标长度等于链接长度
            // A transparent highlight, so tapping a span leaves no colored background.
            viewHolder.tvReply.setHighlightColor(Color.TRANSPARENT);
            viewHolder.tvReply.append(spannable);
            // ClickableSpan only receives taps when the TextView uses a link movement method.
            viewHolder.tvReply.setMovementMethod(LinkMovementMethod.getInstance());
            // Setting the text last leaves the view holding only this reply's spannable, even when
            // the view is recycled.
            viewHolder.tvReply.setText(spannable);


            return view;
        }

        class ViewHolder {
            TextView tvReply;

        }
    }

}
