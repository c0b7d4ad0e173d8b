package io.almezo.common.util;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import io.almezo.common.R;
import io.almezo.models.Version;
import io.almezo.qmmarketandroid.MainActivity;

/**
 * Tells of a newer version. A forced update shows only force_updata; an optional one shows
 * action_down and btn_cancel. MainActivity handles all three buttons.
 */
public class UpdateDialog extends AppCompatDialog {

    public UpdateDialog(MainActivity activity, Version version, String currentVersion, boolean forced) {
        super(activity);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        TextView content = findViewById(R.id.update_content);
        content.setText("发现新版本 " + (forced ? version.upgradeVersion : version.currentVersion) + "，当前版本 " + currentVersion);
        View force = findViewById(R.id.force_updata);
        View down = findViewById(R.id.action_down);
        View cancel = findViewById(R.id.btn_cancel);
        force.setVisibility(forced ? View.VISIBLE : View.GONE);
        down.setVisibility(forced ? View.GONE : View.VISIBLE);
        cancel.setVisibility(forced ? View.GONE : View.VISIBLE);
        force.setOnClickListener(activity);
        down.setOnClickListener(activity);
        cancel.setOnClickListener(activity);
    }
}
