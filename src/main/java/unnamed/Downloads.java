package unnamed;

import android.net.Uri;

/**
 * The download list of DownloadProvider: its content URI.
 */
public final class Downloads {

	public static final Uri CONTENT_URI = Uri.parse("content://cn.ralrenex.market.download.provider.DownloadProvider/downloads");

	private Downloads() {
	}
}
