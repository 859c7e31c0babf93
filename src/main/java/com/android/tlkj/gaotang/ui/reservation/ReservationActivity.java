/*
 * Shows one product handed over by the list screen, loads its bookable time slots from the server
 * into a list, lets the user pick a slot and enter a head count, and then posts the booking.
 * onCreate binds the views, initView reads the "product" extra, fills the header and starts
 * getData, and addListener wires row clicks that set selectPosition, timeBean and timeId.
 * OnSubmitBtnClick checks those values before submit sends them. Both network calls show
 * loadingDialog and close it in their callbacks. A successful booking sets RESULT_OK and finishes,
 * and the list screen reloads when this screen returns.
 */
package com.android.tlkj.gaotang.ui.reservation;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.data.model.ReservationBean;
import com.android.tlkj.gaotang.data.model.ReservationTimeBean;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.ToolbarActivity;
import com.android.tlkj.gaotang.ui.view.NoScrollListView;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.android.tlkj.gaotang.util.LoadingDialogUtils;
import com.android.tlkj.gaotang.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

/**
 * Extends ToolbarActivity, whose mContext field the network callbacks use for their error toasts.
 */
public class ReservationActivity extends ToolbarActivity {
    public static final String TAG = "ReservationActivity";

    @BindView(R.id.reservation_image)
    ImageView picImg;
    @BindView(R.id.reservation_title_tv)
    TextView titleTv;
    @BindView(R.id.reservation_content_tv)
    TextView contentTv;

    @BindView(R.id.reservation_no_scroll_lv)
    NoScrollListView noScrollListView;
    @BindView(R.id.reservation_people_num_edt)
    EditText peopleNumEdt;
    @BindView(R.id.reservation_message_edt)
    EditText messageEdt;
    /**
     * The adapter reads the timeBeanList field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    ListAdapter listAdapter;
    List<ReservationTimeBean> timeBeanList = new ArrayList<>();
    /**
     * Index of the chosen slot in timeBeanList. At -1 no row is drawn as chosen until the user
     * clicks a row.
     */
    private int selectPosition = -1;//选择项目
    //上一个页面传递过来的项目
    private ReservationBean.Product product;
    /**
     * Set only by a row click. OnSubmitBtnClick refuses to submit while this is null, and its
     * remainder caps the head count.
     */
    private ReservationTimeBean timeBean;
    /**
     * Sent as ReserveID in submit.
     */
    private String timeId;
    /**
     * Raw text of the head-count box. It is checked in OnSubmitBtnClick and then sent unchanged as
     * Num.
     */
    private String peopleNum;

