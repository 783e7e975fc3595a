/*
 * Caches StatusInfo records stored through LaunchPageChangeDao, keyed by the record's code, or by
 * its aid when the code is zero. Writes run on BackgroundTaskExecutor. Each write changes the
 * database first and changes recordMap only when the database reports success. It then clears the
 * loaded flag, so the next load rereads every row. load runs on the caller's thread under the
 * loaded flag's monitor and rebuilds the map. Listeners get onRecordsChanged after the map
 * changes.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordManager {

    public static RecordManager instance = null;

    private Context context;
    private Map<String, StatusInfo> recordMap;
    private List<RecordListener> listeners;

    /**
     * Serves both as the flag that says whether the map reflects the database and as the monitor
     * for load and getRecordMap.
     */
    private AtomicBoolean loaded;

    private LaunchPageChangeDao recordDatabase = null;

    private RecordManager(Context context) {
        this.context = context;
        recordMap = new HashMap<String, StatusInfo>();
        loaded = new AtomicBoolean(false);
        listeners = new ArrayList<RecordManager.RecordListener>();
    }

    public synchronized static RecordManager getInstance(Context context) {
        if (null == instance) {
            instance = new RecordManager(context);
        }
        return instance;
    }

    public LaunchPageChangeDao getDatabase() {
        if (null == recordDatabase) {
            recordDatabase = LaunchPageChangeDao.getInstance(context);
        }
        return recordDatabase;
    }

    public void addListener(RecordListener listener) {
        synchronized (listeners) {
            if (null != listener && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(RecordListener listener) {
        synchronized (listeners) {
            if (null != listener) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Ignored for a null record or code 0. The key is the code as a decimal string, for example
     * code 7 becomes "7". Unlike updateRecord, it does not notify listeners.
     */
    public void saveRecord(final StatusInfo record) {
        if (null != record) {
            if (record.getCode() != 0) {
                BackgroundTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (recordMap) {
                            if (getDatabase().insert(record) > 0) {
                                recordMap.put(String.valueOf(record.getCode()), record);
                                loaded.set(false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A non-zero aid means an insert keyed by aid. Otherwise a non-zero code means an update of
     * the row for that code when the map already has it, or an insert when it does not. If both
     * are zero, nothing happens.
     */
    public void updateRecord(final StatusInfo record) {
        if (null != record) {
            if (record.getAid() != 0) {
                BackgroundTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (recordMap) {
                            if (getDatabase().insert(record) > 0) {
                                recordMap.put(String.valueOf(record.getAid()), record);
                                notifyListeners();
                                loaded.set(false);
                            }
                        }
                    }
                });

            } else {
                final int code = record.getCode();
                if (code != 0) {
                    BackgroundTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // This lookup runs before the map lock is taken, so it chooses between
                            // update and insert using the map as it is at that moment.
                            StatusInfo exist = recordMap.get(String.valueOf(code));
                            if (exist != null) {
                                synchronized (recordMap) {
                                    // The condition is the bare number, for example code=7.
                                    if (getDatabase().updateWhere(record, "code=" + code) > 0) {
                                        recordMap.put(String.valueOf(code), record);
                                        notifyListeners();
                                        loaded.set(false);
                                    }
                                }
                            } else {
                                synchronized (recordMap) {
                                    if (getDatabase().insert(record) > 0) {
                                        recordMap.put(String.valueOf(record.getCode()), record);
                                        notifyListeners();
                                        loaded.set(false);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy. Locking loaded orders this call only with load; background
     * writers lock recordMap instead.
     */
    public Map<String, StatusInfo> getRecordMap() {
        synchronized (loaded) {
            return recordMap;
        }
    }

    /**
     * Queries the database only while loaded is false. An empty result clears the map without
     * notifying listeners.
     */
    public void load() {
        synchronized (loaded) {
            if (!loaded.get()) {
                List<StatusInfo> records = getDatabase().findAll();
                if (records != null && records.size() > 0) {
                    synchronized (recordMap) {
                        populate(records);
                    }
                } else {
                    synchronized (recordMap) {
                        recordMap.clear();
                    }
                }
                loaded.set(true);
            }
        }
    }

    private void populate(List<StatusInfo> records) {
        // load calls this only while loaded is false, so the test reduces to comparing sizes. For
        // example, 3 cached entries and 3 rows leave the map untouched with no notification. Rows
        // with both code and aid zero are skipped, which can leave the map smaller than the list.
        if (!loaded.get() && recordMap.size() != records.size()) {
            recordMap.clear();
            for (StatusInfo s : records) {
                if (s.getCode() != 0) {
                    recordMap.put(String.valueOf(s.getCode()), s);
                } else if (s.getAid() != 0) {
                    recordMap.put(String.valueOf(s.getAid()), s);
                }
            }

            notifyListeners();
        }
    }

    /**
     * Listeners are called on a snapshot taken under the list lock, so a listener can add or
     * remove listeners without breaking the iteration.
     */
    private void notifyListeners() {
        if (listeners != null) {
            List<RecordListener> snapshot;
            synchronized (listeners) {
                snapshot = new ArrayList<RecordListener>(listeners);
            }
            for (RecordListener listener : snapshot) {
                listener.onRecordsChanged();
            }
        }
    }

    public static interface RecordListener {
        public void onRecordsChanged();
    }

}
