/*
 * Shows notices in a pull-to-refresh list. Its MessageNoticeAdapter is built from the hosting
 * activity alone, so the rows come from the adapter and not from a request made here. initView
 * runs before initListView because the adapter is set on the list that initView finds.
 */
package com.renvono.callrecording.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.adapter.MessageNoticeAdapter;

public class MessageNoticeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeReLayout;
    ListView lvContent;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_notice, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListView();
    }


    private void initListView() {
        MessageNoticeAdapter adapter = new MessageNoticeAdapter(getActivity());
        lvContent.setAdapter(adapter);
    }

    private void initView() {
        lvContent = (ListView) view.findViewById(R.id.lvContent);
        swipeReLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeReLayout);
        // The spinner cycles through these four colours. Registering this fragment as the listener
        // routes each pull to onRefresh.
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {

    }
}