    /**
     * Shared by getData and submit. Each of them creates a new dialog here, and its callback or
     * early return closes whichever dialog this field holds.
     */
    public Dialog loadingDialog;
    /**
     * Built once so that the same view instance can be removed and re-added as the list footer.
     */
    TextView noDataTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        // Must run before initView, which uses the bound views straight away.
        ButterKnife.bind(this);
        initView();
        addListener();
    }

    private void initView() {
        product = (ReservationBean.Product) getIntent().getSerializableExtra("product");
        noDataTv = Utils.hintView(this, "这里还什么都没有\n敬请期待~");

        String imgSrc = product.proImg;
        // The image is loaded only for a non-empty URL; otherwise picImg keeps what the layout
        // gives it.
        if (imgSrc != null && !TextUtils.isEmpty(imgSrc)) {
            Util.setImage(getBaseContext(), imgSrc, picImg);
        }
        titleTv.setText(product.proTitle);
        contentTv.setText(product.Rmarks);
        listAdapter = new ListAdapter();
        noScrollListView.setAdapter(listAdapter);
        // The slot request starts only after the adapter is attached, so its callback can notify
        // that adapter.
        getData();
    }

    private void addListener() {
        noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at or past the data range are ignored. This covers the no-data footer,
                // which sits at position timeBeanList.size().
                if (position >= timeBeanList.size()) return;
                selectPosition = position;
                timeBean = timeBeanList.get(position);
                timeId = timeBean.id;
                // Redraws the rows so that getView marks the new choice and resets the other rows.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.reservation_submit_btn)
    public void OnSubmitBtnClick() {
        // The dialog opens before validation, so every failed check must close it before showing
        // its toast.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        if (timeBean == null) {
            LoadingDialogUtils.closeDialog(loadingDialog);
            ToastUtil.showToast(getBaseContext(), "请选择预约时间");
            return;
        }
        peopleNum = peopleNumEdt.getText().toString();
        if (TextUtils.isEmpty(peopleNum)) {
            LoadingDialogUtils.closeDialog(loadingDialog);
            ToastUtil.showToast(getBaseContext(), "请输入预约人数");
            return;
        }
        // An empty remainder counts as zero, so any positive head count is then rejected. Example:
        // remainder "3" with an entry of "5" gives 5 > 3 and is refused, while an entry of "3"
        // passes.
        int remainder = 0;
        if (!TextUtils.isEmpty(timeBean.remainder)) {
            remainder = Integer.parseInt(timeBean.remainder);
        }
        if (Integer.parseInt(peopleNum) > remainder) {
            LoadingDialogUtils.closeDialog(loadingDialog);
            ToastUtil.showToast(getBaseContext(), "输入预约人数已超出可预约人数");
            return;
        }
        submit();
    }

    /**
     * Sends the user's uid, the product id, the slot id and the head count as query parameters
     * through Ion. The callback runs once the request finishes.
     */
    private void submit() {
        Ion.with(this).load("http://app.travel-portal.example//api/mall/post_Product_Remainder.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("proID", product.proID)
                .addQuery("ReserveID", timeId)
                .addQuery("Num", peopleNum)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e(TAG, "预约：" + result);
                        }
                        // The dialog is closed before any branch, so it disappears on success, on
                        // network error and on a bad reply alike.
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast(getBaseContext(), getString(R.string.temporarily_no_data));
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any code other than 1 shows the server's "message". If that key is
                            // missing, getString throws, and the catch shows the no-data toast
                            // instead.
                            if (jsonObject.optInt("code") == 1) {//这里 1 代表不会出错
                                ToastUtil.showToast(getBaseContext(), "预约成功");
                                // The list screen reloads on return for request 1003 whatever the
                                // result code is.
                                ReservationActivity.this.setResult(RESULT_OK);
                                ReservationActivity.this.finish();
                            } else
                                ToastUtil.showToast(getBaseContext(), jsonObject.getString("message"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(mContext, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Removes the footer before the request so a stale empty hint is not left on screen. The
     * callback decides again whether to add it.
     */
    private void getData() {
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        noScrollListView.removeFooterView(noDataTv);
        Ion.with(this).load("http://app.travel-portal.example//api/mall/get_ProductReserve.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("proID", product.proID)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e(TAG, "预约选项：" + result);
                        }
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast(getBaseContext(), getString(R.string.temporarily_no_data));
                            return;
                        }
                        // only checks that the response is valid JSON
                        try {
                            new JSONObject(result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(mContext, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Parsed with Gson only after the check above. The code is compared as the
                        // text "1".
                        ReservationTimeBean.ReservationTimeBeanResult reservationBeanResult = GsonUtils.fromJson(result, ReservationTimeBean.ReservationTimeBeanResult.class);
                        if (reservationBeanResult.code.equals("1")) {//这里 1 代表不会出错
                            // Clearing first means a success with an empty or missing list shows
                            // no rows. A non-empty list replaces the field with the parsed list.
                            // An error reply leaves the previous slots in place.
                            timeBeanList.clear();
                            if (reservationBeanResult.list != null && reservationBeanResult.list.size() > 0) {
                                timeBeanList = reservationBeanResult.list;
                            }
                        } else
                            ToastUtil.showToast(getBaseContext(), reservationBeanResult.message);
                        // The footer is decided after both the success and error paths, so it
                        // appears whenever no slots remain to show.
                        if (timeBeanList.size() <= 0) {
                            noScrollListView.addFooterView(noDataTv);
                        } else {
                            noScrollListView.removeFooterView(noDataTv);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds one row per entry in timeBeanList and uses the position as the item id.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return timeBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return timeBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view. The holder stored in the tag
            // saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReservationActivity.this.getApplication()).inflate(R.layout.item_list_reservation_time, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_reservation_time_tv);
                viewHolder.reservedNumTv = (TextView) convertView.findViewById(R.id.item_reservation_reserved_tv);
                viewHolder.canReservedNumTv = (TextView) convertView.findViewById(R.id.item_reservation_can_reserved_tv);
                viewHolder.button = (TextView) convertView.findViewById(R.id.item_reservation_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ReservationTimeBean item = timeBeanList.get(position);
            viewHolder.timeTv.setText(item.title);
            viewHolder.reservedNumTv.setText(item.num);
            viewHolder.canReservedNumTv.setText(item.remainder);

            // The booked count and the remaining count arrive as strings, and an empty value
            // counts as zero.
            int reservedNum = 0;
            if (!TextUtils.isEmpty(item.num)) {
                reservedNum = Integer.parseInt(item.num);
            }
            int canReservedNum = 0;
            if (!TextUtils.isEmpty(item.remainder)) {
                canReservedNum = Integer.parseInt(item.remainder);
            }

            // A slot with zero or fewer places left is labelled full on a gray background.
            if (canReservedNum <= 0) {
                viewHolder.button.setText("已满");
                viewHolder.button.setBackground(getResources().getDrawable(R.drawable.btn_exit_gray));
            }
            // The chosen row switches to the booked label only while its label reads "预约", so a
            // full slot keeps its full label. Rows that are not chosen and still have places are
            // reset to "预约" with the default background.
            if (selectPosition == position) {
                if (viewHolder.button.getText().toString().equals("预约")) {
                    viewHolder.button.setText("已预约");
                    viewHolder.button.setBackground(getResources().getDrawable(R.drawable.btn_red));
                }

            } else if (canReservedNum > 0) {
                viewHolder.button.setText("预约");
                viewHolder.button.setBackground(getResources().getDrawable(R.drawable.btn_login));
            }


            return convertView;
        }

        class ViewHolder {
            TextView timeTv;
            TextView reservedNumTv;
            TextView canReservedNumTv;
            TextView button;
        }
    }
}
