/*
 * Dialog-style activity for a pushed bulletin read from the "EXTRA_DATA" parcel. Content type 5 is
 * shown as web content, and any other type as scrollable text. The positive button opens the
 * bulletin's target according to its push type and then closes, while the negative button only
 * closes. If the extras or the parcel are missing, the dialog is left unfilled and a positive
 * click only finishes it.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.priravan.market.model.BulletinPushInfo;

import unnamed.AdsLauncher;
import unnamed.StatsReporter;

public class MarketBulletinDialog extends DialogActivity implements View.OnClickListener {
    private BulletinPushInfo errorInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras or bulletin data, setup stops here and errorInfo stays null. onClick
        // handles that case by only finishing.
        if (extras == null) {
            return;
        }
        this.errorInfo = (BulletinPushInfo) extras.getParcelable("EXTRA_DATA");
        if (this.errorInfo == null) {
            return;
        }
        if (this.errorInfo.getContentType() == 5) {
            initResources().setWebContent(this.errorInfo.getWebContent());
        } else {
            initResources().setScrollableTextContent(this.errorInfo.getWebContent(), true);
        }
        initResources().setTitleView(createTitleBar(this.errorInfo.getTitleText(), new String[]{this.errorInfo.getTitle6()}));
        // The positive button's label comes from the bulletin's getContent value.
        initResources().setPositiveButtonText(this.errorInfo.getContent());
        initResources().setNegativeButtonText(R.string.repay_txt);
        initResources().setPositiveButtonListener(this);
        initResources().setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketBulletinDialog.this.finish();
            }
        });
        StatsReporter.report(196609L);
        StatsReporter.getPath();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
    }

    @Override
    public void onClick(View v) {
        if (this.errorInfo != null) {
            // Push type 1 opens the bulletin through AdsLauncher. Type 2 opens a subject detail
            // page. Type 3 opens an action web page with ACTION_FROM 3. Type 4 opens a plain web
            // page. Any other type only closes the dialog.
            switch (this.errorInfo.getPushType()) {
                case 1:
                    AdsLauncher.getInstance(this).openBulletin(this.errorInfo);
                    break;
                case 2:
                    Intent intent = new Intent(this, SpecialSubDetailNewActivity.class);
                    intent.putExtra("SUBJECT_ID", this.errorInfo.getSubjectId());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    intent.putExtra("title", this.errorInfo.getSubjectName());
                    intent.putExtra("EXTRA_PUSHINFO", this.errorInfo.getPushInfo());
                    intent.putExtra("SUBJECT_LIST_POSITION", this.errorInfo.getListPosition());
                    startActivity(intent);
                    break;
                case 3:
                    Intent intent2 = new Intent(this, ActionWebPageActivity.class);
                    intent2.putExtra("ACTION_URL", this.errorInfo.getActivityUrl());
                    intent2.putExtra("ACTION_NAME", this.errorInfo.getActivityName());
                    intent2.putExtra("ACTION_FROM", 3);
                    intent2.putExtra("ACTION_ID", this.errorInfo.getActivityId());
                    intent2.putExtra("EXTRA_PUSH_INFO", this.errorInfo.getPushInfo());
                    startActivity(intent2);
                    break;
                case 4:
                    AdsLauncher.getInstance(this).openWebPage(this.errorInfo.getPageUrl(), this.errorInfo.getPageName(), this.errorInfo.getOpenMethod(), 3, this.errorInfo.getPushInfo());
                    break;
            }
        }
        // The dialog closes after any positive click, whether or not a target was opened.
        finish();
    }
}
