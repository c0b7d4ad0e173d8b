/*
 * Shows the signed-in user's personal center. The screen reloads the profile and order counts from
 * the server each time it resumes, and it turns taps on its entries into intents for other
 * screens. onCreateView inflates the layout, binds the views and sets the fragment itself as the
 * click listener on each of them, so onClick tells the sources apart by reference or by id. The
 * profile that getData loads is kept in mUser and copied into AppState and DataStore; onClick and
 * the avatar upload in onActivityResult read it later. The labels on two entries come from
 * AppState and are fetched through getSysSet while either one is still null.
 */
package io.almezo.personal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ImgUtil;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.common.util.DialogHandler;
import io.almezo.common.util.MyAlertDialog;
import io.almezo.data.DataStore;
import io.almezo.models.AssetResult;
import io.almezo.models.OrderCount;
import io.almezo.models.PostModel;
import io.almezo.models.Result;
import io.almezo.models.SysSet;
import io.almezo.models.User;

import java.util.ArrayList;

/**
 * Each ACTION_* constant is an intent action that this fragment hands to startIntent, and the
 * ARG_* constants are extra keys carried on those intents.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PersonalFragment";

    public static final String ARG_RECHARGE = "io.almezo.order.recharge";
    public static final String ARG_ORDER_ID = "OrderID";
    public static final String ARG_PRODUCT_ID = "ProductID";

    public static final String ACTION_LOGIN = "io.almezo.personal.login";

    public static final String ACTION_ALIPAY = "io.almezo.order.Alipay";
    public static final String ACTION_WEIXIN_PAY = "io.almezo.order.WxPay";
    public static final String ACTION_RECHARGE_SUCCESS = "io.almezo.personal.rechargeSuccess";
    public static final String ACTION_INTERAL_DETAIL = "io.almezo.personal.interalDetail";
    public static final String ACTION_GO_PRODUCT = "io.almezo.personal.goProduct";
    public static final String ACTION_GO_MAIN = "io.almezo.personal.goMain";

    public static final String ACTION_LOGOUT = "io.almezo.personal.logout";
    public static final String ACTION_ABOUT = "io.almezo.personal.about";
    public static final String ACTION_E_COUPON = "io.almezo.personal.eCoupon";
    public static final String ACTION_SHARE = "io.almezo.personal.share";
    public static final String ACTION_EARNING = "io.almezo.personal.earning";
    public static final String ACTION_RULE = "io.almezo.personal.rule";
    public static final String ACTION_GOSUB = "io.almezo.personal.goSub";
    public static final String ACTION_GALLERY = "io.almezo.personal.image";
    public static final String ACTION_INVITED = "io.almezo.personal.invited";
    public static final String ACTION_WITHDRAW = "io.almezo.personal.withdraw";
    public static final String ACTION_SHARE_WEB = "io.almezo.personal.shareWeb";
    public static final String ACTION_WEB = "io.almezo.personal.web";
    public static final String ACTION_ADDRESS = "io.almezo.personal.address";
    public static final String ACTION_FAV = "io.almezo.personal.fav";
    public static final String ACTION_COMPANY_WEB = "io.almezo.personal.companyWeb";
    public static final String ACTION_FEEDBACK = "io.almezo.personal.feedback";
    public static final String ACTION_ORDER = "io.almezo.personal.order";
    public static final String ACTION_SETTINGS = "io.almezo.personal.settings";
    public static final String ACTION_KEFU = "io.almezo.personal.kefu";
    public static final String ACTION_RED_PACKET = "io.almezo.personal.redPacket";
    public static final String ACTION_PRODUCT_TICKET = "io.almezo.personal.productTicket";

    public final static String NAMESPACE = "io.almezo.personal";
    /**
     * Extra key that selects which order tab opens; onClick puts 0, 1 or 2 under it.
     */
    public static final String ARG_TAB_INDEX = "Index";
    public static final String ARG_SUB_ID = "SubID";
    /**
     * Request code that onActivityResult matches to treat a result as a picked avatar image. The
     * field is static and not final, so the comparison uses whatever value it holds at that
     * moment.
     */
    public static int RC_PERSON_IMG = 0x3502;

    private View mEarningButton;
    private View mCoverButton;
    private View mRechargeButton;
    private View mAboutButton;
    private View mShareButton;
    private View mFeedback;
    private TextView mRechargePrompt;
    private View mQrCodeButton;
    private View mServiceButton;
    private View mAddressButton;
    private View mMoneyButton;
    private TextView mTextNickname;
    private TextView mTextUsername;
    private ImageView mPersonImg;
    private TextView mIntegralTv;
    private View mCrowdButton;
    private View mCompanyButton;
    private View mQmbBtn;

    /**
     * The last profile that getData loaded. It stays null until the first successful response, so
     * code that reads it has to allow for that case.
     */
    private User mUser;

    private TextView mInviteMoneyTv;
    private View mRedPacketLayout;
    private TextView mRedPacketCountTv;

    private View mProductTicketLayout;
    private TextView mProductTicketCountTv;
    private NestedScrollView mScrollView;

    private TextView mQrName;
    private TextView mShareName;

    private View mActionOrder1;
    private View mActionOrder2;
    private View mActionOrder3;
    private TextView mWaitSendCount;
    private TextView mWaitRecevieCount;
    private TextView mWaitRemarkeCount;
    private View mActionOrder;
    private View mActionService;

    private View mGuideView;

    /**
     * Set from the "ShowTab" argument in onCreate and returned by shouldShowTabBar. It stays false
     * when the fragment has no arguments.
     */
    private boolean mShouldShowTab;

    public PersonalFragment() {
    }

    /**
     * Stores the flag under the same "ShowTab" key that onCreate reads. Because it lives in the
     * arguments bundle, the framework restores it when it recreates the fragment.
     */
    public static PersonalFragment newInstance(boolean showTab) {

        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putBoolean("ShowTab", showTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The base fragment's toolbar is never shown for this screen, while the tab bar follows
     * mShouldShowTab.
     */
    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public boolean shouldShowTabBar() {
        return mShouldShowTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mShouldShowTab = getArguments().getBoolean("ShowTab");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are bound before listeners are attached because attachListeners dereferences every
        // field that bindViews sets.
        View rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        bindViews(rootView);
        attachListeners();
        // Without this call onCreateOptionsMenu is not invoked, and the logout item would not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Asks for storage read access only when it is not already granted, using request code 0,
     * which onRequestPermissionsResult matches. The answer arrives asynchronously, so callers go
     * on without waiting for it.
     */
    private void getPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 未授予权限
            requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the storage request from getPermission are handled. A denial asks
        // again, unless the user chose not to be asked again.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //权限被禁止
                getPermission();
            }
        }

    }

    @Override
    public String getTitle() {
        return "个人中心";
    }

    /**
     * Looks up every view field by id. All later methods use these fields directly, so each id
     * must exist in fragment_personal.
     */
    private void bindViews(View rootView) {

        mScrollView = rootView.findViewById(R.id.scrollView);
        mTextNickname = rootView.findViewById(R.id.txt_nickname);
        mTextUsername = rootView.findViewById(R.id.txt_username);
        mRechargePrompt = rootView.findViewById(R.id.recharge_prompt);

        mQrCodeButton = rootView.findViewById(R.id.qrcode_btn);

        mServiceButton = rootView.findViewById(R.id.service_btn);
        mAddressButton = rootView.findViewById(R.id.address_btn);
        mMoneyButton = rootView.findViewById(R.id.money_btn);
        mPersonImg = rootView.findViewById(R.id.img_user_icon);

        mCoverButton = rootView.findViewById(R.id.cover_btn);
        mEarningButton = rootView.findViewById(R.id.earning_btn);

        mAboutButton = rootView.findViewById(R.id.about_btn);
        mFeedback = rootView.findViewById(R.id.feedback_btn);


        mShareButton = rootView.findViewById(R.id.share_btn);
        mRechargeButton = rootView.findViewById(R.id.recharge_btn);
        mCrowdButton = rootView.findViewById(R.id.action_crowd);
        mCompanyButton = rootView.findViewById(R.id.action_company);

        mIntegralTv = rootView.findViewById(R.id.integral_tv);

        mInviteMoneyTv = rootView.findViewById(R.id.my_earning);
        mQmbBtn = rootView.findViewById(R.id.qmb_btn);

        mActionOrder = rootView.findViewById(R.id.action_order);
        mActionOrder1 = rootView.findViewById(R.id.action_order1);
        mActionOrder2 = rootView.findViewById(R.id.action_order2);
        mActionOrder3 = rootView.findViewById(R.id.action_order3);
        mActionService = rootView.findViewById(R.id.action_service);

        mRedPacketLayout = rootView.findViewById(R.id.red_packet_layout_btn);
        mRedPacketCountTv = rootView.findViewById(R.id.red_packet_count_tv);

        mProductTicketLayout = rootView.findViewById(R.id.product_ticket_layout_btn);
        mProductTicketCountTv = rootView.findViewById(R.id.product_ticket_count_tv);
        mQrName = rootView.findViewById(R.id.qr_name_tv);
        mShareName = rootView.findViewById(R.id.share_name_tv);
        mWaitSendCount = rootView.findViewById(R.id.wait_send_count);
        mWaitRecevieCount = rootView.findViewById(R.id.wait_recevie_count);
        mWaitRemarkeCount = rootView.findViewById(R.id.wait_remarke_count);
        mGuideView = rootView.findViewById(R.id.guide_view);

        // Turns off the over-scroll effect at the scroll view's edges.
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The "ShowPersonGuide" flag in the "QM" preferences defaults to true, and onClick sets it
        // to false when the guide is tapped. Whichever value is stored, the guide starts hidden
        // here.
        SharedPreferences settings = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        Boolean Guide = settings.getBoolean("ShowPersonGuide", true);
        if (Guide) {
            mGuideView.setVisibility(View.GONE);
        } else {
            mGuideView.setVisibility(View.GONE);
        }

        // The two labels are cached in static AppState fields. Once both are set, later instances
        // show them without a request; while either is null, each bindViews call sends a new one.
        if (AppState.QR_NAME == null || AppState.INVITE_NAME == null) {
            getSysSet();
        } else {
            mQrName.setText(AppState.QR_NAME);
            mShareName.setText(AppState.INVITE_NAME);
        }


    }

    /**
     * Fetches the system settings and caches both labels in AppState before showing them. A null
     * body or a failure leaves the layout's own text and keeps AppState null, so the next
     * bindViews asks again.
     */
    private void getSysSet() {
        AlmezoVolleyClient client = AlmezoVolleyClient.with(this);
        client.getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int request_code, SysSet sysSet) {
                if (sysSet != null) {
                    AppState.QR_NAME = sysSet.qrName;
                    AppState.INVITE_NAME = sysSet.inviteName;
                    mQrName.setText(AppState.QR_NAME);
                    mShareName.setText(AppState.INVITE_NAME);
                }
            }

            @Override
            public void onFailure(int request_code, String detailMessage) {

            }
        });
    }


    /**
     * Every listener is the fragment itself, so all these taps go through onClick.
     */
    private void attachListeners() {

        mQrCodeButton.setOnClickListener(this);
        mActionOrder.setOnClickListener(this);
        mActionOrder1.setOnClickListener(this);
        mActionOrder2.setOnClickListener(this);
        mActionOrder3.setOnClickListener(this);
        mQmbBtn.setOnClickListener(this);
        mAddressButton.setOnClickListener(this);

        mMoneyButton.setOnClickListener(this);

        mServiceButton.setOnClickListener(this);

        mCoverButton.setOnClickListener(this);

        mEarningButton.setOnClickListener(this);

        mAboutButton.setOnClickListener(this);
        mFeedback.setOnClickListener(this);

        mShareButton.setOnClickListener(this);
        mRechargeButton.setOnClickListener(this);
        mRedPacketLayout.setOnClickListener(this);
        mProductTicketLayout.setOnClickListener(this);
        mCrowdButton.setOnClickListener(this);
        mCompanyButton.setOnClickListener(this);

        mActionService.setOnClickListener(this);

        mGuideView.setOnClickListener(this);

    }

    /**
     * Only shows a warning toast when there is no active network or it is unavailable. The
     * requests in onResume are still sent afterwards.
     */
    private void checkNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            Toast.makeText(getActivity(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the profile and the order badges on every resume, so changes made on screens
     * opened from here show up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNetworkState();
        getData();
        getOrderCount();
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_logout, optionsMenu);
        super.onCreateOptionsMenu(optionsMenu, inflater);
    }

    /**
     * The item is not checked: the menu inflated here is the logout menu, and selecting an item
     * opens the confirmation dialog. Confirm sends ACTION_LOGOUT through startIntent, while cancel
     * only closes the dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout_hint);
        dialog.setCancelable(true);

        final View confirm = dialog.findViewById(R.id.btn_confirm);
        final View cancel = dialog.findViewById(R.id.btn_cancel);

        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons share one listener, which tells them apart by view id.
                if (v.getId() == confirm.getId()) {
                    Intent intent = new Intent(ACTION_LOGOUT);
                    startIntent(intent);
                    dialog.dismiss();
                }

                if (v.getId() == cancel.getId()) {
                    dialog.dismiss();
                }
            }
        };

        confirm.setOnClickListener(mOnClickListener);
        cancel.setOnClickListener(mOnClickListener);

        dialog.show();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the full profile and stores it in DataStore, AppState.User and mUser, then fills the
     * labels and calls fillView for the avatar. A failure leaves the views showing what they had
     * before.
     */
    private void getData() {
        AlmezoVolleyClient client = AlmezoVolleyClient.with(this);
        client.getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int request_code, User data) {
                DataStore.from(getActivity()).StoreUser(data);
                AppState.User = data;
                mUser = data;
                // The counts are concatenated with an empty string so that setText receives text.
                // Passing a bare int would make setText look it up as a string resource id.
                mRedPacketCountTv.setText(mUser.redBagCount + "");
                mProductTicketCountTv.setText(mUser.productTicketCount + "");

                // A null nickname shows a fixed placeholder text, while a null username leaves the
                // label unchanged.
                if (mUser.nickname != null) {
                    mTextNickname.setText(mUser.nickname);
                } else {
                    mTextNickname.setText("未填写昵称");
                }
                if (mUser.username != null) {
                    mTextUsername.setText(mUser.username);
                    Log.e(TAG, mUser.username);
                }

                // The earnings entry is visible only when the profile's showRevenue flag is set.
                if (mUser.showRevenue) {
                    mEarningButton.setVisibility(View.VISIBLE);
                } else {
                    mEarningButton.setVisibility(View.GONE);
                }

                // Shows the amount followed by the currency suffix; for example, an inviteMoney of
                // 12.5 shows as 12.5 with the suffix appended.
                mInviteMoneyTv.setText(mUser.inviteMoney + "元");

                mIntegralTv.setText(mUser.jf + "");

                fillView();


            }

            @Override
            public void onFailure(int request_code, String detailMessage) {

            }
        });
    }

    /**
     * Fills three badges: payNum goes to mWaitSendCount, shipNum to mWaitRecevieCount and
     * confirmNum to mWaitRemarkeCount. A null body or a failure leaves the badges as they were.
     */
    private void getOrderCount() {
        AlmezoVolleyClient client = AlmezoVolleyClient.with(getContext());
        client.getUserOrderCount(new AlmezoApiHandler<OrderCount>() {
            @Override
            public void onSuccess(int request_code, OrderCount data) {
                if (data == null) {
                    return;
                }
                // Each badge is hidden at zero or below and capped at 99. For example, a count of
                // 5 shows "5", and 150 shows "99".
                if (data.payNum > 0) {
                    mWaitSendCount.setVisibility(View.VISIBLE);
                    if (data.payNum <= 99) {
                        mWaitSendCount.setText(data.payNum + "");
                    } else {
                        mWaitSendCount.setText("99");
                    }

                } else {
                    mWaitSendCount.setVisibility(View.GONE);
                }

                if (data.shipNum > 0) {
                    mWaitRecevieCount.setVisibility(View.VISIBLE);
                    if (data.shipNum <= 99) {
                        mWaitRecevieCount.setText(data.shipNum + "");
                    } else {
                        mWaitRecevieCount.setText("99");
                    }

                } else {
                    mWaitRecevieCount.setVisibility(View.GONE);
                }

                if (data.confirmNum > 0) {
                    mWaitRemarkeCount.setVisibility(View.VISIBLE);
                    if (data.confirmNum <= 99) {
                        mWaitRemarkeCount.setText(data.confirmNum + "");
                    } else {
                        mWaitRemarkeCount.setText("99");
                    }
                } else {
                    mWaitRemarkeCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int request_code, String detailMessage) {

            }
        });
    }


    /**
     * Sets the recharge prompt from AppState and then loads the avatar. It uses the logo URL with
     * AppState.PICTURE_SMALL appended, or the bundled default picture when the profile has no
     * logo.
     */
    private void fillView() {

        mRechargePrompt.setText(AppState.RechargePrompt);

        String imgUrl = null;

        if (mUser.logo != null) {
            imgUrl = mUser.logo + AppState.PICTURE_SMALL;
        }

        // Returns before Glide when the fragment has no context, which is the case when the
        // response arrives after the fragment was detached. The prompt text is already set by
        // then.
        if (getContext() == null) {
            return;
        }

        if (imgUrl != null) {
            Glide.with(getContext()).load(imgUrl).into(mPersonImg);
        } else {
            Glide.with(getContext()).load(R.drawable.qm_logo_user).into(mPersonImg);

        }


    }

    /**
     * The checks are separate ifs rather than else-ifs, so each one is tested on every tap. Some
     * compare view references and others compare ids, so the id checks rely on each view having a
     * distinct id in the layout.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mAboutButton.getId()) {
            Intent intent = new Intent(ACTION_ABOUT);
            startIntent(intent);
        }

        if (v == mRechargeButton || v == mQmbBtn || v == mMoneyButton) {
            Intent intent = new Intent(ACTION_E_COUPON);
            // The e-coupon screen gets the points count from the last profile that getData loaded
            // into mUser; before one has loaded, it is left out and the screen reads 0.
            if (mUser != null) {
                intent.putExtra("qmbNum", mUser.jf);
            }
            startIntent(intent);
        }

        if (v == mRedPacketLayout) {
            Intent intent = new Intent(ACTION_RED_PACKET);
            startIntent(intent);
        }

        if (v == mProductTicketLayout) {
            Intent intent = new Intent(ACTION_PRODUCT_TICKET);
            startIntent(intent);
        }

        if (v.getId() == mShareButton.getId()) {
            // Records an analytics event before opening the share page.
            MobclickAgent.onEvent(getContext(), "yqzq");
            Intent intent = new Intent(ACTION_SHARE_WEB);
            startIntent(intent);
        }

        if (v.getId() == mEarningButton.getId()) {
            Intent intent = new Intent(ACTION_EARNING);
            startIntent(intent);
        }

        // Asks for storage read access and then opens settings right away, without waiting for the
        // permission answer.
        if (v.getId() == R.id.cover_btn) {
            getPermission();
            Intent intent = new Intent(ACTION_SETTINGS);
            startIntent(intent);
        }

        if (v.getId() == R.id.feedback_btn) {
            Intent intent = new Intent(ACTION_WEB);
            intent.putExtra("url", "https://www.shop.example/html/contactus.html");
            startIntent(intent);
        }

        if (v == mActionService) {
            Intent intent = new Intent(ACTION_FEEDBACK);
            startIntent(intent);
        }

        if (v.getId() == R.id.address_btn) {
            Intent intent = new Intent(ACTION_ADDRESS);
            startIntent(intent);
        }

        if (v.getId() == R.id.qrcode_btn) {
            Intent intent = new Intent(ACTION_WEB);
            // The QR page receives the signed-in user's name from AppState.Username as its mobile
            // query parameter.
            intent.putExtra("url", "https://www.shop.example/html/myqr.html?mobile=" + AppState.Username);
            startIntent(intent);
        }

        if (v == mCompanyButton) {
            Intent intent = new Intent(ACTION_COMPANY_WEB);
            intent.putExtra("url", "https://www.shop.example/html/qycg.html");
            startIntent(intent);

        }

        // The overall orders entry and the first shortcut open tab 0, the second shortcut opens
        // tab 1, and the third opens tab 2.
        if (v == mActionOrder || v == mActionOrder1) {
            Intent intent = new Intent(ACTION_ORDER);
            intent.putExtra(ARG_TAB_INDEX, 0);
            startIntent(intent);

        }

        if (v == mActionOrder2) {
            Intent intent = new Intent(ACTION_ORDER);
            intent.putExtra(ARG_TAB_INDEX, 1);
            startIntent(intent);
        }

        if (v == mActionOrder3) {
            Intent intent = new Intent(ACTION_ORDER);
            intent.putExtra(ARG_TAB_INDEX, 2);
            startIntent(intent);
        }

        if (v == mCrowdButton) {
            actionCrewdDialog();
        }

        // Hides the guide and stores false, so the guide stays dismissed on later screens. commit
        // writes synchronously, so the flag is saved before this handler returns.
        if (v == mGuideView) {
            mGuideView.setVisibility(View.GONE);
            SharedPreferences settings = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("ShowPersonGuide", false);
            editor.commit();
        }
    }

    /**
     * Confirms in two steps. Tapping confirm in the first dialog closes it and opens a yes/no
     * alert, and only that alert's onConfirm sends the CreateGroup application.
     */
    private void actionCrewdDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action_crowd);
        dialog.setCancelable(true);

        final View confirm = dialog.findViewById(R.id.confirm_btn);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == confirm.getId()) {
                    dialog.dismiss();
                    MyAlertDialog alert = new MyAlertDialog(getActivity(), "是否确定申请?");
                    alert.show(new DialogHandler() {
                        @Override
                        public void onConfirm() {
                            actionApplication("CreateGroup");
                        }
                    });

                }
            }
        });

        dialog.show();
    }

    /**
     * Follows the same two-step flow as actionCrewdDialog, but the application it sends has the
     * type CompanyUser.
     */
    private void actionCompanyDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action_company);
        dialog.setCancelable(true);

        final View confirm = dialog.findViewById(R.id.confirm_btn);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == confirm.getId()) {
                    dialog.dismiss();
                    MyAlertDialog alert = new MyAlertDialog(getActivity(), "是否确定联系?");
                    alert.show(new DialogHandler() {
                        @Override
                        public void onConfirm() {
                            actionApplication("CompanyUser");
                        }
                    });

                }
            }
        });

        dialog.show();
    }


    /**
     * Posts a PostModel whose type names the application. On success the toast text depends on the
     * type, and any other type shows no toast. The Result body is not read, and a failure shows
     * nothing.
     */
    private void actionApplication(final String type) {
        PostModel postModel = new PostModel();
        postModel.type = type;

        AlmezoVolleyClient client = AlmezoVolleyClient.with(getContext());
        client.actionApplication(postModel, new AlmezoApiHandler<Result>() {
            @Override
            public void onSuccess(int request_code, Result data) {
                if (type.equals("CompanyUser")) {

                    Toast.makeText(getActivity(), "您的手机已登记,我们会尽快与您联系", Toast.LENGTH_SHORT).show();
                } else if (type.equals("CreateGroup")) {

                    Toast.makeText(getActivity(), "申请成功", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int request_code, String detailMessage) {

            }
        });

    }

    /**
     * Handles a picked avatar. A result is used only when it is OK, carries RC_PERSON_IMG, and has
     * at least one path under "Images"; only the first path is taken. The image passes through
     * ImgUtil.getImgPath before a background upload to the picture endpoint under
     * AppState.BASE_URL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("PersonalF", "" + requestCode);


        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_PERSON_IMG) {

                ArrayList<String> mSelectPath = data.getStringArrayListExtra("Images");

                if (mSelectPath != null && mSelectPath.size() > 0) {

                    final String path = mSelectPath.get(0);

                    ImgUtil imgUtil = new ImgUtil(getActivity());
                    String newPath = imgUtil.getImgPath(path);

                    UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "/upload?fileType=Picture");
                    task.setPostExecuteListener(new AsyncTaskListener<AssetResult>() {
                        @Override
                        public void onPostExecute(AssetResult result) {
                            // A null upload result leaves the avatar and profile unchanged.
                            // Otherwise the uploaded URL becomes mUser.logo and is then sent to
                            // the profile.
                            if (result != null) {
                                mUser.logo = result.url;
                                // Loads the local file instead of the uploaded URL, so the picture
                                // appears without another download. The activity check keeps Glide
                                // from loading into a fragment that has been detached.
                                if (getActivity() != null)
                                    Glide.with(PersonalFragment.this)
                                            .load("file:" + path)
                                            .into(mPersonImg);

                                //上传头像URL
                                AlmezoVolleyClient client = AlmezoVolleyClient.with(PersonalFragment.this);
                                client.updateUserAsset(mUser.logo, new AlmezoApiHandler<User>() {
                                    @Override
                                    public void onSuccess(int request_code, User data) {
                                        // The returned user is ignored; the locally updated mUser,
                                        // which holds the new logo, is what gets stored. This
                                        // happens only after the server accepts the new URL.
                                        DataStore.from(getActivity()).StoreUser(mUser);
                                        AppState.User = mUser;
                                    }

                                    @Override
                                    public void onFailure(int request_code, String detailMessage) {

                                    }
                                });

                            }
                        }
                    });

                    // Runs on the shared thread pool instead of the default serial executor, so
                    // the upload does not wait behind other AsyncTasks.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath);
                }

            }
        }

        // The super call runs for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
