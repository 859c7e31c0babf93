/*
 * Shows a pull-to-refresh list of service stars for the stored user's project, fetched from a
 * server, and lets the user vote for one. onViewCreated reads the "status" argument and finds the
 * views, and onActivityCreated then wires the refresh gesture and starts the first load, so the
 * views exist before any request runs. Each load hides the list behind a loading view, and 1.5 s
 * after a reply it fills a StarAdapter or adds a hint footer when no stars came back. The shared
 * status field also decides, row by row, whether the vote button shows; a click posts a vote and
 * reports the server's answer in a toast.
 */
package com.android.tlkj.gaotang.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.data.PreferenceManager;
import com.android.tlkj.gaotang.data.model.Star;
import com.android.tlkj.gaotang.data.model.Stars;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.adapter.BaseListAdapter;
import com.android.tlkj.gaotang.util.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends BaseFragment {
    public static final String TAG = "StarListFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private View mLoadingView;
    /**
     * Hint footer built in onViewCreated. It is attached below the list only when a load returns
     * no stars, and removed again when stars arrive.
     */
    TextView textView;


    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_star_list, container, false);

    }


    /**
     * Taken from the fragment arguments and sent with every list request. In each row, 0 shows the
     * vote button, and any other value hides it and styles the vote count as a badge.
     */
    private int status = 0;

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = Utils.hintView(getActivity(), "暂无评选活动...");
        // The fragment must be created with an arguments Bundle; a missing "status" key reads as 0
        // through Bundle.getInt.
        status = getArguments().getInt("status");

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mLoadingView = view.findViewById(R.id.loading);
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
        // The first load runs only once the views found in onViewCreated exist; each pull to
        // refresh repeats the same request.
        fillDataFromNet();
    }

    public void fillDataFromNet() {
        // Without a stored user no request is made and the views are left as they are.
        if (User.getUserFromDb() == null) return;

        RequestParams params = new RequestParams();
        // Asks for rows 1 to 100 in a single request; no further pages are ever requested.
        params.put("startindex", "1");
        params.put("endindex", "100");
        params.put("xmid", User.getUserFromDb().xmid);
        params.put("seasonid", 0);
        params.put("status", status);
        params.put("ukey", User.getUserFromDb().uid);
        // onStart runs before the request goes out, hiding the list and showing the loading view;
        // onFailure and onSuccess both undo that.
        AsyncHttpHelper.post("api/get_service-star.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                if (!TextUtils.isEmpty(responseString))
                    Log.e(TAG, "服务明星列表：" + responseString);
                // On failure the list comes back with its previous contents; the toast is shown
                // only while the fragment is still attached.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mListView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "获取失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                // An empty body stops the refresh indicator and shows the list again, as a failure
                // does, and returns at once.
                if (TextUtils.isEmpty(responseString)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    return;
                }
                Log.e("StarFragment", "列表数据：" + responseString);
                // new Handler() binds to the current thread's looper, so the runnable runs on the
                // same thread as this callback, 1500 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mListView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);

                        // Stars.fromJson can return null; a null list and an empty list both take
                        // the else branch.
                        ArrayList<Star> stars = Stars.fromJson(responseString);
                        if (stars != null && stars.size() != 0) {
                            // Drops a hint footer left by an earlier empty load, so it does not
                            // sit below real rows.
                            mListView.removeFooterView(textView);
                            Log.d("StarFragment", "stars.size=" + stars.size());
                            // The fragment may have been detached during the 1.5 s delay, and the
                            // adapter needs a live activity as its context.
                            if (getActivity() != null) {
                                StarAdapter mAdapter = new StarAdapter(getActivity(), stars);
                                mListView.setAdapter(mAdapter);
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "暂无数据..", Toast.LENGTH_LONG).show();
                                // The footer is added before setAdapter, which older ListView
                                // versions require; one added by an earlier empty result goes first.
                                mListView.removeFooterView(textView);
                                mListView.addFooterView(textView);
                                StarAdapter mAdapter = new StarAdapter(getActivity(), stars);
                                mListView.setAdapter(mAdapter);
                            }
                        }
                    }
                }, 1500);
            }

            @Override
            public void onStart() {
                mListView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the star's ID and season, the project id from preferences rather than from the user
     * record, and the user key. The result is only shown as a toast, and the list is not reloaded,
     * so a row's vote count changes only after the next refresh.
     */
    private void startVote(final Star star) {
        RequestParams params = new RequestParams();
        params.put("starId", star.ID);
        params.put("seasonId", star.SeasonID);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("ukey", User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/post_service-star-vote.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                Log.d("StarFragment", "onFailure" + responseString);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "投票失败，请检查网络连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                Log.d("StarFragment", "onSuccess" + responseString);
                // The answer may come after the user has left this list.
                if (getActivity() == null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // optString returns "" for a missing key, so a reply without "code" falls into
                    // the else branch rather than throwing.
                    if (jsonObject.optString("code").equals("1")) {
                        // 投票成功
                        Toast.makeText(getActivity(), "投票成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = jsonObject.optString("message");
                        // Any code other than "1" shows the server's message when one is given;
                        // with no message the vote fails silently.
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "投票失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds Star items to rows using the base adapter's inflater and context; the list is untyped,
     * so getItem results are cast to Star.
     */
    private class StarAdapter extends BaseListAdapter {

        public StarAdapter(final Context context, final List list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Holder holder;
            // A Holder is built once for each newly inflated row and stored as its tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_service_star, null);
                holder = new Holder();
                holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.jobNumber = (TextView) convertView.findViewById(R.id.title_job_number);
                holder.telNumber = (TextView) convertView.findViewById(R.id.title_tel);
                holder.voteBut = (TextView) convertView.findViewById(R.id.vote_but);

                holder.seasonname = (TextView) convertView.findViewById(R.id.seasonname);
                holder.descriptionTev = (TextView) convertView.findViewById(R.id.description_tev);
                holder.numberTev = (TextView) convertView.findViewById(R.id.number_tev);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Star star = (Star) getItem(position);
            // invalidate drops Picasso's cached image for this photo URL, so every bind fetches it
            // again; the launcher icon is shown while loading and on error.
            Picasso.with(mContext).invalidate("http://app.server.example/" + star.photo);
            Picasso.with(mContext).load("http://app.server.example/" + star.photo).
                    error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.avatar);
            holder.titleName.setText(star.YGXM);
            // Prefixing "" makes a String; passing a bare int to setText would be read as a string
            // resource ID.
            holder.jobNumber.setText("" + star.YGID);

            holder.telNumber.setText(star.YGZH);
            holder.descriptionTev.setText("描述：" + star.Content);

            holder.seasonname.setText("评选活动：" + star.SeasonName);
            holder.numberTev.setText("得票数：" + star.voteNum);
            holder.voteBut.setText("给TA投票");
            // The listener is replaced on every bind, so a recycled row votes for the star it
            // currently shows, not the one it was first built for.
            holder.voteBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVote(star);
                }
            });
            // Both branches set visibility, text colour, padding and background, because a
            // recycled row keeps whatever the previous bind applied. The badge padding of 20 and 5
            // is in pixels.
            if (status == 0) {
                holder.voteBut.setVisibility(View.VISIBLE);
                holder.numberTev.setTextColor(Color.parseColor("#3E3A39"));
                holder.numberTev.setPadding(0, 0, 0, 0);
                holder.numberTev.setBackground(null);

            } else {
                holder.numberTev.setBackgroundResource(R.drawable.btn_fuwumingxing);
                holder.numberTev.setTextColor(Color.WHITE);
                holder.numberTev.setPadding(20, 5, 20, 5);
                holder.voteBut.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * One Holder per inflated row, storing that row's child views for reuse across binds.
     */
    private class Holder {
        public ImageView avatar;
        public TextView titleName;
        public TextView jobNumber;
        public TextView telNumber;
        public TextView voteBut;
        public TextView seasonname;
        public TextView numberTev;
        public TextView descriptionTev;
    }
}
