/*
 * Base for RecyclerView lists. It stores rows as Objects and inflates the subclass layout for each
 * new holder. It attaches one click listener per holder when the holder is created, and binding
 * goes to onBindRecycleViewHolder. setData is the only way to change the rows, and it always
 * refreshes the whole list.
 */
package com.bellatro.szxystudent.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：子类给出行布局和绑定方法，数据和行点击由本类处理。
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseRecycleViewHolder> {

    /**
     * 行点击监听
     */
    public interface OnItemClickListener {
        /**
         * position is the holder's adapter position at the moment of the click.
         */
        void onItemClick(View view, int position);
    }

    private List<Object> datas = new ArrayList<Object>();

    private OnItemClickListener onItemClickListener;

    /**
     * 行布局id
     */
    public abstract int getItemLayout();

    /**
     * 绑定一行
     */
    public abstract void onBindRecycleViewHolder(BaseRecycleViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 用list替换全部数据（null时清空）并刷新
     */
    public void setData(List<?> list) {
        // The rows are copied, so later changes to the caller's list are not shown.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 超出范围时为null
     */
    public Object getItem(int position) {
        if (position < 0 || position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is used for inflation, and false leaves adding the row to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        final BaseRecycleViewHolder holder = new BaseRecycleViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时再取位置，数据变动后也对得上
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder was removed or the layout is pending, so the click
                // is dropped. The listener is read at click time, so a listener set later still
                // works.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        // position here is the bind-time position and is passed through unchanged.
        onBindRecycleViewHolder(holder, position);
    }
}
