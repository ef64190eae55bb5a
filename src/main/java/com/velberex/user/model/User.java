package com.velberex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user: the sign-up request, the signed-in user with its token, and the other party of an ad,
 * chat, review or booking. The username holds the phone number.
 */
public class User implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("password")
    private String mPassword;
    /**
     * Null when none was typed; Gson then leaves the key out.
     */
    @SerializedName("referral_code")
    private String mReferralCode;
    @SerializedName("token")
    private String mToken;
    @SerializedName("user_profile")
    private UserProfile mUserProfile;

    /**
     * For a user sent as a bare id (see UserTypeAdapter).
     */
    public User(int id) {
        mId = id;
    }

    public User(String firstName, String username, String email, String password, String referralCode) {
        mFirstName = firstName;
        mUsername = username;
        mEmail = email;
        mPassword = password;
        mReferralCode = referralCode;
    }

    /**
     * Must read in the same order writeToParcel writes. Password, referral code and token are
     * not parcelled.
     */
    protected User(Parcel in) {
        mId = in.readInt();
        mFirstName = in.readString();
        mUsername = in.readString();
        mEmail = in.readString();
        mUserProfile = in.readParcelable(UserProfile.class.getClassLoader());
    }

    public int getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getToken() {
        return mToken;
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mFirstName);
        dest.writeString(mUsername);
        dest.writeString(mEmail);
        dest.writeParcelable(mUserProfile, flags);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The user's profile, holding the picture URL.
     */
    public static class UserProfile implements Parcelable {

        @SerializedName("profile_pic")
        private String mProfilePic;

        protected UserProfile(Parcel in) {
            mProfilePic = in.readString();
        }

        public String getProfilePic() {
            return mProfilePic;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mProfilePic);
        }

        public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
            @Override
            public UserProfile createFromParcel(Parcel in) {
                return new UserProfile(in);
            }

            @Override
            public UserProfile[] newArray(int size) {
                return new UserProfile[size];
            }
        };
    }
}
