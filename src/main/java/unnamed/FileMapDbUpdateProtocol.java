/*
 * Requests file-map changes since a stored timestamp and routes the reply into a
 * SearchResultHolder passed as the first output slot. The new server timestamp is saved to
 * AppSettings first. Then rows from DATA_A become hit items, integer ids from DATA_D become hit
 * ids, and rows from DATA_U become suggestions. Nothing is parsed unless the body carries CODE
 * 200.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileMapDbUpdateProtocol extends ProtocolRequest
{

	public FileMapDbUpdateProtocol(Context context)
	{
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject request, Object[] input)
			throws JSONException
	{
		request.put("TIMES_STAMP", input[0]);
		return request;
	}

	@Override
	protected int parseResponseBody(int status, JSONObject response,
			Object[] input) throws JSONException
	{
		if (response == null)
		{
			return status;
		}

		// optInt yields 0 when CODE is missing, so an absent code is handled the same way as a
		// failure.
		int code = response.optInt("CODE");
		if (200 != code)
		{
			return status;
		}

		long tmsStamp = response.optLong("TIMES_STAMP");
		AppSettings.getInstance(context).setFileMapDbTimestamp(tmsStamp);

		SearchResultHolder searchResult = (SearchResultHolder) input[0];

		JSONArray addArray = response.optJSONArray("DATA_A");
		int addItemCount = 0;
		if (addArray != null)
		{
			addItemCount = addArray.length();
		}
		for (int i = 0; i < addItemCount; i++)
		{
			FileMapEntry entry = parseFileMapEntry(addArray.optJSONArray(i));
			searchResult.addHitItem(entry);
		}

		JSONArray deleteArray = response.optJSONArray("DATA_D");
		int deleteCount = 0;
		if (deleteArray != null)
		{
			deleteCount = deleteArray.length();
		}
		for (int i = 0; i < deleteCount; i++)
		{
			// A non-numeric entry reads as 0 and is still recorded as id 0.
			int deleteKey = deleteArray.optInt(i);
			searchResult.addHitId(Integer.valueOf(deleteKey));
		}

		JSONArray recommendArray = response.optJSONArray("DATA_U");
		int recommendCount = 0;
		if (recommendArray != null)
		{
			recommendCount = recommendArray.length();
		}
		for (int i = 0; i < recommendCount; i++)
		{
			FileMapEntry entry = parseFileMapEntry(recommendArray
					.optJSONArray(i));
			searchResult.addSuggestItem(entry);
		}

		return status;
	}

	/**
	 * Maps a positional row of id, name, path, package, version, url and extra onto a
	 * FileMapEntry. It returns null when the row is not an array, and that null is passed on to
	 * the holder as is.
	 */
	private FileMapEntry parseFileMapEntry(JSONArray entryArray)
	{
		FileMapEntry item = null;
		if (entryArray != null)
		{
			item = new FileMapEntry();
			item.setId(entryArray.optInt(0));
			item.setName(entryArray.optString(1));
			item.setPath(entryArray.optString(2));
			item.setPackageName(entryArray.optString(3));
			item.setVersion(entryArray.optString(4));
			item.setUrl(entryArray.optString(5));
			item.setExtra(entryArray.optString(6));
		}
		return item;
	}

	@Override
	public String getProtocolKey()
	{
		return "FILE_MAP_DB_UPDATE";
	}

}
