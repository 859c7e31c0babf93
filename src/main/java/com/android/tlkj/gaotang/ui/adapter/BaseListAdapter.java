/*
 * Base adapter over a shared List: count, item and id come from that list, and subclasses supply
 * getView. mList holds the caller's list itself, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.android.tlkj.gaotang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getView
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List mList;

    public BaseListAdapter(Context context, List list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero items.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }
}
