/*
 * Builds a service home screen: an ad carousel, a one-line latest notice and a four-column grid of
 * eight service shortcuts, all set up once the host activity exists. Ads and the notice are
 * fetched from the server for the stored user. Their callbacks write straight into views found in
 * onActivityCreated, so those lookups must come before the requests start. Grid taps open notice,
 * complaint, repair, service-star, payment or web pages, and three of them first send users whose
 * STATE is -1 to an info-completion page. A photo pick-and-crop path through AvatarUtils ends by
 * uploading the cropped image as Base64 together with the user's details.
 */
package com.android.tlkj.gaotang.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.async.HandyResponseHandler;
import com.android.tlkj.gaotang.async.ProgressResponseHandler;
import com.android.tlkj.gaotang.data.PreferenceManager;
import com.android.tlkj.gaotang.data.model.NewsHeader;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.ComplainActivity;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.RepairActivity;
import com.android.tlkj.gaotang.ui.activity.ServiceStarActivity;
import com.android.tlkj.gaotang.ui.isnew.JiaoFeiTypeActivity;
import com.android.tlkj.gaotang.ui.isnew.TZGGActivity;
import com.android.tlkj.gaotang.util.AvatarUtils;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.android.tlkj.gaotang.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LSServiceFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SliderLayout mSliderLayout;
    private TextView mTextView;

    /**
     * Not read or written anywhere in this class.
     */
    private boolean isXMID;

    /**
     * Loaded once in onActivityCreated. The ad, notice, grid and upload code all read uid and
     * other details from this copy.
     */
    private User user;

    /**
     * Filled only by initOrgID, which maps the keys "20", "21" and "22" to fixed values.
     */
    private Map<String, String> IDMap = new HashMap<>();
    private LinearLayout pushNoticeLyout;
    private TextView noticeTv;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ls_service, container, false);
    }

    /**
     * Created with this fragment so that camera, gallery and crop results can be routed back
     * through onActivityResult.
     */
    private AvatarUtils mAvatarUtils;

    /**
     * Order matters here: the user is loaded and the views are looked up before initSliderView and
     * getNotice start requests whose callbacks use them. The notice banner and grid item 0 both
     * open TZGGActivity with the same title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = User.getUserFromDb();

        mAvatarUtils = new AvatarUtils(this);

        noticeTv = (TextView) getView().findViewById(R.id.service_push_notice_text);

        pushNoticeLyout = (LinearLayout) getView().findViewById(R.id.service_push_notice);
        pushNoticeLyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "通知公告");
                goToWithData(TZGGActivity.class, bundle);
            }
        });

        initSliderView();
        initRecyclerView();
        getNotice();
    }


    /**
     * Asks for notices of type "2" in the index range 0 to 10 for the user's project id. On
     * success it shows only the title of the first returned entry in the banner. If the request
     * fails, the result is invalid or the list is empty, the banner keeps its layout text.
     */
    private void getNotice() {
        RequestParams params = new RequestParams();
        // Returns with no request when no user is stored. The params then stay unused, and the
        // user field is never read.
        if (User.getUserFromDb() == null) {
            return;
        }
        params.put("ukey", user.uid);
        // The project id comes from preferences, not from the stored user. The grid's web links
        // use User.getUserFromDb().xmid instead.
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", "0");
        params.put("endindex",  "10");


        params.put("type", "2");

        AsyncHttpHelper.post("api/get_notice.ashx", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("PollingService", "onFailure" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("PollingService", "onSuccess" + responseString);
                    // A parse error or a null list lands in the catch below and is only printed,
                    // so the banner text stays as it was.
                    NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                    if (result != null) {
                        if (!result.isValid()) {
                            return;
                        }
                        int size = result.list.size();
                        if (size == 0) {
                            return;
                        }

                        NewsHeader resultNewsHeader = result.list.get(0);
                        noticeTv.setText(resultNewsHeader.title);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills IDMap with three fixed key-value pairs. Nothing in this class calls it.
     */
    private void initOrgID() {
        IDMap.put("20", "ORG_ID_PLACEHOLDER_20");
        IDMap.put("21", "ORG_ID_PLACEHOLDER_21");
        IDMap.put("22", "ORG_ID_PLACEHOLDER_22");
    }


    private void initSliderView() {
        mSliderLayout = (SliderLayout) getView().findViewById(R.id.slider);
        initAdsInfo();
    }

    /**
     * Loads type-2 ads for the user and adds one text slide per entry, showing picurl as the image
     * and title as the caption. With no stored user the carousel stays empty. A code other than
     * "1" shows the server's message as a toast instead.
     */
    private void initAdsInfo() {
        if (user == null) {
            return;
        }
        AsyncHttpHelper.get("api/get_ads.ashx?type=2&ukey=" + user.uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.optString("code").equals("1")) {
                        JSONArray jsonArray = response.optJSONArray("result");
                        // optJSONArray returns null when "result" is missing. The
                        // NullPointerException that length() then throws is not a JSONException,
                        // so this catch does not handle it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            textSliderView
                                    .image(object.optString("picurl"))
                                    .description(object.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            String url = slider.getBundle().getString("url");
                                            if (TextUtils.isEmpty(url)) {
                                                return;
                                            }
                                            String title = slider.getBundle().getString("title");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", url);
                                            bundle.putString("title", title);
                                            goToWithData(DefaultWebViewActivity.class, bundle);
                                        }
                                    });

                            // The slide gets a fresh bundle here, before the url and title are
                            // written into it, so the click handler above finds them.
                            textSliderView.bundle(new Bundle());
                            String adUrl = object.optString("url");
                            // Appends the user's uid as telephoneNo, choosing the separator by
                            // whether the url already has a query. For example, "a/b" becomes
                            // "a/b?telephoneNo=<uid>" and "a/b?x=1" becomes
                            // "a/b?x=1&telephoneNo=<uid>". An empty url is stored as "".
                            textSliderView.getBundle().putString("url", TextUtils.isEmpty(adUrl) ? "" : adUrl + (adUrl.contains("?") ? "&" : "?") + "telephoneNo=" + user.uid);
                            textSliderView.getBundle().putString("title", object.optString("title"));

                            mSliderLayout.addSlider(textSliderView);
                        }
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());

                        // With zero or one ad there is nothing to rotate, so auto-cycling is
                        // stopped.
                        if (jsonArray.length() <= 1) {
                            mSliderLayout.stopAutoCycle();
                        }
                    } else {
                        Toast.makeText(getActivity(), "" + response.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Four columns, so the eight items form two rows of four.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(new LSServiceAdapter(getActivity()));
    }

    /**
     * Holds the icon, label and clickable container of one grid cell from item_ls_service.
     */
    public class LSServiceViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public LinearLayout ll;

        public LSServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    /**
     * Fixed eight-entry menu. items and resIds are matched by index, and getItemCount uses
     * items.length, so both arrays must stay the same length and in the same order.
     */
    private class LSServiceAdapter extends RecyclerView.Adapter<LSServiceViewHolder> {
        private String[] items = {
                "通知公告",
                "投诉建议", "一键开门", "报修服务",
                "一键拨号", "服务明星", "费用缴纳",
                "问卷调查"
        };

        private int[] resIds = {
                R.drawable.h1,
                R.drawable.h3, R.drawable.h10, R.drawable.h4,
                R.drawable.h5, R.drawable.h6, R.drawable.h9,
                R.drawable.h11
        };

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;

        public LSServiceAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public LSServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mLayoutInflater.inflate(R.layout.item_ls_service, viewGroup, false);
            LSServiceViewHolder holder = new LSServiceViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LSServiceViewHolder lsServiceViewHolder, final int i) {
            lsServiceViewHolder.icon.setImageResource(resIds[i]);
            lsServiceViewHolder.text.setText(items[i]);
            lsServiceViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle;
                    // Each case number is an index into items, so reordering items means
                    // reordering these cases too. Cases 1, 3 and 5 stop early when
                    // openCompleteInfoIfNeeded has already opened the completion page.
                    switch (i) {
                        case 0:// 通知公告
                            bundle = new Bundle();
                            bundle.putString("title", "通知公告");
                            goToWithData(TZGGActivity.class, bundle);
                            break;
                        case 1:// 投诉建议
                            if (openCompleteInfoIfNeeded()) {
                                return;
                            }
                            bundle = new Bundle();
                            bundle.putString("title", "投诉建议");
                            goToWithData(ComplainActivity.class, bundle);
                            break;
                        case 2:// 一键开门
                            // Shows a "coming soon" style toast instead of opening a screen.
                            ToastUtil.showToast(getActivity(), "该功能正在开发中，敬请期待");
                            break;
                        case 3:// 报修
                            if (openCompleteInfoIfNeeded()) {
                                return;
                            }
                            bundle = new Bundle();
                            bundle.putString("title", "报修服务");
                            goToWithData(RepairActivity.class, bundle);
                            break;
                        case 4:// 便民电话
                            bundle = new Bundle();
                            bundle.putString("title", "便民电话");
                            // Builds the phone-list page url from the fragment's user uid and the
                            // project id of a freshly loaded user.
                            bundle.putString("url", "http://app.community.example//other/tellist.aspx?ukey=" + user.uid + "&xmid=" + User.getUserFromDb().xmid);
                            goToWithData(DefaultWebViewActivity.class, bundle);
                            break;
                        case 5:// 服务明星
                            if (openCompleteInfoIfNeeded()) {
                                return;
                            }
                            bundle = new Bundle();
                            bundle.putString("title", "服务明星");
                            goToWithData(ServiceStarActivity.class, bundle);
                            break;
                        case 6:// 费用缴纳
                            bundle = new Bundle();
                            bundle.putString("title", "费用缴纳");
                            goToWithData(JiaoFeiTypeActivity.class, bundle);
                            break;
                        case 7:// 满意度调查,问卷调查
                            bundle = new Bundle();
                            bundle.putString("title", "问卷调查");
                            // Same pattern as case 4, but for the questionnaire page.
                            bundle.putString("url", "http://app.community.example/Enquiry/default.aspx?ukey=" + user.uid + "&xmid=" + User.getUserFromDb().xmid);
                            goToWithData(DefaultWebViewActivity.class, bundle);
                            break;
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    /**
     * Offers camera (which 0) or gallery (which 1) and hands the choice to AvatarUtils. When no SD
     * card is detected it shows a toast and starts neither.
     */
    private void pickPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示:")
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
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(final File cropPhotoFile, final Intent data) {
                // A missing crop file is treated as "no picture chosen" and nothing is uploaded.
                if (!cropPhotoFile.exists()) {
                    Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Uri uri = Uri.fromFile(cropPhotoFile);
                    // The returned bitmap is discarded. Any exception from this step or from the
                    // encoding is caught below, and the upload is skipped.
                    Utils.getBitmapFromUri(uri, getContext());
                    String base64Img = Utils.fileToBase64(cropPhotoFile);
                    uploadAvatarFile(base64Img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the cropped photo with the user's org id, name and phone as a JSON body, behind a
     * progress dialog. An "rst" of "0" counts as success, and any other value shows the server
     * message.
     */
    private void uploadAvatarFile(String base64Img) {
        RequestParams params = new RequestParams();
        // Log.e rejects a null message, so a missing xmid or Org_ID throws here before any request
        // is made.
        Log.e("项目id===》", user.xmid);
        Log.e("组织机构id===》", user.Org_ID);
        params.put("org_id", user.Org_ID);
        params.put("user_name", user.name);
        // Falls back to the uid as the phone number when tel is empty.
        if (!TextUtils.isEmpty(user.tel)) {
            params.put("user_tel", user.tel);
        } else {
            params.put("user_tel", user.uid);
        }

        // Joins ldbh, unitid and roomid with hyphens. For example, 3, 2 and 501 give "3-2-501".
        params.put("remark", user.ldbh + "-" + user.unitid + "-" + user.roomid);
        // Removes carriage returns and newlines so the Base64 image is one unbroken string inside
        // the JSON field.
        params.put("head_img", base64Img.replace("\r", "").replace("\n", ""));
        // Makes the params go out as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        AsyncHttpHelper.post("http://iot.provider.example/s23/rest/guest_extra/v1/add_user", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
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
     * Returns true and opens the completion web page for a result when the stored user's STATE is
     * -1, under request code HomeActivity.WANSHAN. Otherwise it returns false and the caller goes
     * on to its own screen. It reads the stored user fresh each time, not the cached field.
     */
    boolean openCompleteInfoIfNeeded() {
        if (User.getUserFromDb().STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            bundle.putString("url", "http://app.community.example/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, HomeActivity.WANSHAN);
            return true;
        }
        return false;
    }
}
