/*
 * Fetches a recommended list of download entries. On a 200 response, parseSubjects reads DATA only
 * if the response KEY equals getProtocolKey(), which lets subclasses reuse it under their own
 * keys. Each row becomes an AppDownloadInfo through parseActionBanner, type-10 rows hidden by
 * ActionDispatcher are filtered out, and the rest are appended to extras[0]. An optional
 * AtomicInteger in extras[1] receives STYLE, and toJsonArray writes an entry back out as a
 * positional array.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.net.protocol.AppListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendNewRequest extends ProtocolRequest {

	public RecommendNewRequest(Context context) {
		super(context);
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
		final List<AppDownloadInfo> data = (List<AppDownloadInfo>) extras[0];

		// The caller's list is cleared on every response, so a status other than 200 leaves it
		// empty.
		data.clear();

		// get Subjects
		if (status == 200) {
			parseSubjects(data, res);
			// STYLE defaults to 0 when absent, through optInt.
			if (extras.length > 1 && extras[1] instanceof AtomicInteger) {
				((AtomicInteger) extras[1]).set(res.optInt("STYLE"));
			}
		}

		return status;
	}

	/**
	 * Parses the subject list; advertising items the dispatcher filters out are
	 * not added to the output, but still recorded in the list meta.
	 */
	private boolean parseSubjects(List<AppDownloadInfo> outGames, JSONObject res) {
		// Visible rows are collected here and copied to outGames only after every row parses. A
		// JSONException partway through leaves outGames empty.
		List<AppDownloadInfo> outSubjects = new Vector<AppDownloadInfo>();
		try {
			// getString throws if KEY is missing; the catch below then returns false and adds
			// nothing.
			String key = res.getString("KEY");

			// A KEY that does not match returns true but adds nothing.
			if (!StringUtils.isEmpty((CharSequence) key) && getProtocolKey().equals(key)) {

				String dataStr = res.getString("DATA");
				if (!StringUtils.isEmpty((CharSequence) dataStr)) {

					JSONArray dataArray = new JSONArray(dataStr);

					int length = dataArray.length();
					ArrayList<AppDownloadInfo> subjects = new ArrayList<AppDownloadInfo>(length); 
					for (int i = 0; i < length; ++i) {

						JSONArray array = dataArray.getJSONArray(i);
						final AppDownloadInfo info = parseActionBanner(array);
						// Type-10 rows are kept only if isLaunchHidden returns false for the
						// action built from their app id.
						if (info.getType() == 10) {
							if (!ActionDispatcher.getInstance().isLaunchHidden(context, ActionDispatcher.getInstance().createAction(info.getAppId()))) {
								outSubjects.add(info);
							}
						} else {
							outSubjects.add(info);
						}
						subjects.add(info);
					}
					putListMeta(subjects, new String[] { "DATA" });
				}
			}

		} catch (JSONException e) {
			Logger.error("Subject ERROR!", e.fillInStackTrace());
			return false;
		}

		if (outGames != null) {
			outGames.addAll(outSubjects);
		}

		return true;
	}

	/**
	 * Reads one row by position, with 0 as the type. For type 10: 1 version (kept only if
	 * non-empty), 2 size, 3 package, 4 app id, 5 extra, 6 icon. For other types: 1 name, 2
	 * package, 3 download url, 4 size, 5 key. Then type 1 reads 6 app-info array, 7 version, 8
	 * extra, 9 icon; type 2 reads 6 version, 7 extra, 8 icon; any other type reads 6 state, 7
	 * version, 8 extra, 9 icon.
	 */
	public static AppDownloadInfo parseActionBanner(JSONArray source) throws JSONException {
		AppDownloadInfo target = new AppDownloadInfo();
		int count = 0;
		int type = source.optInt(count++);

		target.setType(type);
		if (type == 10) {
			String str = source.optString(count++);
			if (!StringUtils.isEmpty((CharSequence) str)) {
				target.setVersionName(str);
			}
			target.setSize(source.optLong(count++));
			target.setPackageName(source.optString(count++));
			target.setAppId(source.optString(count++));
			target.setExtra(source.optString(count++));
			target.setIconUrl(source.optString(count++));
			return target;
		} else {
			target.setName(source.optString(count++));
		}
		String pkg = source.optString(count++);
		// An empty package or URL leaves the existing value unset rather than storing an empty
		// string.
		if (!StringUtils.isEmpty((CharSequence) pkg)) {
			target.setPackageName(pkg);
		}

		String url = source.optString(count++);
		if (!StringUtils.isEmpty((CharSequence) url)) {
			target.setDownloadUrl(url);
		}
		target.setSize(source.optLong(count++));

		String key = source.optString(count++);
		target.buildKey(key);

		if (type == 1) {
			JSONArray array = source.optJSONArray(count++);
			// If the app-info array is missing, appInfo stays unset, but the later positions are
			// still read.
			if (array != null) {
				target.setAppInfo(AppListProtocol.parseOneAppInfoCom(array, AppInfo.class));
			}
			target.setVersionName(source.optString(count++));
			target.setExtra(source.optString(count++));
			target.setIconUrl(source.optString(count++));

		} else if (type == 2) {
			target.setVersionName(source.optString(count++));
			target.setExtra(source.optString(count++));
			target.setIconUrl(source.optString(count++));

		} else {
			target.setState(source.optInt(count++));
			target.setVersionName(source.optString(count++));
			target.setExtra(source.optString(count++));
			target.setIconUrl(source.optString(count++));
		}

		return target;
	}

	/**
	 * Writes an entry out by position. Type 10 writes type, version, size, package and app id.
	 * Other types write type, name, version, url, size and key, then the app-info array and
	 * package (type 1), only the package (type 2), or state and package (any other type), and end
	 * with extra.
	 */
	public static JSONArray toJsonArray(AppDownloadInfo info) throws JSONException {
		JSONArray arr = new JSONArray();
		arr.put(info.getType());

		final int type = info.getType();

		if (type == 10) {
			arr.put(info.getVersionName());
			arr.put(info.getSize());
			arr.put(info.getPackageName());
			arr.put(info.getAppId());
			return arr;

		} else {
			arr.put(info.getName());
		}

		arr.put(info.getVersionName());
		arr.put(info.getDownloadUrl());
		arr.put(info.getSize());

		String key = info.getKey();
		arr.put(key);

		if (type == 1) {
			arr.put(AppListProtocol.createAppInfoJsonArray(info.getAppInfo()));
			arr.put(info.getPackageName());

		} else if (type == 2) {
			arr.put(info.getPackageName());

		} else {
			arr.put(info.getState());
			arr.put(info.getPackageName());
		}

		arr.put(info.getExtra());
		return arr;
	}

	@Override
	public String getProtocolKey() {
		return "GET_RECOMMEND_NEW";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
		return req;
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}

	@Override
	protected boolean shouldResend() {
		return false;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

}
