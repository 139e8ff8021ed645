package com.renvono.callrecording.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvono.callrecording.pojo.Recording;

import java.util.ArrayList;

/**
 * A row shows the recording's file name.
 */
public class RecordingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Recording> recordings;

    public RecordingAdapter(Context context, ArrayList<Recording> recordings) {
        this.context = context;
        this.recordings = recordings;
    }

    @Override
    public int getCount() {
        return recordings.size();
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
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView).setText(recordings.get(position).getName());
        return convertView;
    }
}
