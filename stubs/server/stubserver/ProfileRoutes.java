// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registration, account and profiles. Routes (under the API script):
 *   user/login/phone/phone_code:98/phone_number:N/confirm:accept  sends a one-time code by SMS
 *       (State.smsCodes) and opens a session that waits for it (Registeration.sendPhoneNumber)
 *   user/login/accept_code:C      signs that session in, making the account on first login
 *                                 (RegistrationResponseHandler)
 *   user/account                  the account: code, name, phone, level (ProfileApi.syncAccount)
 *   user/profile                  GET: the own profile; POST: user_profile[k], name, profile_picture
 *                                 (an avatar name or an uploaded file), picture_delete (ProfileApi)
 *   user/profile/@/<pid>          another user's profile (ProfileApi.pullProfile)
 *   user/profile/picture/<name>   a picture as Base64 (ProfileApi.loadPicture)
 *   tools/html2pdf                pdf_name, pdf_html [, pdf_landscape]: a PDF of the page's text (PdfCreator)
 *   user/contacts                 numbers[i] (phone book numbers, "98-9121234567"): the ones that belong
 *                                 to users -> contacts {number: user code} (a5.ContactStore)
 * A profile is {name, writer, pictures {name: name}, ...}, kept in User.profile (the sync's user_profile).
 */
final class ProfileRoutes implements Routes {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StubServer server) {
        server.api.add("user/login/phone", ProfileRoutes::sendCode);
        server.api.add("user/login", ProfileRoutes::acceptCode);
        server.api.add("user/account", (request, state) -> request.user == null ? signedOut()
                : Response.json(with(request.user.intel(), "phone", request.user.mobile)));
        server.api.add("user/profile", ProfileRoutes::profile);
        server.api.add("user/profile/@", (request, state) -> {
            State.User other = request.args.isEmpty() ? null : state.users.get(request.args.get(0));
            if (request.user == null) return signedOut();
            if (other == null || other.profile.isEmpty()) return Response.error("No such profile", "404");
            return Response.json(Json.obj("exec", true, "Profile", other.profile));
        });
        server.api.add("user/profile/picture", (request, state) -> {
            byte[] picture = request.args.isEmpty() ? null : state.pictures.get(request.args.get(0));
            if (picture == null) return Response.error("No such picture", "404");
            return Response.bytes(Base64.getEncoder().encode(picture), "text/plain");
        });
        server.api.add("user/contacts", (request, state) -> {
            if (request.user == null) return signedOut();
            Map<String, Object> users = new LinkedHashMap<>();
            for (String number : request.group("numbers").values()) {
                String digits = number.replaceAll("\\D", "");
                State.User user = state.userByMobile(digits.startsWith("98") ? "0" + digits.substring(2) : digits);
                if (user != null) users.put(number, user.code);
            }
            return Response.json(Json.obj("exec", true, "contacts", users));
        });
        server.api.add("tools/html2pdf", (request, state) -> request.param("pdf_html", "").isBlank()
                ? Response.error("No html", "400")
                : Response.bytes(pdf(request.param("pdf_name", "file.pdf"), request.param("pdf_html"),
                        "yes".equals(request.param("pdf_landscape"))), "application/pdf"));
    }

    /** A one-page A4 PDF (landscape when asked) titled name, holding the html's text lines in Helvetica. */
    static byte[] pdf(String name, String html, boolean landscape) {
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</h\\d>", "\n").replaceAll("<[^>]*>", "");
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 40 " + (landscape ? 555 : 802) + " Td 14 TL\n");
        for (String line : text.split("\n")) {
            if (!line.isBlank()) content.append('(').append(pdfText(line.trim())).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + (landscape ? "842 595" : "595 842")
                        + "] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Title (" + pdfText(name) + ") >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** A PDF string literal's text: Latin-1 only (others become '?'), with \\ ( ) escaped. */
    private static String pdfText(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') out.append('\\');
            out.append(c < 256 ? c : '?');
        }
        return out.toString();
    }

    /** A ten-digit mobile number without its leading zero gets a five-digit code and a waiting session. */
    static Response sendCode(Request request, State state) {
        String number = request.param("phone_number", "");
        if (!number.matches("9\\d{9}") || !"98".equals(request.param("phone_code"))) {
            return Response.error("Invalid mobile number", "400");
        }
        String mobile = "0" + number;
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        String sid = state.newToken();
        state.smsCodes.put(mobile, code);
        state.pendingLogins.put(sid, mobile);
        Map<String, Object> reply = Json.obj("exec", true, "message", "A code was sent to " + mobile);
        if (state.userByMobile(mobile) != null) reply.put("exist", true);
        if (state.updateRequired) reply.put("update", true);
        return Response.json(reply).session(sid);
    }

    /** The code sent to the session's number signs the session in; a new number gets a new account. */
    static Response acceptCode(Request request, State state) {
        String mobile = request.sessionId == null ? null : state.pendingLogins.get(request.sessionId);
        if (mobile == null) {
            return Response.json(Json.obj("exec", false, "login", false, "message", "Ask for a code first"));
        }
        if (!request.param("accept_code", "").equals(state.smsCodes.get(mobile))) {
            return Response.json(Json.obj("exec", false, "login", false, "message", "Wrong code"));
        }
        State.User user = state.userByMobile(mobile);
        if (user == null) user = state.addUser(null, "", mobile);
        state.pendingLogins.remove(request.sessionId);
        state.smsCodes.remove(mobile);
        state.sessions.put(request.sessionId, user.code);
        return Response.json(Json.obj("exec", true, "login", true, "message", "Welcome"));
    }

    /** GET answers the profile (none yet: no "Profile"); POST changes it first. */
    static Response profile(Request request, State state) {
        State.User user = request.user;
        if (user == null) return signedOut();
        if (request.method.equals("POST")) {
            Map<String, Object> profile = user.profile;
            profile.putAll(request.group("user_profile"));
            if (request.param("name") != null) profile.put("name", request.param("name"));
            String picture = request.param("profile_picture");
            Request.Upload upload = request.files.get("profile_picture");
            if (upload != null) {
                String ext = upload.fileName.contains(".") ? upload.fileName.substring(upload.fileName.lastIndexOf('.')) : "";
                picture = user.code + "-" + state.stamp() + ext;
                state.pictures.put(picture, upload.data);
            }
            if (picture != null) profile.put("pictures", Json.obj(picture, picture));
            String deleted = request.param("picture_delete");
            Object pictures = profile.get("pictures");
            if (deleted != null && pictures instanceof Map && ((Map<?, ?>) pictures).containsKey(deleted)) {
                profile.put("pictures", new LinkedHashMap<>());
                state.pictures.remove(deleted);
            }
            profile.put("writer", user.code);
            if (profile.get("name") instanceof String) user.name = (String) profile.get("name");
            state.touch(user);
        }
        if (user.profile.isEmpty()) return Response.json(Json.obj("exec", true, "message", "No profile yet"));
        return Response.json(Json.obj("exec", true, "Profile", user.profile));
    }

    private static Response signedOut() {
        return Response.json(Json.obj("exec", false, "login", false, "message", "Not signed in", "code", "401"));
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }
}
