package com.velberex.user.server;

import com.google.gson.JsonObject;

import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's account endpoints (api.AuthService and api.ProfileService): sign-up
 * with an OTP, activation, sign-in, password reset and change, sign-out and the profile.
 */
public final class AuthApi implements Routes.Area {
    private static final String BLANK = "This field may not be blank.";
    private final Core c;

    AuthApi(Core core) {
        c = core;
    }

    @Override
    public void register(Routes r) {
        r.post("oauth/user/register/", this::registerUser);
        r.post("oauth/activate/account/", this::activateAccount);
        r.post("oauth/login/", this::login);
        r.post("oauth/logout/", this::logout);
        r.post("oauth/forgot-password/", this::forgotPass);
        r.post("oauth/reset-password/", this::resetPass);
        r.post("oauth/change-password/", this::changePass);
        r.get("oauth/retrieve/userprofile/", req -> Reply.json(c.userJson(c.user(req), null)));
        r.put("oauth/update/my-profile/", this::updateProfile);
    }

    /** Sign-up errors come nested, each field holding its own non_field_errors (model/AuthError). */
    private static void nested(JsonObject errors, String field, String message) {
        errors.add(field, Reply.errors("non_field_errors", message));
    }

    /** 406 for an account whose OTP was never checked (model/DisabledError); the OTP goes out again. */
    private Reply.Failure notActivated(User user) {
        c.sendOtp(user.username);
        JsonObject body = Reply.errors("non_field_errors", "Account not activated. Enter the OTP sent to " + user.username + ".");
        body.addProperty("username", user.username);
        return Reply.fail(406, body);
    }

    private Reply registerUser(Req req) {
        JsonObject b = req.json();
        String name = str(b, "first_name"), phone = str(b, "username"), email = str(b, "email");
        String password = str(b, "password"), code = str(b, "referral_code");
        User old = phone == null ? null : c.byPhone(phone);
        if (old != null && !old.active) throw notActivated(old);
        JsonObject errors = new JsonObject();
        if (name == null) nested(errors, "first_name", BLANK);
        if (phone == null) nested(errors, "username", BLANK);
        else if (old != null) nested(errors, "username", "A user with that mobile number already exists.");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) nested(errors, "email", "Enter a valid email address.");
        else if (email != null && c.byEmail(email) != null) nested(errors, "email", "A user with that email already exists.");
        if (password == null) nested(errors, "password", BLANK);
        User referrer = code == null ? null : c.byReferralCode(code);
        if (code != null && referrer == null) nested(errors, "referral_code", "Invalid referral code.");
        if (errors.size() > 0) throw Reply.fail(400, errors);
        User user = new User(c.nextId(), phone, password, name, email);
        user.referredBy = referrer == null ? null : referrer.id;
        c.users.put(user.id, user);
        c.sendOtp(phone);
        return Reply.json(201, c.userJson(user, null));
    }

    /** Checks the OTP against the user's number; used by activation and reset. */
    private User checkOtp(JsonObject b) {
        String phone = str(b, "mobile_number");
        User user = phone == null ? null : c.byPhone(phone);
        if (user == null) throw Reply.nonField("No account is registered with this mobile number.");
        String otp = str(b, "otp");
        if (otp == null || !otp.equals(c.otps.get(phone))) throw Reply.nonField("Invalid OTP.");
        c.otps.remove(phone);
        user.active = true;
        return user;
    }

    private Reply activateAccount(Req req) {
        User user = checkOtp(req.json());
        return Reply.json(c.userJson(user, c.issueToken(user)));
    }

    private Reply login(Req req) {
        JsonObject b = req.json();
        String name = str(b, "username") != null ? str(b, "username") : str(b, "mobile_number") != null ? str(b, "mobile_number") : str(b, "email");
        User user = name == null ? null : c.byPhone(name) != null ? c.byPhone(name) : c.byEmail(name);
        if (user == null || !user.password.equals(str(b, "password")))
            throw Reply.nonField("Unable to log in with provided credentials.");
        if (!user.active) throw notActivated(user);
        return Reply.json(c.userJson(user, c.issueToken(user)));
    }

    private Reply logout(Req req) {
        c.user(req);
        c.tokens.remove(Core.tokenOf(req));
        return Reply.noContent();
    }

    private Reply forgotPass(Req req) {
        JsonObject b = req.json();
        String phone = str(b, "mobile_number");
        if (phone == null || c.byPhone(phone) == null) throw Reply.nonField("No account is registered with this mobile number.");
        c.sendOtp(phone);
        return Reply.json(b);
    }

    private Reply resetPass(Req req) {
        JsonObject b = req.json();
        String password = str(b, "password");
        if (password == null) throw Reply.nonField("Enter a new password.");
        User user = checkOtp(b);
        user.password = password;
        return Reply.json(c.userJson(user, c.issueToken(user)));
    }

    private Reply changePass(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        if (!user.password.equals(str(b, "old_password"))) throw Reply.nonField("Your old password was entered incorrectly.");
        String password = str(b, "new_password");
        if (password == null) throw Reply.fieldError("new_password", BLANK);
        user.password = password;
        return Reply.data("Password changed successfully.");
    }

    private Reply updateProfile(Req req) {
        User user = c.user(req);
        Req.Upload picture = req.form().file("profile_pic");
        if (picture == null) throw Reply.fieldError("profile_pic", "No file was submitted.");
        user.profilePic = c.save(picture);
        return Reply.json(c.userJson(user, null));
    }
}
