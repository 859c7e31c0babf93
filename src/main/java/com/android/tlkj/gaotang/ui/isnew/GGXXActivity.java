/*
 * Shows announcements grouped by category, with one tab per category fetched from a remote
 * service. onCreate builds the hint view and wires the list and swipe refresh, then initType loads
 * the categories, creates the tabs through initTab and loads the first category. initData fetches
 * one category's entries into the shared ggxxes list, which the single GGXXAdapter reads. The type
 * field tracks the selected category, so replies for any other category are ignored. title holds
 * the selected tab's label and is passed to the web page opened from a row.
 */
package com.android.tlkj.gaotang.ui.isnew;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.data.model.GGXX;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.ToolbarActivity;
import com.android.tlkj.gaotang.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告信息
 */
public class GGXXActivity extends ToolbarActivity {
    public static final String TAG = "GGXXActivity";

    /**
     * Hint footer shown when the selected category has no entries.
     */
    TextView textView;

    LinearLayout topTvLayout;
    /**
     * Tab views in the same order as guid, so index i of both refers to the same category.
     */
    List<TextView> textViews = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loading;
    ListView listView = null;
    GGXXAdapter ggxxAdapter;

    /**
     * Category ids from the server, filled in initType; each index matches the tab at the same
     * index in textViews.
     */
    String[] guid;
    /**
     * Currently selected category id; replies to initData for any other id are dropped, and swipe
     * refresh reloads this id.
     */
    String type;

    /**
     * Backing list for ggxxAdapter, cleared and refilled on each successful load.
     */
    List<GGXX> ggxxes = new ArrayList<>();

