/*
 * Shows a full-screen tip whose text comes from the launching intent's "EXTRA_TIP_TEXT" extra, and
 * closes on any click of its registered buttons. Only the authorization button does more: it opens
 * AuthorizationActivity with page type 2 before this screen finishes.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.R;

import unnamed.StringUtils;

public class AuthorizationTipActivity extends MarketBaseActivity implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflateView(R.layout.authorization_tip));
        View vLogout = findViewById(R.id.anzhi_logout_btn);
        vLogout.setOnClickListener(this);
        
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // An empty or missing tip closes the screen. finish() does not return early, so the views
        // below are still set up before the activity goes away.
        String tip = getIntent().getStringExtra("EXTRA_TIP_TEXT");
        if(StringUtils.isEmpty((CharSequence) tip)) {
            finish();
        }
        
        TextView tipView = (TextView)this.findViewById(R.id.anzhi_authorization_tip);
        tipView.setText(tip);
        
        findViewById(R.id.anzhi_authorization_btn).setOnClickListener(this);
        findViewById(R.id.anzhi_close_btn).setOnClickListener(this);
    }

    private void startAuthorization() {
        Intent intent = new Intent(this, AuthorizationActivity.class);
        intent.putExtra("EXTRA_MAIN_PAGE_TYPE", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.anzhi_authorization_btn:
            startAuthorization();
            break;
        default:
            break;
        }
        // finish() runs after every click, so the logout and close buttons simply dismiss the tip.
        finish();
    }
    
    @Override
    protected boolean exitToParent() {
        return super.exitToParent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isTranslucentStatusEnabled() {
      return false;  
    }
}
