/*
 * Converts forum text between a server markup and Android Spanned text with inline images, and
 * back again. The constructor fills gifList, which maps server codes to local image names, then
 * inverts it into tagList and overrides many entries with spaced text smileys.
 * formatStringWithEmoji first rewrites codes, sticker tags and slideshow tags into HTML img and
 * link markup, then parses it with a URLImageParser. That parser resolves each img src to a
 * bundled asset, a sticker image or a remote forum photo; remote images come back at once as
 * URLDrawable placeholders that background work later fills, sizes and redraws.
 * replaceLocalTagWithWebTag runs the mapping the other way so edited text can be sent back in
 * server form.
 */
package com.calvifen.community.helper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * Process-wide singleton shared by the three conversion entry points. Both maps are filled once in
 * the constructor and only read afterwards.
 */
public class EmojiHelper {

    /**
     * Created lazily on the first getInstance call. The Context passed to that first call is kept
     * for the life of the process, and later calls ignore their argument.
     */
    private static EmojiHelper instance;
    private Context context;
    private HTMLTagHandler htmlTagHandler = new HTMLTagHandler();

    /**
     * Server code to local image name. Names starting with g or e are looked up as emoji assets,
     * and any value may be shared by several codes. The map is a HashMap, so replacement order is
     * not fixed; a key that was a substring of another key could be replaced before the longer
     * one.
     */
    private HashMap<String, String> gifList;
    /**
     * Local image name to the server text written back when converting to web form. It is built
     * from gifList and then partly overridden.
     */
    private HashMap<String, String> tagList;

