/*
 * Loads the current user's complaints and suggestions from a remote service and shows them as a
 * list. Once the activity exists, initViews finds the ListView and starts the first request, and
 * refresh repeats the same request. Each successful reply is parsed into Complain objects, and a
 * new anonymous adapter over that list replaces the previous one. A hint footer appears only when
 * the list is empty. Each row shows the entry's kind, text, submit time and image, switches
 * between answered and pending blocks depending on whether an answer exists, and opens a web page
 * for that entry on tap.
 */
package com.android.tlkj.gaotang.ui.isnew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.data.model.Complain;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.fragment.BaseFragment;
import com.android.tlkj.gaotang.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉建议列表
 */
public class ComplainListFragment extends BaseFragment {
    /**
     * Tag used when logging the raw reply in getListData.
     */
    public static final String TAG = "ComplainListFragment";
    /**
     * Looked up in initViews; its adapter is replaced on every successful load.
     */
    ListView listView;
    /**
     * Hint row built once in onActivityCreated and reused as the list footer whenever a load
     * returns no entries.
     */
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the ListView inside is looked up later in initViews, once
        // getView() returns this layout.
        return inflater.inflate(R.layout.fragment_complainlist,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before initViews because the first request's callback may add it as a footer.
        textView = Utils.hintView(getActivity(), "暂无相关数据...");
        initViews();
    }

