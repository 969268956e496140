/*
 * Binds homework items to a RecyclerView through the base recycle adapter, producing the same row
 * text as the list adapter: subject with its task suffix, completion percent, title, publisher
 * with its teacher suffix, and a deadline with the year dropped. There is no cached holder here,
 * so the five text views are looked up through the holder on every bind. Null or empty fields, and
 * deadlines that fail to parse, fall back to placeholder string resources.
 */
package com.bellatro.szxystudent.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：RecycleView adapter实例
 */

public class HomeWorkRecycleListAdapter extends BaseRecycleAdapter {

    /**
     * Holds the application context only for reading string resources, not the context passed to
     * the constructor.
     */
    private Context context;

    /**
     * The deadline is parsed with dateFormat and re-emitted with this pattern, which omits the
     * year.
     */
    private SimpleDateFormat deadlineDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public HomeWorkRecycleListAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_hw_list_layout;
    }

    @Override
    public void onBindRecycleViewHolder(BaseRecycleViewHolder holder, int position) {
        // A null item binds nothing, so a recycled holder keeps the text from its previous
        // position.
        HomeWorkBean homeWorkBean = (HomeWorkBean) getItem(position);
        if (homeWorkBean != null) {

            // Every bind repeats these lookups through the holder; the ids must belong to the
            // layout returned by getItemLayout.
            TextView subjectTextView = (TextView) holder.findViewById(R.id.item_hw_subject_textview);
            TextView finishPercentTextView = (TextView) holder.findViewById(R.id.item_hw_accomplish_percent_textview);
            TextView titleTextView = (TextView) holder.findViewById(R.id.item_hw_title_textview);
            TextView authorTextView = (TextView) holder.findViewById(R.id.item_hw_author_textview);
            TextView deadlineTextView = (TextView) holder.findViewById(R.id.item_hw_deadline_textview);

            Resources resources = context.getResources();
            String sbuject = homeWorkBean.getSubjectName();
            if (sbuject != null && !sbuject.equals("")) {
                subjectTextView.setText(sbuject + resources.getString(R.string.task));
            } else {
                subjectTextView.setText(R.string.hw_item_unknown_subject_tag);
            }

            // The number of micro items serves as the denominator. It stays 0 when the array is
            // null or empty, which routes to the zero-percent text.
            int weikeSize = 0;
            if (homeWorkBean.getMicroArray() != null && !homeWorkBean.getMicroArray().isEmpty()) {
                weikeSize = homeWorkBean.getMicroArray().size();
            }

            if (weikeSize != 0) {
                int finishSize = homeWorkBean.getFinishedCount();
                // For example, 1 finished out of 3 gives 1f/3 * 100 ≈ 33.33 before the format
                // string is applied.
                finishPercentTextView.setText(String.format(resources.getString(R.string.percent_formate),
                        ((float) finishSize / weikeSize) * 100));
            } else {
                finishPercentTextView.setText(String.format(resources.getString(R.string.percent_formate), 0));
            }

            String title = homeWorkBean.getTitle();
            if (title != null && !title.equals("")) {
                titleTextView.setText(homeWorkBean.getTitle());
            } else {
                titleTextView.setText(R.string.hw_item_unknown_title_tag);
            }

            String author = homeWorkBean.getPublisherName();
            // A null or empty publisher shows the placeholder; otherwise the name is followed by
            // the teacher suffix.
            if (homeWorkBean.getPublisherName() != null && !homeWorkBean.getPublisherName().equals("")) {
                authorTextView.setText(author + resources.getString(R.string.teacher));
            } else {
                authorTextView.setText(R.string.hw_item_unknown_author_tag);
            }

            String deadline = homeWorkBean.getFmtFinishedDate();
            if (deadline != null && !deadline.equals("")) {
                try {
                    // Input that does not match "yyyy-MM-dd HH:mm" throws, and the catch shows the
                    // unknown-time placeholder.
                    Date date = dateFormat.parse(deadline);
                    deadlineTextView.setText(deadlineDateFormat.format(date));
                } catch (Exception e) {
                    deadlineTextView.setText(R.string.hw_item_unknown_time_tag);
                }
            } else {
                deadlineTextView.setText(R.string.hw_item_unknown_time_tag);
            }

        }
    }
}
