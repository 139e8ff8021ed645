package com.renvono.callrecording.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.pojo.MessageComment;

import java.util.ArrayList;

/**
 * A row shows the post's title, the comment and its date.
 */
public class MessageCommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageComment> comments;

    public MessageCommentAdapter(Context context, ArrayList<MessageComment> comments) {
        this.context = context;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            convertView.findViewById(R.id.tvName).setVisibility(View.GONE);
        }
        MessageComment comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(comment.getOrigin_title());
        ((TextView) convertView.findViewById(R.id.tvContent)).setText(comment.getComment_content());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(comment.getCtime().split(" ")[0]);
        return convertView;
    }
}
