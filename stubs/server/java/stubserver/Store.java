/*
 * Replacement of the app's web API for tests (part of stubserver.StubServers): the in-memory state,
 * loaded from /stubserver/seed.json and changed by every write the app makes.
 * Start: StubServers.start() in a test, or alone: java -cp <test classpath> stubserver.StubServers
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Holds all server state in memory; reset rebuilds it from seed.json and derives the ids, ranks,
 * dates and links that the seed omits. Response ids are threadId*100+rank, so thread 7's second
 * response gets 702, and parent ids are looked up from parentRank. Dates are now minus ago
 * minutes. Photo and private-message ids count up from 1 on each reset. Lookups scan their list
 * and return null when nothing matches. bearer accepts an access token only until its 24-hour
 * expiry. Only reset locks this object itself; StubServers wraps each request and reset in
 * synchronized (STORE), which is the same monitor.
 */
final class Store {

    static final class User {
        int id;
        String username, password, email, key, firstName, lastName, gender, place, birthDate, avatar, social;
        List<String> interests = new ArrayList<>();
    }

    static final class Forum {
        long forumId;
        String title, description, urlKeywords, image;
        boolean isAdult;
        int sectionId, subSectionId, position, smartPageId;
    }

    static final class Thread {
        long threadId, forumId;
        String title;
        boolean sticky, inactive;
        int userId;                                  // 0 = anonymous
        List<Response> responses = new ArrayList<>();
        long last() { return responses.isEmpty() ? 0 : responses.get(responses.size() - 1).date; }
    }

    static final class Response {
        long responseId, threadId, parentId;
        int rank, userId, nbVotes, ago, parentRank;
        String message, photo, video;                // photo = file key, video = Video.id
        long date;
        boolean isHidden, killed;
    }

    /** A video of an outside service (youtube, dailymotion, vimeo) that responses embed. */
    static final class Video { String service, id, title, image; }

    static final class Favorite { String username; long threadId; int lastReadRank; }

    static final class Category { int categoryId, isOnline; String category; }

    static final class Album {
        long albumId;
        int userId, categoryId, commentRights, totalVisit, ago;
        String title, password;
        long published, modified;
        List<Photo> photos = new ArrayList<>();
    }

    static final class Photo {
        long photoId, albumId, date;
        int order, width, height;
        String title, text, credit, image;
    }

    static final class PmThread {
        long threadID;
        String title;
        int authorId;
        List<Integer> participants = new ArrayList<>();
        Set<Integer> deletedFor = new HashSet<>();
        List<PmMessage> messages = new ArrayList<>();
    }

    static final class PmMessage {
        long messageID, threadID, date;
        int authorId, ago;
        String subject = "", message;
        Set<Integer> readBy = new HashSet<>();
        Set<Integer> deletedFor = new HashSet<>();
    }

    static final class Article { int id, ago; String title, description, image; }

    static final class Sticker { int id; String image; List<String> tags = new ArrayList<>(); }

    static final class Pack { int id, icon_id; String name, author, description, logo; List<Integer> stickers = new ArrayList<>(); }

    static final class UserPack { int id, position, packId; }

    /** Sticker state of one {domain}/{user} pair. */
    static final class StickerUser { List<UserPack> packs = new ArrayList<>(); List<Integer> recent = new ArrayList<>(); }

    static final class Token { String access, refresh; int userId; long expires; }

    /** The shape of seed.json. */
    private static final class Seed {
        List<User> users; Map<String, List<String>> contacts, blacklist;
        List<Forum> forums; List<Thread> threads; List<Video> videos; List<Favorite> favorites;
        List<Category> categories; List<Album> albums; List<PmThread> pmThreads; List<Article> articles;
        List<Sticker> stickers; List<Pack> stickerPacks; List<Integer> defaultUserPacks;
        com.google.gson.JsonObject appSettings;
    }

    static final int TOKEN_SECONDS = 3600 * 24;

