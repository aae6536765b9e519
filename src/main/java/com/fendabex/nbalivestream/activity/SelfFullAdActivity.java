/*
 * Loads the ad config saved under "adReturn" in onCreate and keeps the first "sysAds" entry whose
 * posi is "2". If an entry is found, it shows that entry's image with Glide and wires two taps;
 * otherwise the screen finishes. imgUrl and linkUrl are filled before the listeners are set, and
 * the image listener reads linkUrl only when tapped.
 */
package com.fendabex.nbalivestream.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The own full-screen ad: the "sysAds" entry with posi "2" of the saved config. A tap on the
 * image opens its link; the close button ends the screen. Without such an entry it ends at once.
 */
public class SelfFullAdActivity extends Activity {
    /**
     * Empty until a matching entry is read; an empty value is what makes onCreate finish the
     * screen.
     */
    private String imgUrl = "";
    private String linkUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_full_ad);
        try {
            String response = new SharedPreferencesSettings(this).getPreferenceValue("adReturn", "");
            JSONArray sysAds = new JSONObject(response).getJSONArray("sysAds");
            for (int i = 0; i < sysAds.length(); i++) {
                JSONObject ad = sysAds.getJSONObject(i);
                // org.json's getString turns a numeric posi into text too, so both 2 and "2"
                // match.
                if ("2".equals(ad.getString("posi"))) {
                    imgUrl = ad.getString("image");
                    linkUrl = ad.getString("link");
                    // The first matching entry wins; later entries with posi "2" are ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also covers a missing or malformed setting: a parse exception is caught above and leaves
        // imgUrl empty.
        if (imgUrl.isEmpty()) {
            finish();
            // Without this return, views and listeners would still be set up on a finishing
            // screen.
            return;
        }
        ImageView iv_full_ad = findViewById(R.id.iv_full_ad);
        Glide.with(this).load(imgUrl).into(iv_full_ad);
        iv_full_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
            }
        });
        findViewById(R.id.btn_close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
