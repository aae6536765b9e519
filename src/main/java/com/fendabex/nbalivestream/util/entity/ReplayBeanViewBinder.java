/*
 * Binds each replay row: it loads the cover with Glide, shows the title, and turns the JSON in the
 * bean's videos string into titled groups of buttons, one button per source. A tap on a button
 * logs an analytics event. It then either opens the URL at once with an ACTION_VIEW intent, or
 * asks AdCommon for an interstitial shown over the host activity and opens the URL from the ad's
 * callback. Nested try blocks keep one malformed group or item from dropping the rest of the row.
 */
package com.fendabex.nbalivestream.util.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.subs.NbaReplayActivity;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayBeanViewBinder extends ItemViewBinder<ReplayBean, ReplayBeanViewBinder.ViewHolder> {

    /**
     * Host activity handed to AdCommon.loadInterstitialAd; everything else in a bind uses the row
     * view's own context.
     */
    private NbaReplayActivity replayActivity;

    public ReplayBeanViewBinder(NbaReplayActivity activity) {
        this.replayActivity = activity;
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, ReplayBean replay) {
        final Context mContext = holder.itemView.getContext();

        // Shows ic_default_loading while the cover loads and ic_default_img if the load fails.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_default_loading);
        options.error(R.drawable.ic_default_img);

        // Both callbacks return false, so Glide still sets the loaded image or the error drawable
        // on the target itself, and the listener changes nothing.
        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        com.bumptech.glide.RequestBuilder<Drawable> rb = Glide.with(mContext).load(replay.getCover());
        rb.apply(options);
        rb.listener(requestListener);
        rb.into(holder.iv_logo);

        holder.tv_title.setText(replay.getTitle());

        try {
            // Holders are recycled, so groups added for an earlier bean must be cleared first or
            // they would pile up under this one. If the JSON below fails to parse, the row is left
            // with no groups.
            holder.line_viedos_groups.removeAllViews();

            String videos = replay.getVideos();

            // The string is expected to be an array of objects, each with a "title" and an "items"
            // array of {"name", "url"} objects. For example,
            // [{"title":"Full","items":[{"name":"Q1","url":"u1"},{"name":"Q2","url":"u2"}]}]
            // yields one group titled Full that holds buttons Q1 and Q2.
            JSONArray videos_array = new JSONArray(videos);

            for (int i = 0; i < videos_array.length(); i++) {
                try {
                    // Inflating with a null parent drops the layout's own root layout params, so
                    // width and height are set here: full width, and a height that fits the
                    // buttons.
                    LinearLayout.LayoutParams line_viedos_group_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout line_viedos_group = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_replay_viedo, null);
                    line_viedos_group.setLayoutParams(line_viedos_group_params);

                    TextView tv_title = (TextView) line_viedos_group.findViewById(R.id.tv_title);
                    LinearLayout line_viedo_one_source = (LinearLayout) line_viedos_group.findViewById(R.id.line_viedo_one_source);
                    // Clears any children the inflated layout already holds, so the group shows
                    // only the buttons added below.
                    line_viedo_one_source.removeAllViews();

                    // A missing "title" or "items" key throws here or just below and drops only
                    // this group through the catch, while earlier groups stay.
                    JSONObject video = videos_array.getJSONObject(i);

                    tv_title.setText(video.getString("title"));
                    JSONArray items = video.getJSONArray("items");

                    for (int j = 0; j < items.length(); j++) {
                        try {

                            // An item lacking "name" or "url" is skipped on its own, and the group
                            // still gets its other buttons.
                            JSONObject viedo_url_item = items.getJSONObject(j);

                            final String part_name = viedo_url_item.getString("name");
                            final String viedo_url = viedo_url_item.getString("url");


                            ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // A plain Button sized to its text. The captured part_name and
                            // viedo_url are final so the click listener can use them.
                            Button button = new Button(mContext);
                            button.setLayoutParams(buttonParams);

                            button.setText(part_name);
                            // Keeps the part name's own casing instead of the button theme's
                            // capitals.
                            button.setAllCaps(false);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    LogUtils.t("88888---part_name=" + part_name + ";viedo_url=" + viedo_url);

                                    // Analytics runs in its own try, so a failure there does not
                                    // stop the video from opening.
                                    try {
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", viedo_url);
                                        mFirebaseAnalytics.logEvent("click_playback", bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        // With an ad due, the ad callback below opens the URL
                                        // once the ad is closed or none could be shown; otherwise
                                        // it is opened at once.
                                        if (AdCommon.getRandomAd(true)) {

                                            LogUtils.t("onRefresh----8888888--nab-replay---ad");
                                            AdCommon.loadInterstitialAd(replayActivity, true, new AdCommon.onAdClickListener() {
                                                @Override
                                                public void AfterShowAd(int flag) {
                                                    LogUtils.t("onRefresh----8888888--nab-replay---flag:" + flag);
                                                    // 3 (shown) is followed by 0 when the ad closes.
                                                    if (flag == 3) {
                                                        return;
                                                    }
                                                    // Every flag other than 3 opens the URL with an
                                                    // ACTION_VIEW intent, and the system picks an app
                                                    // that handles it.
                                                    Uri uri = Uri.parse(viedo_url);
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    mContext.startActivity(it);
                                                }
                                            });
                                            LogUtils.t("onRefresh----8888888--nab-replay---ad");
                                        } else {
                                            // No ad is due, so the URL opens immediately.
                                            Uri uri = Uri.parse(viedo_url);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            mContext.startActivity(it);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            line_viedo_one_source.addView(button);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    holder.line_viedos_groups.addView(line_viedos_group);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent without attaching it, so item_replay's layout params apply
        // and RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_replay, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so binds avoid repeated lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private TextView tv_title;
        private TextView tv_time;
        private LinearLayout line_viedos_groups;

        ViewHolder(View view) {
            super(view);
            this.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time);
            this.line_viedos_groups = (LinearLayout) view.findViewById(R.id.line_viedos_groups);
        }
    }
}
