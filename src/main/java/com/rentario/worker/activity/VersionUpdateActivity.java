/*
 * Shows the installed version name and asks the server for the newest app version. When the
 * server's number is above the installed versionCode, the download address is kept, a message is
 * set and the update button is shown. Tapping that button opens the address with ACTION_VIEW.
 * Otherwise only the up-to-date message is set.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.AppVersion;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.AppInfoUtil;
import com.rentario.worker.util.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多--版本与更新：服务器版本号高于本机versionCode时提供下载地址
 */
public class VersionUpdateActivity extends BaseTitleActivity {
    private TextView messageView;
    private Button updateButton;
    private String updateUrl;

    /**
     * Reads versionCode from the package manager. It returns 0 if the package lookup fails, so any
     * positive server version then counts as newer.
     */
    private int installedVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void checkVersion() {
        ApiRequests.fetchAppVersion(this, new JsonResponseHandler() {
            @Override
            public void handleJson(String rawJsonData, JSONObject response) {
                try {
                    AppVersion appVersion = new AppVersion(response.getJSONObject("body"));
                    // The comparison is on integer codes, not names: a server version of 12
                    // against an installed code of 11 offers the update, while 11 against 11 does
                    // not.
                    if (appVersion.getVersion() > installedVersionCode()) {
                        // updateUrl is set only on this branch, so the button click has a URL only
                        // after a newer version was found.
                        updateUrl = appVersion.getUrl();
                        messageView.setText(R.string.version_update_new);
                        updateButton.setVisibility(View.VISIBLE);
                    } else {
                        messageView.setText(R.string.version_update_latest);
                    }
                } catch (JSONException e) {
                    // A response without a "body" object lands here and leaves the message and the
                    // button as the layout set them.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.version_update_btn) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        initTitleBar(R.drawable.btn_back, R.string.more_version_and_update, 0);

        TextView versionView = (TextView) findViewById(R.id.version_update_current);
        versionView.setText(getString(R.string.version_update_current, AppInfoUtil.getVersion(this)));
        messageView = (TextView) findViewById(R.id.version_update_message);
        updateButton = (Button) findViewById(R.id.version_update_btn);
        updateButton.setOnClickListener(this);

        checkVersion();
    }

}
