/*
 * Turns NewsBean items into tappable news rows. onCreateViewHolder inflates item_news, and the
 * holder finds its four views once. onBindViewHolder attaches tap handlers, starts a Glide load
 * for the cover and fills the title and time text from the bean. A tap logs a Firebase event, then
 * starts ProgressWebLivesActivity with a localized title and the item's URL as extras.
 */
package com.fendabex.nbalivestream.util.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.webview.ProgressWebLivesActivity;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Binder for a news row: cover image, title and publish time. A tap opens the item's URL in
 * ProgressWebLivesActivity.
 */
public class NewsBeanViewBinder extends ItemViewBinder<NewsBean, NewsBeanViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_news, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsBean item) {
        // The context comes from the row view, and it serves the analytics call, the string
        // lookup, startActivity and Glide for this item.
        final Context mContext = holder.itemView.getContext();
        // rl_content and the whole row get identical handlers. A tap inside rl_content is consumed
        // by its own listener, so a tap on either area opens the article.
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics errors are caught and printed, so a logging failure still lets the
                // article open.
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    Bundle bundleFirebase = new Bundle();
                    // The event carries an empty Bundle, so it counts taps without recording which
                    // item was opened.
                    mFirebaseAnalytics.logEvent("click_single_news", bundleFirebase);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(mContext, ProgressWebLivesActivity.class);
                // getText returns a CharSequence, so the title extra is stored as a CharSequence,
                // and the receiving screen has to read it as one.
                intent.putExtra("title", mContext.getText(R.string.news_details));
                // item is captured from this bind call. Rebinding the holder installs a new
                // listener that replaces this one, so a tap always opens the URL of the item
                // currently shown.
                intent.putExtra("url", item.getUrl());
                mContext.startActivity(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    Bundle bundleFirebase = new Bundle();
                    mFirebaseAnalytics.logEvent("click_single_news", bundleFirebase);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(mContext, ProgressWebLivesActivity.class);
                intent.putExtra("title", mContext.getText(R.string.news_details));
                intent.putExtra("url", item.getUrl());
                mContext.startActivity(intent);
            }
        });

        // The placeholder shows while the cover loads, and the error drawable replaces it when the
        // load fails.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(R.drawable.ic_default_loading);
        requestOptions.error(R.drawable.ic_default_img);
        // Both callbacks return false, so Glide still handles each outcome itself and puts the
        // placeholder, error image or loaded drawable on the target.
        com.bumptech.glide.request.RequestListener<Drawable> listener = new com.bumptech.glide.request.RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        // Glide.with(mContext) ties the request to that context's lifecycle. Calling into() on a
        // recycled ImageView cancels that view's earlier load, so a slow old cover cannot
        // overwrite the new one.
        com.bumptech.glide.RequestBuilder<Drawable> glideRequest = Glide.with(mContext)
                .load(item.getCover());
        glideRequest.apply(requestOptions);
        glideRequest.listener(listener);
        glideRequest.into(holder.iv_logo);
        holder.tv_title.setText(item.getTitle());
        // A null or empty pubdate clears tv_time. Otherwise it is converted to local time twice,
        // once for the date part and once for the time part, and the two are joined with a space.
        if (!TextUtils.isEmpty(item.getPubdate())) {
            holder.tv_time.setText(TimeUtils.getEnglishDate(TimeUtils.utcToLocal(item.getPubdate())) + " " + TimeUtils.getEnglishTimeSmall(TimeUtils.utcToLocal(item.getPubdate())));
        } else {
            holder.tv_time.setText("");
        }
    }

    /**
     * Caches the row's views so each bind skips findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private TextView tv_title;
        private TextView tv_time;
        private RelativeLayout rl_content;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each id must exist in item_news. A missing one leaves its field null, and the next
            // bind throws NullPointerException when it uses it.
            iv_logo = itemView.findViewById(R.id.iv_logo);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            rl_content = itemView.findViewById(R.id.rl_content);
        }
    }
}
