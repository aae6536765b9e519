package com.fendabex.nbalivestream.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.fendabex.nbalivestream.util.network.Action;
import com.fendabex.nbalivestream.util.network.AsyncRequest;

/**
 * Base of the tab screen: a TabActivity, whose TabHost runs Intent tabs, with the same requests as
 * BaseActivity.
 */
public class BaseTabActivity extends TabActivity implements AsyncRequest.Listener {

    protected Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = new Action(this);
    }

    public void request(int requestCode) {
        AsyncRequest.request(this, requestCode, null);
    }
}
