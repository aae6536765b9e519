/*
 * Holder for a stream row that keeps its button and its text label, either of which the adapter
 * shows depending on the entry.
 */
package com.fendabex.nbalivestream.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;

class DialogGuide1ViewHolder extends BaseRecViewHolder {

    public Button btn_name;
    public TextView tv_name;


    public DialogGuide1ViewHolder(View itemView) {
        super(itemView);
        btn_name = itemView.findViewById(R.id.btn_name);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
