package com.priravan.market.app;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.DataPref;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS provider and passes a verification code from a new incoming message to the
 * listener.
 */
public class CutSMSObserver extends ContentObserver {
	private static final String FIELD_ID = "_id";

	private static final String FIELD_ADDRESS = "address";

	private static final String FIELD_READ = "read";

	private static final String FIELD_BODY = "body";

	private static final String FIELD_DATE = "date";

	private static final String FIELD_TYPE = "type";

	private static final String SMS_URI = "content://sms/inbox";

	private Context mContext;

	private long mCurrentTime;

	private OnCutVeriCodeListener mListener;

	public CutSMSObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
		// The cutoff is the construction time, so messages that arrived earlier are never matched.
		mCurrentTime = System.currentTimeMillis();
	}

	public void setCutVeriCodeListener(OnCutVeriCodeListener listener) {
		mListener = listener;
	}

	public void registerContentObserver() {
		try {
			// Resets the cutoff on each registration, so only messages received after this call
			// are scanned.
			mCurrentTime = System.currentTimeMillis();
			Uri uri = Uri.parse("content://sms/");
			// Observes the whole sms tree with descendants, but onChange queries only the inbox.
			mContext.getContentResolver().registerContentObserver(uri, true,
					this);
		} catch (Exception e) {
			LogUtils.e(e);
		}

	}

	public void unregisterContentObserver() {
		try {
			mContext.getContentResolver().unregisterContentObserver(this);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			String[] proj = new String[] { FIELD_ID, FIELD_ADDRESS, FIELD_BODY,
					FIELD_DATE, FIELD_READ, FIELD_TYPE, };
			// Unread incoming (type 1) messages from "106..." senders, dated at or after the
			// cutoff.
			String selection = FIELD_DATE + ">=" + mCurrentTime + " and "
					+ FIELD_ADDRESS + " like '106%' and " + FIELD_READ
					+ "=0 and " + FIELD_TYPE + "=1";
			cursor = mContext.getContentResolver().query(Uri.parse(SMS_URI),
					proj, selection, null, FIELD_DATE + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				int bodyIndex = cursor.getColumnIndex(FIELD_BODY);
				boolean isFinded = false;
				String[][] regularArray = new String[][] {
						{ "验证码是：", "\\d{6}" },
						{ "验证码为:", "\\d{6}" }
				};
				DataPref dp = DataPref.getInstance(mContext);
				String[] sms = dp.getSMSCheckcode();
				// Stored entries replace the defaults entirely. "验证码为:-4" becomes prefix "验证码为:"
				// and pattern \d{4}. An entry without exactly one "-" leaves its row null.
				if (sms != null) {
					// each entry is "prefix-digitCount"
					regularArray = new String[sms.length][2];
					for (int i = 0; i < sms.length; i++) {
						String[] ss = sms[i].split("-");
						if (ss.length == 2) {
							regularArray[i][0] = ss[0];
							regularArray[i][1] = "\\d{" + ss[1] + "}";
						}
					}
				}		
				do {
					String smsBody = cursor.getString(bodyIndex);
					// The scan stops at the first message lacking this marker, even if older
					// messages would match.
					if (!smsBody.contains("安智")) {
						break;
					}
					for (int i = 0; i < regularArray.length; i++) {
						// The prefix keeps digits elsewhere in the body from matching. The second
						// pattern then takes just the digits.
						Pattern pattern = Pattern
								.compile(regularArray[i][0]
										+ regularArray[i][1]);
						Matcher matcher = pattern.matcher(smsBody);
						if (matcher.find()) {
							String matchGroup = matcher.group();
							Pattern pattern2 = Pattern
									.compile(regularArray[i][1]);
							Matcher matcher2 = pattern2.matcher(matchGroup);
							if (matcher2.find()) {
								String checkCode = matcher2.group();
								isFinded = true;
								if (mListener != null) {
									mListener.onCutResult(checkCode);
								}
								// Only one code is reported per onChange, even if several messages
								// match.
								break;
							}
						}
					}

					if (isFinded) {
						break;
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public interface OnCutVeriCodeListener {
		public void onCutResult(String code);
	}

}