    /**
     * Label of the selected tab, used as the page title when a row is opened.
     */
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggxx);
        textView = Utils.hintView(this,"这里还什么都没有\n敬请期待~");
        initView();
        addListener();
        // initView must run first, because initType's callback calls initData, which uses
        // listView, loading and ggxxAdapter.
        initType();
    }

    private void initType() {
        Ion.with(GGXXActivity.this)
                .load("http://app.cityinfo.example/api/get_newtype.ashx")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e(TAG, "类别结果：" + result);
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                if (code == 1) {
                                    JSONArray ar = jsonObject.optJSONArray("result");
                                    // With no categories there are no tabs and no first category
                                    // to load, so only the toast appears.
                                    if(ar==null||ar.length()<=0){
                                        ToastUtil.showToast(GGXXActivity.this, "未获取到信息类别，请联系管理员后台添加。");
                                        return;
                                    }
                                    // guid is sized before initTab because initTab creates one tab
                                    // per slot; the loop then fills each tab's label and id
                                    // together by index.
                                    guid = new String[ar.length()];
                                    initTab();
                                    for (int i = 0; i < guid.length; i++) {
                                        textViews.get(i).setText(((JSONObject) ar.get(i)).optString("bordname"));
                                        guid[i] = ((JSONObject) ar.get(i)).optString("bordid");
                                    }
                                    // The first category is selected by default, matching the
                                    // darker text colour initTab gives tab 0.
                                    title = textViews.get(0).getText().toString();
                                    type = guid[0];
                                    initData(guid[0]);
                                } else {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(mContext, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Appends guid.length tabs of equal weight to topTvLayout and to textViews; each call appends,
     * and only initType calls it, once.
     */
    private void initTab() {
        for (int i = 0; i < guid.length; i++) {
            TextView textView = new TextView(this);
            textView.setTextSize(13);
            textView.setBackground(getResources().getDrawable(R.drawable.btn_baoxiu));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            textView.setLayoutParams(params);
            // Only the first tab starts in the selected colour gray3; the others use gray4.
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.gray3));
            } else {
                textView.setTextColor(getResources().getColor(R.color.gray4));
            }
            topTvLayout.addView(textView);
            textViews.add(textView);
        }
        for (int i = 0; i < textViews.size(); i++) {
            // Copied into a final local so each listener keeps its own index.
            final int finalI = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tab to the unselected colour before the tapped one is marked.
                    for (TextView textView : textViews) {
                        textView.setTextColor(getResources().getColor(R.color.gray4));
                    }
                    title = textViews.get(finalI).getText().toString();
                    // type is set right after the request starts, inside the same click handler,
                    // so the reply's category check compares against the newly selected id.
                    initData(guid[finalI]);
                    type = guid[finalI];
                    ((TextView) v).setTextColor(getResources().getColor(R.color.gray3));
                }
            });
        }
    }


    /**
     * Loads entries 0 through 999 for one category. The parameter shadows the type field, and the
     * callback compares the two.
     */
    private void initData(final String type) {
        // The hint is removed while loading and is restored only if the reply is empty.
        listView.removeFooterView(textView);
        loading.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load("http://app.cityinfo.example/api/get_news.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("startindex", "0")
                .addQuery("endindex", "999")
                .addQuery("type", type)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if(result!=null){
                            Log.e(TAG,"公共信息列表："+result);
                        }
                        // an answer for a category that is no longer selected is dropped
                        if (!TextUtils.equals(type, GGXXActivity.this.type)) {
                            return;
                        }
                        // The loading view and the swipe spinner are hidden only for the current
                        // category's reply, so a dropped reply leaves them showing for the newer
                        // request.
                        loading.setVisibility(View.GONE);
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        if (e != null) {
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                if (code == 1) {
                                    // The old entries are cleared and the list notified before
                                    // parsing, so a parse failure leaves an empty list rather than
                                    // the previous category's rows.
                                    ggxxes.clear();
                                    ggxxAdapter.notifyDataSetChanged();
                                    JSONArray array = jsonObject.optJSONArray("result");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = (JSONObject) array.get(i);
                                        GGXX ggxx = new GGXX();
                                        ggxx.title = object.optString("title");
                                        ggxx.content = object.optString("content");
                                        ggxx.modtime = object.optString("modtime");
                                        ggxx.photo = object.optString("photo");
                                        ggxx.gxxtid = object.optInt("gxxtid");
                                        ggxxes.add(ggxx);
                                    }
                                    if(ggxxes.size()==0){
                                        // initView adds a spacer footer, so a count of exactly 1
                                        // means the hint is not attached yet; the check keeps the
                                        // hint from being added twice.
                                        if(listView.getFooterViewsCount()==1){
                                            listView.addFooterView(textView);
                                        }
                                    }else{
                                        listView.removeFooterView(textView);
                                    }
                                    ggxxAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(mContext, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void initView() {
        topTvLayout = (LinearLayout) findViewById(R.id.top_tv_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        loading = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listview);
        // A blank footer with a 10-pixel minimum height pads the list bottom, and it is the single
        // footer that initData's count check expects.
        View view = new View(this);
        view.setMinimumHeight(10);
        listView.addFooterView(view);
        ggxxAdapter = new GGXXAdapter();
        listView.setAdapter(ggxxAdapter);
    }

    private void addListener() {
        // Swipe refresh reloads whichever category is held in type.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG,"类型："+type);
                initData(type);
            }
        });
    }

    /**
     * Reads ggxxes directly, so callers change that list and then call notifyDataSetChanged.
     */
    class GGXXAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ggxxes.size();
        }

        @Override
        public Object getItem(int position) {
            return ggxxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: children are looked up once per inflated row view and taken from
            // the tag when the view is recycled.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_ggxx, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GGXX ggxx = ggxxes.get(position);
            // Characters at indices 6 to 18 of modtime are parsed as epoch milliseconds, so
            // modtime must be at least 19 characters long with digits in that range.
            Date date = new Date(Long.parseLong(ggxx.modtime.substring(6, 19)));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            String timestr = sdf.format(date);
            holder.time.setText(timestr);
            holder.title.setText(ggxx.title);
            holder.content.setText(ggxx.content);
            // Picasso rejects an empty path, so an entry without a photo is pointed at the site
            // root, and the value is stored back into the entry.
            if (TextUtils.isEmpty(ggxx.photo)) {
                ggxx.photo = "http://app.cityinfo.example/";
            }
            // resize with centerCrop fills the 200 by 200 target without stretching, cropping
            // whatever overflows.
            Picasso.with(mContext)
                    .load(ggxx.photo)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .resize(200, 200)
                    .centerCrop()
                    .into(holder.img);
            // The page title passed is the selected tab's label at tap time, not the entry's own
            // title; the page is chosen by gxxtid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", "http://app.cityinfo.example//GXXT/view.aspx?id="+ggxx.gxxtid);
                    goToWithData(DefaultWebViewActivity.class,bundle);
                }
            });
            return convertView;
        }

        /**
         * Holds one row's child views so recycled rows skip the lookups.
         */
        class ViewHolder{
            TextView time,title,content;
            ImageView img;
        }
    }
}
