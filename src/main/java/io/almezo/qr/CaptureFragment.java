package io.almezo.qr;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.BaseFragment;
import io.almezo.common.R;

/**
 * The QR scanner screen pushed by ApplyDelegate ("io.almezo.apply.scanqrcode"). The screen that
 * asked for it may listen through mDelegate.
 */
public class CaptureFragment extends BaseFragment {
    public static final String TAG = "CaptureFragment";

    /** Set by ApplyDelegate when the requesting fragment implements it. */
    public QrScannerDelegate mDelegate;

    public interface QrScannerDelegate {
    }

    public static CaptureFragment newInstance(Activity activity) {
        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture, container, false);
    }
}
