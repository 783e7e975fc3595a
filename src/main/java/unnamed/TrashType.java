package unnamed;

/** The kinds of trash {@link TrashScanner} looks for. */
public enum TrashType {
    THUMBNAIL, EMPTY_FOLDER, LOG_FILE, TEMP_FILE, UNINSTALLED_APP, APK_FILE, APP_TRASH_FILE,
    INVALID_TYPE, APP_CACHE
}
