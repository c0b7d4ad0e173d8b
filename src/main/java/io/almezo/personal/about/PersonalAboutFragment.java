package io.almezo.personal.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.personal.R;

/**
 * "关于我们" screen. It shows the app's name and the version name of the installed package, both
 * read from the PackageManager, and the service phone (AppState.ServicePhone, which the home
 * screen takes from /sys/set).
 */
public class PersonalAboutFragment extends BaseFragment {

    public static final String TAG = "PersonalAboutFragment";
    private TextView mAppNameTv;//应用名称
    private TextView mVersionTv;//版本号
    private TextView mPhoneTv;//客服电话

    public static PersonalAboutFragment newInstance() {//写一个函数实例
        PersonalAboutFragment fragment = new PersonalAboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal_about, container, false);
        mAppNameTv = view.findViewById(R.id.about_app_name_tv);
        mVersionTv = view.findViewById(R.id.about_version_tv);
        mPhoneTv = view.findViewById(R.id.about_phone_tv);
        mPhoneTv.setText("客服电话：" + AppState.ServicePhone);
        mAppNameTv.setText(getAppName());
        String versionName = getVersionName();
        if (!TextUtils.isEmpty(versionName)) {
            mVersionTv.setText("版本号：" + versionName);
        } else {
            mVersionTv.setText("版本号：未知");
        }
        return view;
    }

    /**
     * The application's label as the PackageManager gives it, falling back to the app_name string
     * when the label is empty.
     */
    private CharSequence getAppName() {
        PackageManager packageManager = getActivity().getPackageManager();
        CharSequence label = getActivity().getApplicationInfo().loadLabel(packageManager);
        if (TextUtils.isEmpty(label)) {
            return getString(R.string.app_name);
        }
        return label;
    }

    /**
     * The installed package's version name, or null when the package cannot be looked up.
     */
    private String getVersionName() {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return "关于我们";
    }

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }
}
