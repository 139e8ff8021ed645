package com.renvono.callrecording.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.pojo.Report;

import java.util.ArrayList;

/**
 * A row shows the title, the author and the date.
 */
public class HomeReportAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<? extends Report> reports;

    public HomeReportAdapter(Context context, ArrayList<? extends Report> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_report, null);
        }
        Report report = reports.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(report.getTitle());
        ((TextView) convertView.findViewById(R.id.tvName)).setText(report.getUser_name());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(report.getCtime().split(" ")[0]);
        return convertView;
    }
}