    /**
     * Public entry for reloading; it sends the same full request as the first load.
     */
    public void refresh(){
        getListData();
    }

    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.listview);
        getListData();
    }

    /**
     * Requests entries 0 through 999 in one call, keyed by the stored user's uid and xmid. The
     * callback then shows a network toast on error, shows the server message when code is not 1,
     * or builds a fresh adapter when code is 1.
     */
    private void getListData() {
        Ion.with(getActivity())
                .load("http://app.cityinfo.example/api/get_suggests.ashx")
                .addQuery("startindex", "0")
                .addQuery("endindex", "999")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("xmid", User.getUserFromDb().xmid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (!TextUtils.isEmpty(result)) {
                            Log.e(TAG, "投诉建议列表：" + result);
                        }
                        // The fragment may be detached by the time the reply arrives. Without an
                        // activity there is no context for toasts or for the row inflater, so the
                        // reply is dropped after logging.
                        if (getActivity() == null) {
                            return;
                        }
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "网络错误...", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt yields 0 when code is absent, which falls through to the
                                // message toast branch.
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                if (code == 1) {
                                    final List<Complain> complainList = new ArrayList<Complain>();
                                    JSONArray array = jsonObject.optJSONArray("result");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = (JSONObject) array.get(i);
                                        Complain complain = new Complain();
                                        complain.title = object.optString("title");
                                        complain.suggestid = object.optInt("suggestid");
                                        complain.content = object.optString("content");
                                        complain.typeid = object.optInt("typeid");
                                        complain.answer = object.optString("answer");
                                        // tjsj is kept as the raw string and is only turned into a
                                        // date in getView.
                                        complain.tjsj = object.optString("tjsj");
                                        complain.pic = object.optString("pic");
                                        complainList.add(complain);
                                    }
                                    // Removing the hint first keeps at most one hint footer across
                                    // refreshes; it is added back, before setAdapter, only for an
                                    // empty result.
                                    listView.removeFooterView(textView);
                                    if (complainList.size() == 0) {
                                        listView.addFooterView(textView);
                                    }
                                    // A new adapter per load captures this load's complainList, so
                                    // rows from an earlier load are never mixed in.
                                    listView.setAdapter(new BaseAdapter() {
                                        @Override
                                        public int getCount() {
                                            return complainList.size();
                                        }

                                        @Override
                                        public Object getItem(int position) {
                                            return complainList.get(position);
                                        }

                                        @Override
                                        public long getItemId(int position) {
                                            return position;
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            ViewHolder holder;
                                            // View-holder reuse: children are looked up once when
                                            // a row view is inflated, then fetched from the tag
                                            // when the view is recycled.
                                            if (convertView == null) {
                                                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_complain, null);
                                                holder =new ViewHolder();
                                                holder.img = (ImageView) convertView.findViewById(R.id.img);
                                                holder.title = (TextView) convertView.findViewById(R.id.title);
                                                holder.type = (TextView) convertView.findViewById(R.id.type);
                                                holder.time = (TextView) convertView.findViewById(R.id.time);
                                                holder.content = (TextView) convertView.findViewById(R.id.content);
                                                holder.weichuli = (TextView) convertView.findViewById(R.id.weichuli);
                                                holder.answer = (TextView) convertView.findViewById(R.id.answer);
                                                holder.answertime = (TextView) convertView.findViewById(R.id.answertime);
                                                holder.chuli = convertView.findViewById(R.id.chuli);
                                                convertView.setTag(holder);
                                            }else{
                                                holder = (ViewHolder) convertView.getTag();
                                            }
                                            final Complain complain = complainList.get(position);
                                            // typeid 1 labels the row as a complaint and any other
                                            // value as a suggestion; the colour set here is
                                            // replaced below according to the answer state.
                                            if(complain.typeid==1){
                                                holder.type.setText("投诉");
                                                holder.type.setBackgroundColor(Color.parseColor("#EB252A"));
                                            }else{
                                                holder.type.setText("建议");
                                                holder.type.setBackgroundColor(Color.parseColor("#20DECE"));
                                            }
                                            holder.title.setText(complain.title);
                                            holder.content.setText(complain.content);
                                            // Takes the 13 characters at indices 6 to 18 of tjsj
                                            // and reads them as epoch milliseconds. A tjsj shorter
                                            // than 19 characters throws
                                            // StringIndexOutOfBoundsException, and a non-digit in
                                            // that range throws NumberFormatException.
                                            Date date = new Date(Long.parseLong(complain.tjsj.substring(6, 19)));
                                            // A new formatter is built per row; the pattern gives
                                            // year, month, day and a 24-hour time in the device's
                                            // default time zone.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
                                            String timestr = sdf.format(date);
                                            holder.time.setText(timestr);

                                            // A non-empty answer marks an entry as handled: the
                                            // reply block is shown, the pending marker is hidden,
                                            // and the kind label turns gray.
                                            if (!TextUtils.isEmpty(complain.answer)) {
                                                holder.chuli.setVisibility(View.VISIBLE);
                                                holder.weichuli.setVisibility(View.GONE);
                                                holder.answer.setText("回复：" + complain.answer);
                                                holder.answertime.setText(complain.answer);
                                                holder.type.setBackgroundColor(Color.GRAY);
                                            }else{
                                                // Recycled row views may still carry another entry's
                                                // handled state, so this branch resets both blocks
                                                // and restores the label colour by kind.
                                                holder.chuli.setVisibility(View.GONE);
                                                holder.weichuli.setVisibility(View.VISIBLE);
                                                if(complain.typeid==1){
                                                    holder.type.setBackgroundColor(Color.parseColor("#EB252A"));
                                                }else{
                                                    holder.type.setBackgroundColor(Color.parseColor("#20DECE"));
                                                }
                                            }
                                            // Picasso rejects an empty path, so an entry without a
                                            // picture is pointed at the site root. The launcher
                                            // icon serves as placeholder and as the image after a
                                            // failed load. The replacement is stored back into the
                                            // entry, so later binds skip this step.
                                            if (TextUtils.isEmpty(complain.pic)) {
                                                complain.pic = "http://app.cityinfo.example/";
                                            }
                                            Picasso.with(getActivity())
                                                    .load(complain.pic)
                                                    .placeholder(R.drawable.ic_launcher)
                                                    .error(R.drawable.ic_launcher)
                                                    .resize(200,200)
                                                    .into(holder.img);
                                            // The listener is replaced on every bind, so a
                                            // recycled row opens the entry now at its position,
                                            // passing that entry's suggestid to the web page.
                                            convertView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(getActivity(), DefaultWebViewActivity.class)
                                                    .putExtra("title","处理反馈")
                                                    .putExtra("url","http://app.cityinfo.example/suggestion/view.aspx?id="+complain.suggestid));
                                                }
                                            });
                                            return convertView;
                                        }

                                        // Holds one row's child views; chuli is the container that
                                        // holds the reply text and reply time.
                                        class ViewHolder {
                                            ImageView img;
                                            TextView title, type, time, content, weichuli,answer,answertime;
                                            View chuli;
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });


    }
}
