package com.velberex.user.server;

/**
 * An account of the stand-in backend. The username is the mobile number; the account signs in only
 * once its OTP has been checked (active).
 */
public final class User {
    public final int id;
    public String username;
    public String password;
    public String firstName;
    public String email;
    /** Path under the server, e.g. "media/12-me.jpg", or null. */
    public String profilePic;
    public boolean active;
    /** The user's own code, which others give at sign-up. */
    public String referralCode;
    /** Id of the user whose referral code was given at sign-up, or null. */
    public Integer referredBy;

    public User(int id, String username, String password, String firstName, String email) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.email = email;
        this.referralCode = "VR" + Integer.toString(id * 7919 + 104729, 36).toUpperCase();
    }
}
