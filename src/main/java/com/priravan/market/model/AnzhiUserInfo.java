/*
 * Holds one account's login, session and contact fields behind plain setters and getters; equals
 * and hashCode rest on loginName alone.
 */
package com.priravan.market.model;

/**
 * The signed-in account: its ids, session, names and contact data.
 */
public class AnzhiUserInfo {
    private String account;

    private int accountFrom;

    /**
     * The only field equals and hashCode read; changing it while the record is a key in a hash set
     * or map hides it from lookups.
     */
    private String loginName;

    private long loginTime;

    private String pid;

    private String sessionId;

    private String sessionSign;

    private String sid;

    private String userToken;

    private String email;

    private String image;

    private String location;

    private int loginTpye;

    private String nickname;

    private String tel;

    public String getAccount() {
        return account;
    }

    public int getAccountFrom() {
        return accountFrom;
    }

    public String getLoginName() {
        return loginName;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getPid() {
        return pid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionSign() {
        return sessionSign;
    }

    public String getSid() {
        return sid;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getTel() {
        return tel;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountFrom(int accountFrom) {
        this.accountFrom = accountFrom;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setLoginTpye(int loginTpye) {
        this.loginTpye = loginTpye;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionSign(String sessionSign) {
        this.sessionSign = sessionSign;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /** Two records are the same user when their login names match, as the login history lists them. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also lets subclass instances compare equal to this class by login name.
        if (!(o instanceof AnzhiUserInfo)) {
            return false;
        }
        String other = ((AnzhiUserInfo) o).loginName;
        // Two records with loginName "a" but different sessionId or token are equal; two null
        // names are equal; null and "a" are not.
        return loginName == null ? other == null : loginName.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal login names give equal hashes, and a null name hashes to 0 like
        // every other null name.
        return loginName == null ? 0 : loginName.hashCode();
    }
}