    public static EmojiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiHelper(context);
        }
        return instance;
    }

    /**
     * Fills gifList, then derives tagList from it. The inversion must run after every gifList
     * entry is in place, and the explicit tagList puts must run after the inversion so that they
     * win.
     */
    private EmojiHelper(Context context) {

        this.context = context;

        gifList = new HashMap<String, String>();
        gifList.put("%:46:%", "e002");
        gifList.put("[:3:]", "e003");
        gifList.put("[:4:]", "e004");
        gifList.put("[:5:]", "e005");
        gifList.put("[:6:]", "e006");

        gifList.put("[:7:]", "g7");
        gifList.put("[:8:]", "g8");
        gifList.put("[:9:]", "g9");
        gifList.put("[:10:]", "g10");
        gifList.put("[:11:]", "g11");

        gifList.put("[:12:]", "g12");
        gifList.put("[:13:]", "g13");
        gifList.put("[:14:]", "g14");
        gifList.put("[:15:]", "g15");
        gifList.put("[:16:]", "g16");

        gifList.put("[:17:]", "g17");
        gifList.put("[:18:]", "g18");
        gifList.put("[:19:]", "g19");
        gifList.put("[:20:]", "g20");
        gifList.put("[:21:]", "g21");

        gifList.put("[:22:]", "g22");
        gifList.put("[:23:]", "g23");
        gifList.put("[:24:]", "g24");
        gifList.put("[:25:]", "g25");
        gifList.put("[:26:]", "g26");
        gifList.put("[:27:]", "g27");
        gifList.put("[:28:]", "g28");
        gifList.put("[:29:]", "g29");
        gifList.put("[:30:]", "g30");

        gifList.put("[:31:]", "g31");
        gifList.put("[:32:]", "g32");
        gifList.put("[:33:]", "g33");
        gifList.put("[:34:]", "g34");


        gifList.put("[:35:]", "g35");
        gifList.put("[:36:]", "g36");
        gifList.put("[:37:]", "g37");
        gifList.put("[:38:]", "g38");
        gifList.put("[:39:]", "g39");
        gifList.put("[:40:]", "g40");
        gifList.put("[:41:]", "g41");
        gifList.put("[:42:]", "g42");
        gifList.put("[:43:]", "g43");

        gifList.put("[:44:]", "g44");
        gifList.put("[:45:]", "g45");
        gifList.put("[:46:]", "g46");
        gifList.put("[:47:]", "g47");
        gifList.put("[:48:]", "g48");
        gifList.put("[:49:]", "g49");
        gifList.put("[:50:]", "g50");

        gifList.put("[:51:]", "g51");
        gifList.put("[:52:]", "g52");

        gifList.put("[:53:]", "g53");
        gifList.put("[:54:]", "g54");

        gifList.put("[:55:]", "g55");
        gifList.put("[:56:]", "g56");
        gifList.put("[:57:]", "g57");
        gifList.put("[:58:]", "g58");
        gifList.put("[:59:]", "g59");
        gifList.put("[:60:]", "g60");
        gifList.put("[:61:]", "g61");
        gifList.put("[:62:]", "g62");
        gifList.put("[:63:]", "g63");
        gifList.put("[:64:]", "g64");
        gifList.put("[:65:]", "g65");
        gifList.put("[:66:]", "g66");
        gifList.put("[:67:]", "g67");
        gifList.put("[:68:]", "g68");
        gifList.put("[:69:]", "g69");
        gifList.put("[:70:]", "g70");
        gifList.put("[:71:]", "g71");
        gifList.put("[:72:]", "g72");
        gifList.put("[:73:]", "g73");
        gifList.put("[:74:]", "g74");
        gifList.put("[:75:]", "g75");
        gifList.put("[:76:]", "g76");
        gifList.put("[:77:]", "g77");
        gifList.put("[:78:]", "g78");
        gifList.put("[:79:]", "g79");

        // From here on the values use the e prefix. Both prefixes resolve the same way in
        // loadEmojiImage, as an asset file under emoji/.
        gifList.put("[:80:]", "e080");
        gifList.put("[:81:]", "e081");
        gifList.put("[:82:]", "e082");
        gifList.put("[:83:]", "e083");
        gifList.put("[:84:]", "e084");
        gifList.put("[:85:]", "e085");
        gifList.put("[:86:]", "e086");
        gifList.put("[:87:]", "e087");
        gifList.put("[:88:]", "e088");
        gifList.put("[:89:]", "e089");
        gifList.put("[:90:]", "e090");

        gifList.put("[:91:]", "e091");
        gifList.put("[:92:]", "e092");
        gifList.put("[:93:]", "e093");
        gifList.put("[:94:]", "e094");
        gifList.put("[:95:]", "e095");
        gifList.put("[:96:]", "e096");
        gifList.put("[:97:]", "e097");
        gifList.put("[:98:]", "e098");
        gifList.put("[:99:]", "e099");
        gifList.put("[:100:]", "e100");
        gifList.put("[:101:]", "e101");

        gifList.put("[:102:]", "e102");
        gifList.put("[:103:]", "e103");

        gifList.put("[:104:]", "e104");

        gifList.put("[:105:]", "e105");

        gifList.put("[:106:]", "e106");
        gifList.put("[:107:]", "e107");
        gifList.put("[:108:]", "e108");
        gifList.put("[:109:]", "e109");
        gifList.put("[:110:]", "e110");

        gifList.put("[:111:]", "e111");
        gifList.put("[:112:]", "e112");
        gifList.put("[:113:]", "e113");
        gifList.put("[:114:]", "e114");
        gifList.put("[:115:]", "e115");

        gifList.put("[:116:]", "e116");
        gifList.put("[:117:]", "e117");
        gifList.put("[:118:]", "e118");
        gifList.put("[:119:]", "e119");
        gifList.put("[:120:]", "e120");

        gifList.put("[:121:]", "e121");
        gifList.put("[:122:]", "e122");
        gifList.put("[:123:]", "e123");
        gifList.put("[:124:]", "e124");
        gifList.put("[:125:]", "e125");

        gifList.put("[:126:]", "e126");
        gifList.put("[:127:]", "e127");
        gifList.put("[:128:]", "e128");
        gifList.put("[:129:]", "e129");
        gifList.put("[:130:]", "e130");

        gifList.put("[:131:]", "e131");
        gifList.put("[:132:]", "e132");
        gifList.put("[:133:]", "e133");
        gifList.put("[:134:]", "e134");
        gifList.put("[:135:]", "e135");

        gifList.put("[:136:]", "e136");
        gifList.put("[:137:]", "e137");
        gifList.put("[:138:]", "e138");
        gifList.put("[:139:]", "e139");
        gifList.put("[:140:]", "e140");

        gifList.put("[:141:]", "e141");
        gifList.put("[:142:]", "e142");
        gifList.put("[:143:]", "e143");
        gifList.put("[:144:]", "e144");
        gifList.put("[:145:]", "e145");

        gifList.put("[:146:]", "e146");
        gifList.put("[:147:]", "e147");
        gifList.put("[:148:]", "e148");
        gifList.put("[:149:]", "e149");
        gifList.put("[:150:]", "e150");

        gifList.put("[:151:]", "e151");
        gifList.put("[:152:]", "e152");
        gifList.put("[:153:]", "e153");
        gifList.put("[:154:]", "e154");
        gifList.put("[:155:]", "e155");

        gifList.put("[:156:]", "e156");
        gifList.put("[:157:]", "e157");
        gifList.put("[:158:]", "e158");
        gifList.put("[:159:]", "e159");
        gifList.put("[:160:]", "e160");

        gifList.put("[:161:]", "e161");
        gifList.put("[:162:]", "e162");
        gifList.put("[:163:]", "e163");
        gifList.put("[:164:]", "e164");
        gifList.put("[:165:]", "e165");

        gifList.put("[:166:]", "e166");
        gifList.put("[:167:]", "e167");
        gifList.put("[:168:]", "e168");
        gifList.put("[:169:]", "e169");
        gifList.put("[:170:]", "e170");

        gifList.put("[:171:]", "e171");
        gifList.put("[:172:]", "e172");
        gifList.put("[:173:]", "e173");
        gifList.put("[:174:]", "e174");
        gifList.put("[:175:]", "e175");
        gifList.put("[:176:]", "e176");

        // Tags custom
        gifList.put("[:177:]", "");
        // These entries are registered with empty image names. The non-empty check in the
        // inversion loop leaves them out of tagList.
        gifList.put("[:178:]", "");
        gifList.put("[:179:]", "");
        gifList.put("[:180:]", "");
        gifList.put("[:181:]", "");

        gifList.put("[:182:]", "");
        gifList.put("[:183:]", "");
        gifList.put("[:184:]", "");
        gifList.put("[:185:]", "");
        gifList.put("[:186:]", "");

        gifList.put("[:187:]", "");
        gifList.put("[:188:]", "");
        gifList.put("[:189:]", "");
        gifList.put("[:190:]", "");
        gifList.put("[:191:]", "");

        gifList.put("[:192:]", "");
        gifList.put("[:193:]", "");
        gifList.put("[:194:]", "");
        gifList.put("[:195:]", "");
        gifList.put("[:196:]", "");

        gifList.put("[:197:]", "");
        gifList.put("[:198:]", "");
        gifList.put("[:199:]", "");
        gifList.put("[:200:]", "");

        // The x-series reuses the e image numbering with an offset of 176. For example, [x:10:]
        // maps to e186 (176 + 10), and [x:76:] maps to e252.
        gifList.put("[x:1:]", "e177");
        gifList.put("[x:2:]", "e178");
        gifList.put("[x:3:]", "e179");
        gifList.put("[x:4:]", "e180");
        gifList.put("[x:5:]", "e181");

        gifList.put("[x:6:]", "e182");
        gifList.put("[x:7:]", "e183");
        gifList.put("[x:8:]", "e184");
        gifList.put("[x:9:]", "e185");
        gifList.put("[x:10:]", "e186");

        gifList.put("[x:11:]", "e187");
        gifList.put("[x:12:]", "e188");
        gifList.put("[x:13:]", "e189");
        gifList.put("[x:14:]", "e190");
        gifList.put("[x:15:]", "e191");

        gifList.put("[x:16:]", "e192");
        gifList.put("[x:17:]", "e193");
        gifList.put("[x:18:]", "e194");
        gifList.put("[x:19:]", "e195");
        gifList.put("[x:20:]", "e196");

        gifList.put("[x:21:]", "e197");
        gifList.put("[x:22:]", "e198");
        gifList.put("[x:23:]", "e199");
        gifList.put("[x:24:]", "e200");
        gifList.put("[x:25:]", "e201");

        gifList.put("[x:26:]", "e202");
        gifList.put("[x:27:]", "e203");
        gifList.put("[x:28:]", "e204");
        gifList.put("[x:29:]", "e205");
        gifList.put("[x:30:]", "e206");

        gifList.put("[x:31:]", "e207");
        gifList.put("[x:32:]", "e208");
        gifList.put("[x:33:]", "e209");
        gifList.put("[x:34:]", "e210");
        gifList.put("[x:35:]", "e211");

        gifList.put("[x:36:]", "e212");
        gifList.put("[x:37:]", "e213");
        gifList.put("[x:38:]", "e214");
        gifList.put("[x:39:]", "e215");
        gifList.put("[x:40:]", "e216");

        gifList.put("[x:41:]", "e217");
        gifList.put("[x:42:]", "e218");
        gifList.put("[x:43:]", "e219");
        gifList.put("[x:44:]", "e220");
        gifList.put("[x:45:]", "e221");

        gifList.put("[x:46:]", "e222");
        gifList.put("[x:47:]", "e223");
        gifList.put("[x:48:]", "e224");
        gifList.put("[x:49:]", "e225");
        gifList.put("[x:50:]", "e226");

        gifList.put("[x:51:]", "e227");
        gifList.put("[x:52:]", "e228");
        gifList.put("[x:53:]", "e229");
        gifList.put("[x:54:]", "e230");
        gifList.put("[x:55:]", "e231");

        gifList.put("[x:56:]", "e232");
        gifList.put("[x:57:]", "e233");
        gifList.put("[x:58:]", "e234");
        gifList.put("[x:59:]", "e235");
        gifList.put("[x:60:]", "e236");

        gifList.put("[x:61:]", "e237");
        gifList.put("[x:62:]", "e238");
        gifList.put("[x:63:]", "e239");
        gifList.put("[x:64:]", "e240");
        gifList.put("[x:65:]", "e241");

        gifList.put("[x:66:]", "e242");
        gifList.put("[x:67:]", "e243");
        gifList.put("[x:68:]", "e244");
        gifList.put("[x:69:]", "e245");
        gifList.put("[x:70:]", "e246");

        gifList.put("[x:71:]", "e247");
        gifList.put("[x:72:]", "e248");
        gifList.put("[x:73:]", "e249");
        gifList.put("[x:74:]", "e250");
        gifList.put("[x:75:]", "e251");

        gifList.put("[x:76:]", "e252");
        gifList.put("[x:77:]", "");
        gifList.put("[x:78:]", "");
        gifList.put("[x:79:]", "");
        gifList.put("[x:80:]", "");

        gifList.put("[x:81:]", "");
        gifList.put("[x:82:]", "");
        gifList.put("[x:83:]", "");
        gifList.put("[x:84:]", "");
        gifList.put("[x:85:]", "");

        gifList.put("[x:86:]", "");
        gifList.put("[x:87:]", "");
        gifList.put("[x:88:]", "");
        gifList.put("[x:89:]", "");
        gifList.put("[x:90:]", "");

        gifList.put("[x:91:]", "");
        gifList.put("[x:92:]", "");
        gifList.put("[x:93:]", "");
        gifList.put("[x:94:]", "");
        gifList.put("[x:95:]", "");

        gifList.put("[x:96:]", "");
        gifList.put("[x:97:]", "");
        gifList.put("[x:98:]", "");
        gifList.put("[x:99:]", "");
        gifList.put("[x:100:]", "");

        // This is not numbered like the others, but it still goes through loadEmojiImage. Its
        // value is therefore read as an asset named after it, with .png appended.
        gifList.put("[star]", "icon_forum_favoris");

        // Emoji qu'on remplace par leur equivalent ...
        gifList.put(":-)", "g20");
        // Text smileys share images with numbered codes. For example, ":-)" and "[:20:]" both map
        // to g20, so either one renders as the same image.
        gifList.put(";-)", "g29");
        gifList.put(":-D", "g24");
        gifList.put(":-(", "g34");
        gifList.put(":-O", "g31");
        gifList.put(":-/", "g21");
        gifList.put(":mrgreen:", "g15");
        gifList.put(":neutral:", "g16");
        gifList.put(":twisted:", "g17");
        gifList.put(":arrow:", "g18");
        gifList.put(":shock:", "g19");
        gifList.put(":cool:", "g22");
        gifList.put(":evil:", "g23");
        gifList.put(":idea:", "g25");
        gifList.put(":shy:", "g26");
        gifList.put(":razz:", "g27");
        gifList.put(":roll:", "g28");
        gifList.put(":cry:", "g30");
        gifList.put(":lol:", "g32");
        gifList.put(":mad:", "g33");

        // CUSTOM EMOJIS
        gifList.put(":BIEN:", "g7");
        gifList.put(":MAL:", "g8");
        gifList.put(":NON:", "g9");
        gifList.put(":AMOUR:", "g10");
        gifList.put(":FOU:", "g11");
        gifList.put(":???:", "g13");
        gifList.put(":TRISTE:", "g14");
        gifList.put(":!!!:", "g35");
        gifList.put(":?:", "g36");

        // Concernant les emoji d 1 a 79
        gifList.put(":larme:", "g41");
        gifList.put(":super:", "g46");
        gifList.put(":roule:", "g47");
        gifList.put(":moque:", "g48");
        gifList.put(":happy:", "g78");
        gifList.put(":chef:", "g74");
        gifList.put(":kikou:", "g60");
        gifList.put(":clin:", "g37");
        gifList.put(":eton:", "g39");
        gifList.put(":mryellow:", "g40");
        gifList.put(":lover:", "g75");
        gifList.put(":fete:", "g76");
        gifList.put(":snif:", "g73");
        gifList.put(":ange:", "g77");
        gifList.put(":rigole:", "g44");
        gifList.put(":star:", "g45");
        gifList.put(":pdr:", "g49");
        gifList.put(":pcboy:", "g38");
        gifList.put(":pcgirl:", "g42");
        gifList.put(":pcbreak:", "g70");
        gifList.put(":miam:", "g58");
        gifList.put(":bete:", "g59");
        gifList.put(":taquin:", "g72");
        gifList.put(":bravo:", "g55");
        gifList.put(":girl:", "g43");
        gifList.put(":love:", "g69");
        gifList.put(":beurk:", "g79");
        gifList.put(":bebe:", "g54");
        gifList.put(":bb:", "g56");
        gifList.put(":pika:", "g50");
        gifList.put(":hamster:", "g57");
        gifList.put(":crabe:", "g61");
        gifList.put(":blackfish:", "g62");
        gifList.put(":redfish:", "g63");
        gifList.put(":koala:", "g64");
        gifList.put(":singe:", "g65");
        gifList.put(":bird:", "g66");
        gifList.put(":ping:", "g67");
        gifList.put(":vache:", "g53");
        gifList.put(":saut:", "g68");
        gifList.put(":run:", "g71");

        // INVERSE MAP
        tagList = new HashMap<String, String>();
        // When several keys share one value, whichever key the HashMap returns last wins, and that
        // order is unspecified. The explicit puts below pin the reverse text for the shared g
        // names, so it no longer depends on iteration order.
        for (String key : gifList.keySet()) {
            String value = gifList.get(key);
            if (value != null && !value.isEmpty()) {
                tagList.put(value, key);
            }
        }

        // POUR L'INVERSE
        tagList.put("g20", " :-) ");
        // These override the inverted entries. The leading and trailing spaces become part of the
        // text written back, which keeps a smiley apart from neighbouring words.
        tagList.put("g29", " ;-) ");
        tagList.put("g24", " :-D ");
        tagList.put("g34", " :-( ");
        tagList.put("g31", " :-O ");
        tagList.put("g21", " :-/ ");

        tagList.put("g15", " :mrgreen: ");
        tagList.put("g16", " :neutral: ");
        tagList.put("g17", " :twisted: ");
        tagList.put("g18", " :arrow: ");
        tagList.put("g19", " :shock: ");

        tagList.put("g22", " :cool: ");
        tagList.put("g23", " :evil: ");
        tagList.put("g25", " :idea: ");
        tagList.put("g26", " :shy: ");
        tagList.put("g27", " :razz: ");
        tagList.put("g28", " :roll: ");
        tagList.put("g30", " :cry: ");
        tagList.put("g32", " :lol: ");
        tagList.put("g33", " :mad: ");

        // CUSTOM EMOJIS
        tagList.put("g7", " :BIEN: ");
        // g12 is not overridden anywhere, so its reverse stays "[:12:]". In contrast, g7 becomes "
        // :BIEN: " here instead of "[:7:]".
        tagList.put("g8", " :MAL: ");
        tagList.put("g9", " :NON: ");
        tagList.put("g10", " :AMOUR: ");
        tagList.put("g11", " :FOU: ");
        tagList.put("g13", " :???: ");
        tagList.put("g14", " :TRISTE: ");
        tagList.put("g35", " :!!!: ");
        tagList.put("g36", " :?: ");

        // Concernant les emoji d'1 a 79
        tagList.put("g41", " :larme: ");
        // Only some g numbers get a named override. g51 and g52 are absent, so they still invert
        // to "[:51:]" and "[:52:]".
        tagList.put("g46", " :super: ");
        tagList.put("g47", " :roule: ");
        tagList.put("g48", " :moque: ");
        tagList.put("g78", " :happy: ");
        tagList.put("g74", " :chef: ");
        tagList.put("g60", " :kikou: ");
        tagList.put("g37", " :clin: ");
        tagList.put("g39", " :eton: ");
        tagList.put("g40", " :mryellow: ");
        tagList.put("g75", " :lover: ");
        tagList.put("g76", " :fete: ");
        tagList.put("g73", " :snif: ");
        tagList.put("g77", " :ange: ");
        tagList.put("g44", " :rigole: ");
        tagList.put("g45", " :star: ");
        tagList.put("g49", " :pdr: ");
        tagList.put("g38", " :pcboy: ");
        tagList.put("g42", " :pcgirl: ");
        tagList.put("g70", " :pcbreak: ");
        tagList.put("g58", " :miam: ");
        tagList.put("g59", " :bete: ");
        tagList.put("g72", " :taquin: ");
        tagList.put("g55", " :bravo: ");
        tagList.put("g43", " :girl: ");
        tagList.put("g69", " :love: ");
        tagList.put("g79", " :beurk: ");
        tagList.put("g54", " :bebe: ");
        tagList.put("g56", " :bb: ");
        tagList.put("g50", " :pika: ");
        tagList.put("g57", " :hamster: ");
        tagList.put("g61", " :crabe: ");
        tagList.put("g62", " :blackfish: ");
        tagList.put("g63", " :redfish: ");
        tagList.put("g64", " :koala: ");
        tagList.put("g65", " :singe: ");
        tagList.put("g66", " :bird: ");
        tagList.put("g67", " :ping: ");
        tagList.put("g53", " :vache: ");
        tagList.put("g68", " :saut: ");
        tagList.put("g71", " :run: ");
    }

    /**
     * Takes a title from API or elsewhere and sets the html accordingly
     *
     * @param value The title from the API
     */
    public Spanned formatStringWithEmoji(String value, TextView placeHolder) {
        // getDimension returns pixels as a float for the current density. The cast truncates it,
        // and the result becomes the side length of sticker images.
        int targetSize = (int) context.getResources().getDimension(R.dimen.fenravio_title_size);

        return formatStringWithEmoji(value, placeHolder, targetSize);
    }

    /**
     * Html.fromHtml is called with a null tag handler, so the diapo markup itself is not
     * interpreted there. Only the link that replaceWebTagWithLocalTag appends is rendered.
     */
    public Spanned formatStringWithEmoji(String value, TextView placeHolder, int targetSize) {
        value = replaceWebTagWithLocalTag(value);

        // A new parser is made for every call, bound to this TextView. Html.fromHtml calls its
        // getDrawable once for each img it meets while parsing, and later loads invalidate this
        // view.
        URLImageParser imgParser = new URLImageParser(placeHolder, context, targetSize);
        return Html.fromHtml(value, imgParser, null);
    }

    /**
     * Runs three passes in order: emoji codes become img tags, [s:...] sticker tags become remote
     * img tags, then slideshow tags are scanned for a photo link that is appended at the end. A
     * null input gives an empty string.
     */
    public String replaceWebTagWithLocalTag(String webText) {
        if (webText == null) {
            return "";
        }

        // String.replace swaps every occurrence of a key. For example, "hi [:20:]" becomes "hi
        // <img src="g20"/>".
        for (String key : gifList.keySet()) {
            webText = webText.replace(key, "<img src=\"" + gifList.get(key) + "\"/>");
        }

        // testing images [s:filename]

        Pattern p = Pattern.compile("\\[s:([a-zA-Z0-9\\/\\.\\?\\=]+[a-zA-Z0-9\\-]*)\\]");
        // The capture takes one or more of letters, digits, slash, dot, question mark or equals,
        // then any letters, digits or hyphens. For example, "[s:ab/12-x]" captures "ab/12-x",
        // while a path that starts with a hyphen does not match.
        Matcher matcher = p.matcher(webText);

        // The matcher keeps scanning the original string even though webText is reassigned in the
        // loop. Each replace swaps every copy of a tag, so a repeated sticker is rewritten on its
        // first match and later matches change nothing.
        while (matcher.find()) {
            String url = matcher.group(1);
            url = "http://stkr.es/" + url;
            webText = webText.replace("[s:" + matcher.group(1) + "]", "<img src=\"" + url + "\"/>");
            // Starts an asynchronous ImageLoader load for each sticker URL. No listener is given,
            // and its result is not used here.
            ImageLoader.getInstance().loadImage(url, null);
        }

        // Parsing das diapos

        p = Pattern.compile("<diapo[ a-zA-Z0-9\\\"=:_\\-./]*>");
        // Matches "<diapo" followed by attributes made only of spaces, letters, digits, quotes,
        // equals, colon, underscore, hyphen, dot and slash, up to the first ">".
        matcher = p.matcher(webText);

        // Declared outside the loop, so values build up across every diapo tag in the text, and
        // the last value seen for each key wins. At most one link is appended whatever the number
        // of tags.
        long albumId = -1L;
        long photoId = -1L;
        String imageUrl = null;

        while (matcher.find()) {

            String diapoString = matcher.group(0);
            Log.e("AUFCOM", "TAG = " + diapoString);

            // Splits on spaces, then strips quotes and the closing chevron. For example, <diapo
            // albumid="12" photoid="34"> gives the tokens "<diapo", "albumid=12" and "photoid=34".
            String[] diapoTags = diapoString.split(" ");
            for (String tag : diapoTags) {
                // Elimination des guillemets et du chevron
                tag = tag.replace("\"", "");
                tag = tag.replace(">", "");
                // Tokens without "=" are skipped, such as the leading "<diapo". Only the first "="
                // splits, so a value may itself contain "=".
                int equalPos = tag.indexOf("=");

                if (equalPos < 0 || equalPos >= tag.length()) {
                    continue;
                }

                // A value that is not a number makes Long.parseLong throw. The exception is only
                // logged, and the id keeps its earlier value, or -1 if none was seen.
                try {
                    String key = tag.substring(0, equalPos);
                    String value = tag.substring(equalPos+1, tag.length());

                    if (key.equals("photoid")) {
                        photoId = Long.parseLong(value);
                    } else if (key.equals("albumid")) {
                        albumId = Long.parseLong(value);
                    } else if (key.equals("imageurl")) {
                        imageUrl = value;
                    }

                } catch (Exception e) {
                    Log.d("AUFCOM", "Error while retrieving linked photo infos", e);
                }
            }

        }

        // Si ce tag est present, on l'ajoute a la fin des commentaires de forum
        if (albumId >= 0 && photoId >= 0 && imageUrl != null && !imageUrl.isEmpty()) {
            // Only runs when both ids are non-negative and an image URL was found. For example,
            // albumid 12 and photoid 34 give a href query of "albumid=12&photoid=34".
            String altTags = "\"";
            String outgoingURL = "aufeminincommunity://photo?";
            String galleryTag = "albumid";
            String forPhotoId = "photoid";

            altTags += outgoingURL + galleryTag + "=" + albumId + "&" + forPhotoId + "=" + photoId;
            altTags += "\">\n";

            // The link wraps a full-width image and is added after all the text, not where the
            // diapo tag stood. The diapo tag itself is left in place.
            webText += "<br><a href=" + altTags + "<img width=100% border=0 src=\"" + imageUrl + "\"/></a>";
        }

        return webText;
    }

    /**
     * Html.TagHandler that reads the attributes of an opening diapo tag by reflection into the
     * XMLReader's internal fields. Any missing field or type mismatch throws and is logged.
     */
    public class HTMLTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Closing tags and every other tag name fall through untouched.
            if (tag.equals("diapo") && opening) {
                try {

                    Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                    elementField.setAccessible(true);
                    Object element = elementField.get(xmlReader);
                    Field attsField = element.getClass().getDeclaredField("theAtts");
                    attsField.setAccessible(true);
                    Object atts = attsField.get(element);
                    Field dataField = atts.getClass().getDeclaredField("data");
                    dataField.setAccessible(true);
                    String[] data = (String[]) (String[]) dataField.get(atts);
                    Field lengthField = atts.getClass().getDeclaredField("length");
                    lengthField.setAccessible(true);
                    // The attribute store keeps five strings per attribute, laid out like SAX
                    // AttributesImpl: URI, local name, qualified name, type and value. len is the
                    // number of attributes.
                    int len = (Integer) lengthField.get(atts);

                    Long albumId = -1L;
                    Long photoId = -1L;
                    for (int i = 0; i < len; i++) {
                        // For attribute i, index i*5+1 is the local name and i*5+4 is the value.
                        // For example, i=1 reads data[6] and data[9].
                        String key = data[i * 5 + 1];
                        String value = data[i * 5 + 4];

                        if (key.equals("albumid")) {
                            albumId = Long.valueOf(Long.parseLong(value));
                        }
                        if (key.equals("photoid")) {
                            photoId = Long.valueOf(Long.parseLong(value));
                        }
                    }

                    output.append(Html.fromHtml("<br/><a href=\"aufeminincommunity://photo?albumid=829500&photoid=24170920\"><img width=100% border=0 src=\"http://imalbum.example/album/D20141013/0_uplfrm_1842756_H180049_L.jpg\"/></a>"));

                } catch (Exception e) {
                    Log.e("AUFCOM", "ERROR while parsing diapo tag", e);
                }
            }

        }
    }

    /**
     * Html.ImageGetter that turns each img src into a Drawable. The sticker and forum paths return
     * a URLDrawable placeholder straight away and fill it later, while the emoji path returns a
     * finished drawable or null.
     */
    public class URLImageParser implements Html.ImageGetter {
        Context context;
        View container;
        int targetSize;

        /***
         * Construct the URLImageParser which will execute AsyncTask and refresh the container
         * @param t
         * @param c
         */
        public URLImageParser(View t, Context c, int targetSize) {
            this.context = c;
            this.container = t;
            this.targetSize = targetSize;
        }

        /**
         * The sticker host check must come before the generic http/https check, because sticker
         * URLs are http too and would otherwise get forum sizing. Any other src, such as "g20", is
         * treated as a bundled emoji name.
         */
        public Drawable getDrawable(String source) {

            if (source.contains("http://stkr.es/")) {
                return loadFenravioImage(source);

            } else if (source.contains("http://") || source.contains("https://")) {
                return loadForumImage(source);
            } else {
                return loadEmojiImage(source);
            }
        }

        /**
         * Starts from a targetSize square. On a disk-cache hit the bitmap is decoded right away on
         * the calling thread; otherwise an AsyncTask fills the placeholder later. Either way a
         * background request is sent with doHit.
         */
        private Drawable loadFenravioImage(String source) {
            // viewing fenravio image
            URLDrawable urlDrawable = new URLDrawable();
            urlDrawable.targetWidthSize = targetSize;
            urlDrawable.targetHeightSize = targetSize;

            File file = ImageLoader.getInstance().getDiskCache().get(source);
            if (file != null) {

                try {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source);
                    // work with the bitmap
                    if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                        // Scales the shorter side to targetSize and keeps the aspect ratio. With
                        // targetSize 100, a 200x400 bitmap becomes 100x200, and a 400x200 bitmap
                        // becomes 200x100.
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        if (w <= h) {
                            urlDrawable.targetWidthSize = targetSize;
                            urlDrawable.targetHeightSize = targetSize * h / w;
                        } else {
                            urlDrawable.targetWidthSize = targetSize * w / h;
                            urlDrawable.targetHeightSize = targetSize;
                        }
                    }

                    urlDrawable.drawable = new BitmapDrawable(context.getResources(), bitmap);
                    // The outer bounds tell the TextView how much space to reserve. The inner
                    // drawable needs the same bounds because URLDrawable.draw delegates to it, and
                    // it draws inside its own bounds.
                    urlDrawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);
                    urlDrawable.drawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);

                    if (container != null) {
                        container.invalidate();
                    }

                } catch (Exception e) {
                    Log.d("AUFCOM", "Error while loading emoji", e);
                }
            } else {

                // On a cache miss the placeholder stays square and empty until the task's
                // onPostExecute sets the real sizes and drawable.
                FenravioImageGetterAsyncTask asyncTask = new FenravioImageGetterAsyncTask(urlDrawable, targetSize);
                asyncTask.execute(source);
            }

            // Sends a request to the sticker URL every time this method runs, whether the image
            // came from cache or not.
            doHit(source);


            return urlDrawable;
        }

        /**
         * Forum photos are sized from two thirds of the screen width. For example, with
         * widthPixels 1080 the width is 720, and the placeholder starts as a 720x720 square.
         */
        private Drawable loadForumImage(final String source) {
            // viewing thread forum image
            final URLDrawable urlDrawable = new URLDrawable();

            int targetForumPhotoSizeTemp = targetSize;
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                targetForumPhotoSizeTemp = (2 * metrics.widthPixels) / 3;
            }
            final int targetForumPhotoSize = targetForumPhotoSizeTemp;

            urlDrawable.targetWidthSize = targetForumPhotoSize;
            urlDrawable.targetHeightSize = targetForumPhotoSize;

            File file = ImageLoader.getInstance().getDiskCache().get(source);
            if (file != null) {
                // On a cache hit the decode still runs on a separate thread. The result is then
                // applied on the UI thread, which invalidates the container's parent so the
                // resized drawable is redrawn.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source);
                            // The decode runs on the worker thread. Changing bounds and
                            // invalidating views are posted to the main looper, so they run on the
                            // UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // work with the bitmap
                                    if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                                        // Width is fixed to the target, and height follows the
                                        // aspect ratio. With a target of 720, a 1000x500 bitmap
                                        // gets 720x360.
                                        int h = bitmap.getHeight();
                                        int w = bitmap.getWidth();
                                        urlDrawable.targetWidthSize = targetForumPhotoSize;
                                        urlDrawable.targetHeightSize = targetForumPhotoSize * h / w;
                                    }

                                    urlDrawable.drawable = new BitmapDrawable(context.getResources(), bitmap);
                                    urlDrawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);
                                    urlDrawable.drawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);

                                    // refresh the parent so the new drawable is drawn
                                    if (container != null && container.getParent() != null && container.getParent() instanceof ViewGroup) {
                                        ((ViewGroup) container.getParent()).invalidate();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Log.d("AUFCOM", "Error while loading emoji", e);
                        }
                    }
                }).start();
            } else {
                // can then retrieve the measure after draw the View
                ForumImageGetterAsyncTask asyncTask = new ForumImageGetterAsyncTask(urlDrawable, container, targetForumPhotoSize);

                // The task gets the container so it can read the parent's measured width when it
                // runs. That width replaces the two-thirds estimate.
                asyncTask.execute(source);
            }

            // return reference to URLDrawable where I will change with actual image from
            // the src tag
            return urlDrawable;
        }

        /**
         * Reads assets/emoji/<source>.png and sizes the result by its intrinsic size. The resource
         * id looked up here only feeds the log message. Any failure, such as a missing asset,
         * returns null.
         */
        private Drawable loadEmojiImage(String source) {
            // viewing an emoji
            Drawable drawable = null;
            int id = EmojiHelper.this.context.getResources().getIdentifier(source, "drawable", EmojiHelper.this.context.getPackageName());

            try {
                InputStream inputStream = EmojiHelper.this.context.getAssets().open("" + "emoji/" + source + ".png");
                Bitmap emojiBitmap;
                try {
                    emojiBitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // Closing in finally releases the asset stream even when decodeStream throws.
                    inputStream.close();
                }
                drawable = new BitmapDrawable(EmojiHelper.this.context.getResources(), emojiBitmap);

                // scale the intrinsic size by the emoji_size dimension
                int ratio = (int) EmojiHelper.this.context.getResources().getDimension(R.dimen.emoji_size);
                int newSizeWidth = drawable.getIntrinsicWidth() * ratio;
                int newSizeHeight = drawable.getIntrinsicHeight() * ratio;

                drawable.setBounds(0, 0, newSizeWidth, newSizeHeight);

            } catch (Exception e) {
                Log.e("AUFCOM", "Impossible to find the emoji " + id);
                drawable = null;
            }
            return drawable;
        }

        /**
         * Runs on a new thread each call. getResponseCode is what actually sends the request, with
         * a Referer header set. A non-200 code or an IOException is only logged, and the
         * connection is always disconnected.
         */
        private void doHit(final String urlString) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        url = new URL(urlString);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("Referer", "android-app.m.example");
                        int code = urlConnection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            Log.e("AUFCOM", "Error while hiting fenravio server");
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                }
            }).start();
        }

        /***
         * The AsyncTask which get the drawable of the image and invalidate the ViewGroup
         * or Fenravio img which would be refresh or/and invalidate
         */
        public class FenravioImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            URLDrawable urlDrawable;
            int targetSize;

            /**
             * Keeps the placeholder and the side length. The view to invalidate is read from the
             * enclosing URLImageParser's container.
             */
            public FenravioImageGetterAsyncTask(URLDrawable d, int targetSize) {
                this.urlDrawable = d;
                this.targetSize = targetSize;
            }

            /**
             * Runs on a worker thread. It loads the bitmap synchronously, writes the target sizes
             * with the same shorter-side rule as loadFenravioImage, and returns null when loading
             * fails, which leaves the placeholder untouched.
             */
            @Override
            protected Drawable doInBackground(String... params) {
                String source = params[0];
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source);
                if (bitmap == null) {
                    return null;
                }
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                if (w <= h) {
                    urlDrawable.targetWidthSize = targetSize;
                    urlDrawable.targetHeightSize = targetSize * h / w;
                } else {
                    urlDrawable.targetWidthSize = targetSize * w / h;
                    urlDrawable.targetHeightSize = targetSize;
                }

                Drawable drawable = new BitmapDrawable(EmojiHelper.this.context.getResources(), bitmap);

                return drawable;
            }

            /**
             * Runs on the UI thread. It applies the sizes stored by doInBackground to both the
             * outer and inner bounds, then invalidates the TextView itself.
             */
            @Override
            protected void onPostExecute(Drawable result) {
                if (result != null) {
                    urlDrawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);

                    urlDrawable.drawable = result;
                    urlDrawable.drawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);

                    // refresh the container so the new drawable is drawn
                    if (container != null) {
                        container.invalidate();
                    }
                }
            }
        }

        /**
         * Differs from the sticker task in sizing. The width fills the container's parent as
         * measured when the task runs, and the height keeps the aspect ratio; it invalidates the
         * parent rather than the TextView.
         */
        public class ForumImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            URLDrawable urlDrawable;
            View container;
            int targetSize;

            public ForumImageGetterAsyncTask(URLDrawable d, View container, int targetSize) {
                this.urlDrawable = d;
                this.container = container;
                this.targetSize = targetSize;
            }

            @Override
            protected Drawable doInBackground(String... params) {
                String source = params[0];

                int targetForumPhotoSize = targetSize;
                // Without a ViewGroup parent the two-thirds screen estimate is kept.
                if (container != null && container.getParent() != null && container.getParent() instanceof ViewGroup) {
                    targetForumPhotoSize = ((ViewGroup) container.getParent()).getMeasuredWidth();
                }

                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source);
                if (bitmap == null) {
                    return null;
                }
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                urlDrawable.targetWidthSize = targetForumPhotoSize;
                // For a parent 1000 pixels wide and an 800x600 bitmap, this gives 1000x750.
                urlDrawable.targetHeightSize = h * targetForumPhotoSize / w;

                Drawable drawable = new BitmapDrawable(EmojiHelper.this.context.getResources(), bitmap);

                return drawable;
            }

            @Override
            protected void onPostExecute(Drawable result) {
                // A failed load leaves the placeholder empty at its initial square size.
                if (result == null) {
                    return;
                }
                urlDrawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);

                urlDrawable.drawable = result;
                urlDrawable.drawable.setBounds(0, 0, urlDrawable.targetWidthSize, urlDrawable.targetHeightSize);

                // refresh the parent so the new drawable is drawn
                if (container != null && container.getParent() != null && container.getParent() instanceof ViewGroup) {
                    ((ViewGroup) container.getParent()).invalidate();
                }
            }
        }
    }

    /**
     * Placeholder handed to Html.fromHtml before the real image exists. The loaders set
     * targetWidthSize and targetHeightSize, then the bounds, then drawable; nothing is drawn while
     * drawable is null.
     */
    @SuppressWarnings("deprecation")
    public class URLDrawable extends BitmapDrawable {
        protected Drawable drawable;
        protected int targetWidthSize;
        protected int targetHeightSize;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.drawColor(255);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Reverses replaceWebTagWithLocalTag for edited text and returns plain text in server form, or
     * null for null input. Html.toHtml writes image spans as <img src="..."> without a closing
     * slash, which is the form matched here.
     */
    public String replaceLocalTagWithWebTag(Spanned spanned) {
        if (spanned == null)
            return null;

        String htmlText = Html.toHtml(spanned);
        Log.e("AUFCOM", "HTML TEXT = " + htmlText);

        // Each local image name goes back to its server text. For example, <img src="g20"> becomes
        // " :-) " and <img src="e186"> becomes "[x:10:]".
        for (String key : tagList.keySet()) {
            htmlText = htmlText.replace("<img src=\"" + key + "\">", tagList.get(key));
        }


        // FENRAVIO
        Pattern p = Pattern.compile("<img src=\"http:\\/\\/stkr.es\\/[\\/a-zA-Z0-9-]*\">");
        // Only sticker paths made of slashes, letters, digits and hyphens match. A path containing
        // a dot, question mark or equals sign stays an img tag.
        Matcher matcher = p.matcher(htmlText);

        while (matcher.find()) {
            String tag = matcher.group();
            // Strips the host prefix and the closing quote and chevron. For example, an img tag
            // for the sticker path "ab/12" becomes "[s:ab/12]".
            String newTag = "[s:" + (tag.replace("<img src=\"http://stkr.es/", "")).replace("\">", "") + "]";
            Log.e("AUFCOM", "WILL REPLACE " + tag + "  WITH " + newTag);
            htmlText = htmlText.replace(tag, newTag);
        }

        Log.e("AUFCOM", "HTML TEXT = " + htmlText);

        // Removes the paragraph and underline markup that Html.toHtml adds around the text.
        htmlText = htmlText.replace("<p dir=\"ltr\">", "").replace("<p>", "").replace("</p>", "").replace("<u>", "").replace("</u>", "");

        htmlText = htmlText.replace("<br>", System.getProperty("line.separator"));
        htmlText = htmlText.replace("'", "'");

        // Parsing again decodes the entities that Html.toHtml escaped, and toString then drops
        // every span, which leaves plain text.
        Spanned finalSpanned = Html.fromHtml(htmlText);

        return finalSpanned.toString();
    }

    /**
     * Looks up a local image name and returns its server text, including any padding spaces. For
     * example, "g20" gives " :-) ", and an unknown name gives null.
     */
    public String getTagForEmoji(String emojiName) {
        return tagList.get(emojiName);
    }
}
