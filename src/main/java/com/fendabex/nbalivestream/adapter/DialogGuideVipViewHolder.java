/*
 * Holder for a row that keeps a single text label looked up by tv_name.
 */
package com.fendabex.nbalivestream.adapter;

import android.view.View;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;

class DialogGuideVipViewHolder extends BaseRecViewHolder {

    public TextView tv_name;


    public DialogGuideVipViewHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
