package unnamed;

import com.priravan.market.model.AppCommentUserInfo;

/**
 * Other name of {@link AppCommentUserInfo}, the author of a comment, with the member names the
 * comment views and loaders use. Verified, developer and anonymous all read the one flag of the
 * user record (its fourth field), the official badge.
 */
public class UserInfo2 extends AppCommentUserInfo {

    public String getName() {
        return getNickName();
    }

    public void setIconUrl(String iconUrl) {
        setAvatarUrl(iconUrl);
    }

    public boolean isVerified() {
        return isOffical();
    }

    public void setVerified(boolean verified) {
        setOffical(verified);
    }

    public boolean isDeveloper() {
        return isOffical();
    }

    /** The same flag under the name the comment detail page uses when it writes the user record. */
    public boolean isAnonymous() {
        return isOffical();
    }
}
