// Stands in for the backend's account calls (login, profile, password, email/mobile verification,
// forgot password, blocked user, contact us, FAQ, error records), working on the users of the data
// file. Codes "sent" by email or SMS are kept in the stand-in's outbox (BackendStub.lastOtp).
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class AccountCalls {

    private static final Map<String, String> DONE = Map.of("success", "done");
    private final BackendStub stub;

    AccountCalls(BackendStub stub) {
        this.stub = stub;
    }

    /** At load: a token to each unverified email, an OTP to each unverified mobile marked as sent. */
    static void sendPendingCodes(ObjectNode user, BackendStub stub) {
        JsonNode info = user.get("personal_info");
        if (!info.path("is_email_verified").asBoolean()) {
            sendEmailToken(user, stub);
        }
        if (!info.path("is_mobile_verified").asBoolean() && info.path("is_mobile_otp_sent").asBoolean()) {
            sendMobileOtp(user, stub);
        }
    }

    private static void sendEmailToken(ObjectNode user, BackendStub stub) {
        String token = BackendStub.random(6, "0123456789");
        user.put("email_token", token);
        stub.outbox.put(user.get("personal_info").path("email").asText(), token);
    }

    private static void sendMobileOtp(ObjectNode user, BackendStub stub) {
        String otp = BackendStub.random(6, "0123456789");
        user.put("mobile_otp", otp);
        ((ObjectNode) user.get("personal_info")).put("is_mobile_otp_sent", true);
        stub.outbox.put(user.get("personal_info").path("mobile").asText(), otp);
    }

    private static ObjectNode info(Req req) {
        return (ObjectNode) req.user().get("personal_info");
    }

    Reply login(Req req) {
        ObjectNode user = stub.findUser(req.param("username"));
        if (user == null || !user.path("password").asText().equals(req.param("password"))) {
            return Reply.error(400, "__all__", "Unable to log in with provided credentials.");
        }
        return Reply.ok(Map.of("token", stub.issueToken(user)));
    }

    Reply personalInfo(Req req) {
        return Reply.ok(Map.of("personal_info", info(req)));
    }

    /** Takes the fields a user may change: name, language (E/H), has_subscribed_for_updates. */
    Reply updatePersonalInfo(Req req) {
        if (req.body().has("name") && (req.param("name") == null || req.param("name").isBlank())) {
            return Reply.error(400, "name", "Name may not be blank.");
        }
        if (req.body().has("language") && !List.of("E", "H").contains(req.param("language"))) {
            return Reply.error(400, "language", "Language must be E or H.");
        }
        for (String field : List.of("name", "language", "has_subscribed_for_updates")) {
            if (req.body().has(field)) {
                info(req).set(field, req.body().get(field));
            }
        }
        return Reply.ok(Map.of("personal_info", info(req)));
    }

    Reply changePassword(Req req) {
        if (!req.user().path("password").asText().equals(req.param("old_password"))) {
            return Reply.error(400, "old_password", "Old password is not correct.");
        }
        req.user().put("password", req.param("new_password"));
        info(req).put("is_password_change_required", false);
        return Reply.ok(DONE);
    }

    Reply verifyEmail(Req req) {
        if (!req.user().path("email_token").asText().equals(req.param("email_verification_token"))) {
            return Reply.error(400, "__all__", "Email verification token is not correct.");
        }
        req.user().remove("email_token");
        info(req).put("is_email_verified", true);
        if (!info(req).path("is_mobile_verified").asBoolean()) {
            sendMobileOtp(req.user(), stub);
        }
        return Reply.ok(DONE);
    }

    Reply resendEmailToken(Req req) {
        sendEmailToken(req.user(), stub);
        return Reply.ok(DONE);
    }

    Reply changeEmail(Req req) {
        String email = req.param("new_email_id");
        if (email == null || email.isBlank() || stub.findUser(email) != null) {
            return Reply.error(400, "new_email_id", "This email id is already registered.");
        }
        if (info(req).path("username").asText().equals(info(req).path("email").asText())) {
            info(req).put("username", email);
        }
        info(req).put("email", email);
        info(req).put("is_email_verified", false);
        sendEmailToken(req.user(), stub);
        return Reply.ok(DONE);
    }

    Reply verifyMobile(Req req) {
        if (!req.user().path("mobile_otp").asText().equals(req.param("otp"))) {
            return Reply.error(400, "__all__", "OTP is not correct.");
        }
        req.user().remove("mobile_otp");
        info(req).put("is_mobile_verified", true);
        return Reply.ok(DONE);
    }

    Reply resendMobileOtp(Req req) {
        sendMobileOtp(req.user(), stub);
        return Reply.ok(DONE);
    }

    Reply changeMobile(Req req) {
        String mobile = req.param("new_mobile_number");
        if (mobile == null || mobile.isBlank() || stub.findUser(mobile) != null) {
            return Reply.error(400, "new_mobile_number", "This mobile number is already registered.");
        }
        if (info(req).path("username").asText().equals(info(req).path("mobile").asText())) {
            info(req).put("username", mobile);
        }
        info(req).put("mobile", mobile);
        info(req).put("is_mobile_verified", false);
        sendMobileOtp(req.user(), stub);
        return Reply.ok(DONE);
    }

    /** Form username (email or mobile): an OTP goes to that address. */
    Reply forgotPassword(Req req) {
        ObjectNode user = stub.findUser(req.param("username"));
        if (user == null) {
            return Reply.error(400, "username", "No user is registered with this username.");
        }
        String otp = BackendStub.random(6, "0123456789");
        user.put("reset_otp", otp);
        stub.outbox.put(req.param("username"), otp);
        return Reply.ok(Map.of("status", "forgot_password_otp_sent"));
    }

    /** Form otp, new_password, username. */
    Reply resetPassword(Req req) {
        ObjectNode user = stub.findUser(req.param("username"));
        if (user == null || !user.has("reset_otp") || !user.get("reset_otp").asText().equals(req.param("otp"))) {
            return Reply.error(400, "__all__", "OTP is not correct.");
        }
        user.remove("reset_otp");
        user.put("password", req.param("new_password"));
        return Reply.ok(Map.of("success", "Password Reset is successful"));
    }

    /** Sent without a token, so the message is the same for everyone. */
    Reply blockedUser(Req req) {
        return Reply.ok(Map.of("message", stub.data.path("blocked_user_message").asText()));
    }

    Reply contactUs(Req req) {
        return Reply.ok(Map.of("contact_us", stub.data.get("contact_us")));
    }

    Reply faq(Req req) {
        return Reply.ok(Map.of("faq_list", stub.data.get("faq_list")));
    }

    Reply recordError(Req req) {
        stub.recordedErrors.add(req.body());
        return Reply.ok(DONE);
    }
}
