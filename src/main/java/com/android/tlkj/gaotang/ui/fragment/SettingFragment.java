/*
 * Builds the settings screen: a header with the locally stored user's name, project name, score
 * and avatar, above a fixed seven-row menu whose taps open the profile, choose a default room,
 * open web pages, invite family, clear the cache or check for updates. The user record is re-read
 * from the local database at almost every use rather than cached in a field. The menu rows live in
 * one shared list that the adapter, the click switch, refreshRoom and the cache task all address
 * by position, so the insertion order in initListView is a contract. Choosing a room flows
 * getRoomList, then selectRoom, then editRoom, then refreshRoom. The check-in button posts to the
 * server and writes any returned score back to the user record and the header.
 */
package com.android.tlkj.gaotang.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.data.PreferenceManager;
import com.android.tlkj.gaotang.data.model.Room;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.AboutUsActivity;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.InviteFamilyActivity;
import com.android.tlkj.gaotang.ui.activity.LoginActivity;
import com.android.tlkj.gaotang.ui.activity.RoomWebActivity;
import com.android.tlkj.gaotang.ui.activity.UserProfileActivity;
import com.android.tlkj.gaotang.update.HandyUpdate;
import com.android.tlkj.gaotang.update.UpdateParam;
import com.android.tlkj.gaotang.util.AndroidUtils;
import com.android.tlkj.gaotang.util.DataCleanManager;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings tab fragment; all view fields stay null until onActivityCreated runs initView, so none
 * of the methods that touch them may run earlier.
 */
public class SettingFragment extends BaseFragment {

    public static final String TAG = "SettingFragment";

    /**
     * View references bound once in initView from the inflated fragment layout.
     */
    TextView scoreTv;
    ListView mListView;
    Button signIn;
    TextView mName;
    TextView mAdd;
    ImageView mAvatar;
    Button exit;
    SettingAdapter settingAdapter;

    /**
     * Backing data for the menu; the adapter holds this same list instance, so editing a row's
     * content and calling notifyDataSetChanged redraws it without rebuilding the adapter.
     */
    List<Setting> mlist = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; view lookups wait for onActivityCreated, when getView() already
        // returns this layout.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because initListView sets the adapter on mListView, which
        // initView looks up.
        initView();
        initListView();
        // Empty footer so the last list item is followed by a divider
        TextView textView = new TextView(getActivity());
        mListView.addFooterView(textView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called from editRoom after a room is saved; re-reads the user so the header and menu row 1
     * show the newly chosen room name.
     */
    public void refreshRoom() {
        User user = User.getUserFromDb();
        mName.setText(user.name);
        mAdd.setText(user.xmmc);

        if (user.xmmc.equals("游客")) {
            mAdd.setText(user.xmmc);
        }
        // Row 1 is the room row by insertion order in initListView; changing that order requires
        // changing this index.
        mlist.get(1).content = "默认房间：" + User.getUserFromDb().xmmc;
        settingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is used by both entry points to the profile screen, so on return the
        // avatar is reloaded from whatever photo path is now stored.
        if (requestCode == 1000) {
            Picasso.with(getActivity()).load("http://app.service.example/" + User.getUserFromDb().photo).
                    error(R.drawable.ic_launcher).into(mAvatar);
        }
    }

    /**
     * Looks up the header views, fills them from the stored user and wires the check-in, logout
     * and profile-header clicks.
     */
    private void initView() {
        User user = User.getUserFromDb();

        scoreTv = (TextView) getView().findViewById(R.id.have_score_tv);
        mListView = (ListView) getView().findViewById(R.id.setting_listview);
        signIn = (Button) getView().findViewById(R.id.user_signin);
        mName = (TextView) getView().findViewById(R.id.user_name);
        mAdd = (TextView) getView().findViewById(R.id.user_add);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        exit = (Button) getView().findViewById(R.id.setting_exit);
        // Score is stored on the user record as a string and shown as is; checkIn later overwrites
        // both the record and this view.
        scoreTv.setText(User.getUserFromDb().Score);
        mName.setText(user.name);

        mAdd.setText(user.xmmc);

        if (user.xmmc.equals("游客")) {
            mAdd.setText(user.xmmc);
        }
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout deletes the local user record, then opens the login screen and finishes
                // the host activity so Back cannot return to this screen.
                User.deleteUser();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });

        // The stored photo value is a path appended to the service base URL; if loading fails, the
        // launcher icon is shown instead.
        Picasso.with(getActivity()).load("http://app.service.example/" + User.getUserFromDb().photo).
                error(R.drawable.ic_launcher).into(mAvatar);

