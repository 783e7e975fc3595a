/*
 * Sends progress values to every registered listener in the process. Listeners register once, and
 * notifyProgress calls each of them with an id and a progress value. The listener list is guarded
 * by its own lock. Notification iterates a copy, so a listener may add or remove listeners from
 * inside onProgress without breaking the loop.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class ProgressNotifier {
	
	public interface ProgressListener {
		void onProgress(long id, int progress);
	}
	
	private Context context;
	private List<ProgressListener> listeners;
	private static volatile ProgressNotifier instance;
	
	private ProgressNotifier(Context context) {
		this.context = context;
		this.listeners = new LinkedList<ProgressListener>();
	}
	
	/**
	 * The first caller's context is kept for the life of the singleton; later contexts are
	 * ignored.
	 */
	public static synchronized ProgressNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new ProgressNotifier(context);
		}
		return instance;
	}
	
	public void addListener(ProgressListener listener) {
		synchronized (listeners) {
			// Null and duplicate listeners are ignored, so adding the same listener twice still
			// gives one call per notification.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	public void removeListener(ProgressListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
		
	}
	
	/**
	 * 通知所有监听器
	 */
	public void notifyProgress(long id, int progress) {
		List<ProgressListener> snapshot;
		synchronized (listeners) {
			snapshot = new LinkedList<ProgressListener>(listeners);
		}
		for (ProgressListener listener : snapshot) {
			listener.onProgress(id, progress);
		}
	}
	
}
