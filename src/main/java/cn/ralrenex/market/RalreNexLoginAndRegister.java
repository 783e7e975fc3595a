/*
 * Entry activity with a blank view. It either forwards to a requested activity in this package or
 * to MainActivity, then finishes. When it detects a bare launcher intent, it instead relaunches
 * itself through a posted runnable. The static retryCount limits the path that closes all
 * activities to one use per process, and only on versions that AndroidVersion does not report as
 * new.
 */
package cn.ralrenex.market;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.Set;

import unnamed.AndroidVersion;
import unnamed.Logger2;

public class RalreNexLoginAndRegister extends MarketBaseActivity {
	private boolean toEbook = false;
	/**
	 * Static, so it survives new instances of this activity within the same process.
	 */
	public static int retryCount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
		
        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            toEbook = extraIntent.getBooleanExtra("EXTRA_TO_EBOOK", false);
        }
        Logger2.e( "isUnexpectedLaunchIntent sRetryCnt " + retryCount);
        
        if(isUnexpectedLaunchIntent(getIntent())){
        	// The first hit on a version that is not new relaunches and closes every activity.
        	// Later hits, or any hit on a new version, relaunch and close only this one.
        	if(!AndroidVersion.isNewVersion() && retryCount < 1){
        		initResources();
        		retryCount ++;
        		finishAllActivities();
			}else{
				initResources();
				this.finish();
			}
        }else{
  
            Intent switchIntent = (Intent) getIntent().getParcelableExtra("EXTRA_SWITCH_INTENT");
            
            Logger2.e("extraIntent:" + switchIntent);
            
            // The extra is kept only if it resolves to an activity in this package. The component
            // is then pinned to that target, and the read and write URI grant flags are cleared
            // before forwarding.
            if(switchIntent != null){
            	ComponentName target = switchIntent.resolveActivity(getPackageManager());
            	if(target == null || !getPackageName().equals(target.getPackageName())){
            		switchIntent = null;
            	}else{
            		switchIntent.setComponent(target);
            		switchIntent.setFlags(switchIntent.getFlags()
            				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            	}
            }
            
            // Fallback used when there is no usable switch intent. It carries the ebook flag read
            // above.
            if(switchIntent == null){
            	switchIntent = new Intent(this, MainActivity.class);
    			switchIntent.putExtra("EXTRA_TO_EBOOK", toEbook);
            }
            
            startActivity(switchIntent);
            this.finish();
        }
	}
	
    private void initResources() {
        Logger2.e("isUnexpectedLaunchIntent restart !");
        // Posted, so the relaunch runs after onCreate returns. Starting from the application
        // context requires FLAG_ACTIVITY_NEW_TASK.
        postRunnable(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), RalreNexLoginAndRegister.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intent);
            }
        });
    }
    
    private boolean isUnexpectedLaunchIntent(Intent extraIntent) {
        Logger2.e("isUnexpectedLaunchIntent extraIntent:" + extraIntent);
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly. The relaunch in initResources also
        // adds RESET_TASK_IF_NEEDED, so it fails this test and takes the normal forwarding path
        // instead of looping.
        if (extraIntent != null && extraIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK && Intent.ACTION_MAIN.equals(extraIntent.getAction())) {
            Set<String> cats = extraIntent.getCategories();
            if (cats != null && cats.contains(Intent.CATEGORY_LAUNCHER)) {
                return true;
            }
        }
        return false;
    }
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An exception during touch dispatch is logged and the event is reported as consumed, so
        // it does not propagate.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        	Logger2.logException(e);
            return true;
        }
    }

}
