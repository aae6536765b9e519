package com.fendabex.nbalivestream.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.NormalRecyclerViewAdapter;
import com.fendabex.nbalivestream.util.entity.LiveStreamEntity;

import java.util.ArrayList;
import java.util.List;

public class PUtils {

    /**
     * The stream dialog of a game: one list of the top links, the game's streams, its VIP streams
     * and the bottom links, each the JSON array text getLiveStreamEntity reads; one it fails on
     * does not stop the others.
     */
    public static void showliveStreamDialog(Context context, Activity activity, String topLinks, String bottomLinks, String liveStream, String vipLiveStream) {
        List<LiveStreamEntity> links = new ArrayList<LiveStreamEntity>();
        for (String json : new String[]{topLinks, liveStream, vipLiveStream, bottomLinks}) {
            List<LiveStreamEntity> part = new ArrayList<LiveStreamEntity>();
            try {
                getLiveStreamEntity(part, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            links.addAll(part);
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_live_stream);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.list_live_stream);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new NormalRecyclerViewAdapter(links, activity));
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Whether url is an http or https web address.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
