package com.zalsaro.ui.fragment;

import android.os.Bundle;

/**
 * A message list tab: "type" read (received) or send (sent). It lists message/list with that
 * "type". With "refresh" (new messages) the first load asks for a fresh copy (data_ver=0).
 */
public class MessageListFragment extends HostUrlListFragment {
    public static MessageListFragment newInstance(boolean refresh, String type) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", refresh);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        url = withParam("message/list", "type", getArguments().getString("type"));
    }

    /** A refresh loads with data_ver=0; otherwise the url is loaded as it is. */
    @Override
    protected boolean isAutoLoad() {
        return !getArguments().getBoolean("refresh");
    }
}
