/*
 * Binds a homework's inner micro items to list rows: a thumbnail image, a title and a finished or
 * unfinished badge. As in the other list adapters, a new row caches its three views in a
 * ViewHolder stored as the view tag, and reused rows read the holder back. The thumbnail load is
 * handed to the shared image loader with a fallback drawable.
 */
package com.bellatro.szxystudent.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.ui.R;
import com.bellatro.szxystudent.utils.ImageLoaderUtil;

/**
 * 描述：HomeWorkWeikeDetailActivity 适配器
 */

public class HomeWorkWeikeDetailAdapter extends BaseListAdapter {

    /**
     * The application context is kept and passed to the image loader singleton, so the loader
     * holds no reference to the caller's context.
     */
    private Context context;

    public HomeWorkWeikeDetailAdapter(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void initItem(View view, int position, boolean isInflate) {
        // The else branch relies on the tag having been set when this view was first inflated.
        ViewHolder holder;
        if (isInflate) {
            holder = new ViewHolder();
            holder.weikeIconImageView = (ImageView) view.findViewById(R.id.item_hw_weike_detail_icon_imageview);
            holder.titleTextView = (TextView) view.findViewById(R.id.item_hw_weike_detail_title_textview);
            holder.finishStateTextView = (TextView) view.findViewById(R.id.item_hw_weike_detail_finish_state_textview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Items in this adapter are expected to be WeikeInnerBean, not HomeWorkBean; any other
        // type fails the cast.
        HomeWorkBean.WeikeInnerBean bean = (HomeWorkBean.WeikeInnerBean) getItem(position);
        if (bean != null) {
            String thumb = bean.getThumbUrl();
            // The thumbnail URL, the target view and a fallback drawable are passed to the shared
            // loader.
            ImageLoaderUtil.getInstance(context).ImageLoader(thumb, holder.weikeIconImageView, 0, R.drawable.ablum__pictures_none);

            String title = bean.getTitle();
            if (title != null && !title.equals("")) {
                holder.titleTextView.setText(title);
            } else {
                holder.titleTextView.setText(R.string.hw_item_unknown_title_tag);
            }

            // Only a flag of exactly 1 counts as finished; 0 or any other value shows the
            // unfinished text and background.
            if (bean.getFinishedFlag() == 1) {
                holder.finishStateTextView.setText(R.string.finished);
                holder.finishStateTextView.setBackgroundResource(R.drawable.hw_weike_finish_state_pic);
            } else {
                holder.finishStateTextView.setText(R.string.unfinished);
                holder.finishStateTextView.setBackgroundResource(R.drawable.hw_weike_unfinish_state_pic);
            }
        }

    }

    @Override
    public int getLayoutId() {
        // This row layout must contain the icon, title and finish-state ids looked up in initItem.
        return R.layout.item_hw_weike_detail_layout;
    }

    private class ViewHolder {
        public ImageView weikeIconImageView;
        public TextView titleTextView;
        public TextView finishStateTextView;
    }
}
