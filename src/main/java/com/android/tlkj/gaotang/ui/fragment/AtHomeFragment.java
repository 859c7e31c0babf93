/*
 * Builds the community app's home screen and fills it from several web requests. In onViewCreated
 * it finds the views and wires the listeners, and it reads the stored user once into the user
 * field. That field supplies the ukey for every later request, so onViewCreated must run before
 * onActivityCreated starts the loads. The loads fill the ad slider, the latest notice title and
 * the goods grid. Badge counts are refreshed on every resume and whenever the fragment is shown
 * again. The isRecommend flag remembers which goods list is showing, so a swipe refresh reloads
 * the same one. gList and ggxxes back the grid and the news list and are shared with their click
 * handlers.
 */
package com.android.tlkj.gaotang.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DataResult;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.async.HandyResponseHandler;
import com.android.tlkj.gaotang.async.ProgressResponseHandler;
import com.android.tlkj.gaotang.data.model.GGXX;
import com.android.tlkj.gaotang.data.model.HomeGoodBean;
import com.android.tlkj.gaotang.data.model.NewsHeader;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.ComplainActivity;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.MapWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.RepairActivity;
import com.android.tlkj.gaotang.ui.activity.ServiceStarActivity;
import com.android.tlkj.gaotang.ui.adapter.HomeGoodAdapter;
import com.android.tlkj.gaotang.ui.isnew.GGXXActivity;
import com.android.tlkj.gaotang.ui.isnew.JiFenActivity;
import com.android.tlkj.gaotang.ui.isnew.JiaoFeiTypeActivity;
import com.android.tlkj.gaotang.ui.isnew.TZGGActivity;
import com.android.tlkj.gaotang.ui.reservation.ReservationListActivity;
import com.android.tlkj.gaotang.ui.view.NoScrollGridView;
import com.android.tlkj.gaotang.ui.view.NoScrollListView;
import com.android.tlkj.gaotang.util.AvatarUtils;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.android.tlkj.gaotang.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.example.jack.jxshequ.DetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the menu tiles, the bottom tabs and the slider. Handlers that
 * start screens forward a title and an optional url in a Bundle through goToWithData.
 */
