package com.fendabex.nbalivestream.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.fendabex.nbalivestream.util.entity.LiveStreamEntity;

import java.util.List;

/**
 * The link lists of SelfTipsDialogHasAd: rows and taps as in NormalRecyclerViewAdapter. The
 * Activity that the taps need is the one the dialog's themed context wraps.
 */
public class TipsNormalRecyclerViewAdapter extends NormalRecyclerViewAdapter {

    public TipsNormalRecyclerViewAdapter(List<LiveStreamEntity> mList) {
        super(mList, null);
    }

    @Override
    public DialogGuide1ViewHolder onCreateHolder() {
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        cur_activity = (Activity) base;
        return super.onCreateHolder();
    }
}
