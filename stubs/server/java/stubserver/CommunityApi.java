/*
 * Replacement of the app's web API for tests (part of stubserver.StubServers): the community API on
 * http(s)://{fr,de,it,es}.community.example/ and the app settings on http://www.community.example/,
 * as /work/shared/api.md describes them. Every answer is computed from the Store and the request.
 * Start: StubServers.start() in a test, or alone: java -cp <test classpath> stubserver.StubServers
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Http.Call;
import stubserver.Http.Part;
import stubserver.Store.Album;
import stubserver.Store.Category;
import stubserver.Store.Forum;
import stubserver.Store.Photo;
import stubserver.Store.PmMessage;
import stubserver.Store.PmThread;
import stubserver.Store.Response;
import stubserver.Store.Thread;
import stubserver.Store.Token;
import stubserver.Store.User;

import static stubserver.Http.obj;
import static stubserver.Http.str;

/**
 * Routes each HTTP call by its path segments to one private handler, which reads and changes the
 * shared Store and writes at most one answer through the Call. The class keeps no state of its own
 * beyond the Store, so users, tokens, threads and albums created by one call are seen by every
 * later call.
 */
final class CommunityApi {

    /**
     * Shared by every handler and changed in place; nothing here copies or locks it.
     */
    private final Store db;

    CommunityApi(Store db) { this.db = db; }

    /**
     * Dispatch on the first segment. A path that matches no branch here, or no branch in the
     * handler it reaches, gets no answer written by this class.
     */
    void handle(Call c) {
        String s0 = c.seg(0);
        if ("world".equals(s0)) world(c);
        else if ("media".equals(s0)) media(c);
        else if ("articles".equals(s0) && c.seg(1) != null) article(c);
        else if ("reloaded".equals(s0) && "users".equals(c.seg(1)) && "forgotten-password".equals(c.seg(2)))
            c.text(200, "text/html; charset=utf-8", "<html><body><h1>Forgotten password</h1><form method=\"post\"><input name=\"email\"/><button>Send</button></form></body></html>");
        else if ("reloaded".equals(s0) && "api".equals(c.seg(1))) api(c, c.seg(2) == null ? "" : c.seg(2));
    }

    // ---- legacy .asp feeds, files ----

    private void world(Call c) {
        // Segments are joined back into one string so each legacy feed is matched by its exact
        // path, for example the segments world, mobile and appsettings.asp give
        // world/mobile/appsettings.asp.
        String p = String.join("/", c.segs);
        if (p.equals("world/mobile/appsettings.asp")) {
            c.json(200, obj("data", obj("items", array(db.appSettings.deepCopy()))));
        } else if (p.equals("world/edito/feed/getedito.asp")) {
            // startindex is 1-based and raised to at least 1; with startindex=21 and
            // itemsperpage=20 the loop reads sorted positions 20 to 39. An itemsperpage of 0 or
            // less yields no items.
            int start = Math.max(1, c.intQuery("startindex", 1)), n = c.intQuery("itemsperpage", 20);
            List<Store.Article> sorted = new ArrayList<>(db.articles);
            // Smallest ago value first; the same value is turned into a publication time through
            // db.ago below.
            sorted.sort(Comparator.comparingInt(a -> a.ago));
            JsonArray items = new JsonArray();
            for (int i = start - 1; i < sorted.size() && items.size() < n; i++) {
                Store.Article a = sorted.get(i);
                items.add(obj("id", a.id, "title", a.title, "description", a.description,
                        "url", c.fileBase() + "articles/" + a.id, "published", Store.iso(db.ago(a.ago)),
                        "media", array(obj("type", "image", "url", c.fileBase() + "media/" + a.image, "width", 480, "height", 270))));
            }
            // totalItems is the full article count, not the number returned on this page.
            c.json(200, obj("data", obj("items", items, "totalItems", sorted.size())));
        } else if (p.equals("world/mobile/pushnotif/pushnotif_save.asp")) {
            // The query map's text form is recorded as it is; no field is checked or required.
            db.pushRegistrations.add(c.query.toString());
            c.text(200, "text/plain; charset=utf-8", "OK");
        }
    }

