/*
 * Plain record of an app package entry: name, package, version, checksum, URLs, status, progress,
 * a reason text and store-style metadata such as category, author, download count and ratings.
 * Each field is read and written only through its own getter and setter, and no field is linked to
 * another.
 */
package unnamed;

public class AppRecord {

    /**
     * Fields start at Java defaults, so strings read as null and numbers as 0 until their setter
     * runs.
     */
    private long createTime;
    private String name;
    private String pkg;
    private String versionName;
    private String md5;
    private String apkUrl;
    private String iconUrl;
    private int versionCode;
    private int status;
    /**
     * Any int is accepted; nothing here keeps progress within a range such as 0 to 100.
     */
    private int progress;
    /**
     * Stored independently of status; setting one never changes the other.
     */
    private String reason;
    
    private String category;
    private String author;
    /**
     * Held as a long, unlike ratingCount which is an int, so it can hold counts past
     * Integer.MAX_VALUE (2147483647).
     */
    private long downloadCount;
    private int rating;
    private int ratingCount;
    private int score;
    
    public long getCreateTime() {
        return createTime;
    }
    public String getName() {
        return name;
    }
    public String getPkg() {
        return pkg;
    }
    public String getVersionName() {
        return versionName;
    }
    public String getMd5() {
        return md5;
    }
    public String getApkUrl() {
        return apkUrl;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public int getStatus() {
        return status;
    }
    /**
     * Takes a raw long with no conversion; getCreateTime returns exactly this value.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getReason() {
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public long getDownloadCount() {
        return downloadCount;
    }
    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }
    public int getRating() {
        return rating;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    public int getRatingCount() {
        return ratingCount;
    }
    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    
    
}
