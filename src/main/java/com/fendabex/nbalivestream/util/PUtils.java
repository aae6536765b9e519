package com.fendabex.nbalivestream.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fendabex.nbalivestream.util.entity.LiveStreamEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PUtils {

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