public class AtHomeFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener, View.OnClickListener {
    private ScrollView scrollView;
    private SliderLayout mSliderLayout;
    private User user;
    private WebView webView;
    private TextView textView;
    private TextView tvEmpty;
    private Unbinder unbinder;
    private AvatarUtils mAvatarUtils;
    private NoScrollListView lvNews;
    private HomeGoodAdapter homeGoodAdapter;
    private NoScrollGridView gvGoods;
    private NewsAdapter newsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean isXMID;
    private TextView notice;
    private TextView news;
    private TextView pay;
    private TextView housekeepingTv;
    private TextView recommendTv;
    /**
     * Starts true to match the recommended-goods load in onActivityCreated. onClick flips it when
     * a bottom tab is tapped, and the swipe-refresh listener reads it to choose between getGoods
     * and getHouseGoods.
     */
    private boolean isRecommend = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_at_home, container, false);
        // Keeps the Unbinder so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        webView = (WebView) view.findViewById(R.id.webview);
        scrollView = (ScrollView) view.findViewById(R.id.scview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swly);

        lvNews = (NoScrollListView) view.findViewById(R.id.lv_news);
        gvGoods = (NoScrollGridView) view.findViewById(R.id.gv_goods);

        textView = (TextView) view.findViewById(R.id.push_notice_text);

        notice = (TextView) view.findViewById(R.id.notice);
        news = (TextView) view.findViewById(R.id.news);
        pay = (TextView) view.findViewById(R.id.pay);
        // The three badge views stay hidden until initHongdian receives a count above zero for
        // each one.
        notice.setVisibility(View.GONE);
        news.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);

        // Reads the stored user once. initHongdian, initAdsInfo, getNews and the menu URLs all
        // read uid from this field without checking it for null.
        user = User.getUserFromDb();
        // Hint view that getNews attaches as a list footer when no news items arrive.
        tvEmpty = Utils.hintView(getActivity(), "这里还什么都没有\n敬请期待~");
        newsAdapter = new NewsAdapter();
        lvNews.setAdapter(newsAdapter);
        // Both calls must run after the views above are found, because they dereference
        // scrollView, swipeRefreshLayout and gvGoods.
        initScrollView();
        initSwipe();
        // Builds whose package name contains "tangcheng" relabel the complaint tile. The label is
        // assumed to be the tile's second child view.
        if (getActivity().getPackageName().contains("tangcheng")) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.menu_complain);
            ((TextView) ll.getChildAt(1)).setText("投诉反馈");
        }

        recommendTv = (TextView) view.findViewById(R.id.home_bottom_recommend);
        housekeepingTv = (TextView) view.findViewById(R.id.home_bottom_housekeeping);
        view.findViewById(R.id.menu_payment).setOnClickListener(this);
        view.findViewById(R.id.menu_complain).setOnClickListener(this);
        view.findViewById(R.id.menu_notice).setOnClickListener(this);
        view.findViewById(R.id.menu_news).setOnClickListener(this);
        view.findViewById(R.id.menu_call).setOnClickListener(this);
        view.findViewById(R.id.menu_service_star).setOnClickListener(this);
        view.findViewById(R.id.menu_industry).setOnClickListener(this);
        view.findViewById(R.id.menu_video).setOnClickListener(this);
        view.findViewById(R.id.push_notice).setOnClickListener(this);
        view.findViewById(R.id.home_video_img).setOnClickListener(this);
        view.findViewById(R.id.home_open_door_img).setOnClickListener(this);
        recommendTv.setOnClickListener(this);
        housekeepingTv.setOnClickListener(this);
        // Every id registered here must have a case in onClick, or taps on it do nothing.
        view.findViewById(R.id.home_bottom_reservation).setOnClickListener(this);

        initHongdian();
    }


    /**
     * Starts the first loads once the host activity exists. The slider request needs getActivity()
     * to build its TextSliderViews. mAvatarUtils is created last; pickPhotoDialog and
     * onActivityResult depend on it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initOrgID();
        initAdsInfo();
        getNotice();
        getGoods();
        mAvatarUtils = new AvatarUtils(this);
    }

    /**
     * Hiding and showing a fragment does not call onResume, so the badges are refreshed here each
     * time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            initHongdian();
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Refreshes the badges each time the fragment resumes, for example after returning from the
     * notice or payment screens. On the first display this request runs after the one from
     * onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        initHongdian();
    }

    private void initOrgID() {
    }

    /**
     * Fetches unread counts for the notice, news and pay badges. A count above zero shows its
     * badge with the number, and zero hides it. On a network error the failure is only printed,
     * and the badges keep their last state.
     */
    private void initHongdian() {
        Ion.with(this).load("http://app.community-service.example/api/get_prompt.ashx?idx=0&ukey=" + user.uid).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                if (s != null) {
                    Log.e("home", "红点：" + s);
                }
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code other than 1 shows the server's message and leaves the badges
                    // unchanged.
                    if (jsonObject.optInt("code") != 1) {
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    // Only the first result object is read. An empty array makes get(0) throw a
                    // JSONException, which the catch below swallows.
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                    int notice = jsonObject1.optInt("notice");
                    int news = jsonObject1.optInt("news");
                    int pay = jsonObject1.optInt("pay");
                    if (notice > 0) {
                        AtHomeFragment.this.notice.setVisibility(View.VISIBLE);
                        AtHomeFragment.this.notice.setText(String.valueOf(notice));
                    } else {
                        AtHomeFragment.this.notice.setVisibility(View.GONE);
                    }
                    if (news > 0) {
                        AtHomeFragment.this.news.setVisibility(View.VISIBLE);
                        AtHomeFragment.this.news.setText(String.valueOf(news));
                    } else {
                        AtHomeFragment.this.news.setVisibility(View.GONE);
                    }
                    if (pay > 0) {
                        AtHomeFragment.this.pay.setVisibility(View.VISIBLE);
                        AtHomeFragment.this.pay.setText(String.valueOf(pay));
                    } else {
                        AtHomeFragment.this.pay.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Sets up pull-to-refresh and the goods-grid item taps. The spinner started by the pull is
     * stopped only in initAdsInfo's response handler, not by the notice or goods requests.
     */
    private void initSwipe() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initAdsInfo();
                getNotice();
                // Reloads whichever goods tab was last chosen in onClick.
                if (isRecommend) {
                    getGoods();

                } else {
                    getHouseGoods();
                }
            }
        });
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both values are written with commit, which writes synchronously, so they are on
                // disk before the detail screen starts.
                SharedPreferences.Editor spuid = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE).edit();
                spuid.putString("uid", User.getUserFromDb().uid).commit();//用户标识
                SharedPreferences.Editor spurl = getActivity().getSharedPreferences("url", Context.MODE_PRIVATE).edit();
                spurl.putString("url", "http://app.community-service.example/").commit();
                Bundle bundle = new Bundle();
                // The position indexes gList, which goodCallback refills in place. Tapping a cell
                // therefore always opens the item currently shown at that position.
                bundle.putString("id", String.valueOf(gList.get(position).getId()));
                goToWithData(DetailsActivity.class, bundle);
            }
        });

    }


    /**
     * Stops the page from jumping to the nested list when it first opens. The ScrollView takes
     * focus before its descendants, so the embedded list cannot claim focus and scroll itself into
     * view.
     */
    private void initScrollView() {
        //解决ScrollView嵌套listview的焦点问题
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        //解决打开初始化界面，ScrllView自动滑到listview的位置
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Moves focus back to the ScrollView on each touch. Returning false lets the event
        // continue into normal scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    /**
     * Sets up the embedded WebView with JavaScript on and routes every link the page tries to load
     * out of the view. shouldOverrideUrlLoading always returns true, so no URL is ever loaded in
     * place.
     */
    private void initWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link opens the system dialer through ACTION_VIEW.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // Links under this prefix are compared in lower case. They launch the app
                    // installed under the cmb.pb package, or ask whether to open a download page
                    // if it is missing.
                    if (url.toLowerCase().startsWith("http://cmbt.cn/app/")) {


                        Intent intentjiaweishi = getActivity().getPackageManager().getLaunchIntentForPackage("cmb.pb");
                        if (intentjiaweishi != null) {
                            startActivity(intentjiaweishi);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("您的手机并未安装招商银行APP，是否下载？")
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent viewIntent = new Intent(
                                                    Intent.ACTION_VIEW, Uri.parse("https://t.cmbchina.com/life"));
                                            startActivity(viewIntent);
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        // Any other link opens in MapWebViewActivity with the URL passed under
                        // "url".
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        goToWithData(MapWebViewActivity.class, bundle);
                    }
                }
                return true;
            }


        });
    }


    /**
     * Opens a slide's link in the default web screen. Slides built by initAdsInfo store an empty
     * url when the ad has none, and those slides are ignored here.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        String url = slider.getBundle().getString("url");
        if (TextUtils.isEmpty(url))
            return;
        String title = slider.getBundle().getString("title");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        goToWithData(DefaultWebViewActivity.class, bundle);
    }

    /**
     * Shows the title of the newest notice in the push-notice bar. It asks for items 0 to 10 of
     * type "2" and displays only the first entry. A null parse result, an invalid result or an
     * empty list leaves the previous text in place, and a failure is only logged.
     */
    private void getNotice() {
        RequestParams params = new RequestParams();
        if (User.getUserFromDb() == null) {
            return;
        }
        params.put("ukey", user.uid);
        params.put("xmid", User.getUserFromDb().xmid);
        params.put("startindex", "0");
        params.put("endindex", "10");
        params.put("type", "2");
        AsyncHttpHelper.post("api/get_notice.ashx", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    responseString, Throwable throwable) {
                Log.d("PollingService", "onFailure" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("PollingService", "通知公告首页" + responseString);
                    NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                    if (result == null)
                        return;
                    if (!result.isValid())
                        return;
                    int size = result.list.size();
                    if (size == 0)
                        return;
                    NewsHeader resultNewsHeader = result.list.get(0);
                    textView.setText(resultNewsHeader.title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Backing list for NewsAdapter. getNews clears and refills it, and getView reads from it by
     * position.
     */
    List<GGXX> ggxxes = new ArrayList<>();

    /**
     * Rebuilds the slider from the ads API (type 1). It stops the refresh spinner first, so the
     * spinner ends even when the response is an error. It removes all slides before parsing, so a
     * failed or empty response leaves the slider empty.
     */
    private void initAdsInfo() {
        AsyncHttpHelper.get("api/get_ads.ashx?type=1&ukey=" + user.uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(final String responseString) {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                if (responseString != null) {
                    Log.e("轮播图数据===》", responseString);
                }

                mSliderLayout.removeAllSliders();
                try {
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    // The code is compared as a string, so a numeric 1 or a string "1" in the JSON
                    // both match.
                    if (code.equals("1")) {
                        JSONArray jsonArray = response.optJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            // Each slide gets its own click listener and a fresh Bundle. The url
                            // and title put into that Bundle below are what the listener reads
                            // back.
                            textSliderView
                                    .image(object.optString("picurl"))
                                    .description(object.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            String url = slider.getBundle().getString("url");
                                            if (TextUtils.isEmpty(url))
                                                return;
                                            String title = slider.getBundle().getString("title");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", title);
                                            bundle.putString("url", url);
                                            goToWithData(DefaultWebViewActivity.class, bundle);
                                        }
                                    }).bundle(new Bundle());
                            //加入手机号
                            String adUrl = object.optString("url");
                            textSliderView.getBundle().putString("url", TextUtils.isEmpty(adUrl) ? "" : adUrl + (adUrl.contains("?") ? "&" : "?") + "telephoneNo=" + user.uid);
                            textSliderView.getBundle().putString("title", object.optString("title"));
                            mSliderLayout.addSlider(textSliderView);
                        }
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                        // With zero or one slide there is nothing to rotate, so auto cycling is
                        // stopped.
                        if (jsonArray.length() <= 1)
                            mSliderLayout.stopAutoCycle();
                    } else {
                        Toast.makeText(getActivity(), "" + response.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Loads the recommended-goods tab with rec=8. A new adapter replaces the old one first, so the
     * grid is empty until goodCallback fills it. Because goodCallback writes to whatever adapter
     * the field holds at that moment, the last tab chosen receives the data.
     */
    private void getGoods() {
        homeGoodAdapter = new HomeGoodAdapter(getActivity());
        gvGoods.setAdapter(homeGoodAdapter);
        homeGoodAdapter.notifyDataSetChanged();
        Map<String, String> map = new HashMap();
        map.put("ukey", User.getUserFromDb().uid);
        map.put("rec", "8");
        startRequestTask("http://app.community-service.example/api/mall/get_Goods.ashx", map, goodCallback);
    }

     /**
      * Loads the housekeeping tab from the same endpoint, using category 12, empty pid and cid,
      * and endindex 0. Results go through the same goodCallback as getGoods.
      */
     private void getHouseGoods() {
        homeGoodAdapter = new HomeGoodAdapter(getActivity());
        gvGoods.setAdapter(homeGoodAdapter);
        homeGoodAdapter.notifyDataSetChanged();
        Map<String, String> map = new HashMap();
        map.put("ukey", User.getUserFromDb().uid);
        map.put("cate", "12");
        map.put("pid", "");
        map.put("cid", "");
        map.put("endindex", "0");
        startRequestTask("http://app.community-service.example/api/mall/get_Goods.ashx", map, goodCallback);
    }

    //商品
    private List<HomeGoodBean> gList = new ArrayList<>();
    /**
     * Handles both goods requests and fills gList, which is the list the grid shows and the one
     * the item-click handler indexes. It dismisses loadingDialog before any check, so the dialog
     * closes on every outcome.
     */
    private FutureCallback<String> goodCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String s) {
            if (s != null)
                Log.e("推荐商品结果===》", s);
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.showToast(getActivity(), getString(R.string.failed_to_get_the_data));
                return;
            }
            if (s == null) {
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }
            try {
                // Parses the body only to check that it is a JSON object. A non-JSON body then
                // shows the "no data" toast instead of reaching Gson.
                new JSONObject(s);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }
            DataResult<HomeGoodBean> dataResult = new Gson().fromJson(s, new TypeToken<DataResult<HomeGoodBean>>() {
            }.getType());
            if (dataResult == null) {
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }
            // On code 1, gList is cleared and refilled in place, then handed to the current
            // adapter. Any other code shows the server message and keeps the previous items.
            if (dataResult.getCode() == 1) {
                gList.clear();
                gList.addAll(dataResult.getResult());
                homeGoodAdapter.setData(gList);
            } else {
                ToastUtil.showToast(getActivity(), dataResult.getMessage());
            }

        }
    };
    /**
     * Loads the first three news items of one fixed category into ggxxes. The empty-hint footer is
     * removed first, and re-added only if the result has no items and exactly one footer is
     * already attached.
     */
    private void getNews() {
        lvNews.removeFooterView(tvEmpty);
        Ion.with(this)
                .load("http://app.community-service.example/api/get_news.ashx")
                .addQuery("ukey", user.uid).addQuery("startindex", "0").addQuery("endindex", "3").addQuery("type","d71f1e35-491e-4ad4-b714-5ad826347212")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String response) {
                if (response != null) {
                    Log.e("首页新闻列表===》", response);
                }
                if (e != null) {
                    Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1) {
                        // Clears the list and notifies at once, so the adapter never sees the old
                        // count while the list is being refilled.
                        ggxxes.clear();
                        newsAdapter.notifyDataSetChanged();
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            GGXX ggxx = new GGXX();
                            ggxx.title = jsonObject1.optString("title");
                            ggxx.content = jsonObject1.optString("content");
                            ggxx.modtime = jsonObject1.optString("modtime");
                            ggxx.photo = jsonObject1.optString("photo");
                            ggxx.gxxtid = jsonObject1.optInt("gxxtid");
                            ggxxes.add(ggxx);
                        }
                        if (ggxxes.size() == 0) {
                            if (lvNews.getFooterViewsCount() == 1) {
                                lvNews.addFooterView(tvEmpty);
                            }
                        } else {
                            lvNews.removeFooterView(tvEmpty);
                        }
                        newsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * Shortcut for a screen that needs only a title.
     */
    private void intentTo(Class<?> clz, String title) {
        intentTo(clz, title, null);
    }

    /**
     * An empty or null url is left out of the Bundle, so the target screen finds no "url" key
     * rather than an empty one.
     */
    private void intentTo(Class<?> clz, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        if(!TextUtils.isEmpty(url))
        bundle.putString("url", url);
        goToWithData(clz, bundle);
    }

    /**
     * Inflates one row per entry in ggxxes. Each tap opens the item's page in the web screen,
     * keyed by gxxtid.
     */
    class NewsAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view-holder reuse. The four child views are found once per inflated row and
            // cached in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_home_news, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GGXX ggxx = ggxxes.get(position);
            // 把时间戳转换为日期格式的字符串
            Date date = new Date(Long.parseLong(ggxx.modtime.substring(6, 19)));
            String timestr = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(date);
            viewHolder.time.setText(timestr);
            viewHolder.title.setText(ggxx.title);
            // Renders the HTML body to plain text and trims it, so tags and leading or trailing
            // whitespace are not shown in the preview.
            viewHolder.content.setText(Html.fromHtml(ggxx.content).toString().trim());
            // An empty photo is replaced on the shared GGXX object itself with the site root.
            // Picasso then falls back to the launcher icon if that address does not return an
            // image.
            if (TextUtils.isEmpty(ggxx.photo))
                ggxx.photo = "http://app.community-service.example/";

            Picasso.with(mContext).load(ggxx.photo).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).resize(200, 200).centerCrop().into(viewHolder.img);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "热点资讯");
                    bundle.putString("url", "http://app.community-service.example/News/view.aspx?id=" + ggxx.gxxtid);
                    goToWithData(DefaultWebViewActivity.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView title;
            TextView content;
            TextView time;
        }
    }

    /**
     * Routes taps to their screens. Repair, complaint, service star, points store and fee payment
     * first call openCompleteInfoIfNeeded and return early if it opened the profile-completion
     * page. Notice, public info, dial list, push bar and reservation open without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_payment://报修
                if (openCompleteInfoIfNeeded())
                    return;
                intentTo(RepairActivity.class, "报修服务");
                break;
            case R.id.menu_complain://建议
                if (openCompleteInfoIfNeeded())
                    return;
                intentTo(ComplainActivity.class, "投诉建议");
                break;
            case R.id.menu_notice://通知公告
                intentTo(TZGGActivity.class, "通知公告");
                break;
            case R.id.menu_news://公共信息
                intentTo(GGXXActivity.class, "公共信息");
                break;
            case R.id.menu_call://一键拨号
                intentTo(DefaultWebViewActivity.class, "一键拨号", "http://app.community-service.example/Other/TelList.aspx?ukey=" + user.uid);
                break;
            case R.id.menu_service_star://服务明星
                if (openCompleteInfoIfNeeded())
                    return;
                intentTo(ServiceStarActivity.class, "服务明星");
                break;
            case R.id.menu_industry://积分商城
                if (openCompleteInfoIfNeeded())
                    return;
                intentTo(JiFenActivity.class, getString(R.string.score_store_label_txt));
                break;
            case R.id.menu_video://费用缴纳
                if (openCompleteInfoIfNeeded())
                    return;
                intentTo(JiaoFeiTypeActivity.class, "费用缴纳");
                break;
            case R.id.push_notice:
                intentTo(TZGGActivity.class, "通知公告");
                break;
            case R.id.home_video_img:
                ToastUtil.showToast(getContext(), "该功能正在开发中，敬请期待");
                break;
            case R.id.home_open_door_img:
                ToastUtil.showToast(getContext(), "该功能正在开发中，敬请期待");
                break;
            // Switching tabs updates isRecommend, so a later swipe refresh reloads this tab. It
            // also swaps the highlight colours and reloads the grid.
            case R.id.home_bottom_recommend:
                isRecommend = true;
                recommendTv.setTextColor(getResources().getColor(R.color.red));
                housekeepingTv.setTextColor(getResources().getColor(R.color.colorBlack));
                getGoods();

                break;
            case R.id.home_bottom_housekeeping:
                isRecommend = false;
                housekeepingTv.setTextColor(getResources().getColor(R.color.red));
                recommendTv.setTextColor(getResources().getColor(R.color.colorBlack));
                getHouseGoods();
                break;
            case R.id.home_bottom_reservation:
                Log.e("","预约");
                intentTo(ReservationListActivity.class,"预约");
                break;
        }
    }


    /**
     * Offers camera or gallery for a new avatar. Index 0 is the camera and index 1 the gallery,
     * matching the item order. Both are refused when Utils reports no storage card.
     */
    private void pickPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提醒：")
                .setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Utils.isHasSDCard()) {
                            Toast.makeText(getActivity(), "未检测到存储卡...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (which == 0) {
                            mAvatarUtils.intentToCapture();
                        } else if (which == 1) {
                            mAvatarUtils.intentToGallery();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }


    /**
     * Passes the result to mAvatarUtils and registers the crop callback. The callback uploads a
     * cropped file as Base64 and shows a prompt instead if the file does not exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择图片的时候需要这个方法 用于获取图片的路径
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File cropPhotoFile, Intent data) {
                if (!cropPhotoFile.exists()) {
                    Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Uri muri = Uri.fromFile(cropPhotoFile);
                    Utils.getBitmapFromUri(muri, getContext());
                    String data1 = Utils.fileToBase64(cropPhotoFile);
                    uploadAvatarFile(data1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传裁剪后的头像及用户信息
     *
     * @param base64Img
     */
    private void uploadAvatarFile(final String base64Img) {
        RequestParams params = new RequestParams();
        Log.e("项目id===》", user.xmid);
        Log.e("组织机构id===》", user.Org_ID);
        params.put("org_id", user.Org_ID);
        params.put("user_name", user.name);
        // Falls back to the uid when the user has no telephone number.
        if (!TextUtils.isEmpty(user.tel)) {
            params.put("user_tel", user.tel);
        } else {
            params.put("user_tel", user.uid);
        }
        // The remark joins the building, unit and room values with dashes, for example "3" "2"
        // "501" gives "3-2-501".
        params.put("remark", user.ldbh + "-" + user.unitid + "-" + user.roomid);
        // Removes CR and LF characters, because line-wrapped Base64 output contains them.
        params.put("head_img", base64Img.replace("\r", "").replace("\n", ""));
        // Makes the loopj client send the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        AsyncHttpHelper.post("http://iot.access-control.example/s23/rest/guest_extra/v1/add_user", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // This service signals success with "rst" equal to "0". Any other value shows
                    // its message.
                    if (response.optString("rst").equals("0")) {
                        Toast.makeText(getActivity(), "提交成功...", Toast.LENGTH_LONG).show();

                    } else {
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Finds the push-notice text view again on each call, so it works only while the fragment's
     * view exists.
     */
    public TextView getMessgeNumTev() {
        return (TextView) getView().findViewById(R.id.push_notice_text);
    }

    /**
     * When the user's STATE is -1, opens the profile-completion page for ukey and xmid with the
     * HomeActivity.WANSHAN request code and returns true so the caller stops. Otherwise it returns
     * false and the caller continues.
     */
    boolean openCompleteInfoIfNeeded() {
        if (user.STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://app.community-service.example/Account/Complete.aspx?ukey=" + user.uid + "&xmid=" + user.xmid);
            bundle.putString("title", "完善个人信息");
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, HomeActivity.WANSHAN);
            return true;
        }
        return false;
    }

    /**
     * Releases the ButterKnife bindings made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