    long now;
    final List<User> users = new ArrayList<>();
    final Map<String, List<String>> contacts = new HashMap<>(), blacklist = new HashMap<>();
    final List<Forum> forums = new ArrayList<>();
    final List<Thread> threads = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    final Map<String, Long> lastRead = new HashMap<>();        // "user:thread" -> lastReadResponseId (favorite)
    final List<Category> categories = new ArrayList<>();
    final List<Album> albums = new ArrayList<>();
    final List<PmThread> pmThreads = new ArrayList<>();
    final List<Article> articles = new ArrayList<>();
    final Map<Integer, Sticker> stickers = new LinkedHashMap<>();
    final Map<Integer, Pack> packs = new LinkedHashMap<>();
    final List<Integer> defaultUserPacks = new ArrayList<>();
    final Map<String, StickerUser> stickerUsers = new HashMap<>();
    final Map<Integer, Integer> stickerUses = new HashMap<>();
    com.google.gson.JsonObject appSettings;
    final Map<String, Token> tokens = new HashMap<>();          // access token -> token
    final Map<String, Integer> refreshTokens = new HashMap<>(); // refresh token -> user id
    final Map<String, Integer> authCodes = new HashMap<>();     // social login code -> user id
    final Map<String, String> socialEmails = new HashMap<>();   // social uid -> e-mail given later
    final List<String> alerts = new ArrayList<>();              // moderation alerts, kept only
    final List<String> pushRegistrations = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();          // uploaded images by key
    private long nextId = 1000;

    synchronized void reset() {
        now = System.currentTimeMillis();
        Seed s;
        try (InputStream in = resource("seed.json")) {
            s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("stubserver seed not found", e);
        }
        users.clear(); users.addAll(s.users);
        contacts.clear(); s.contacts.forEach((k, v) -> contacts.put(k, new ArrayList<>(v)));
        blacklist.clear(); s.blacklist.forEach((k, v) -> blacklist.put(k, new ArrayList<>(v)));
        forums.clear(); forums.addAll(s.forums);
        threads.clear();
        nextId = 1000;
        for (Thread t : s.threads) {
            for (int i = 0; i < t.responses.size(); i++) {
                Response r = t.responses.get(i);
                r.responseId = t.threadId * 100 + i + 1;
                r.threadId = t.threadId;
                r.rank = i + 1;
                r.date = ago(r.ago);
                if (r.parentRank > 0) r.parentId = t.responses.get(r.parentRank - 1).responseId;
            }
            threads.add(t);
        }
        videos.clear(); videos.addAll(s.videos);
        lastRead.clear();
        for (Favorite f : s.favorites) {
            Thread t = thread(f.threadId);
            lastRead.put(userByName(f.username).id + ":" + f.threadId, t.responses.get(f.lastReadRank - 1).responseId);
        }
        categories.clear(); categories.addAll(s.categories);
        albums.clear();
        long photoId = 1;
        for (Album a : s.albums) {
            a.published = a.modified = ago(a.ago);
            for (int i = 0; i < a.photos.size(); i++) {
                Photo p = a.photos.get(i);
                p.photoId = photoId++;
                p.albumId = a.albumId;
                p.order = i + 1;
                p.date = a.published + i * 60000L;
                p.width = 320;
                p.height = 240;
            }
            albums.add(a);
        }
        pmThreads.clear();
        long pmId = 1, msgId = 1;
        for (PmThread t : s.pmThreads) {
            t.threadID = pmId++;
            for (PmMessage m : t.messages) {
                m.messageID = msgId++;
                m.threadID = t.threadID;
                if (m.subject == null || m.subject.isEmpty()) m.subject = t.title; // a message without subject carries its thread's
                m.date = ago(m.ago);
                m.readBy.add(m.authorId);
            }
            pmThreads.add(t);
        }
        articles.clear(); articles.addAll(s.articles);
        stickers.clear(); for (Sticker st : s.stickers) stickers.put(st.id, st);
        packs.clear(); for (Pack p : s.stickerPacks) packs.put(p.id, p);
        defaultUserPacks.clear(); defaultUserPacks.addAll(s.defaultUserPacks);
        stickerUsers.clear(); stickerUses.clear();
        appSettings = s.appSettings;
        tokens.clear(); refreshTokens.clear(); authCodes.clear(); socialEmails.clear();
        alerts.clear(); pushRegistrations.clear(); files.clear();
    }

