/*
 * Holds the rows of a ListView or GridView as an untyped list and reuses row views. getView
 * inflates the subclass layout only when no recycled view is passed in, then always hands the view
 * to initItem with that fact as a flag. The data methods do not notify the view, so callers call
 * reDraw after changing data.
 */
package com.bellatro.szxystudent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView适配器基类：子类给出行布局和绑定方法，数据由本类保存。
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Object> datas = new ArrayList<Object>();

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 绑定一行
     *
     * @param isInflate 该行是否刚刚由布局创建（true），还是复用的旧行（false）
     */
    public abstract void initItem(View view, int position, boolean isInflate);

    /**
     * 行布局id
     */
    public abstract int getLayoutId();

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return getObjectByIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id does not follow its item after inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        boolean isInflate = false;
        if (view == null) {
            // The parent supplies layout params, and false leaves attaching to the ListView.
            view = inflater.inflate(getLayoutId(), parent, false);
            isInflate = true;
        }
        initItem(view, position, isInflate);
        return view;
    }

    /**
     * 在index处插入一条数据
     */
    public void addData(Object data, int index) {
        // An index equal to the size appends, and an index outside 0..size throws
        // IndexOutOfBoundsException.
        datas.add(index, data);
    }

    /**
     * 追加一组数据，list为null时不做任何事
     */
    public void addAll(List<?> list) {
        if (list != null) {
            datas.addAll(list);
        }
    }

    public void remove(Object data) {
        // Removes the first element equal to data; nothing happens if there is none.
        datas.remove(data);
    }

    public void clear() {
        datas.clear();
    }

    /**
     * 超出范围时为null
     */
    public Object getObjectByIndex(int index) {
        // Guards getItem, so a stale position gives null rather than an exception.
        if (index < 0 || index >= datas.size()) {
            return null;
        }
        return datas.get(index);
    }

    public void reDraw() {
        notifyDataSetChanged();
    }
}
