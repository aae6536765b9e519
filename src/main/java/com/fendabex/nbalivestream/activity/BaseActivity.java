package com.fendabex.nbalivestream.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.util.network.Action;
import com.fendabex.nbalivestream.util.network.AsyncRequest;

/**
 * Base of the app's screens: a head bar with the screen's title above the content, and requests
 * to the server run off the UI thread (see AsyncRequest).
 */
public class BaseActivity extends AppCompatActivity implements AsyncRequest.Listener {

    protected Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = new Action(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        ((TextView) findViewById(R.id.tv_head_title)).setText(getTitle());
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
    }

    public void setHeadVisibility(int visibility) {
        findViewById(R.id.base_head).setVisibility(visibility);
    }

    public void request(int requestCode) {
        AsyncRequest.request(this, requestCode, null);
    }
}
