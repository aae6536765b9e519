/*
 * Each fragment loads its data lazily. onCreateView makes the Action and inflates the layout, then
 * calls initView, so findView works inside it. onResume and setUserVisibleHint both go through
 * loadWhenVisible. That method calls initData only when the view exists, the fragment is resumed
 * and its hint is visible. The dataLoaded flag limits initData to one call per fragment instance.
 */
package com.fendabex.nbalivestream.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fendabex.nbalivestream.util.network.Action;
import com.fendabex.nbalivestream.util.network.AsyncRequest;

/**
 * Base of the pages: inflates getLayoutId(), calls initView(), and calls initData() once, the
 * first time the page is visible; requests as in BaseActivity.
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements AsyncRequest.Listener {

    protected Action action;
    private View rootView;
    private boolean dataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        action = new Action(getContext());
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWhenVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadWhenVisible();
    }

    private void loadWhenVisible() {
        // A visible hint can arrive before onCreateView or before resume; the later onResume call
        // loads then.
        if (!dataLoaded && rootView != null && isResumed() && getUserVisibleHint()) {
            // The flag is set first, so a second trigger from the other callback does not load
            // again.
            dataLoaded = true;
            initData();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: valid only after onCreateView, and a wrong view type fails at the
        // caller's assignment.
        return (T) rootView.findViewById(id);
    }

    public void request(int requestCode) {
        AsyncRequest.request(this, requestCode, null);
    }
}
