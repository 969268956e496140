/*
 * Binds homework items to rows of a list that reuses row views, filling five text fields per row:
 * subject, completion percent, title, publisher and deadline. When a row view is new, its text
 * views are looked up once and kept in a ViewHolder stored as the view's tag; reused rows read
 * that holder back. Each missing or empty field falls back to a placeholder string resource. The
 * deadline arrives as a full date-time string and is shown without the year; any text that fails
 * to parse is also shown with the placeholder.
 */
package com.bellatro.szxystudent.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：homework list适配器
 */

public class HomeWorkListAdapter extends BaseListAdapter {

    /**
     * Holds the application context rather than the passed one, so the adapter keeps no reference
     * to the caller's context; it is used only to read string resources.
     */
    private Context context;

    /**
     * Output format for the deadline. It drops the year from what dateFormat parses, so a
     * "yyyy-MM-dd HH:mm" input is shown as "MM-dd HH:mm".
     */
    private SimpleDateFormat deadlineDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public HomeWorkListAdapter(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void initItem(View view, int position, boolean isInflate) {
        // When isInflate is true, the views are looked up and cached in the tag. Otherwise the tag
        // must already hold a ViewHolder from an earlier inflate, or the cast fails.
        ViewHolder holder = null;
        if (isInflate) {
            holder = new ViewHolder();
            holder.subjectTextView = (TextView) view.findViewById(R.id.item_hw_subject_textview);
            holder.finishPercentTextView = (TextView) view.findViewById(R.id.item_hw_accomplish_percent_textview);
            holder.titleTextView = (TextView) view.findViewById(R.id.item_hw_title_textview);
            holder.authorTextView = (TextView) view.findViewById(R.id.item_hw_author_textview);
            holder.deadlineTextView = (TextView) view.findViewById(R.id.item_hw_deadline_textview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // If the item is null, all binding is skipped and the row keeps whatever text it showed
        // before.
        HomeWorkBean homeWorkBean = (HomeWorkBean) getItem(position);
        if (homeWorkBean != null) {
            Resources resources = context.getResources();
            String sbuject = homeWorkBean.getSubjectName();
            // A null or empty subject shows the placeholder; otherwise the subject is followed by
            // the task suffix.
            if (sbuject != null && !sbuject.equals("")) {
                holder.subjectTextView.setText(sbuject + resources.getString(R.string.task));
            } else {
                holder.subjectTextView.setText(R.string.hw_item_unknown_subject_tag);
            }

            // The size of the micro array is the denominator of the percentage. A null or empty
            // array leaves it at 0, which selects the zero-percent branch and avoids dividing by
            // zero.
            int weikeSize = 0;
            if (homeWorkBean.getMicroArray() != null && !homeWorkBean.getMicroArray().isEmpty()) {
                weikeSize = homeWorkBean.getMicroArray().size();
            }

            if (weikeSize != 0) {
                int finishSize = homeWorkBean.getFinishedCount();
                // The float cast keeps the fraction: 3 finished of 4 gives 3f/4 = 0.75, times 100
                // = 75.0. Integer division would give 0.
                holder.finishPercentTextView.setText(String.format(resources.getString(R.string.percent_formate), ((float) finishSize / weikeSize) * 100));
            } else {
                holder.finishPercentTextView.setText(String.format(resources.getString(R.string.percent_formate), 0));
            }

            String title = homeWorkBean.getTitle();
            if (title != null && !title.equals("")) {
                holder.titleTextView.setText(homeWorkBean.getTitle());
            } else {
                holder.titleTextView.setText(R.string.hw_item_unknown_title_tag);
            }

            String author = homeWorkBean.getPublisherName();
            // As with the subject, the teacher suffix is appended only when a publisher name is
            // present.
            if (homeWorkBean.getPublisherName() != null && !homeWorkBean.getPublisherName().equals("")) {
                holder.authorTextView.setText(author + resources.getString(R.string.teacher));
            } else {
                holder.authorTextView.setText(R.string.hw_item_unknown_author_tag);
            }

            String deadline = homeWorkBean.getFmtFinishedDate();
            if (deadline != null && !deadline.equals("")) {
                try {
                    // A non-empty string that does not match "yyyy-MM-dd HH:mm" throws here, and
                    // the catch shows the unknown-time placeholder instead.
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
        // The list and the RecyclerView adapter inflate the same row layout, so the view ids above
        // must exist in it.
        return R.layout.item_hw_list_layout;
    }

    private class ViewHolder {
        public TextView subjectTextView;
        public TextView finishPercentTextView;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView deadlineTextView;
    }
}
