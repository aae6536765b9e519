package com.fendabex.nbalivestream.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.NormalRecyclerViewAdapter;
import com.fendabex.nbalivestream.util.entity.LiveStreamEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Opens the app's store listing, in the store app if there is one, else in the browser.
     */
    public static void openAppRating(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Adds to list one entity per object of the JSON array text (keys name, url, type, color; an
     * absent key reads as "").
     */
    public static void getLiveStreamEntity(List<LiveStreamEntity> list, String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            LiveStreamEntity entity = new LiveStreamEntity();
            entity.setName(item.optString("name"));
            entity.setUrl(item.optString("url"));
            entity.setType(item.optString("type"));
            entity.setColor(item.optString("color"));
            list.add(entity);
        }
    }
}
