/*
 * Names a cache file from a URL: the base name from FileNameUtil, plus the URL's extension when
 * one is found.
 */
package unnamed;

import android.text.TextUtils;

public class FileNameResolver implements NameGenerator {

	@Override
	public String generateName(String url) {
		String extension = extractExtension(url);
		String shortName = FileNameUtil.toBaseName(url);
		if(!TextUtils.isEmpty(extension)) {
			return shortName + "." + extension;
		} else {
			return shortName;
		}
	}

	private String extractExtension(String url) {
			int lastDotIndex = url.lastIndexOf('.');
        	int lastSplashIndex = url.lastIndexOf('/');
		String ext = "";
		if(lastDotIndex != -1 && lastDotIndex > lastSplashIndex
                && lastDotIndex + 2 + 4 > url.length()) {
			ext = url.substring(lastDotIndex + 1, url.length());
		}
		return ext;
	}

}
