/*
 * Request body holding the current and the new password, which Gson sends under old_password and
 * new_password. Both strings are kept exactly as given, since the class does no checks such as
 * comparing or trimming them.
 */
package com.velberex.user.model;

import com.google.gson.annotations.SerializedName;

public class ChangePass {

    @SerializedName("old_password")
    private String mOldPassword;
    @SerializedName("new_password")
    private String mNewPassword;

    public ChangePass(String oldPassword, String newPassword) {
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    public String getOldPassword() {
        return mOldPassword;
    }

    public void setOldPassword(String oldPassword) {
        mOldPassword = oldPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }
}
