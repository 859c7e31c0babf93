/*
 * Lists the bookable products of one server category and opens ReservationActivity for the product
 * the user taps. onCreate finds the views, sets the listeners and loads the data. A
 * swipe-to-refresh and a return from the booking screen under request 1003 both call getData
 * again. getData replaces productList and redraws the adapter. The no-data hint is a footer
 * attached only while productList is empty.
 */
package com.android.tlkj.gaotang.ui.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.data.model.ReservationBean;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.ToolbarActivity;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.android.tlkj.gaotang.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import utils.Util;

/**
 * 预约卡
 */
public class ReservationListActivity extends ToolbarActivity {
    public static final String TAG = "ReservationListActivity";
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    LinearLayout loading;
    ListAdapter listAdapter;
    /**
     * The adapter reads this field on every call, so getData can swap in a new list object and
     * only needs to notify the adapter.
     */
    List<ReservationBean.Product> productList = new ArrayList<>();
    /**
     * Hint view built once so that the same instance can be added and removed as the footer.
     */
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_list);
        ButterKnife.bind(this);
        initView();
        addListener();
        // Runs last, because the request's callback uses the views and the adapter set up by
        // initView.
        getData();
    }


    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.reservation_list_refreshLayout);
        loading = (LinearLayout) findViewById(R.id.reservation_list_loading);
        listView = (ListView) findViewById(R.id.reservation_list_listview);
        textView = Utils.hintView(this, "这里还什么都没有\n敬请期待~");
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the same request, and its callback stops the spinner.
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data range, such as the footer, are ignored.
                if (position >= productList.size()) return;
                Intent intent = new Intent(ReservationListActivity.this, ReservationActivity.class);
                // Passed as a Serializable extra, which ReservationActivity reads back under the
                // same "product" key.
                intent.putExtra("product", productList.get(position));
                intent.putExtra("title", "预约");
                // 1003 is matched in onActivityResult to trigger a reload.
                startActivityForResult(intent, 1003);
            }
        });
    }


    private void getData() {
        // Removes the footer while loading. The callback adds it back only if no products come
        // back.
        listView.removeFooterView(textView);
        loading.setVisibility(View.VISIBLE);
        Ion.with(this).load("http://app.travel-portal.example//api/mall/get_CategoryGoods.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("ParentId", "2")//预约id 为 2
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e(TAG, "预约列表：" + result);
                        }
                        // The loading view and the refresh spinner are stopped before any error
                        // check, so they end on every outcome.
                        loading.setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast(getBaseContext(), getString(R.string.temporarily_no_data));
                            return;
                        }
                        // code is compared as the text "1". Any other code shows the server's
                        // message and keeps the previous products.
                        ReservationBean.ReservationBeanResult reservationBeanResult = GsonUtils.fromJson(result, ReservationBean.ReservationBeanResult.class);
                        if (reservationBeanResult.code.equals("1")) {//这里 1 代表不会出错
                            // Clearing first means a success with an empty or missing list shows
                            // no rows. Otherwise the first group's Product list replaces
                            // productList.
                            productList.clear();
                            if (reservationBeanResult.list != null && reservationBeanResult.list.size() > 0) {
                                productList = reservationBeanResult.list.get(0).Product;
                            }
                        } else
                            ToastUtil.showToast(getBaseContext(), reservationBeanResult.message);
                        // Runs after both paths, so the hint appears whenever nothing is left to
                        // show.
                        if (productList.size() <= 0) {
                            listView.addFooterView(textView);
                        } else {
                            listView.removeFooterView(textView);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds one row per product with its image, title and remarks, and uses the position as the
     * item id.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given. The holder kept in the tag
            // avoids repeated lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReservationListActivity.this.getApplication()).inflate(R.layout.item_list_reservation, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.picImage = (ImageView) convertView.findViewById(R.id.list_reservation_item_image);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.list_reservation_item_title_tv);
                viewHolder.contentTv = (TextView) convertView.findViewById(R.id.list_reservation_item_content_tv);
                viewHolder.button = (TextView) convertView.findViewById(R.id.list_reservation_item_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ReservationBean.Product item = productList.get(position);
            final String imgSrc = item.proImg;
            // The image is requested only for a non-empty URL.
            if (imgSrc != null && !TextUtils.isEmpty(imgSrc)) {
                Util.setImage(getBaseContext(), imgSrc, viewHolder.picImage);
            }
            viewHolder.titleTv.setText(item.proTitle);
            viewHolder.contentTv.setText(item.Rmarks);

            return convertView;
        }

        class ViewHolder {
            ImageView picImage;
            TextView titleTv;
            TextView contentTv;
            TextView button;
        }
    }

    /**
     * Reloads whenever the booking screen returns, whether or not a booking was made, since
     * resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            getData();
        }
    }
}
