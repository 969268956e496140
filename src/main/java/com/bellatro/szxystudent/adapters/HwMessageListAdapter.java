/*
 * Binds homework notification messages to list rows, each with an unread marker, a composed title
 * and a deadline. The title joins the publisher name, the teacher suffix, a publish phrase, a
 * subject taken from square brackets in the related name, and the task suffix. The deadline is
 * parsed as a full date-time and shown without the year; missing or unparseable text falls back to
 * a placeholder. Row views cache their three views in a ViewHolder kept in the view tag.
 */
package com.bellatro.szxystudent.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.szxystudent.bean.HwMessageBean;
import com.bellatro.szxystudent.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：HwMessageListAdapter
 */

public class HwMessageListAdapter extends BaseListAdapter {

    private Context context;

    /**
     * Used only for display; it drops the year from the value parsed by dateFormat.
     */
    private SimpleDateFormat deadlineDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public HwMessageListAdapter(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void initItem(View view, int position, boolean isInflate) {
        // A newly inflated view gets a fresh holder saved as its tag; a reused view gets its
        // holder back from the tag.
        ViewHolder holder;
        if (isInflate) {
            holder = new ViewHolder();
            holder.unreadImageView = (ImageView) view.findViewById(R.id.item_hw_message_unread_imageview);
            holder.titleTextView = (TextView) view.findViewById(R.id.item_hw_message_title_textview);
            holder.deadlineTextView = (TextView) view.findViewById(R.id.item_hw_message_deadline_textview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HwMessageBean hwMessageBean = (HwMessageBean) getItem(position);
        if (hwMessageBean != null) {
            Resources resources = context.getResources();

            // Visibility is set in both branches, so a reused row never keeps the marker from an
            // earlier message.
            if (hwMessageBean.isRead()) {
                holder.unreadImageView.setVisibility(View.GONE);
            } else {
                holder.unreadImageView.setVisibility(View.VISIBLE);
            }

            // The three resource strings are the fixed pieces of the title; only the author and
            // the subject vary per message.
            String t1 = resources.getString(R.string.teacher);
            String t2 = resources.getString(R.string.hw_message_pulish_one_tag);
            String t3 = resources.getString(R.string.task);

            String sb = "";
            if (hwMessageBean.getRelateName() == null) {
                sb = "";
            } else {
                // subject name sits between the square brackets
                int start1 = hwMessageBean.getRelateName().indexOf("[");
                // When there is no '[' at all, start1 is -1, so "Math] unit" still yields "Math"
                // through substring(0, 4). When neither bracket is present, both indexes are -1
                // and the subject is empty.
                int start2 = hwMessageBean.getRelateName().indexOf("]");
                // Only the first '[' and the first ']' are used: "[Math] unit two" gives "Math". If the
                // first ']' does not come after the first '[', there is no subject.
                sb = start2 > start1 ? hwMessageBean.getRelateName().substring(start1 + 1, start2) : "";
            }

            String author = "";
            // A null publisher becomes an empty string, so the title then starts directly with the
            // teacher suffix instead of containing "null".
            if (hwMessageBean.getPublisherName() == null) {
                author = "";
            } else {
                author = hwMessageBean.getPublisherName();
            }
            holder.titleTextView.setText(author + t1 + t2 + sb + t3);

            String deadline = hwMessageBean.getFinishDate();
            // The deadline uses the same "yyyy-MM-dd HH:mm" to "MM-dd HH:mm" conversion as the
            // homework lists; parse failures end in the catch placeholder.
            if (deadline != null && !deadline.equals("")) {
                try {
                    Date date = dateFormat.parse(deadline);
                    holder.deadlineTextView.setText(deadlineDateFormat.format(date));
                } catch (Exception e) {
                    holder.deadlineTextView.setText(R.string.hw_item_unknown_time_tag);
                }
            } else {
                holder.deadlineTextView.setText(R.string.hw_item_unknown_time_tag);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_hw_message_list_layout;
    }

    private class ViewHolder {
        public ImageView unreadImageView;
        public TextView titleTextView;
        public TextView deadlineTextView;
    }
}
