/*
 * Lists notices. On create and on each pull-to-refresh, it posts the stored user's uid and project
 * id to the notice endpoint, refills the shared notices list from the reply and redraws. A valid
 * empty reply shows a hint footer. An unreadable or invalid reply shows a toast and keeps the old
 * list, and a network failure is only logged. The loading view and refresh spinner clear when the
 * request ends either way.
 */
package com.android.tlkj.gaotang.ui.isnew;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.async.HandyResponseHandler;
import com.android.tlkj.gaotang.data.model.NewsHeader;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.ToolbarActivity;
import com.android.tlkj.gaotang.ui.adapter.BaseListAdapter;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.android.tlkj.gaotang.util.Utils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知公告
 */
public class TZGGActivity extends ToolbarActivity {
    private SwipeRefreshLayout refreshLayout;
    private View loading;
    private ListView listView;
    private TextView textView;
    /**
     * Shared by reference with NoticeAdapter, so refilling it here is what the list shows after
     * notifyDataSetChanged.
     */
    private final List<NewsHeader> notices = new ArrayList<>();
    private BaseListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggxx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        loading = findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listview);
        // Hint footer for an empty list; it is added only after a valid reply with no items.
        textView = Utils.hintView(this, "这里还什么都没有\n敬请期待~");
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    private void getData() {
        // Removed first so repeated refreshes never add the footer twice.
        listView.removeFooterView(textView);
        loading.setVisibility(View.VISIBLE);
        // Reads the user saved at login for uid and xmid.
        User user = User.getUserFromDb();
        RequestParams params = new RequestParams();
        params.put("ukey", user.uid);
        params.put("xmid", user.xmid);
        // Asks for items 0 through 999 in one request, with type "2".
        params.put("startindex", "0");
        params.put("endindex", "999");
        params.put("type", "2");
        AsyncHttpHelper.post("api/get_notice.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                if (result == null) {
                    Toast.makeText(mContext, R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!result.isValid()) {
                    Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The old items are cleared only after a valid reply arrives.
                notices.clear();
                notices.addAll(result.list);
                if (notices.isEmpty()) {
                    listView.addFooterView(textView);
                }
                adapter.notifyDataSetChanged();
            }

            // Runs after success or failure, so a failed request still hides the loading view and
            // stops the spinner.
            @Override
            public void onFinish() {
                loading.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private class NoticeAdapter extends BaseListAdapter {

        NoticeAdapter() {
            super(TZGGActivity.this, notices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_ggxx, parent, false);
                // The picture view is hidden once at inflation, and recycled cells keep it hidden.
                convertView.findViewById(R.id.img).setVisibility(View.GONE);
            }
            NewsHeader notice = notices.get(position);
            // Characters 6 through 18 of modtime are read as epoch milliseconds, so
            // "/Date(1500000000000)/" gives 1500000000000. That time is formatted in the device's
            // time zone, and the HTML content is reduced to trimmed plain text.
            Date date = new Date(Long.parseLong(notice.modtime.substring(6, 19)));
            ((TextView) convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(date));
            ((TextView) convertView.findViewById(R.id.title)).setText(notice.title);
            ((TextView) convertView.findViewById(R.id.content)).setText(Html.fromHtml(notice.content).toString().trim());
            return convertView;
        }
    }
}
