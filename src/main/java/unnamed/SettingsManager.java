/*
 * Singleton front for DataPrefBranch. It keeps two separate strings per key, a hash and raw JSON,
 * and holds one replaceable SyncCallback. Creation uses double-checked locking on a volatile
 * field.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

import java.util.List;
import java.util.Map;

public class SettingsManager {

	private static volatile SettingsManager instance;
	private SyncCallback callback;
	private DataPrefBranch storage;

	private SettingsManager(Context context) {
		// The application context keeps the singleton from holding the caller's own context.
		storage = DataPrefBranch.getInstance(context.getApplicationContext());
	}

	public static SettingsManager getInstance(Context context) {
		if (null == instance) {
			synchronized (SettingsManager.class) {
				if (null == instance) {
					instance = new SettingsManager(context);
				}
			}
		}
		return instance;
	}

	public void setCallback(final SyncCallback callback) {
		this.callback = callback;
	}

	public SyncCallback getCallback() {
		return callback;
	}

	/**
	 * Only stored and returned here; nothing in this class calls its methods.
	 */
	public interface SyncCallback {
		String getKey();

		Map<String, List<RecommendTabInfo>> getData2();

		void update(final String key, Map<String, List<RecommendTabInfo>> map);
	}

	/**
	 * Reads the hash slot; getRawString reads the separate JSON slot for the same key.
	 */
	public String getString(final String key) {
		return storage.getLabelHashByPage(key);
	}

	public void putString(final String key, final String obj) {
		storage.putLabelHashByPage(key, obj);
	}

	public String getRawString(final String key) {
		return storage.getLabelJsonByPage(key);
	}

	public void putRawString(final String key, final String obj) {
		storage.putLabelJsonByPage(key, obj);
	}
}
