/*
 * Runs the main screen after login and redirects to LoginActivity when no stored user or project
 * id exists. Otherwise onCreate asks for storage permission to check for updates, starts and binds
 * the polling NoticeService, builds the tab bar and toolbar, downloads loading pictures, registers
 * the device with JPush, and fetches the user's rooms, which opens a room-choice dialog. Tabs 0, 1
 * and 4 swap fragments through createFragment, while tabs 2 and 3 launch other activities.
 * onActivityResult uses request codes to refresh the user, force a re-login, restore the home
 * toolbar or reload rooms. userBean holds a copy of user fields and is serialized to preferences
 * before the shop page opens.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.UserBean;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.async.ProgressResponseHandler;
import com.android.tlkj.gaotang.data.PreferenceManager;
import com.android.tlkj.gaotang.data.model.Room;
import com.android.tlkj.gaotang.data.model.TUPIAN;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.polling.NoticeService;
import com.android.tlkj.gaotang.polling.NoticeUtils;
import com.android.tlkj.gaotang.ui.fragment.AtHomeFragment;
import com.android.tlkj.gaotang.ui.fragment.GDMapWebViewFragment;
import com.android.tlkj.gaotang.ui.fragment.LSServiceFragment;
import com.android.tlkj.gaotang.ui.fragment.SettingFragment;
import com.android.tlkj.gaotang.ui.isnew.Social2Activity;
import com.android.tlkj.gaotang.ui.view.HomeBarView;
import com.android.tlkj.gaotang.update.HandyUpdate;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.android.tlkj.gaotang.util.SPUtils;
import com.android.tlkj.gaotang.util.Utils;
import com.example.jack.jxshequ.Home_Page;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomeActivity extends CommonFragmentActivity {
    static final String TAG = "HomeActivity";
    /**
     * Used both as the request code for the complete-info page and as the result code
     * onActivityResult expects back; a re-login is forced only when requestCode and resultCode
     * both equal 2018.
     */
    public static final int WANSHAN = 2018;
    /**
     * Bottom tab bar; its listener in setupHomeBar decides which fragment or activity each tab
     * opens, and onActivityResult calls setActiveBar(0) to highlight the home tab again.
     */
    public HomeBarView mHomeBarView;
    ImageView homeTitleImg;
    ImageView rightImg;
    TextView titleTextView;
    LinearLayout titleLeftLayout;
    /**
     * Shows the community name derived from the stored user's xmmc by setXXMCShow; tapping it
     * re-runs getRoomList so the user can pick a different default room.
     */
    TextView areaNameTv;
    //点击返回退出app
    private long exitTime = 0;
    /**
     * Set after each addFragment call to the index just shown; tab 2 returns before reaching it
     * and tab 3 leaves it at 0.
     */
    private int mCurrentIndex;
    //管家绑定服务变量
    private boolean mIsBind = false;

    @Override
    protected void onDestroy() {

        // Guards the unbind because onCreate can finish early for the login redirect without
        // binding, and unbinding a connection that was never bound throws
        // IllegalArgumentException.
        if (mIsBind) {
            unbindService(mConnection);
            mIsBind = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // 判断用户是否存在
        if (User.getUserFromDb() == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            // Both early returns happen before the service is bound and mIsBind is set, so
            // onDestroy skips the unbind in these cases.
            return;
        }
        // 判断用户项目是否存在
        if (TextUtils.isEmpty(PreferenceManager.getXMID(mContext))) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            return;
        }
        // The generated dispatcher calls goUpdate directly when both storage permissions are
        // granted; otherwise it requests them, shows showWhyStorage if a rationale is needed, and
        // the answer arrives through onRequestPermissionsResult.
        HomeActivityPermissionsDispatcher.goUpdateWithPermissionCheck(this);
        // 绑定服务和轮询服务
        NoticeUtils.startPollingService(this, 30, NoticeService.class, "application.my.android.com.myapplication.polling.PollingService");
        // Binding hands mConnection the service binder, which installs the polling listener that
        // writes the notice count onto the home fragment.
        Intent intent = new Intent(this, NoticeService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Set right after bindService without checking its return value, so onDestroy unbinds
        // whenever this point was reached.
        mIsBind = true;
        setupHomeBar();
        // Index 0 matches the AtHomeFragment case in createFragment, so the app opens on the home
        // tab.
        addFragment(0);
        mCurrentIndex = 0;
        downloadLoadingPictures();
        initJPush();
        // Runs on every creation, so each launch shows the progress dialog and then the
        // room-choice dialog.
        getRoomList();

        // Snapshot of the stored user's fields; editRoom refreshes the room-related ones and the
        // shop tab serializes the whole bean to the "user" preferences. editRoom runs only after a
        // dialog button press, by which time onCreate has finished and this field is set.
        userBean = new UserBean();
        userBean.setName(User.getUserFromDb().name);
        userBean.setXmadd(User.getUserFromDb().xmadd);
        userBean.setXmmc(User.getUserFromDb().xmmc);
        userBean.setLdmc(User.getUserFromDb().ldmc);
        userBean.setUnitid(User.getUserFromDb().unitid);
        userBean.setRoomid(User.getUserFromDb().roomid);
        userBean.setLXDH(User.getUserFromDb().LXDH);
        userBean.setTel(User.getUserFromDb().tel);
    }

    /**
     * 初始化JPush
     */
    private void initJPush() {
        //开启JPush推送和别名
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // The alias is the user's uid; the callback only logs, treating result code 0 as success
        // and any other value as failure.
        JPushInterface.setAlias(HomeActivity.this, User.getUserFromDb().uid, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                if (i == 0) {
                    Log.e("++++++========++++++", "别名设置成功");
                } else {
                    Log.e("+++++++========++++++", "别名设置失败");
                }
            }
        });
        // The registration id is sent to the server with the device id, enable "1" and devicetype
        // "1"; the callback only logs the response and does not inspect the exception.
        String jpushRegId = JPushInterface.getRegistrationID(this);
        Ion.with(this)
                .load("http://app.community.example//api/post_devicetoken.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("devicetoken", JPushInterface.getUdid(this))
                .addQuery("enable", "1")
                .addQuery("devicetype", "1")
                .addQuery("jpushRegId", jpushRegId)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e("MainActivity", "上传推送结果：" + result);
                    }
                });
        //推送标签
        Set<String> s = new HashSet<>();
        // The tag set holds the uid alone; resumePush is called again before setTags, and the null
        // callback means the tag outcome is not reported.
        s.add(User.getUserFromDb().uid);
        JPushInterface.resumePush(HomeActivity.this);
        JPushInterface.setTags(getApplicationContext(), s, null);
    }

    /**
     * 应用更新
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void goUpdate() {
        // Reached only through the permission dispatcher once storage access is granted;
        // HandyUpdate gets the version-check endpoint with type=1.
        HandyUpdate.update(mContext, "http://app.community.example/api/get_checkversion.ashx?type=1");
    }

    @Override
    public void setupToolbar() {
        // Puts the toolbar in its home-tab state: white background, back button hidden, logo and
        // area layout shown, text title hidden, sign-in icon shown. The tab 0 branch in
        // setupHomeBar and the 1002 branch in onActivityResult rebuild this same state, so a
        // change here should be mirrored in both.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        homeTitleImg = (ImageView) mToolbar.findViewById(R.id.home_title);
        titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
        rightImg = (ImageView) mToolbar.findViewById(R.id.rightImg);
        titleLeftLayout = (LinearLayout) mToolbar.findViewById(R.id.title_left_layout);
        areaNameTv = (TextView) mToolbar.findViewById(R.id.home_title_area_name);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.white));
        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
        rightImg.setVisibility(View.VISIBLE);
        titleLeftLayout.setVisibility(View.VISIBLE);
        homeTitleImg.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: 点击签到按钮");


                // The title is passed as a Serializable extra in a Bundle rather than with
                // putExtra.
                Intent intent1 = new Intent(HomeActivity.this, QianDaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("title", "签到有礼");
                intent1.putExtras(bundle);
                startActivity(intent1);

            }
        });
        areaNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRoomList();
            }
        });

        // The empty title keeps the action bar from drawing its own text over the custom toolbar
        // views.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
    }

    /**
     * 签到
     */

    private void checkIn() {
        // Posts the user's ukey and project xmid for a sign-in; a non-"1" code shows the server
        // message, and a missing code returns silently.
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(this));
        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(HomeActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();

                Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject jo = new JSONObject(responseString);
                    String code = jo.optString("code");
                    if (TextUtils.isEmpty(code)) return;
                    if (code.equals("1")) {
                        Toast.makeText(HomeActivity.this, "签到成功...", Toast.LENGTH_SHORT).show();
                        // 取新的积分
                        JSONArray array = jo.optJSONArray("result");
                        String newScore = "";
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            newScore = item.optString("score");
                        }
                        if (!TextUtils.isEmpty(newScore)) {
                            User user = User.getUserFromDb();
                            user.Score = newScore;
                            user.save();
                        }
                    } else {
                        String message = jo.optString("message");
                        if (!TextUtils.isEmpty(message))
                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void downloadLoadingPictures() {
        // The last stored "bagversion" is sent as ver, with "new" when nothing is stored yet.
        String ver = (String) SPUtils.get(this, "bagversion", "new");
        Ion.with(this)
                .load("http://app.community.example/api/get_loadingRes.ashx")
                .addQuery("ver", ver)
                .addQuery("ukey", User.getUserFromDb().uid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        TUPIAN tupian = GsonUtils.fromJson(result, TUPIAN.class);
                        if (tupian != null) {
                            if (tupian.code == 1) {
                                // Only the first result entry is used: its picture count, version
                                // and end time go into preferences before the downloads start.
                                SPUtils.put(HomeActivity.this, "bagsize", tupian.result.get(0).pics.size());
                                SPUtils.put(HomeActivity.this, "bagversion", tupian.result.get(0).bagversion);
                                SPUtils.put(HomeActivity.this, "endtime", tupian.result.get(0).enddatetime);
                                for (int i = 0; i < tupian.result.get(0).pics.size(); i++) {
                                    final String url = tupian.result.get(0).pics.get(i).picurl;
                                    final String pjtCode = String.valueOf(tupian.result.get(0).pics.get(i).picid);
                                    // Copied into a final local because the download callback is
                                    // an anonymous class and can only capture effectively final
                                    // values.
                                    final int finalI = i;
                                    // Each picture is cached as <external cache>/bag/<picid>.png;
                                    // the parent directories and the file are created first so Ion
                                    // has a target to write into.
                                    File file = new File(getExternalCacheDir() + "/bag/" + pjtCode + ".png");
                                    if (!file.exists()) {
                                        try {
                                            file.getParentFile().mkdirs();
                                            file.createNewFile();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    Ion.with(HomeActivity.this)
                                            .load("http://app.community.example/" + url)
                                            .write(file)
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    if (e != null) {
                                                        e.printStackTrace();
                                                        return;
                                                    }
                                                    // The saved path is keyed by list position, for
                                                    // example three pictures give keys bagurl0, bagurl1
                                                    // and bagurl2; a failed download writes no key for
                                                    // its index.
                                                    SPUtils.put(HomeActivity.this, "bagurl" + finalI, file.getAbsolutePath());
                                                }
                                            });

                                }
                            }
                        }
                    }
                });
    }
    /**
     * roomList is the latest list from the server, rooms holds the dialog labels built from it,
     * and checkedRoomIndex is the dialog's current choice, reset to 0 each time the dialog opens.
     */
    private List<Room> roomList = new ArrayList<>();
    private String[] rooms;
    private int checkedRoomIndex = 0;

    public void getRoomList() {
        // The progress dialog cannot be cancelled by the user and is dismissed first in the
        // callback, whatever the outcome.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("正在加载...");
        progress.setCancelable(false);
        progress.show();
        Ion.with(this)
                .load("http://app.community.example//Api/get_UserRoom.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (result != null) {
                            // The raw response is logged before the error check, so it is printed
                            // even when an exception came back with it.
                            Log.e(TAG, "绑定房间列表：" + result);
                        }
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.showToast(HomeActivity.this, "网络连接失败");
                            return;
                        }
                        Room.RoomResult roomResult = GsonUtils.fromJson(result, Room.RoomResult.class);
                        if (roomResult != null) {
                            if (!roomResult.isValid()) {
                                ToastUtil.showToast(HomeActivity.this, roomResult.message);
                                return;
                            }
                            // The label array is sized to the new list before selectRoom fills it,
                            // so rooms and roomList stay the same length.
                            roomList = roomResult.list;
                            rooms = new String[roomList.size()];
                            //房间列表选择dialog
                            selectRoom(roomList);

                        } else {
                            ToastUtil.showToast(HomeActivity.this, "获取数据失败");
                        }
                    }
                });
    }

    /**
     * 选择房间
     */
    private void selectRoom(final List<Room> list) {
        // Index 0 is preselected, so pressing confirm without choosing binds the first room.
        checkedRoomIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            rooms[i] = list.get(i).area;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择默认房间");
        builder.setSingleChoiceItems(rooms, checkedRoomIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedRoomIndex = which;
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With an empty list the dialog shows no items and confirm does nothing; "绑定房间" is
                // then the only way forward.
                if (list != null && list.size() > 0) {
                    editRoom(list.get(checkedRoomIndex));
                }
            }
        });
        builder.setNegativeButton("绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.community.example//api/Extention/bind-wxf.aspx?ukey=" + User.getUserFromDb().uid);
                bundle.putString("title", "绑定房间");
                // The binding page is opened for result 1080, and onActivityResult reloads the
                // room list for that code, which shows this dialog again with any new room.
                goToWithDataForResult(RoomWebActivity.class, bundle, 1080);
            }
        });
        // The dialog cannot be dismissed with back, so the user must pick confirm or the binding
        // button.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 修改房间
     */
    private void editRoom(Room room) {
        // Copies the chosen room's area, ldbh, unitid, roomid and xmid onto the stored user and
        // saves it, then reloads the room-related userBean fields from the saved user and
        // refreshes the toolbar label.
        User user = User.getUserFromDb();

        user.xmmc = room.area;
        user.ldbh = room.ldbh;
        user.unitid = room.unitid;
        user.roomid = room.roomid;
        user.xmid = room.xmid;
        user.save();
        userBean.setXmmc(User.getUserFromDb().xmmc);
        userBean.setLdmc(User.getUserFromDb().ldmc);
        userBean.setUnitid(User.getUserFromDb().unitid);
        userBean.setRoomid(User.getUserFromDb().roomid);
        setXXMCShow();
    }

    private void setXXMCShow() {
        if (User.getUserFromDb() != null) {
            if (TextUtils.isEmpty(User.getUserFromDb().xmmc)) {
                areaNameTv.setText("未获取到社区");
                return;
            }
            // Only the part before the first '/' is shown, for example xmmc "A/B/C" displays as
            // "A社区".
            String room = User.getUserFromDb().xmmc;
            String[] r = room.split("/");
            if (r != null && r.length > 0) {
                room = r[0];
            } else {
                areaNameTv.setText("未获取到社区");
            }
            areaNameTv.setText(room + "社区");
        } else {
            areaNameTv.setText("未获取到社区");
        }

    }

    /**
     * 网络获取首页提示信息
     */
    private void standbyInterface() {
        // Returns before any request when the stored uid is empty.
        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(mContext));
        AsyncHttpHelper.post("api/post_standbyInterface.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (TextUtils.isEmpty(responseString)) return;
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) return;
                try {
                    Log.e(TAG, "返回值standbyInterface--onSuccess" + responseString);
                    JSONObject jo = new JSONObject(responseString);
                    String code = jo.optString("code");
                    if (TextUtils.isEmpty(code)) return;
                    // On code "1" with a non-empty message, a dialog is shown: without a url it
                    // has only a confirm button that just closes it; with a url its positive
                    // button opens the page in DefaultWebViewActivity titled with the app name.
                    if (code.equals("1")) {
                        String message = jo.optString("message");
                        final String url = jo.optString("url");
                        if (!TextUtils.isEmpty(message)) {
                            if (TextUtils.isEmpty(url)) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.hint)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create().show();
                            } else {
                                new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.hint)
                                        .setMessage(message)
                                        .setPositiveButton("打开网址", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(HomeActivity.this, DefaultWebViewActivity.class)
                                                        .putExtra("url", url)
                                                        .putExtra("title", getString(R.string.app_name)));
                                            }
                                        }).setNegativeButton(R.string.cancel, null).create().show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the binder coming from NoticeService, the service bound in
            // onCreate.
            NoticeService.PollingBinder binder = (NoticeService.PollingBinder) service;
            NoticeService mService = binder.getService();
            mService.setPollingListener(new NoticeService.PollingListener() {
                @Override
                public void onPollingFinish(String number) {
                    // Looks up the fragment tagged "Fragment_0" and acts only when it is an
                    // AtHomeFragment that is currently added, so polls arriving while the home
                    // fragment is absent are dropped.
                    String fragmentTag = String.format("Fragment_%s", 0);
                    Fragment mFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    if (mFragment instanceof AtHomeFragment && mFragment.isAdded()) {
                        AtHomeFragment mAtHomeFragment = (AtHomeFragment) mFragment;
                        String preNum = mAtHomeFragment.getMessgeNumTev().getText().toString();
                        // A non-empty number is compared with the label's whole current text and,
                        // when they differ, written as "通知公告:<number>+".
                        if (!TextUtils.isEmpty(number) && !number.equals(preNum)) {
                            mAtHomeFragment.getMessgeNumTev().setText("通知公告:" + number + "+");
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    private void setupHomeBar() {
        mHomeBarView = (HomeBarView) findViewById(R.id.homeBar);
        // 首页新消息标识
        TextView tab1NewTV = (TextView) mHomeBarView.findViewById(R.id.home_tab_text1);

        mHomeBarView.setOnTabSelectedListener(new HomeBarView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int viewId) {
                // Starts at 0, so any tab that does not set it, tab 3 and the default case, adds
                // the home fragment.
                int index = 0;
                switch (viewId) {
                    case R.id.home_tab0: {
                        index = 0;
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.white));
                        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
                        titleTextView.setText(R.string.app_name);
                        homeTitleImg.setVisibility(View.VISIBLE);
                        titleTextView.setVisibility(View.GONE);
                        titleLeftLayout.setVisibility(View.VISIBLE);
                        // Rebuilds the same toolbar state as setupToolbar, including the community
                        // label.
                        setXXMCShow();
                        rightImg.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.home_tab1: {
                        // Index 1 matches the LSServiceFragment case in createFragment.
                        index = 1;
                        titleTextView.setText("管家");
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.login_btn_normal_color));
                        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
                        homeTitleImg.setVisibility(View.GONE);
                        titleTextView.setVisibility(View.VISIBLE);
                        titleLeftLayout.setVisibility(View.GONE);
                        rightImg.setVisibility(View.GONE);

                        break;
                    }
                    case R.id.home_tab2: {
                        //社交
                        if (openCompleteInfoIfNeeded()) return;
                        Intent i0 = new Intent(HomeActivity.this, Social2Activity.class);
                        i0.putExtra("title", "邻里互动");
                        startActivity(i0);
                        // Returning here skips addFragment, so the current fragment and
                        // mCurrentIndex stay unchanged behind the social screen.
                        return;
                    }


                    case R.id.home_tab3: {
                        //商城

                        getSharedPreferences("uid", MODE_PRIVATE).edit().putString("uid", User.getUserFromDb().uid).commit();
                        getSharedPreferences("url", MODE_PRIVATE).edit().putString("url", "http://app.community.example/").commit();

                        getSharedPreferences("user", MODE_PRIVATE).edit().putString("user", new Gson().toJson(userBean)).commit();

                        // Started for result 1002; index stays 0, so the home fragment is added
                        // behind it, and onActivityResult restores the home toolbar and tab when
                        // it returns.
                        startActivityForResult(new Intent(HomeActivity.this, Home_Page.class), 1002);
                        //过渡动画,从右到左移进
                        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                        break;
                    }

                    case R.id.home_tab4: {
                        index = 4;
                        titleTextView.setText("我的");
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.login_btn_normal_color));
                        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
                        homeTitleImg.setVisibility(View.GONE);
                        titleTextView.setVisibility(View.VISIBLE);
                        titleLeftLayout.setVisibility(View.GONE);
                        rightImg.setVisibility(View.GONE);
                        // settingFragment is non-null only after createFragment(4) has run once,
                        // so the refresh happens only when this tab was opened before.
                        if (settingFragment != null)
                            settingFragment.refreshRoom();

                        break;
                    }
                    default:
                        break;
                }
                addFragment(index);
                mCurrentIndex = index;
            }
        });
    }

    /**
     * Kept so tab 4 can call refreshRoom on the instance createFragment built.
     */
    private SettingFragment settingFragment;

    @Override
    public Fragment createFragment(int index) {
        Fragment fragment;
        // Tabs 2 and 3 never ask for their own index, since tab 2 returns early and tab 3 uses
        // index 0; any index other than 0, 1 or 4 gives null.
        switch (index) {
            case 0:
                fragment = new AtHomeFragment();
                break;
            case 1:
                fragment = new LSServiceFragment();
                break;
            case 4:
                fragment = settingFragment = new SettingFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // When the current fragment is the map web view and its history allows it, back goes one
        // page back in the web view instead of counting toward exit.
        if ((mCurrentFragment instanceof GDMapWebViewFragment)) {
            WebView mWebView = ((GDMapWebViewFragment) mCurrentFragment).getWebView();
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return;
            }
        }
        exitApp();
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // Needs two presses within 2000 ms: a press at t=10000 shows the toast and records 10000,
        // a press at 11500 (1500 ms later) exits, and a press at 12500 (2500 ms later) would only
        // toast again. Since exitTime starts at 0, the first press always shows the toast.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登陆
        if (requestCode == 2008) {
            refreshUser();
        }
        if (resultCode == WANSHAN && requestCode == WANSHAN) {
            Toast.makeText(mContext, "请重新登录...", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        if (requestCode == 1002) {
            // Restores the home toolbar state as in the tab 0 branch, then highlights tab 0 to
            // match the home fragment added when the shop tab was pressed.
            mToolbar.setBackgroundColor(getResources().getColor(R.color.white));
            mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
            titleTextView.setText(R.string.app_name);
            homeTitleImg.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            titleLeftLayout.setVisibility(View.VISIBLE);
            setXXMCShow();
            rightImg.setVisibility(View.VISIBLE);
            mHomeBarView.setActiveBar(0);
        }
        if (requestCode == 1080) {
            getRoomList();
        }

    }

    /**
     * 刷新用户资料
     */
    private void refreshUser() {
        // Logs in again with the stored uid and localPwd to get the project list, then fetches the
        // user profile with the current xmid, province and city.
        RequestParams params = new RequestParams();
        final User tempUser = User.getUserFromDb();
        params.add("name", tempUser.uid);
        params.add("pwd", tempUser.localPwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                Log.d("Login2", "" + responseString);
                LoginActivity.Project.ProjectResult projectResult = GsonUtils.fromJson(responseString, LoginActivity.Project.ProjectResult.class);
                if (projectResult != null) {
                    if (!projectResult.isValid()) {
                        Toast.makeText(mContext, projectResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final List<LoginActivity.Project> mProjects = projectResult.list;
                    RequestParams params = new RequestParams();
                    params.add("ukey", tempUser.uid);
                    params.add("xmid", PreferenceManager.getXMID(HomeActivity.this));
                    params.add("province", tempUser.province);
                    params.add("city", tempUser.city);
                    AsyncHttpHelper.post("api/get_users_msg.ashx", params, new ProgressResponseHandler(mContext) {
                        @Override
                        public void onResponseString(String responseString) {
                            User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                            if (userResult != null) {
                                if (!userResult.isValid()) {
                                    Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                for (int i = 0; i < userResult.list.size(); i++) {
                                    Log.d("LoginActivity", "uid=" + userResult.list.get(i).uid);
                                    Log.d("LoginActivity", "name=" + userResult.list.get(i).name);
                                    User user = userResult.list.get(i);
                                    // The returned profile lacks the local password, province and
                                    // city, so they are copied from the previous stored user
                                    // before saving.
                                    user.localPwd = tempUser.localPwd;
                                    user.province = tempUser.province;
                                    user.city = tempUser.city;
                                    // The stored user is deleted before each save, so with several
                                    // returned profiles only the last one stays stored; for
                                    // example a list of two saves the first, then deletes it and
                                    // saves the second.
                                    User.deleteUser();
                                    user.save();
                                }
                                Log.d("LoginActivity", "db=" + User.getUserFromDb().name);
                                SharedPreferences sp = mContext.getSharedPreferences("xmid", MODE_PRIVATE);
                                SharedPreferences.Editor edt = sp.edit();
                                // The first project's id becomes the stored xmid, and HomeActivity
                                // is restarted so onCreate runs again with the refreshed user.
                                edt.putString("xmid", mProjects.get(0).id);
                                edt.commit();
                                startActivity(new Intent(mContext, HomeActivity.class));
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A STATE of -1 opens the completion page for result WANSHAN and returns true so the caller
     * stops; a WANSHAN result from that page forces a re-login in onActivityResult.
     */
    boolean openCompleteInfoIfNeeded() {
        if (User.getUserFromDb().STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            bundle.putString("url", "http://app.community.example/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, WANSHAN);
            return true;
        }
        return false;
    }

    /**
     * Created at the end of onCreate; read by the shop tab and updated by editRoom.
     */
    private UserBean userBean;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code and routes to goUpdate, storageDenied or
        // storageNeverAskAgain.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void storageDenied() {
        // Only a toast is shown; the update check is skipped until the next onCreate asks again.
        ToastUtil.showToast(this, "无此权限将导致无法更新APP");
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void storageNeverAskAgain() {
        // Shown when the user chose not to be asked again, in which case the system will not
        // prompt again.
        Utils.showAlert(this, "因您拒绝了提供存储权限，所以将无法更新APP");
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhyStorage(final PermissionRequest request) {
        // The only button calls request.proceed(), which shows the system permission prompt;
        // closing the dialog without the button does not call proceed().
        new AlertDialog.Builder(this)
                .setMessage("需要提供存储权限才可更新APP")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).show();

    }
}
