package com.renvono.callrecording.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.pojo.MessageReplies;

import java.util.ArrayList;

/**
 * A row shows who replied, the reply, the post's title and the date.
 */
public class MessageRepliesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageReplies> messageReplies;

    public MessageRepliesAdapter(Context context, ArrayList<MessageReplies> messageReplies) {
        this.context = context;
        this.messageReplies = messageReplies;
    }

    @Override
    public int getCount() {
        return messageReplies.size();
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
        }
        MessageReplies replies = messageReplies.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(replies.getUser_name() + " 回复了你");
        ((TextView) convertView.findViewById(R.id.tvContent)).setText(replies.getComment_content());
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(replies.getPost_title());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(replies.getCtime().split(" ")[0]);
        return convertView;
    }
}
