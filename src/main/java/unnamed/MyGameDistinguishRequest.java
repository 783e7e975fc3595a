package unnamed;

import android.content.Context;

import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameDistinguishRequest extends ApiRequest{

	private volatile boolean allDone = false;
	
	/**
	 * Filled from worker threads; appends are guarded by lock.
	 */
	private ArrayList<Integer> pageResults = new ArrayList();
	private List<InstalledAppInfo> gameList;
	private int pageSize = 0;
	private int pageCount = 0;
	private int totalCount = 0;
	private Integer finishedCount = 0;
	private final Object lock = new Object();
	
	public MyGameDistinguishRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "MY_GAME_DISTINGUISH_BASE";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
		return null;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject body, Object[] output) throws JSONException {
		return responseCode;
	}
	
	@Override
	public ApiRequest setInput(Object... input) {
		super.setInput(input);
		// input[0] must be a non-null list of installed apps. A stored page size of 0 falls back
		// to 20.
		gameList = (List<InstalledAppInfo>) input[0];
		totalCount = gameList.size();
		pageSize = AppPrefs.getInstance(context).getMyGameGift();
		if(pageSize==0){
			pageSize = 20;
		}
		Logger.info("my game pageSize:"+pageSize);
		// Ceiling division: 45 apps with a page size of 20 gives 3 pages.
		pageCount = totalCount%pageSize>0?(totalCount/pageSize+1):totalCount/pageSize;
		finishedCount = 0;
		return this;
	}
	
	@Override
	public ApiRequest setOutput(Object... output) {
		super.setOutput(output);
		return this;
	}
	
	@Override
	protected int fetch(boolean update) {

		// request each page in the background, then wait for all pages to finish
		for (int i = 0; i < pageCount; i++) {
			final int start = pageSize*i;
			// The last page is cut short: 45 apps give 0–20, 20–40 and 40–45.
			final int end = (totalCount-pageSize*i)>pageSize?(pageSize*i+pageSize):(pageSize*i+(totalCount-pageSize*i));
			final List<InstalledAppInfo> pageList = gameList.subList(start, end);
			Logger.info("pageination soft Game request: start="+start+", end="+end);
        	final MyGameListRequest request = new MyGameListRequest(context);
        	request.setPath(getPath());
			CallbackTaskExecutor.execute(new Runnable() {
	    		@Override
				public void run() {
	    			int response = request.setInput(pageList).request(false);
	    			synchronized (lock) {
	    				pageResults.add(response);
	    			}
	    			Logger.info("pageination soft Game request No."+finishedCount);
	    		}

	    	}, new TaskCallback() {
	    		@Override
				public void onComplete() {
	    			// finishedCount is a boxed Integer, and ++ swaps in a new object, so the count
	    			// is guarded by a separate shared lock object.
	    			synchronized (lock) {
						finishedCount++;
						if(finishedCount==pageCount){
							allDone = true;
						}
					}
	    		}
	    	}
	    	);
		}
		
		for (int i = 0; i < 3000
				&& !allDone; i++) {
			try {
				Thread.sleep(20);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		// Returns -1 when a page has not finished or no page returned a result; a null result is
		// skipped, and any code other than 200 or 204 also gives -1.
		if(!allDone){
			return -1;
		}
		if(pageResults.size()==0){
			return -1;
		}
		for (int i = 0; i < pageResults.size(); i++) {
			if(pageResults.get(i)!=null && pageResults.get(i)!=200 && pageResults.get(i)!=204){
				return -1;
			}
		}
		// Games collected by the page requests are saved only when every page succeeded.
		RecentGameStore.getInstance(context).save();
		return 200;
	}
	
}
