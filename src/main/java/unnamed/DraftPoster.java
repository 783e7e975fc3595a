/*
 * Posts a forum draft, either a new thread or a reply, on a background thread. It first uploads
 * every attachment to a configured URL and stores each returned MARK as that attachment's uri. It
 * then builds the final content: image tags are filled in, emoji codes are translated and
 * attachment tags are appended, before the post is sent through a protocol task. A
 * SimulatedProgressThread drives the notification through ProgressReporter and advances once per
 * finished upload and once for the post. Failures go through onUploadFailed, which reports -1 to
 * the registered UploadListeners held by the shared singleton; a successful post reports its
 * status code instead.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.model.zhiyoo.DraftInfo.DraftImageInfo;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿发送器
 */
public class DraftPoster {
	/**
	 * Created on the first getInstance call and kept for the process; its context comes from that
	 * first call.
	 */
	private static DraftPoster instance;
	
	private Context context;
	private List<UploadListener> listeners;
	private DraftPoster(Context context) {
		this.context = context;
		listeners = new ArrayList<UploadListener>(20);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore
	 * their context argument.
	 */
	public synchronized static DraftPoster getInstance(Context context) {
		if (instance == null) instance = new DraftPoster(context);
		return instance;
	}
	
	/**
	 * 提交上传任务
	 * 
	 * @param draftInfo 草稿数据
	 */
	public void submit(DraftInfo draftInfo){
		UploadTask task = new UploadTask(draftInfo);
		// The image bounds are read from preferences when the draft is submitted, not when the
		// task runs.
		task.setMaxSize(AppPrefs2.getInstance(context).getImgMaxWidth(), AppPrefs2.getInstance(context).getImgMaxHeight());
		// Returns at once; the whole upload and post happen inside UploadTask.run on the executor.
		BackgroundExecutor.execute(task);
	}
	
	class UploadTask implements Runnable {
		private DraftInfo draft;
		private int maxWidth;
        private int maxHeight;
        
		private AppNotificationManager dao = AppNotificationManager.getInstance(context);
		/**
		 * The constructor overwrites the draft id with the current time cast to int, so only the
		 * low 32 bits of the timestamp survive. That id also keys the notification.
		 */
		public UploadTask(DraftInfo draft) { 
			super();
			this.draft = draft;
			// 以当前时间戳作为草稿id
			this.draft.setDraftId((int) (System.currentTimeMillis()));
			
		}

		private void setMaxSize(final int maxWidth, final int maxHeight) {
			this.maxHeight = maxHeight;
			this.maxWidth = maxWidth;
		}
		
		@Override
		public void run() {
			if (draft == null) throw new IllegalArgumentException("the draftInfo can't be null");
			
			// The settings are keyed by the draft id, which is the id onUploadFailed uses to
			// cancel the notification.
			final BaseSettings s = new BaseSettings(draft.getDraftId());
			s.setAppName(draft.getType() == 1 ? "正在发帖" : "正在回帖");
			
			// 先解析内容中的图片
			ProgressReporter pr;
			SimulatedProgressThread sp;
			// The list returned by parseImageInfos must be mutable, because the image attachments
			// are added to it here.
			List<DraftImageInfo> infos = draft.parseImageInfos();
			for (AttachmentInfo a : draft.getImageAttachments()) {
				DraftImageInfo di = new DraftImageInfo();
				di.setDraftId(draft.getDraftId());
				di.setLocalPath(a.getLocalPath());
				di.setName(a.getName());
				di.setType(a.getType());
				infos.add(di);
			}
			
			pr = new ProgressReporter(dao, s);
			if(infos != null && infos.size() > 0) {
				StringsLog.error("一共有" + (infos.size()) + "个附件，开始上传... ...");
				// One step per upload plus one for the final post: with 3 attachments the total is
				// 4, and each advance raises the target by 25%.
				sp = new SimulatedProgressThread(infos.size()+1, pr);
				String url = AppPrefs2.getInstance(context).getZhiyooUploadImageUrl();
				// If no upload URL is cached, the config request is sent synchronously and the
				// preference is read again. If it is still empty, the draft fails.
				if (TextUtils.isEmpty(url)) {
					new GetConfigTask(context).send();// 同步
					url = AppPrefs2.getInstance(context).getZhiyooUploadImageUrl();
					if (TextUtils.isEmpty(url)) {
						StringsLog.error("配置协议怎么会一直失败呢？");
						MarketApplication.getInstance().showToast(R.string.ui_thread_create_failed, Toast.LENGTH_SHORT);
						onUploadFailed(draft, sp);
						return;
					}
				}
				
				for (int i = 0; i < infos.size(); i++) {
					DraftImageInfo dii = infos.get(i);
					// Type 242 is always compressed, type 243 only when its path is an image, and
					// type 241 by the check below. Type 244 and other types are uploaded
					// unchanged.
					int downloadFlag = 0;
					downloadFlag |= dii.getType() == 242 ? 1 : 0;
					downloadFlag |= dii.getType() == 243 && ImageUtils.isImagePath(dii.getLocalPath()) ? 1 : 0;
					
					File smallFile = null;
					// 需要压缩后再上传的图片
					if(dii.getType() == 241 || downloadFlag > 0) {
						int error = 0;
						Bitmap temp = null;
						try {
							// A null decode is turned into an IOException, so it falls back to
							// uploading the original file just as the caught errors do.
							temp = ImageUtils.decodeScaledFile(dii.getLocalPath(),  maxWidth, maxHeight);
							if(temp == null) {
								StringsLog.debug("图片压缩失败了：" + dii.getLocalPath());
								throw new IOException("图片压缩失败");
							}
							smallFile = ImageUtils.saveBitmapToFile(temp);
							
							if(StringsLog.isDebug()) {
								int[] imageSize = ImageUtils.getImageSize(dii.getLocalPath());
								StringsLog.debug("图片压缩结果对比：" + maxWidth + "," + maxHeight 
										+ new StringBuilder().append("[压缩前 ").append(dii.getLocalPath()).append(",w ").append(imageSize[0]).append(",h ").append(imageSize[1]).append(",size ").append(new File(dii.getLocalPath()).length()).append("]")
										.append(",")
										.append("[压缩后 ").append(smallFile.getAbsolutePath()).append(",w ").append(temp.getWidth()).append(",h ").append(temp.getHeight()).append(",size ").append((smallFile == null ? "null" : smallFile.length())).append("]")
										);
							}
						}catch (StackOverflowError e) {
							smallFile = new File(dii.getLocalPath());
							e.printStackTrace();
							error = 1;
						}catch (IOException e) {
							smallFile = new File(dii.getLocalPath());
							e.printStackTrace();
							error = 1;
						}catch (IllegalAccessError e) {
							smallFile = new File(dii.getLocalPath());
							e.printStackTrace();
							error = 1;
						}finally {
							// The bitmap is recycled on every path once it has been saved or has
							// failed.
							if (temp != null && !temp.isRecycled()) temp.recycle();
						}
						if (error > 0) StringsLog.error("压缩出现问题了:" + error);
					}else {
						smallFile = new File(dii.getLocalPath());
					}
					
					String rt;
					// apk附件：文件名附加版本号
					if (dii.getType() == 244) {
						// APK name example: getName2 "game" with versionName "1.2" gives
						// "gamev_1.2.apk". If the archive can't be read, the result is "game.apk".
						PackageInfo info = context.getPackageManager().getPackageArchiveInfo(smallFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
						String filename = dii.getName2();
						if (info != null) filename += "v_" + info.versionName;
						filename += ".apk";
						
						rt = HttpEngine.getInstance(context).uploadFileWithName(url, smallFile, filename, null, true);
					}else {
						rt = HttpEngine.getInstance(context).uploadFile(url, smallFile, null, true);
					}
					StringsLog.debug(dii.getLocalPath() +"的上传结果："+ rt);
					String mark = null;
					JSONObject json = null;
					try {
						// A response without MARK makes opt return null, so toString throws a
						// NullPointerException, which is handled below by showing the server's
						// MSG. Text that is not JSON gives the generic failure toast.
						json = new JSONObject(rt);
						mark = json.opt("MARK").toString();
					} catch (JSONException e) {
						e.printStackTrace();
						MarketApplication.getInstance().showToast(R.string.ui_thread_create_failed, Toast.LENGTH_SHORT);
						onUploadFailed(draft, sp);
						return;
					}catch (NullPointerException e) {
						// 显示服务端返回的MSG
						try {
							// If json is still null, the inner catch absorbs the error and only
							// the failure path runs.
							String msg = json.optString("MSG", "");
							if (!TextUtils.isEmpty(msg)) {
								MarketApplication.getInstance().showToastSafe(msg, Toast.LENGTH_SHORT);
							}
						}catch (Exception e1) {}
						onUploadFailed(draft, sp);
						return;
					}
					// The progress target advances only after a upload whose MARK was read.
					sp.advance();// 进度前进一格，让网络传输看起来有进度在跳动
					
					if (!TextUtils.isEmpty(mark)) dii.setUri(mark);
					
				}
			}else {
				StringsLog.error("没有附件");
				sp = new SimulatedProgressThread(1, pr);
			}
			
			String evaluateContent;
			if(infos != null && infos.size() > 0) {
				// Maps each local path to its uris in infos order, so an image inserted twice
				// keeps both uris, for example [u1, u2]. Only type 241 entries are collected, and
				// they go to fillImageTags.
				Map<String, List<String>> imageMap = new HashMap<String, List<String>>(infos.size());
				for (DraftImageInfo info : infos) {
					// Every attachment must have received a MARK by now; any empty uri aborts the
					// whole post as a failed upload.
					if(StringUtils.isEmpty((CharSequence) info.getUri())) {
						StringsLog.error("the local image " + info.getLocalPath() + " upload faild:" + info.getUri());
						onUploadFailed(draft, sp);
						return;
					}
					
					// 只替换类型241的图片
					if(info.getType() != 241) continue;
					
					List<String> tempUriMap;
					if(imageMap.get(info.getLocalPath()) == null) {
						tempUriMap = new ArrayList<String>(3);
						imageMap.put(info.getLocalPath(), tempUriMap);
					}else{
						tempUriMap = imageMap.get(info.getLocalPath());
					}
					tempUriMap.add(info.getUri());
				}
				evaluateContent = ImageEditText.fillImageTags(draft.getContent(), imageMap);
			}else {
				evaluateContent = draft.getContent();
			}
			
			// 表情修改
			Matcher m = Pattern.compile("#\\(\\S{3,10}\\)").matcher(evaluateContent);// 解析表情，发表时才替换
			// The pattern matches codes such as "#(abc)": 3 to 10 non-space characters inside "#("
			// and ")".
			EmojiManager e = EmojiManager.getInstance(context);
			List<EmojiMatch> emojiList = new ArrayList<EmojiMatch>();
			EmojiMatch em;
			
			// Matches are collected first. A code whose translation is empty is logged and left in
			// the text.
			while (m.find()) {
				String tmp = e.translate(m.group());
				if (TextUtils.isEmpty(tmp)) StringsLog.debug("表情替换异常："+ m.group() +"==>"+ tmp);
				else{
					em = new EmojiMatch();
					em.end = m.end();
					em.start = m.start();
					em.text = tmp;
					emojiList.add(em);
				}
			}
			
			if (emojiList.size() > 0) {
				StringBuilder emojiReplaceBuilder = new StringBuilder(evaluateContent);
				// Replacing from the last match backwards keeps earlier offsets valid. In
				// "#(abc)x#(def)", replacing the first code with a 2-char text first would move
				// the second match from start 7 to start 3.
				for (int i=emojiList.size()-1 ; i>=0; i--) {
					EmojiMatch emac = emojiList.get(i);
					emojiReplaceBuilder.replace(emac.start, emac.end, emac.text);
				}
				evaluateContent = emojiReplaceBuilder.toString();
			}
			
			// 在尾部追加附件标签
			if(infos != null && infos.size() > 0) {
				// Type 241 images are already inline. Type 242 uris are appended first, then types
				// 243 and 244, each group in infos order.
				StringBuilder imageTagBuilder = new StringBuilder(evaluateContent);
				// 先追加类型242的附件标签
				for (DraftImageInfo info : infos) {
					if(info.getType() == 242) {
						imageTagBuilder.append(info.getUri());
					}
				}
				// 再追加类型243和244的附件标签
				for (DraftImageInfo info : infos) {
					if(info.getType() != 243 && info.getType() != 244) continue;
					imageTagBuilder.append(info.getUri());
				}
				
				evaluateContent = imageTagBuilder.toString();
			}
			
			
			
			final StringBuilder response;
			Object[] input = new Object[4];
			ProtocolRequest task;
			// Types 1 and 3 send a new thread with the title; type 2 sends a reply with the
			// comment id. Any other type throws from run.
			if(draft.getType() == 1 || draft.getType() == 3) {
				task = new NewThreadTask(context);
				input[0] = draft.getForumId();
				input[1] = draft.getSubjectId();
				input[2] = draft.getTitle();
			}else if(draft.getType() == 2){
				task = new ReplyPostTask(context);
				input[0] = draft.getForumId();
				input[1] = draft.getSubjectId();
				input[2] = draft.getCommentId();
			}else {
				throw new IllegalArgumentException("type = " + draft.getType());
			}
			input[3] = evaluateContent;
			
			response = new StringBuilder();

			task.setPath(StatsReporter.getPath());
			
			// send blocks until the request completes, fills response with the server text and
			// returns the status code.
			final int c = task.setInput(input).setOutput(response).send();
			
			
			// Only 200 counts as success. Reply toasts are delayed by 500 ms; other types show
			// theirs at once.
			if (c == 200) {
				
				MarketApplication.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						MarketApplication.getInstance().showToastSafe(response, Toast.LENGTH_SHORT);
					}
				}, (draft.getType() == 2 ? 500 : 0));
				
				// This final advance makes done reach total, so the progress thread reports 100
				// and ProgressReporter cancels the notification.
				sp.advance();

			}else{
				// On a non-200 code, the server text is shown if it is not blank. The throw is
				// caught straight away so that it routes into onUploadFailed.
				try {
					if (!StringUtils.isBlank(response, true)) MarketApplication.getInstance().showToastSafe(response, Toast.LENGTH_SHORT);
					throw new IllegalArgumentException("发送失败了");
				}catch (Exception e1) {
					onUploadFailed(draft, sp);
					return;
				}
			}
			
			// Reached only on success, so c is 200 here.
			notifyListeners(c, draft.getType(), draft.getDisplayId());
		}
		
	}
	 
	/**
	 * Only type 1 gets the thread-create failure text; other types get the reply failure text. The
	 * method then cancels the draft's notification, stops the progress thread and reports -1.
	 */
	private void onUploadFailed(DraftInfo draft, SimulatedProgressThread sp) {
		final int message = draft.getType() == 1 ? R.string.ui_thread_create_failed : R.string.ui_subject_reply_failed;
		
		MarketApplication.getInstance().showToast(message, Toast.LENGTH_SHORT);
		AppNotificationManager.getInstance(context).cancelNotification(draft.getDraftId());
		sp.cancel();
		notifyListeners(-1, draft.getType(), draft.getDisplayId());
	}

	class ProgressReporter implements ProgressCallback {

		private AppNotificationManager dao;
		private BaseSettings s;
		public ProgressReporter(AppNotificationManager dao, BaseSettings s) {
			super();
			this.dao = dao;
			this.s = s;
		}

		@Override
		public void onProgress(int p) {
			s.setIndex(p);
			dao.notifyDownloadProgress(s);
			// At 100 it cancels the notification by the settings' type value.
			if (p >= 100) dao.cancelNotification(s.getType());
		}
		
	}
	
	interface ProgressCallback {
		public void onProgress(int p);
	}
	
	/**
	 * The thread starts itself in its constructor. It ticks rate (5) times per second until
	 * advance has been called total times or it is cancelled.
	 */
	static class SimulatedProgressThread extends Thread {
		private ProgressCallback listener;
		private int total;
		private float progress;
		private int rate = 5;
		private boolean cancelled = false;
		private long lastTime;
		private int reported;
		private int done;
		
		public SimulatedProgressThread(int count, ProgressCallback listener) {
			super();
			this.total = count;
			this.listener = listener;
			start();
		}
		
		@Override
		public void run() {
			resetTimer();
			
			while(done < total && !cancelled) {
				progress += step();
				// If the real ratio leads the simulated progress by more than 1 point, an extra
				// point is added on each tick to catch up.
				float pace = ratio() - progress;
				if (pace > 1) progress += 1;
				// Capped at 99 so that 100 is reported only after the loop ends.
				if (progress > 99) progress = 99;
				if ((int)(progress) > reported) {
					reported = (int)(progress);
					reportProgress(reported);
				}
				try {
					Thread.sleep(1000 / rate);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// A cancelled thread never reports 100, so a failed draft is never shown as complete.
			if (!cancelled) reportProgress(100);
		}
		public void cancel() {
			cancelled = true;
		}
		
		public void advance() {
			// Clamped at total. The timer resets so that step measures time from the latest
			// finished item.
			done = Math.min(done+1, total);
			resetTimer();
		}
		
		private void reportProgress(int p) {
			if (listener != null) listener.onProgress(p);
		}
		
		/**
		 * Spreads the remaining percent over an estimate of 15 s per unfinished item, minus the
		 * time elapsed. Example: progress 0, total 2, done 0 and a fresh timer give leftTime 30000
		 * and a step of 100/30000*1000/5 ≈ 0.67 per tick.
		 */
		private float step() {
			
			// 每个未完成的项按15秒估算剩余时间
			int v = 15*1000;
			long i = System.currentTimeMillis()- lastTime;
			long leftTime = v * (total-done) - i;
			float percent = 100 - progress;
			float rt = percent / leftTime * 1000 / (float)rate;
			return rt;
		}
		
		private void resetTimer() {
			lastTime = System.currentTimeMillis();
		}
		
		/**
		 * The percentage of items completed. For example, done 1 of total 4 gives 25.
		 */
		private float ratio() {
			return done * 100f / total;
		}
		
	}
	
	/**
	 * A span of the content and the translated text that replaces it.
	 */
	class EmojiMatch {
		int start;
		int end;
		String text;

		private EmojiMatch() {}
	}
	
	/**
	 * 为调用者提供上传结果的回调接口
	 */
	public static interface UploadListener {
		/**
		 * statusCode is the post's HTTP status on success, or -1 on failure. identifier is the
		 * draft's display id.
		 */
		void onResult(int statusCode, int type, String identifier);
	}
	
	/**
	 * 添加上传状态监听器
	 * 
	 * @param listener {@link UploadListener}
	 */
	public void addListener(UploadListener listener) {
		// Null listeners and duplicates are ignored.
		synchronized (listeners) {
			if(listener == null || listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
	}
	
	/**
	 * 移除上传状态监听器
	 * 
	 * @param listener {@link UploadListener}
	 */
	public void removeListener(UploadListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Called from the upload thread, so listeners receive results off the main thread.
	 */
	private void notifyListeners(int statusCode, int type, String identifier) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onResult(statusCode, type, identifier);
		}
	}
	
	
}
