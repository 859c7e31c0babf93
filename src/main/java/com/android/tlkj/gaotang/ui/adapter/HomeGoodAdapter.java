/*
 * Grid adapter for home products. It starts with an empty list, and setData swaps in a new list
 * and refreshes. getView fills a recycled or new cell with name, price and a picture loaded by
 * Picasso.
 */
package com.android.tlkj.gaotang.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.data.model.HomeGoodBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页商品格子：图片、名称、价格
 */
public class HomeGoodAdapter extends BaseListAdapter {

    public HomeGoodAdapter(Context context) {
        super(context, new ArrayList<HomeGoodBean>());
    }

    public void setData(List<HomeGoodBean> list) {
        // The list is kept, not copied, so later changes to it by the caller appear on the next
        // refresh.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no old view is offered for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_good, parent, false);
        }
        // The "￥" prefix turns a price of "12.5" into "￥12.5".
        HomeGoodBean good = (HomeGoodBean) getItem(position);
        ((TextView) convertView.findViewById(R.id.good_name)).setText(good.getName());
        ((TextView) convertView.findViewById(R.id.good_price)).setText("￥" + good.getPrice());
        // The launcher icon shows while loading and on error. Loading into a recycled ImageView
        // cancels the request that view had before.
        Picasso.with(mContext).load(good.getPic()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher)
                .into((ImageView) convertView.findViewById(R.id.good_pic));
        return convertView;
    }
}
