package unnamed;

import com.priravan.market.model.AppCommentUserInfo;

/**
 * Other name of {@link AppCommentUserInfo}, the author of a comment, with the member names the
 * comment views and loaders use. Verified, developer and anonymous all read the one flag of the
 * user record (its fourth field), the official badge.
 */
public class UserInfo2 extends AppCommentUserInfo {

    /** The user under this name: the same record when it is one, else a copy of its fields; null stays null. */
    public static UserInfo2 of(AppCommentUserInfo user) {
        if (user == null || user instanceof UserInfo2) {
            return (UserInfo2) user;
        }
        UserInfo2 copy = new UserInfo2();
        copy.setId(user.getId());
        copy.setNickName(user.getNickName());
        copy.setAvatarUrl(user.getAvatarUrl());
        copy.setOffical(user.isOffical());
        return copy;
    }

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
