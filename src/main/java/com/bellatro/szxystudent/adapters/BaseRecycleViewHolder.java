/*
 * A ViewHolder that adds no state; findViewById searches the row view on every call and caches
 * nothing.
 */
package com.bellatro.szxystudent.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 通用ViewHolder，在行View里查找子View
 */
public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

    public BaseRecycleViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