    long ago(int minutes) { return now - minutes * 60000L; }

    long newId() { return nextId++; }

    // ---- lookups ----

    User user(int id) { for (User u : users) if (u.id == id) return u; return null; }

    User userByName(String name) {
        if (name == null) return null;
        for (User u : users) if (u.username.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    Thread thread(long id) { for (Thread t : threads) if (t.threadId == id) return t; return null; }

    Video video(String service, String id) {
        for (Video v : videos) if (v.id.equals(id) && (service == null || v.service.equals(service))) return v;
        return null;
    }

    Forum forum(long id) { for (Forum f : forums) if (f.forumId == id) return f; return null; }

    Response response(long id) {
        for (Thread t : threads) for (Response r : t.responses) if (r.responseId == id) return r;
        return null;
    }

    Album album(long id) { for (Album a : albums) if (a.albumId == id) return a; return null; }

    Photo photo(long id) {
        for (Album a : albums) for (Photo p : a.photos) if (p.photoId == id) return p;
        return null;
    }

    PmThread pmThread(long id) { for (PmThread t : pmThreads) if (t.threadID == id) return t; return null; }

    StickerUser stickerUser(String domain, String user) {
        return stickerUsers.computeIfAbsent(domain + "/" + user, k -> {
            StickerUser su = new StickerUser();
            for (int packId : defaultUserPacks) {
                UserPack up = new UserPack();
                up.id = (int) newId();
                up.position = su.packs.size() + 1;
                up.packId = packId;
                su.packs.add(up);
            }
            return su;
        });
    }

    List<String> list(Map<String, List<String>> m, User u) { return m.computeIfAbsent(u.username, k -> new ArrayList<>()); }

    // ---- tokens ----

    Token issue(int userId, String refresh) {
        Token t = new Token();
        t.access = UUID.randomUUID().toString().replace("-", "");
        t.refresh = refresh != null ? refresh : UUID.randomUUID().toString().replace("-", "");
        t.userId = userId;
        t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        tokens.put(t.access, t);
        refreshTokens.put(t.refresh, userId);
        return t;
    }

    /** The user of "Authorization: <type> <token>", or null when absent, unknown or expired. */
    User bearer(String header) {
        if (header == null || header.trim().isEmpty()) return null;
        String v = header.trim();
        int sp = v.lastIndexOf(' ');
        Token t = tokens.get(sp < 0 ? v : v.substring(sp + 1));
        return t == null || t.expires < System.currentTimeMillis() ? null : user(t.userId);
    }

    // ---- files ----

    /** A file of the seed folder (class path /stubserver/...), falling back to stubs/server/data. */
    static InputStream resource(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/stubserver/" + name);
        if (in != null) return in;
        File f = new File(System.getProperty("stubserver.data", "stubs/server/data"), name);
        if (f.isFile()) return Files.newInputStream(f.toPath());
        throw new IOException("no seed file " + name);
    }

    /** Bytes of an image: an uploaded one or a seed file from img/; null when unknown. */
    byte[] image(String key) {
        byte[] b = files.get(key);
        if (b != null) return b;
        if (key == null || key.contains("/") || key.contains("..")) return null;
        try (InputStream in = resource("img/" + key)) {
            return Http.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- dates ----

    static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    /** PHP style date, read by the app in the device's (here the JVM's) time zone. */
    static String php(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(t);
    }
}
