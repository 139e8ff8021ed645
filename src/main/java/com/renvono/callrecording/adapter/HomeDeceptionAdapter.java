package com.renvono.callrecording.adapter;

import android.content.Context;

import com.renvono.callrecording.pojo.Deception;

import java.util.ArrayList;

/**
 * Rows as in the report list: title, author, date.
 */
public class HomeDeceptionAdapter extends HomeReportAdapter {
    public HomeDeceptionAdapter(Context context, ArrayList<Deception> deceptions) {
        super(context, deceptions);
    }
}
