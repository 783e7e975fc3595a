package unnamed;

/** A Weibo access token: the token, how long it holds (ms) and when it was issued (ms since the epoch). */
public class WeiboToken {
    private String accessToken;
    private long expiresIn;
    private long issuedTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** How long the token holds, in milliseconds; 0 when none was saved. */
    public long getWindowMillis() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /** When the token was issued; 0 when none was saved. */
    public long getLastShareTime() {
        return issuedTime;
    }

    public void setIssuedTime(long issuedTime) {
        this.issuedTime = issuedTime;
    }
}