        // Tapping the header opens the same profile screen as menu row 0, with the same request
        // code, so onActivityResult handles both.
        getView().findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "个人设置");
                goToWithDataForResult(UserProfileActivity.class, bundle, 1000);
            }
        });
    }

    /**
     * Fills the seven menu rows in a fixed order and maps tapped positions back to actions by that
     * same order.
     */
    private void initListView() {
        String currentVersion = AndroidUtils.getVersion(getActivity());
        // Clearing first keeps a repeated call from appending a second set of rows.
        mlist.clear();
        mlist.add(new Setting(R.drawable.shezhi, "个人设置"));
        mlist.add(new Setting(R.drawable.room, "默认房间   " + User.getUserFromDb().xmmc));
        mlist.add(new Setting(R.drawable.shezhi2, "完善信息"));
        mlist.add(new Setting(R.drawable.yaoqing, "邀请家人"));
        // Measuring the cache size can throw; the fallback still adds a row here, so the cache row
        // stays at index 4 and every later row keeps its position.
        try {
            mlist.add(new Setting(R.drawable.qingchu, "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
            mlist.add(new Setting(R.drawable.qingchu, "清除缓存："));
        }
        mlist.add(new Setting(R.drawable.guanyu, "关于我们"));
        mlist.add(new Setting(R.drawable.guanyu, "当前版本：" + currentVersion));

        settingAdapter = new SettingAdapter(getActivity(), mlist);
        mListView.setAdapter(settingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 6 follow the add order above; the empty footer added in
                // onActivityCreated sits at position 7 and matches no case, so tapping it does
                // nothing.
                switch (position) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "个人设置");
                        goToWithDataForResult(UserProfileActivity.class, bundle, 1000);
                        break;
                    case 1:
                        // Row 1 does not change the room directly; it first fetches the user's
                        // rooms and then shows a chooser dialog.
                        getRoomList();
                        break;
                    case 2:
                        User user = User.getUserFromDb();
                        Bundle userBundle = new Bundle();
                        userBundle.putString("title", "完善个人信息");
                        // The web page receives the user's uid and project id as query parameters.
                        userBundle.putString("url", "http://app.service.example/Account/Complete.aspx?ukey=" + user.uid + "&xmid=" + user.xmid);
                        goToWithDataForResult(DefaultWebViewActivity.class, userBundle, HomeActivity.WANSHAN);
                        break;
                    case 3:
                        Bundle family = new Bundle();
                        family.putString("title", "邀请家人");
                        goToWithData(InviteFamilyActivity.class, family);
                        break;
                    case 4:
                        // Deleting cache files runs on a background thread; onPostExecute runs on
                        // the UI thread, where it is allowed to touch the list and the adapter.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                DataCleanManager.clearAllCache(getActivity());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                try {
                                    // Re-measures after clearing and rewrites row 4 in place; if
                                    // measuring fails, the row keeps its old text.
                                    mlist.get(4).content = "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity());
                                    settingAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.execute();
                        break;
                    case 5:
                        Bundle abundle = new Bundle();
                        abundle.putString("url", "http://app.service.example//other/Company.aspx");
                        abundle.putString("title", "关于我们");
                        goToWithData(AboutUsActivity.class, abundle);
                        break;
                    case 6:
                        // Starts the update check against the version endpoint with an update
                        // prompt enabled, then immediately toasts the installed version without
                        // waiting for the check.
                        HandyUpdate.update(getActivity(), "http://app.service.example/api/get_checkversion.ashx?type=1", new UpdateParam.Builder(getActivity())
                                .setUpdatePrompt(true).build());
                        String currentVersion = AndroidUtils.getVersion(getActivity());
                        Toast.makeText(getActivity(), "当前版本：" + currentVersion, Toast.LENGTH_SHORT).show();

                        break;

                }

            }
        });


    }

    /**
     * Fetches the user's bound rooms and, on a valid reply, opens the room chooser; a
     * non-cancelable progress dialog blocks the screen until the callback arrives.
     */
    public void getRoomList() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Ion is given the fragment as its context, and the only query parameter is the user's
        // uid.
        Ion.with(this)
                .load("http://app.service.example//Api/get_UserRoom.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is dismissed first on every outcome, success or failure, so
                        // it can never stay up after the reply.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result != null) {
                            Log.e(TAG, "绑定房间列表：" + result);
                        }
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.showToast(getContext(), "网络连接失败");
                        } else {
                            // A null parse result and a reply flagged invalid are told apart: the
                            // first shows a generic failure toast, the second shows the server's
                            // own message.
                            Room.RoomResult roomResult = GsonUtils.fromJson(result, Room.RoomResult.class);
                            if (roomResult != null) {
                                if (roomResult.isValid()) {
                                    roomList = roomResult.list;
                                    // The label array is sized to the list here, so selectRoom can
                                    // fill exactly one label per room.
                                    rooms = new String[roomList.size()];
                                    selectRoom(roomList);
                                } else {
                                    ToastUtil.showToast(getContext(), roomResult.message);
                                }
                            } else {
                                ToastUtil.showToast(getContext(), "获取数据失败");
                            }
                        }
                    }
                });
    }

    /**
     * Shared between the dialog's single-choice listener and its confirm button; selectRoom resets
     * it to 0 each time it opens the dialog.
     */
    private int checkedRoomIndex = 0;
    private String[] rooms;
    private List<Room> roomList = new ArrayList<>();

    /**
     * Shows a single-choice dialog of room area names; confirming saves the chosen room, and the
     * other button opens the room-binding web page.
     */
    private void selectRoom(final List<Room> list) {
        checkedRoomIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            rooms[i] = list.get(i).area;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择默认房间");
        // The first room is preselected, so confirming without tapping an item picks index 0.
        builder.setSingleChoiceItems(rooms, checkedRoomIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkedRoomIndex = which;
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With an empty list the dialog shows no items, and confirm only closes it.
                if (list != null && list.size() > 0) {
                    editRoom(list.get(checkedRoomIndex));
                }
            }
        });
        // The negative button is used for binding a new room rather than cancelling; it launches
        // the bind page with the uid and request code 1080.
        builder.setNegativeButton("绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.service.example//api/Extention/bind-wxf.aspx?ukey=" + User.getUserFromDb().uid);
                bundle.putString("title", "绑定房间");
                goToWithDataForResult(RoomWebActivity.class, bundle, 1080);
            }
        });
        // The dialog cannot be dismissed with Back or an outside tap, only through its two
        // buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Copies the chosen room's area, building, unit, room and project ids onto the stored user,
     * saves it, then refreshes the header and room row from the saved record.
     */
    public void editRoom(Room room) {
        User user = User.getUserFromDb();
        user.xmmc = room.area;
        user.ldbh = room.ldbh;
        user.unitid = room.unitid;
        user.roomid = room.roomid;
        user.xmid = room.xmid;
        user.save();
        refreshRoom();
    }

    /**
     * Posts a sign-in with the user's uid and the project id kept in preferences; a successful
     * reply may carry a new score.
     */
    private void checkIn() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The reply can arrive after the fragment is detached, when getActivity() is null,
                // so the toast is only shown while it is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject jsonRoot = new JSONObject(responseString);

                    String code = jsonRoot.optString("code");
                    // A code of "1" means success; any other non-empty code shows the server
                    // message, and an empty code shows nothing.
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            Toast.makeText(getActivity(), "签到成功...", Toast.LENGTH_SHORT).show();
                            JSONArray resultArray = jsonRoot.optJSONArray("result");
                            String newScore = "";
                            // The loop keeps the score of the last array element: for a result of
                            // [{score:"10"},{score:"15"}], newScore ends as "15".
                            for (int i = 0; i < resultArray.length(); i++) {
                                newScore = resultArray.optJSONObject(i).optString("score");
                            }
                            // An empty score leaves the stored user and the header unchanged.
                            if (!TextUtils.isEmpty(newScore)) {
                                User user = User.getUserFromDb();
                                user.Score = newScore;
                                user.save();
                                updateScore(newScore);
                            }
                        } else {
                            String message = jsonRoot.optString("message");
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or applying the reply is printed and otherwise
                    // dropped, so the user sees no message for it.
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateScore(String score) {
        scoreTv.setText(score);
    }

    /**
     * Adapter over the shared settings list, showing one icon and one line of text per row.
     */
    private class SettingAdapter extends BaseAdapter {
        protected Context mContext;
        protected LayoutInflater mInflater;
        protected List<Setting> mList;

        private SettingAdapter(Context context, List<Setting> list) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, giving zero rows.
            if (mList == null) {
                return 0;
            } else
                return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, matching the position-based switch in the click
            // handler.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a recycled row reuses the lookups stored in its tag instead of
            // calling findViewById again.
            HoldView holdView;
            if (convertView == null) {
                // Inflated without a parent, so the list applies its own layout parameters to the
                // row.
                convertView = mInflater.inflate(R.layout.item_setting, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            holdView.icon.setImageResource(mList.get(position).icon);
            holdView.content.setText(mList.get(position).content);
            return convertView;
        }


        /**
         * Caches the icon and text views of one row layout.
         */
        class HoldView {
            ImageView icon;
            TextView content;

            public HoldView(View v) {
                icon = (ImageView) v.findViewById(R.id.item_icon);
                content = (TextView) v.findViewById(R.id.content);
            }
        }
    }

    /**
     * One menu row; content is mutable so handlers can change a row's text in place before
     * notifying the adapter.
     */
    private class Setting {
        int icon;
        String content;

        Setting(int icon, String content) {
            this.icon = icon;
            this.content = content;
        }
    }
}
