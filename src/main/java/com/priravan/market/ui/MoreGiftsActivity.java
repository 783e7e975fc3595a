package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.GamePushManager;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackTitleBar;
import unnamed.TitleBackListener;
import unnamed.PageTitleBar;
import unnamed.GiftDataChange;
import unnamed.GiftDataListener;
import unnamed.MoreGiftsAdapter;
import unnamed.MoreGiftsContentView;
import unnamed.MoreGiftsRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class MoreGiftsActivity extends ActionBarActivity implements GiftDataListener, TitleBackListener {
   private List gifts = new ArrayList();
   private int requestType = 0;
   private MoreGiftsAdapter adapter;
   private MarketListView listView;
   private String sessionKey;
   private StatefulFrameLayout contentView;
   private BackTitleBar headerBar;
   private GiftInfo giftInfo;


   public MoreGiftsActivity() {
   }

   public static List getGifts(MoreGiftsActivity activity) {
      return activity.gifts;
   }

   public static GiftInfo getGiftInfo(MoreGiftsActivity activity) {
      return activity.giftInfo;
   }

   public final PageTitleBar createTitleActionBar() {
      this.headerBar = new BackTitleBar(this);
      this.headerBar.setTitleBackListener(this);
      return this.headerBar;
   }

   public final View createMainView() {
      this.contentView = new MoreGiftsContentView(this, this);
      return this.contentView;
   }

   public void onCreate(Bundle savedInstanceState) {
      this.sessionKey = StatsReporter.getPath();
      this.requestType = this.getIntent().getIntExtra("EXTRA_REQUST_TYPE", 0);
      // Request type 1 means the screen was opened from a push; loadGifts also reports the push
      // only in that case.
      if(1 == this.requestType) {
         StatsReporter.push(196617);
      }

      StatsReporter.push(4849664);
      Intent intent = this.getIntent();
      if(intent != null) {
         this.giftInfo = (GiftInfo)intent.getParcelableExtra("EXTRA_DATA");
         // A missing EXTRA_DATA closes the screen, but onCreate still runs to the end; later code
         // must check giftInfo for null.
         if(this.giftInfo == null) {
            this.finish();
         }
      }

      // Fields are set before the superclass onCreate, which may build the header and content
      // through createTitleActionBar() and createMainView(); headerBar is only non-null after that
      // call, so the title is set afterwards.
      super.onCreate(savedInstanceState);
      if(this.giftInfo != null) {
         String giftName = this.giftInfo.getGameName();
         this.headerBar.setTitle(giftName + " - " + this.getThemeDrawable(2131493085));
      }

      createdInstance = this;
      (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getThemeDimenPixelSize(2131361851))).addRule(RelativeLayout.ALIGN_PARENT_TOP);
      if(this.contentView != null) {
         this.contentView.load();
      }

   }

   protected void onResume() {
      super.onResume();
      // The adapter exists only once the list view is built, so a resume before loading does
      // nothing.
      if(this.adapter != null) {
         this.adapter.startObtainGiftObsever();
         this.notifyAdapterChanged(this.adapter);
      }

   }

   public final void onGiftDataChanged(GiftDataChange event) {}

   public final boolean loadGifts() {
      boolean loaded = false;
      MoreGiftsRequest request = new MoreGiftsRequest(this);
      request.path = this.sessionKey;
      // Asks for the first page of 20 gifts, starting at offset 0, appended into gifts. A true
      // result from JSONProtocol.isServerError counts as a failed load.
      if(JSONProtocol.isServerError(request.query(this.giftInfo.getGamePkg(), Integer.valueOf(0), Integer.valueOf(20)).setResultList(this.gifts).send())) {
         loaded = false;
      } else {
         if(this.requestType == 1) {
            GamePushManager reporter = GamePushManager.getInstance(this);
            // Without EXTRA_PUSH_ID the report is sent with push id 0.
            long pushId = this.getIntent().getLongExtra("EXTRA_PUSH_ID", 0L);
            long firstMarker = -9223372036854775807L;
            long secondMarker = -9223372036854775807L;
            reporter.postReceiptGame(firstMarker, pushId, secondMarker, this.sessionKey);
         }

         loaded = true;
      }

      return loaded;
   }

   protected void onPause() {
      super.onPause();
   }

   protected void onDestroy() {
      // Pairs with StatsReporter.push(4849664) in onCreate.
      StatsReporter.pop(4849664, true);
      StatsReporter.flush();
      StatsReporter.upload();
      if(this.adapter != null) {
         this.adapter.stopObtainGiftObsever();
      }

      super.onDestroy();
   }

   public final View createListView() {
      this.listView = new MarketListView(this);
      // The adapter takes a value from the first loaded gift, so this must run only after
      // loadGifts filled the list; an empty list throws here.
      this.adapter = new MoreGiftsAdapter(this, this, this.gifts, this.listView, this.sessionKey, ((GiftInfo)this.gifts.get(0)).getGiftType());
      this.adapter.setObtainAnima(true);
      this.listView.setAdapter(this.adapter);
      this.adapter.startObtainGiftObsever();
      this.adapter.setMoreEnabled(true);
      return this.listView;
   }

   public final View createEmptyView() {
      View emptyView = this.inflateView(2130903109);
      TextView messageView = (TextView)emptyView.findViewById(2131427720);
      ImageView iconView = (ImageView)emptyView.findViewById(2131427719);
      iconView.setImageResource(2130837591);
      String message = this.getString(2131493124);
      messageView.setText(message);
      return emptyView;
   }

   public final void onTitleBack() {
      this.finish();
   }
}
