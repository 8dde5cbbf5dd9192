/*
 * Replacement of the app's web API for tests (part of stubserver.StubServers): the sticker API on
 * https://stickers.vendor.example/api/..., the sticker images on http://stkr.es/<path> and the
 * sticker icon font on http://static.stickers.fenravio.com/fonts/flgstickers/latest.ttf.
 * Start: StubServers.start() in a test, or alone: java -cp <test classpath> stubserver.StubServers
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.Http.Call;
import stubserver.Store.Pack;
import stubserver.Store.Sticker;
import stubserver.Store.StickerUser;
import stubserver.Store.UserPack;

import static stubserver.Http.obj;

/**
 * Answers sticker requests from the shared Store. handle dispatches api/{d}/... by path segment
 * and method to: the pack list; popular stickers, sorted by descending use count and then by id;
 * tag-prefix recommendations; and each user's recent stickers and packs. images and font answer
 * only for known ids and for the one font path; any other request returns without writing
 * anything. Posting a recent sticker moves it to the front of that user's list, trims the list to
 * 20 and adds one to the sticker's use count, which is what the popular ordering reads.
 */
final class StickerApi {

    static final String IMAGE_HOST = "http://stkr.es/";

    private final Store db;

    StickerApi(Store db) { this.db = db; }

    /** stkr.es: stickers/{id}/{size} and packs/{id}/{size}, all sizes the same placeholder. */
    void images(Call c) {
        String file = null;
        int id = (int) CommunityApi.parseLong(c.seg(1));
        if ("stickers".equals(c.seg(0)) && db.stickers.containsKey(id)) file = db.stickers.get(id).image;
        if ("packs".equals(c.seg(0)) && db.packs.containsKey(id)) file = db.packs.get(id).logo;
        byte[] b = file == null ? null : db.image(file);
        if (b != null) c.bytes("image/png", b);
    }

    void font(Call c) {
        if (!String.join("/", c.segs).equals("fonts/flgstickers/latest.ttf")) return;
        try (InputStream in = Store.resource("font/latest.ttf")) {
            c.bytes("font/ttf", Http.readAll(in));
        } catch (IOException e) {
            c.empty(404);
        }
    }

    /** api/{d}/... on stickers.vendor.example. */
    void handle(Call c) {
        if (!"api".equals(c.seg(0)) || c.seg(1) == null) return;
        String d = c.seg(1), s2 = c.seg(2);
        if ("sticker_packs".equals(s2) && c.seg(3) == null && c.method.equals("GET")) {
            JsonArray a = new JsonArray();
            for (Pack p : db.packs.values()) a.add(pack(p));
            c.json(200, obj("sticker_packs", a));
        } else if ("stickers".equals(s2) && "popular".equals(c.seg(3)) && c.method.equals("GET")) {
            List<Sticker> l = new ArrayList<>(db.stickers.values());
            l.sort(Comparator.comparingInt((Sticker s) -> -db.stickerUses.getOrDefault(s.id, 0)).thenComparingInt(s -> s.id));
            c.json(200, obj("stickers", stickers(l)));
        } else if ("stickers".equals(s2) && "recommendations".equals(c.seg(3)) && c.method.equals("GET")) {
            recommend(c);
        } else if ("users".equals(s2) && c.seg(3) != null) {
            user(c, db.stickerUser(d, c.seg(3)));
        }
    }

    private void user(Call c, StickerUser su) {
        String what = c.seg(4) + "/" + c.seg(5);
        if (what.equals("stickers/recent") && c.method.equals("GET")) {
            List<Sticker> l = new ArrayList<>();
            for (int id : su.recent) l.add(db.stickers.get(id));
            c.json(200, obj("stickers", stickers(l)));
        } else if (what.equals("stickers/recent") && c.method.equals("POST")) {
            JsonObject j = c.json();
            JsonElement st = j.has("sticker") && j.get("sticker").isJsonObject() ? j.getAsJsonObject("sticker").get("id") : null;
            Sticker s = st == null ? null : db.stickers.get(st.getAsInt());
            if (s == null) { c.error(404, "Unknown sticker"); return; }
            su.recent.remove(Integer.valueOf(s.id));
            su.recent.add(0, s.id);
            while (su.recent.size() > 20) su.recent.remove(su.recent.size() - 1);
            db.stickerUses.merge(s.id, 1, Integer::sum);
            c.json(201, obj("sticker", sticker(s)));
        } else if (c.seg(4).equals("user_sticker_packs") && c.seg(5) == null && c.method.equals("GET")) {
            JsonArray a = new JsonArray();
            for (UserPack up : su.packs) a.add(userPack(up));
            c.json(200, obj("user_sticker_packs", a));
        } else if (c.seg(4).equals("user_sticker_packs") && c.seg(5) == null && c.method.equals("POST")) {
            JsonObject j = c.json();
            JsonElement id = j.has("user_sticker_pack") && j.get("user_sticker_pack").isJsonObject()
                    ? j.getAsJsonObject("user_sticker_pack").get("sticker_pack_id") : null;
            Pack p = id == null ? null : db.packs.get(id.getAsInt());
            if (p == null) { c.error(404, "Unknown sticker pack"); return; }
            for (UserPack up : su.packs) if (up.packId == p.id) { c.error(422, "Sticker pack already added"); return; }
            UserPack up = new UserPack();
            up.id = (int) db.newId();
            up.position = su.packs.stream().mapToInt(x -> x.position).max().orElse(0) + 1;
            up.packId = p.id;
            su.packs.add(up);
            c.json(201, obj("user_sticker_pack", userPack(up)));
        } else if (c.seg(4).equals("user_sticker_packs") && c.seg(5) != null && c.method.equals("DELETE")) {
            int id = (int) CommunityApi.parseLong(c.seg(5));
            if (!su.packs.removeIf(up -> up.id == id)) { c.error(404, "Unknown user sticker pack"); return; }
            c.empty(204);
        }
    }

    /** GET {d}/stickers/recommendations?q=word: stickers whose tags start with the typed word. */
    private void recommend(Call c) {
        String word = c.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        List<Sticker> l = new ArrayList<>();
        for (Sticker s : db.stickers.values())
            for (String t : s.tags) if (!word.isEmpty() && t.startsWith(word)) { l.add(s); break; }
        c.json(200, obj("stickers", stickers(l)));
    }

    private JsonArray stickers(List<Sticker> l) {
        JsonArray a = new JsonArray();
        for (Sticker s : l) if (s != null) a.add(sticker(s));
        return a;
    }

    private static JsonObject sizes(String base) {
        return obj("small", base + "/small", "medium", base + "/medium", "large", base + "/large");
    }

    private JsonObject sticker(Sticker s) {
        String base = IMAGE_HOST + "stickers/" + s.id;
        return obj("id", s.id, "image_url", base + "/large", "image", obj("sizes", sizes(base)));
    }

    private JsonObject pack(Pack p) {
        List<Sticker> l = new ArrayList<>();
        for (int id : p.stickers) l.add(db.stickers.get(id));
        return obj("id", p.id, "name", p.name, "author", p.author, "description", p.description, "icon_id", p.icon_id,
                "logo", obj("sizes", sizes(IMAGE_HOST + "packs/" + p.id)), "stickers", stickers(l));
    }

    private JsonObject userPack(UserPack up) {
        return obj("id", up.id, "position", up.position, "sticker_pack", pack(db.packs.get(up.packId)));
    }
}