    private void media(Call c) {
        // An unknown file name gives null bytes and no answer at all. The content type is chosen
        // only from the .png ending; every other name is sent as JPEG.
        byte[] b = db.image(c.seg(1));
        if (b == null) return;
        c.bytes(c.seg(1).endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private void article(Call c) {
        // The article is matched by the text form of its numeric id, so a segment like 07 does not
        // match id 7; no match writes nothing.
        for (Store.Article a : db.articles)
            if (String.valueOf(a.id).equals(c.seg(1)))
                c.text(200, "text/html; charset=utf-8", "<html><body><h1>" + a.title + "</h1><p>" + a.description + "</p></body></html>");
    }

    // ---- reloaded/api ----

    private void api(Call c, String area) {
        // The bearer user is resolved once from the Authorization header and may be null; each
        // area below decides whether a missing user is allowed.
        User me = db.bearer(c.header("Authorization"));
        switch (area) {
            // Only POST is handled; other methods on oauth2 get no answer.
            case "oauth2": if (c.method.equals("POST")) oauth2(c); return;
            case "users":
                if ("register".equals(c.seg(3)) && c.method.equals("POST")) register(c);
                else if ("socialLogin".equals(c.seg(3)) && c.method.equals("POST")) socialLogin(c);
                return;
            case "user":
                // A profile lookup by name needs no token, which is why it is handled before the
                // 401 check, and it never includes the e-mail address.
                if ("profile".equals(c.seg(3)) && c.seg(4) != null) {
                    User u = db.userByName(c.seg(4));
                    if (u == null) c.error(404, "User not found");
                    else c.json(200, user(c, u, false));
                    return;
                }
                // Every other user sub-path needs a valid token.
                if (me == null) { c.error(401, "Invalid or expired access token"); return; }
                if ("me".equals(c.seg(3))) c.json(200, user(c, me, true));
                else if ("contact".equals(c.seg(3)) || "blacklist".equals(c.seg(3))) people(c, me, c.seg(3));
                return;
            case "forums": forums(c, me); return;
            case "album-category": if (c.method.equals("GET")) categories(c); return;
            case "album": albums(c, me); return;
            case "album-photo": photos(c, me); return;
            case "media": if (c.method.equals("GET")) video(c); return;
            case "private-messages":
                if (me == null) { c.error(401, "Invalid or expired access token"); return; }
                if ("thread".equals(c.seg(3))) pmThreads(c, me);
                else if ("message".equals(c.seg(3))) pmMessages(c, me);
                return;
            default:
        }
    }

    // ---- J: users, tokens ----

    private JsonObject user(Call c, User u, boolean self) {
        // Each interest string is wrapped as an object with a label field.
        JsonArray interests = new JsonArray();
        for (String i : u.interests) interests.add(obj("label", i));
        // A user without an avatar gets avatar-4.png; image URLs are built from the call's file
        // base plus media/.
        JsonObject o = obj("id", u.id, "username", u.username, "key", u.key,
                "userImageUrl", c.fileBase() + "media/" + (u.avatar != null ? u.avatar : "avatar-4.png"),
                "firstName", u.firstName, "lastName", u.lastName, "gender", u.gender, "place", u.place,
                "interests", interests);
        // birthDate is only present when set, and email only when the user is looking at their own
        // record.
        if (u.birthDate != null) o.addProperty("birthDate", u.birthDate);
        if (self) o.addProperty("email", u.email);
        return o;
    }

    private void oauth2(Call c) {
        String ct = c.header("Content-Type");
        // The body is read as JSON when the Content-Type mentions json or the text begins with a
        // brace; otherwise the fields come from the form, and the parsed JSON object is not
        // consulted.
        boolean isJson = (ct != null && ct.contains("json")) || c.bodyText().trim().startsWith("{");
        JsonObject j = c.json();
        Map<String, String> f = isJson ? null : c.form();
        String username = isJson ? str(j, "username") : f.get("username");
        String password = isJson ? str(j, "password") : f.get("password");
        String code = isJson ? str(j, "code") : f.get("code");
        String refresh = isJson ? str(j, "refresh_token") : f.get("refresh_token");
        // Grants are tried in a fixed order: refresh_token, then code, then username with
        // password. A body carrying both a code and a refresh token is served as a refresh.
        if (refresh != null) {
            // The refresh token is only looked up, not removed, and is passed on to issue together
            // with the user id.
            Integer uid = db.refreshTokens.get(refresh);
            if (uid == null) { c.error(400, "Invalid refresh token"); return; }
            c.json(200, token(db.issue(uid, refresh)));
        } else if (code != null) {
            // remove makes an authorization code usable once; a second exchange of the same code
            // gets a 400.
            Integer uid = db.authCodes.remove(code);
            if (uid == null) { c.error(400, "Authorization code doesn't exist or is invalid for the client"); return; }
            c.json(200, token(db.issue(uid, null)));
        } else if (username != null && password != null) {
            User u = db.userByName(username);
            // The password is compared as plain text with exact case.
            if (u == null || !u.password.equals(password)) { c.error(401, "Invalid username and password combination"); return; }
            c.json(200, token(db.issue(u.id, null)));
        } else {
            c.error(400, "The grant type was not specified in the request");
        }
    }

    private static JsonObject token(Token t) {
        // The lifetime comes from Store.TOKEN_SECONDS; type and scope are fixed.
        return obj("access_token", t.access, "expires_in", Store.TOKEN_SECONDS, "token_type", "Bearer",
                "scope", "basic", "refresh_token", t.refresh);
    }

    private void register(Call c) {
        JsonObject j = c.json();
        String login = str(j, "login"), mail = str(j, "mail"), pass = str(j, "pass"), confirm = str(j, "confirm_pass");
        JsonElement policy = j.get("policy");
        // The policy counts as accepted only when the field is present, not JSON null and reads as
        // true.
        String error = signUpError(login, mail, pass, confirm, policy != null && !policy.isJsonNull() && policy.getAsBoolean());
        // A refused registration answers 422 with the HTML paragraph from signUpError as detail.
        if (error != null) { c.json(422, obj("title", "Registration failed", "detail", error)); return; }
        // signUpError has already rejected a null login or mail, so trimming here cannot fail; the
        // password is kept exactly as sent.
        User u = newUser(login.trim(), pass, mail.trim());
        c.json(201, obj("title", "Registration done", "detail", "Welcome " + u.username, "id", u.id));
    }

    /**
     * Checks run in this order and the first failure is returned as an HTML paragraph; null means
     * the sign-up is valid. A null confirmation skips the match check, and an address only needs
     * an @ sign.
     */
    private String signUpError(String login, String mail, String pass, String confirm, boolean policy) {
        if (login == null || login.trim().isEmpty()) return "<p>The username is required.</p>";
        if (db.userByName(login) != null) return "<p>This username is already taken.</p>";
        if (mail == null || !mail.contains("@")) return "<p>The e-mail address is not valid.</p>";
        // An e-mail is a duplicate when it equals an existing one after trimming, ignoring case.
        for (User u : db.users) if (mail.trim().equalsIgnoreCase(u.email)) return "<p>This e-mail address is already used.</p>";
        if (pass == null || pass.isEmpty()) return "<p>The password is required.</p>";
        if (confirm != null && !confirm.equals(pass)) return "<p>The passwords do not match.</p>";
        if (!policy) return "<p>Please accept the terms of use.</p>";
        return null;
    }

    private User newUser(String login, String pass, String mail) {
        User u = new User();
        // The new id is one more than the highest existing id, so an empty user list gives id 1.
        u.id = db.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.username = login;
        u.password = pass;
        u.email = mail;
        // The key is built from login and id, for example login ana with id 7 gives k-ana-7.
        u.key = "k-" + login + "-" + u.id;
        db.users.add(u);
        return u;
    }

    /** Social login; the social account is named by gigyaUserData.UID (or uid). */
    private void socialLogin(Call c) {
        JsonObject j = c.json();
        // A missing or non-object gigyaUserData becomes an empty object, which then gives a null
        // uid and a 400.
        JsonObject g = j.has("gigyaUserData") && j.get("gigyaUserData").isJsonObject() ? j.getAsJsonObject("gigyaUserData") : new JsonObject();
        String uid = str(g, "UID") != null ? str(g, "UID") : str(g, "uid");
        if (uid == null) { c.error(400, "Missing social user data"); return; }
        String action = str(j, "nextAction");
        // The e-mail is taken from the first source that has one: the body, the address remembered
        // for this uid, gigyaUserData, then its profile object.
        String email = str(j, "email") != null ? str(j, "email") : db.socialEmails.get(uid);
        if (email == null) email = str(g, "email");
        if (email == null && g.has("profile") && g.get("profile").isJsonObject()) email = str(g.getAsJsonObject("profile"), "email");
        // social_register creates a user through the same checks as register, links it to the
        // social uid and returns a one-time code that the client exchanges at oauth2.
        if ("social_register".equals(action)) {
            JsonElement policy = j.get("policy");
            String error = signUpError(str(j, "pseudo"), email, str(j, "password"), str(j, "password_confirm"),
                    policy != null && !policy.isJsonNull() && policy.getAsBoolean());
            // Here a refused sign-up answers 400 instead of the 422 that register uses.
            if (error != null) { c.error(400, error); return; }
            User u = newUser(str(j, "pseudo").trim(), str(j, "password"), email.trim());
            u.social = uid;
            c.json(200, obj("code", code(u)));
            return;
        }
        // link_account attaches the uid to the user whose e-mail matches ignoring case (the last
        // match if several) once the sent password equals that user's password.
        if ("link_account".equals(action)) {
            User u = null;
            for (User x : db.users) if (x.email != null && x.email.equalsIgnoreCase(email)) u = x;
            if (u == null || !u.password.equals(str(j, "password"))) { c.error(400, "Wrong password"); return; }
            u.social = uid;
            c.json(200, obj("code", code(u)));
            return;
        }
        // The e-mail sent with missing_email is remembered under the uid so later calls without an
        // e-mail find it.
        if ("missing_email".equals(action) && email != null) db.socialEmails.put(uid, email);
        // An already linked social account gets a code straight away, whatever the action.
        for (User u : db.users) if (uid.equals(u.social)) { c.json(200, obj("code", code(u))); return; }
        // Without an e-mail the client is asked for one; an e-mail that matches a user offers
        // link_account with that account's name and picture; otherwise social_register is offered.
        if (email == null) { c.json(200, obj("possibleActions", array("missing_email"))); return; }
        for (User u : db.users)
            if (email.equalsIgnoreCase(u.email)) {
                c.json(200, obj("possibleActions", array("link_account"),
                        "calvifenAccount", obj("username", u.username, "thumbnail", c.fileBase() + "media/" + (u.avatar != null ? u.avatar : "avatar-4.png"))));
                return;
            }
        c.json(200, obj("possibleActions", array("social_register")));
    }

    private String code(User u) {
        // A random UUID without dashes, 32 hex characters, is stored against the user id in
        // authCodes until oauth2 removes it.
        String code = UUID.randomUUID().toString().replace("-", "");
        db.authCodes.put(code, u.id);
        return code;
    }

    // ---- K: contacts, blacklist ----

    private void people(Call c, User me, String kind) {
        // kind picks the contact or blacklist map; the add and remove calls below act on the list
        // that db.list returns for the reader.
        List<String> list = db.list(kind.equals("contact") ? db.contacts : db.blacklist, me);
        if (c.method.equals("GET") && c.seg(4) == null) {
            List<JsonObject> all = new ArrayList<>();
            // Names that no longer resolve to a user are skipped.
            for (String name : list) { User u = db.userByName(name); if (u != null) all.add(user(c, u, false)); }
            // An empty contact list answers 409, while an empty blacklist answers 200 with an
            // empty page.
            if (all.isEmpty() && kind.equals("contact")) { c.error(409, "No contact"); return; }
            c.json(200, Http.page(c, kind, all, Math.max(1, c.intQuery("page", 1)), c.intQuery("itemsperpage", 20)));
        } else if (c.method.equals("POST") && c.seg(4) == null) {
            // The POST body names the user in userName.
            User u = db.userByName(str(c.json(), "userName"));
            // Checks run in order: the user must exist, must not be the reader, and must not
            // already be listed by exact username; success answers 201 with the added user.
            if (u == null) c.error(404, "User not found");
            else if (u.id == me.id) c.error(400, "You cannot add yourself");
            else if (list.contains(u.username)) c.error(409, u.username + " is already in the list");
            else { list.add(u.username); c.json(201, user(c, u, false)); }
        } else if (c.method.equals("DELETE") && c.seg(4) != null) {
            String name = null;
            // The name in the path is trimmed and matched ignoring case; the stored spelling is
            // what gets removed.
            for (String n : list) if (n.equalsIgnoreCase(c.seg(4).trim())) name = n;
            if (name == null) c.error(404, "Not in the list");
            else { list.remove(name); c.empty(204); }
        }
    }

    // ---- C, E, F: forums, threads, responses ----

    private long favorite(User me, Thread t) {
        // lastRead is keyed userId:threadId and holds the last read response id; a value of 0 or
        // no entry means the thread is not a favorite, and without a user nothing is.
        if (me == null) return 0;
        Long id = db.lastRead.get(me.id + ":" + t.threadId);
        return id == null ? 0 : id;
    }

    private JsonObject forum(Call c, Forum f, User me) {
        int nbThreads = 0, nbResponses = 0, unread = 0, created = 0;
        for (Thread t : db.threads) {
            if (t.forumId != f.forumId) continue;
            nbThreads++;
            nbResponses += t.responses.size();
            if (me != null && t.userId == me.id) created++;
            long fav = favorite(me, t);
            // A favorite counts as unread when its newest response id is above the stored one, for
            // example stored 40 and newest 52. The newest response is read directly, so a thread
            // reaching this line needs at least one response.
            if (fav > 0 && t.responses.get(t.responses.size() - 1).responseId > fav) unread++;
        }
        String img = c.fileBase() + "media/" + f.image;
        // nbOnline and nbNew are always 0, and all four image sizes use the same URL.
        return obj("forumId", f.forumId, "title", f.title, "description", f.description, "urlKeywords", f.urlKeywords,
                "isAdult", f.isAdult, "sectionId", f.sectionId, "subSectionId", f.subSectionId, "position", f.position,
                "smartPageId", f.smartPageId, "nbThreads", nbThreads, "nbResponses", nbResponses, "nbOnline", 0,
                "nbUnreadFavorites", unread, "nbCreatedThreads", created, "nbNew", 0,
                "images", obj("origin", img, "thumb", img, "main", img, "mainMobile", img));
    }

    private JsonObject thread(Call c, Thread t, User me) {
        JsonObject o = obj("threadId", t.threadId, "forumId", t.forumId, "title", t.title, "sticky", t.sticky,
                "inactive", t.inactive, "nbResponses", t.responses.size(), "dateLastResponse", Store.iso(t.last()));
        long fav = favorite(me, t);
        // The last-read fields appear only for favorites; rank is 0 when the stored response id no
        // longer resolves.
        if (fav > 0) {
            Response r = db.response(fav);
            o.addProperty("lastReadResponseId", fav);
            o.addProperty("lastReadRank", r == null ? 0 : r.rank);
        }
        User u = db.user(t.userId);
        if (u != null) o.add("_embedded", obj("user", user(c, u, false)));
        return o;
    }

    /**
     * withParent embeds the parent one level deep only: the parent is built with false, so its own
     * parent is never embedded.
     */
    private JsonObject response(Call c, Response r, boolean withParent) {
        JsonObject o = obj("responseId", r.responseId, "rank", r.rank, "nbVotes", r.nbVotes, "date", Store.iso(r.date),
                "message", r.message, "isHidden", r.isHidden, "killed", r.killed, "userOnline", false);
        JsonObject emb = new JsonObject();
        User u = db.user(r.userId);
        if (u != null) emb.add("user", user(c, u, false));
        Response parent = r.parentId > 0 ? db.response(r.parentId) : null;
        if (parent != null && withParent) emb.add("parentResponse", response(c, parent, false));
        // _embedded is left out when neither an author nor a parent was found.
        if (emb.size() > 0) o.add("_embedded", emb);
        JsonArray media = new JsonArray();
        if (r.photo != null) {
            String url = c.fileBase() + "media/" + r.photo;
            // A response photo reuses the response id as photo id with fixed size 320 by 240 and
            // album 0.
            media.add(obj("type", "photo", "value", obj("photoId", r.responseId, "albumId", 0, "order", 1, "width", 320, "height", 240,
                    "title", "", "text", "", "credit", "", "urlComplete", url, "urlImage", url, "images", images(url))));
        }
        Store.Video v = r.video == null ? null : db.video(null, r.video);
        if (v != null) {
            // The service number is 1 for youtube, 2 for dailymotion and 3 for any other service.
            int service = v.service.equals("youtube") ? 1 : v.service.equals("dailymotion") ? 2 : 3;
            media.add(obj("type", "embedVideo", "value", obj("service", service, "id", v.id, "title", v.title,
                    "urlComplete", c.fileBase() + "videos/" + v.service + "/" + v.id, "urlImage", c.fileBase() + "media/" + v.image,
                    "width", 320, "height", 240, "timeStart", 0)));
        }
        o.add("media", media);
        return o;
    }

    /** I: reloaded/api/media/{youtube|dailymotion|vimeo}/{videoId}, in the shape of each service's own answer. */
    private void video(Call c) {
        // Segment 3 names the service and segment 4 the video id; a missing id answers 404.
        Store.Video v = c.seg(4) == null ? null : db.video(c.seg(3), c.seg(4));
        if (v == null) { c.error(404, "Video not found"); return; }
        String thumb = c.fileBase() + "media/" + v.image;
        // Each service gets the field names of its own answer: youtube title and thumbnail_url,
        // dailymotion thumbnail_480_url, and any other a pictures.sizes list with two sizes
        // pointing to the same thumbnail.
        if (v.service.equals("youtube")) c.json(200, obj("title", v.title, "thumbnail_url", thumb, "type", "video"));
        else if (v.service.equals("dailymotion")) c.json(200, obj("id", v.id, "title", v.title, "thumbnail_480_url", thumb));
        else c.json(200, obj("name", v.title, "pictures", obj("sizes", array(
                obj("width", 100, "height", 75, "link", thumb), obj("width", 640, "height", 480, "link", thumb)))));
    }

    private void forums(Call c, User me) {
        String what = c.seg(3);
        // A missing or non-numeric segment gives id 0, so GET thread/abc is served as a thread
        // list.
        long id = c.seg(4) == null ? 0 : parseLong(c.seg(4));
        if ("forum".equals(what) && c.method.equals("GET")) {
            // Forums are listed by position; with filter favorites or mythreads only forums
            // holding at least one matching thread are kept, and any other filter keeps all.
            String filter = c.query.getOrDefault("filter", "");
            List<JsonObject> all = new ArrayList<>();
            List<Forum> sorted = new ArrayList<>(db.forums);
            sorted.sort(Comparator.comparingInt(f -> f.position));
            for (Forum f : sorted) {
                boolean keep = true;
                if (filter.equals("favorites") || filter.equals("mythreads")) {
                    keep = false;
                    for (Thread t : db.threads)
                        if (t.forumId == f.forumId && (filter.equals("favorites") ? favorite(me, t) > 0 : me != null && t.userId == me.id)) keep = true;
                }
                if (keep) all.add(forum(c, f, me));
            }
            c.json(200, Http.page(c, "forum", all, 1, 0));
        } else if ("thread".equals(what) && c.method.equals("GET") && id == 0) {
            threadList(c, me);
        } else if ("thread".equals(what) && c.method.equals("GET")) {
            Thread t = db.thread(id);
            if (t == null) c.error(404, "Thread not found");
            else c.json(200, thread(c, t, me));
        } else if ("thread".equals(what) && c.method.equals("PATCH")) {
            Thread t = db.thread(id);
            if (me == null) { c.error(401, "Invalid or expired access token"); return; }
            if (t == null) { c.error(404, "Thread not found"); return; }
            // A missing or null lastReadResponseId removes the favorite; any other value stores it
            // as the last read response.
            JsonElement last = c.json().get("lastReadResponseId");
            if (last == null || last.isJsonNull()) db.lastRead.remove(me.id + ":" + t.threadId);
            else db.lastRead.put(me.id + ":" + t.threadId, last.getAsLong());
            c.json(200, thread(c, t, me));
        } else if ("thread".equals(what) && c.method.equals("POST")) {
            createThread(c, me);
        } else if ("response".equals(what) && c.method.equals("GET") && id > 0) {
            Thread t = db.thread(id);
            if (t == null) { c.error(404, "Thread not found"); return; }
            List<JsonObject> all = new ArrayList<>();
            for (Response r : t.responses) all.add(response(c, r, true));
            // Responses are listed in stored order, 20 per page unless limit says otherwise.
            c.json(200, Http.page(c, "response", all, Math.max(1, c.intQuery("page", 1)), c.intQuery("limit", 20)));
        } else if ("response".equals(what) && c.method.equals("POST") && id > 0) {
            answer(c, me, db.thread(id));
        } else if ("moderation".equals(what) && "alert".equals(c.seg(4)) && c.method.equals("POST")) {
            JsonObject j = c.json();
            // The alert is only recorded as text, with the reporter's name when a token was sent.
            db.alerts.add("response " + str(j, "threadId") + "/" + str(j, "responseId") + (me == null ? "" : " by " + me.username));
            c.json(201, obj("status", "ok"));
        }
    }

    private void threadList(Call c, User me) {
        String filter = c.query.getOrDefault("filter", "");
        // A missing forumid gives 0, which means any forum.
        long forumId = c.query.containsKey("forumid") ? parseLong(c.query.get("forumid")) : 0;
        List<Thread> list = new ArrayList<>();
        for (Thread t : db.threads) {
            if (forumId > 0 && t.forumId != forumId) continue;
            if (filter.equals("favorites") && favorite(me, t) <= 0) continue;
            if (filter.equals("mythreads") && (me == null || t.userId != me.id)) continue;
            if (filter.equals("active") && t.inactive) continue;
            // With neither a filter nor a forum id nothing is listed, so a bare thread list
            // answers an empty page.
            if (filter.isEmpty() && forumId == 0) continue;
            list.add(t);
        }
        Comparator<Thread> byDate = Comparator.comparingLong(Thread::last).reversed();
        // Without a filter, sticky threads come first (false sorts before true), then newest last
        // response first; with a filter only the date order applies.
        list.sort(filter.isEmpty() ? Comparator.comparing((Thread t) -> !t.sticky).thenComparing(byDate) : byDate);
        List<JsonObject> all = new ArrayList<>();
        for (Thread t : list) all.add(thread(c, t, me));
        c.json(200, Http.page(c, "thread", all, Math.max(1, c.intQuery("page", 1)), c.intQuery("limit", 20)));
    }

    private void createThread(Call c, User me) {
        Map<String, Part> p = c.multipart();
        String title = text(p, "title"), message = text(p, "message");
        // The forum is checked before title and message, so a request with an unknown forum
        // answers Unknown forum even when the other fields are empty.
        Forum f = db.forum(parseLong(text(p, "forumId")));
        if (f == null) { c.text(400, "text/plain; charset=utf-8", "Unknown forum"); return; }
        if (title == null || title.trim().isEmpty()) { c.text(400, "text/plain; charset=utf-8", "The title is required"); return; }
        if (message == null || message.trim().isEmpty()) { c.text(400, "text/plain; charset=utf-8", "The message is required"); return; }
        Thread t = new Thread();
        t.threadId = db.newId();
        t.forumId = f.forumId;
        t.title = title.trim();
        t.userId = me == null ? 0 : me.id;
        // New threads go to the front of the stored list.
        db.threads.add(0, t);
        // The opening message becomes response rank 1; an anonymous poster is stored with user id
        // 0.
        Response r = addResponse(t, me, message, p.get("photo"), 0);
        // addToFavorite equal to 1 marks the thread read up to its first response.
        if (me != null && "1".equals(text(p, "addToFavorite"))) db.lastRead.put(me.id + ":" + t.threadId, r.responseId);
        c.json(201, thread(c, t, me));
    }

    private void answer(Call c, User me, Thread t) {
        if (t == null) { c.text(404, "text/plain; charset=utf-8", "Thread not found"); return; }
        // A closed thread refuses answers with 403 before the body is read.
        if (t.inactive) { c.text(403, "text/plain; charset=utf-8", "This thread is closed"); return; }
        Map<String, Part> p = c.multipart();
        String message = text(p, "message");
        if (message == null || message.trim().isEmpty()) { c.text(400, "text/plain; charset=utf-8", "The message is required"); return; }
        Response parent = db.response(parseLong(text(p, "parentResponseId")));
        // The parent is kept only when it belongs to the same thread; otherwise the response has
        // parent 0.
        Response r = addResponse(t, me, message, p.get("photo"), parent != null && parent.threadId == t.threadId ? parent.responseId : 0);
        if (me != null && "1".equals(text(p, "addToFavorite"))) db.lastRead.put(me.id + ":" + t.threadId, r.responseId);
        c.json(201, response(c, r, true));
    }

    private Response addResponse(Thread t, User me, String message, Part photo, long parentId) {
        Response r = new Response();
        r.responseId = db.newId();
        r.threadId = t.threadId;
        // Rank is the count before adding plus one, so responses are ranked 1, 2, 3 in posting
        // order.
        r.rank = t.responses.size() + 1;
        r.userId = me == null ? 0 : me.id;
        r.message = message;
        r.date = System.currentTimeMillis();
        r.parentId = parentId;
        // An empty photo part is ignored; otherwise the bytes are stored as
        // upload-<responseId>.jpg, which the media path then serves.
        if (photo != null && photo.data.length > 0) {
            r.photo = "upload-" + r.responseId + ".jpg";
            db.files.put(r.photo, photo.data);
        }
        t.responses.add(r);
        return r;
    }

    // ---- D, G, H: album categories, albums, photos ----

    private void categories(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (Category cat : db.categories) {
            // the category's albums; its two most visited are its top albums
            List<Album> top = new ArrayList<>();
            for (Album a : db.albums) if (a.categoryId == cat.categoryId) top.add(a);
            // Albums are ordered by visits, highest first; nbAlbums counts all of them while the
            // albums array carries at most the first two.
            top.sort(Comparator.comparingInt((Album a) -> a.totalVisit).reversed());
            JsonArray albums = new JsonArray();
            for (int i = 0; i < top.size() && i < 2; i++) albums.add(album(c, top.get(i)));
            all.add(obj("categoryId", cat.categoryId, "category", cat.category, "isOnline", cat.isOnline, "nbAlbums", top.size(),
                    "urlComplete", c.fileBase() + "albums/category/" + cat.categoryId, "albums", albums));
        }
        c.json(200, Http.page(c, "albumcategory", all, 1, 0));
    }

    private JsonObject album(Call c, Album a) {
        User u = db.user(a.userId);
        JsonObject category = null;
        // An album whose category id is unknown gets a null category object.
        for (Category k : db.categories) if (k.categoryId == a.categoryId) category = obj("categoryId", k.categoryId, "category", k.category);
        // The first photo is the cover; with no photos urlImage is empty and URLVignette96 is left
        // out.
        Photo cover = a.photos.isEmpty() ? null : a.photos.get(0);
        JsonObject o = obj("albumId", a.albumId, "title", a.title, "shortTitle", a.title, "userId", a.userId,
                "username", u == null ? "" : u.username, "categoryId", a.categoryId, "category", category, "nbPhotos", a.photos.size(),
                "totalVisit", a.totalVisit, "nbComments", 0, "commentRights", a.commentRights, "isOnline", 1, "onlineForReal", 1,
                "password", a.password == null ? "" : a.password,
                "urlImage", cover == null ? "" : c.fileBase() + "media/" + cover.image,
                "urlComplete", c.fileBase() + "albums/" + a.albumId,
                "publicationDate", Store.iso(a.published), "lastModificationDate", Store.iso(a.modified));
        if (cover != null) o.addProperty("URLVignette96", c.fileBase() + "media/" + cover.image);
        return o;
    }

    private JsonObject photo(Call c, Photo p) {
        String url = c.fileBase() + "media/" + p.image;
        return obj("photoId", p.photoId, "albumId", p.albumId, "order", p.order, "title", p.title, "text", p.text,
                "credit", p.credit, "width", p.width, "height", p.height, "originWidth", p.width, "originHeight", p.height,
                "urlComplete", url, "urlImage", url, "images", images(url));
    }

    private static JsonObject images(String url) {
        return obj("origin", url, "originNoCrop", url, "thumb", url, "fullWidth", url, "main", url, "mainMobile", url);
    }

    private void albums(Call c, User me) {
        String s3 = c.seg(3);
        if (s3 == null && c.method.equals("GET")) {
            List<Album> list = new ArrayList<>(db.albums);
            // Default order is newest publication first. categoryid takes precedence over
            // mostvisited, which takes precedence over userid; only the categoryid and userid
            // lists are paged, with default limits 20 and 2000.
            Comparator<Album> order = Comparator.comparingLong((Album a) -> a.published).reversed();
            int page = 1, limit = 0;
            if (c.query.containsKey("categoryid")) {
                int cat = c.intQuery("categoryid", -1);
                list.removeIf(a -> a.categoryId != cat);
                page = Math.max(1, c.intQuery("page", 1));
                limit = c.intQuery("limit", 20);
            } else if (c.query.containsKey("mostvisited")) {
                order = Comparator.comparingInt((Album a) -> a.totalVisit).reversed();
            } else if (c.query.containsKey("userid")) {
                int uid = c.intQuery("userid", -1);
                list.removeIf(a -> a.userId != uid);
                order = Comparator.comparingLong((Album a) -> a.modified).reversed();
                page = Math.max(1, c.intQuery("page", 1));
                limit = c.intQuery("limit", 2000);
            }
            list.sort(order);
            List<JsonObject> all = new ArrayList<>();
            for (Album a : list) all.add(album(c, a));
            c.json(200, Http.page(c, "album", all, page, limit));
        } else if (s3 == null && c.method.equals("POST")) {
            if (me == null) { c.error(401, "Invalid or expired access token"); return; }
            Album a = new Album();
            a.albumId = db.newId();
            a.userId = me.id;
            a.published = System.currentTimeMillis();
            // The album is stored only when editAlbum accepted the body; editAlbum has already
            // written the 400 otherwise.
            if (editAlbum(c, a)) { db.albums.add(a); c.json(201, album(c, a)); }
        } else if ("uploadPhoto".equals(s3) && c.method.equals("POST")) {
            upload(c, me);
        } else if ("alert".equals(s3) && c.method.equals("GET")) {
            // Segment 4 is the album and segment 5 the photo; the answer is always 200 with an
            // error flag of 1 or 0.
            Photo p = db.photo(parseLong(c.seg(5)));
            if (p == null || p.albumId != parseLong(c.seg(4))) { c.json(200, obj("error", 1, "message", "Photo not found")); return; }
            db.alerts.add("photo " + p.albumId + "/" + p.photoId);
            c.json(200, obj("error", 0, "message", ""));
        } else if (s3 != null) {
            Album a = db.album(parseLong(s3));
            if (a == null) { c.error(404, "Album not found"); return; }
            if (c.method.equals("GET")) {
                // Every GET counts a visit before the answer is built, so the returned totalVisit
                // includes this call.
                a.totalVisit++;
                c.json(200, album(c, a));
                return;
            }
            if (me == null) { c.error(401, "Invalid or expired access token"); return; }
            // PUT and DELETE need a token and are allowed only to the album's owner.
            if (me.id != a.userId) { c.error(403, "This album is not yours"); return; }
            if (c.method.equals("PUT")) {
                if (editAlbum(c, a)) c.json(200, album(c, a));
            } else if (c.method.equals("DELETE")) {
                db.albums.remove(a);
                c.empty(204);
            }
        }
    }

    /** Applies a G3/G4 body to the album; false (and a 400) when it is not valid. */
    private boolean editAlbum(Call c, Album a) {
        JsonObject j = c.json();
        String title = str(j, "title");
        // categoryId is read as text and parsed; a missing value gives 0, which passes only if a
        // category has id 0.
        int cat = (int) parseLong(str(j, "categoryId"));
        boolean known = false;
        for (Category k : db.categories) if (k.categoryId == cat) known = true;
        if (title == null || title.trim().isEmpty()) { c.error(400, "The title is required"); return false; }
        if (!known) { c.error(400, "Unknown category"); return false; }
        a.title = title.trim();
        a.categoryId = cat;
        // commentRights is 0 only when the body sends the text 0; anything else, including no
        // field, gives 1.
        a.commentRights = "0".equals(str(j, "commentRights")) ? 0 : 1;
        a.password = str(j, "password") == null ? "" : str(j, "password");
        a.modified = System.currentTimeMillis();
        return true;
    }

    private void upload(Call c, User me) {
        if (me == null) { c.error(401, "Invalid or expired access token"); return; }
        Map<String, Part> p = c.multipart();
        Album a = db.album(parseLong(text(p, "albumId")));
        Part file = p.get("file");
        if (a == null) { c.error(404, "Album not found"); return; }
        if (a.userId != me.id) { c.error(403, "This album is not yours"); return; }
        if (file == null || file.data.length == 0) { c.error(400, "The photo is missing"); return; }
        Photo ph = new Photo();
        ph.photoId = db.newId();
        ph.albumId = a.albumId;
        // The new photo is ordered after the highest existing order, so the first photo gets 1.
        ph.order = a.photos.stream().mapToInt(x -> x.order).max().orElse(0) + 1;
        ph.title = text(p, "title") == null ? "" : text(p, "title");
        ph.text = text(p, "text") == null ? "" : text(p, "text");
        ph.credit = text(p, "credit") == null ? "" : text(p, "credit");
        ph.image = "upload-" + ph.photoId + ".jpg";
        ph.date = System.currentTimeMillis();
        try {
            // ImageIO.read returns null for a format it cannot decode, so width and height can
            // stay 0 without an exception.
            java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new ByteArrayInputStream(file.data));
            if (im != null) { ph.width = im.getWidth(); ph.height = im.getHeight(); }
        } catch (Exception | Error ignored) {
            // size stays 0 when the bytes cannot be read
        }
        db.files.put(ph.image, file.data);
        a.photos.add(ph);
        // The album's modification time is set to the photo's date.
        a.modified = ph.date;
        c.json(201, photo(c, ph));
    }

    private void photos(Call c, User me) {
        if (c.seg(3) == null && c.method.equals("GET")) {
            List<Photo> list = new ArrayList<>();
            // With albumid only that album's photos are listed, by order and paged; an unknown
            // album gives an empty page.
            if (c.query.containsKey("albumid")) {
                Album a = db.album(c.intQuery("albumid", -1));
                if (a != null) list.addAll(a.photos);
                list.sort(Comparator.comparingInt(p -> p.order));
                List<JsonObject> all = new ArrayList<>();
                for (Photo p : list) all.add(photo(c, p));
                c.json(200, Http.page(c, "albumphoto", all, Math.max(1, c.intQuery("page", 1)), c.intQuery("limit", 20)));
                return;
            }
            // Without albumid the newest 30 photos of albums without a password are listed.
            for (Album a : db.albums) if (a.password == null || a.password.isEmpty()) list.addAll(a.photos);
            list.sort(Comparator.comparingLong((Photo p) -> p.date).reversed());
            List<JsonObject> all = new ArrayList<>();
            for (int i = 0; i < list.size() && i < 30; i++) all.add(photo(c, list.get(i)));
            c.json(200, Http.page(c, "albumphoto", all, 1, 0));
        } else if (c.seg(3) != null && c.method.equals("DELETE")) {
            if (me == null) { c.error(401, "Invalid or expired access token"); return; }
            Photo p = db.photo(parseLong(c.seg(3)));
            if (p == null) { c.error(404, "Photo not found"); return; }
            Album a = db.album(p.albumId);
            if (a.userId != me.id) { c.error(403, "This photo is not yours"); return; }
            a.photos.remove(p);
            a.modified = System.currentTimeMillis();
            c.empty(204);
        }
    }

    // ---- L: private messages ----

    private List<PmMessage> visible(PmThread t, User me) {
        List<PmMessage> l = new ArrayList<>();
        // A message is hidden from a user once that user's id is in its deletedFor set.
        for (PmMessage m : t.messages) if (!m.deletedFor.contains(me.id)) l.add(m);
        return l;
    }

    private JsonObject pmMessage(PmMessage m, User me) {
        // The date is shaped like a serialized PHP DateTime: the text from Store.php plus six zero
        // microseconds, timezone_type 3 and the JVM's default zone id. isRead is per reader.
        return obj("messageID", m.messageID, "authorID", m.authorId, "subject", m.subject, "message", m.message,
                "date", obj("date", Store.php(m.date) + ".000000", "timezone_type", 3, "timezone", java.util.TimeZone.getDefault().getID()),
                "isRead", m.readBy.contains(me.id));
    }

    private JsonObject pmThread(Call c, PmThread t, User me) {
        List<PmMessage> msgs = visible(t, me);
        // Callers pass only threads with at least one visible message; unread ends as the newest
        // visible message the reader has not read.
        PmMessage last = msgs.get(msgs.size() - 1), unread = null;
        int nbUnread = 0;
        for (PmMessage m : msgs) if (!m.readBy.contains(me.id)) { nbUnread++; unread = m; }
        JsonArray users = new JsonArray();
        List<Integer> others = new ArrayList<>(t.participants);
        // The reader's id is moved to the end only when it was among the participants.
        if (others.remove((Integer) me.id)) others.add(me.id); // the other participants first, the reader last
        for (int id : others) {
            User u = db.user(id);
            if (u != null) users.add(obj("userID", u.id, "userName", u.username,
                    "thumbnailURL", c.fileBase() + "media/" + (u.avatar != null ? u.avatar : "avatar-4.png")));
        }
        JsonObject emb = obj("lastMessage", pmMessage(last, me));
        if (unread != null) emb.add("lastMessageUnread", pmMessage(unread, me));
        return obj("threadID", t.threadID, "title", t.title, "nbMessages", msgs.size(), "nbUnreadMessages", nbUnread,
                "lastUpdate", obj("date", Store.php(last.date) + ".000000"), "authorId", t.authorId, "userIds", users, "_embedded", emb);
    }

    private boolean refuses(User recipient, User sender) {
        // A recipient refuses a sender whose name is on the recipient's blacklist, compared
        // ignoring case.
        for (String n : db.list(db.blacklist, recipient)) if (n.equalsIgnoreCase(sender.username)) return true;
        return false;
    }

    private void pmThreads(Call c, User me) {
        long id = c.seg(4) == null ? 0 : parseLong(c.seg(4));
        if (id == 0 && c.method.equals("GET")) {
            List<PmThread> list = new ArrayList<>();
            for (PmThread t : db.pmThreads)
                if (t.participants.contains(me.id) && !t.deletedFor.contains(me.id) && !visible(t, me).isEmpty()) list.add(t);
            list.sort(Comparator.comparingLong((PmThread t) -> { List<PmMessage> v = visible(t, me); return v.get(v.size() - 1).date; }).reversed());
            List<JsonObject> all = new ArrayList<>();
            for (PmThread t : list) all.add(pmThread(c, t, me));
            c.json(200, Http.page(c, "threads", all, Math.max(1, c.intQuery("page", 1)), 10));
        } else if (id == 0 && c.method.equals("POST")) {
            JsonObject j = c.json();
            String message = str(j, "message");
            List<User> to = new ArrayList<>();
            if (j.has("recipients") && j.get("recipients").isJsonArray())
                for (JsonElement e : j.getAsJsonArray("recipients")) { User u = db.userByName(e.getAsString()); if (u != null && u.id != me.id) to.add(u); }
            // Checks run in order: at least one recipient, a non-blank message, then no recipient
            // blacklisting the sender.
            if (to.isEmpty()) { c.error(400, "Unknown recipient"); return; }
            if (message == null || message.trim().isEmpty()) { c.error(400, "The message is empty"); return; }
            for (User u : to) if (refuses(u, me)) { c.error(400, u.username + " does not want to receive your messages"); return; }
            PmThread t = new PmThread();
            t.threadID = db.newId();
            t.title = str(j, "subject") == null ? "" : str(j, "subject");
            t.authorId = me.id;
            t.participants.add(me.id);
            for (User u : to) t.participants.add(u.id);
            // The first message's subject is the thread title.
            addPm(t, me, t.title, message);
            db.pmThreads.add(t);
            c.json(201, pmThread(c, t, me));
        } else if (id > 0 && c.method.equals("DELETE")) {
            PmThread t = db.pmThread(id);
            if (t == null || !t.participants.contains(me.id) || t.deletedFor.contains(me.id)) { c.error(404, "Thread not found"); return; }
            // Deleting hides the thread and every existing message from the reader only; a later
            // message clears the thread's deletedFor in addPm, so the thread comes back while the
            // old messages stay hidden.
            t.deletedFor.add(me.id);
            for (PmMessage m : t.messages) m.deletedFor.add(me.id);
            c.empty(204);
        }
    }

    private PmMessage addPm(PmThread t, User me, String subject, String message) {
        PmMessage m = new PmMessage();
        m.messageID = db.newId();
        m.threadID = t.threadID;
        m.authorId = me.id;
        // An empty or missing subject falls back to the thread title.
        m.subject = subject == null || subject.isEmpty() ? t.title : subject;
        m.message = message;
        m.date = System.currentTimeMillis();
        // The author has always read their own message.
        m.readBy.add(me.id);
        t.messages.add(m);
        t.deletedFor.clear();
        return m;
    }

    private void pmMessages(Call c, User me) {
        PmThread t = db.pmThread(parseLong(c.seg(4)));
        if (t == null || !t.participants.contains(me.id)) { c.error(404, "Thread not found"); return; }
        long mid = c.seg(5) == null ? 0 : parseLong(c.seg(5));
        if (mid == 0 && c.method.equals("GET")) {
            List<PmMessage> msgs = visible(t, me);
            List<JsonObject> all = new ArrayList<>();
            // Messages are listed newest first, 20 per page; none visible answers 409.
            for (int i = msgs.size() - 1; i >= 0; i--) all.add(pmMessage(msgs.get(i), me));
            if (all.isEmpty()) { c.error(409, "No message"); return; }
            c.json(200, Http.page(c, "messages", all, Math.max(1, c.intQuery("page", 1)), 20));
        } else if (mid == 0 && c.method.equals("POST")) {
            JsonObject j = c.json();
            String message = str(j, "message");
            if (message == null || message.trim().isEmpty()) { c.error(400, "The message is empty"); return; }
            for (int id : t.participants)
                if (id != me.id && db.user(id) != null && refuses(db.user(id), me)) { c.error(400, db.user(id).username + " does not want to receive your messages"); return; }
            List<PmMessage> mine = new ArrayList<>();
            for (PmMessage m : t.messages) if (m.authorId == me.id) mine.add(m);
            // The sender's last message in the thread is compared even when they have hidden it,
            // so sending hello twice in a row answers 400.
            if (!mine.isEmpty() && mine.get(mine.size() - 1).message.equals(message)) { c.error(400, "You have already sent this message"); return; }
            c.json(201, pmMessage(addPm(t, me, str(j, "subject"), message), me));
        } else if (mid > 0) {
            PmMessage m = null;
            for (PmMessage x : visible(t, me)) if (x.messageID == mid) m = x;
            if (m == null) { c.error(404, "Message not found"); return; }
            if (c.method.equals("PATCH")) {
                // PATCH marks the message read for the reader; DELETE hides it for the reader
                // only.
                m.readBy.add(me.id);
                c.json(200, pmMessage(m, me));
            } else if (c.method.equals("DELETE")) {
                m.deletedFor.add(me.id);
                c.empty(204);
            }
        }
    }

    // ---- small helpers ----

    private static String text(Map<String, Part> parts, String key) {
        Part p = parts.get(key);
        return p == null ? null : p.text();
    }

    static long parseLong(String s) {
        // Parsing through double accepts 12.0 as 12 and 1e3 as 1000 and truncates 7.9 to 7; null
        // or unparsable text gives 0.
        try { return s == null ? 0 : (long) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * JsonElements are added as they are; any other value is serialized by Gson and parsed back,
     * so a String becomes a JSON string.
     */
    static JsonArray array(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            if (o instanceof JsonElement) a.add((JsonElement) o);
            else a.add(JsonParser.parseString(new com.google.gson.Gson().toJson(o)));
        }
        return a;
    }
}
