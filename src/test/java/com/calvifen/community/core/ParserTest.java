/*
 * Feeds hand-written JSON to the app's static parsers and checks the entities they build. It
 * covers forums, threads, paging links, responses, albums, photos, categories, users, tokens,
 * private messages, articles and app settings. Each group also checks how a bad entry is handled.
 * Some lists drop the bad item and keep parsing, others reject the whole answer. assertRejected
 * accepts only a ModelJsonParserException as the rejection. Double-quoted JSON is written with
 * single quotes and converted by json().
 */
package com.calvifen.community.core;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.AppSettings;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.AlbumJsonParser;
import com.calvifen.community.model.webservice.parser.AppSettingsParser;
import com.calvifen.community.model.webservice.parser.ArticleJsonParser;
import com.calvifen.community.model.webservice.parser.CategoryJsonParser;
import com.calvifen.community.model.webservice.parser.ForumJsonParser;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.PhotoJonParser;
import com.calvifen.community.model.webservice.parser.ResponseJsonParser;
import com.calvifen.community.model.webservice.parser.ThreadJsonParser;
import com.calvifen.community.model.webservice.parser.UserJsonParser;
import com.calvifen.community.model.webservice.parser.privatemessage.MessageJsonParser;
import com.calvifen.community.model.webservice.parser.privatemessage.MessageThreadJsonParser;
import com.calvifen.community.model.webservice.parser.user.AccessTokenJsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each parser group turns JSON shaped as the web API sends it (api.md) into entities, and rejects a malformed answer. */
public class ParserTest extends AppTestBase {

	/**
	 * A user object reused inside the thread and response fixtures, in the short shape with id,
	 * username and userImageUrl.
	 */
	private static final String USER = "{'id':2,'username':'bob','userImageUrl':'http://x/b.jpg'}";

	private static String json(String s) {
		// Every single quote becomes a double quote, so fixture text must not contain an
		// apostrophe of its own.
		return s.replace('\'', '"');
	}

	private interface Parse {
		void run() throws Exception;
	}

	/**
	 * fail() throws an AssertionError, which is an Error and passes both catch blocks. Accepted
	 * input therefore fails the test, and any other exception is wrapped into a failure too.
	 */
	private static void assertRejected(Parse parse) {
		try {
			parse.run();
			fail("malformed input was accepted");
		} catch (ModelJsonParserException expected) {
			// the way the parsers refuse an answer
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void forumThreadAndResponseParsers() throws Exception {
		// nbThreads arrives as the string "7" and must come back as the int 7.
		List<Forum> forums = ForumJsonParser.parseForumListResult(json("{'_embedded':{'forum':["
				+ "{'forumId':3,'title':'Couples','nbThreads':'7','isAdult':true,'sectionId':2,'subSectionId':5,'images':{'thumb':'http://x/t.jpg'}}]}}"));
		assertEquals(1, forums.size());
		Forum forum = forums.get(0);
		assertEquals(3, forum.getIdentifier());
		assertEquals(7, forum.getNbThreads());
		assertTrue(forum.isAdult());
		assertEquals("http://x/t.jpg", forum.getImageThumb());
		assertEquals(2, forum.getSectionId());
		assertEquals(5, forum.getSubSectionId());

		// Thread 41 has no embedded user and its userOnline is a string. The list keeps only
		// thread 40 rather than failing, unlike the forum list below.
		String threads = json("{'_embedded':{'thread':["
				+ "{'threadId':40,'title':'Hello','sticky':false,'nbResponses':2,'dateLastResponse':'2024-01-02T03:04:05+0000',"
				+ "'lastReadResponseId':401,'_embedded':{'user':" + USER + "}},"
				+ "{'threadId':41,'title':'Bad','sticky':false,'userOnline':'true'}]},"
				+ "'_links':{'self':{'href':'/t?page=2'},'next':{'href':'/t?page=3'},'last':{'href':'/t?page=5'}},'total_items':90}");
		List<Thread> list = ThreadJsonParser.parseThreadList(threads, forum);
		assertEquals("a bad thread is skipped", 1, list.size());
		Thread thread = list.get(0);
		assertEquals("Hello", thread.getTitle());
		assertEquals(2, thread.getNbResponses());
		assertEquals(401, thread.getLastReadResponseId());
		assertEquals("bob", thread.getUser().getUsername());
		assertEquals(forum, thread.getForum());
		// The date string carries a +0000 offset, so this millisecond value does not depend on the
		// test machine's time zone.
		assertEquals(1704164645000L, thread.getDateLastResponse().getTime());
		// The same string is parsed again for paging. Next and last come from the page parameter
		// of the next and last hrefs, 3 and 5, and the total from total_items, 90.
		LinkInfo links = LinkInfoParser.parseLinkInfoResult(threads);
		assertEquals(3, links.getNextPage());
		assertEquals(5, links.getLastPage());
		assertEquals(90, links.getTotalItems());

		// The parent response is nested inside the answer's _embedded. The media entry is wrapped
		// as type photo with the photo under value. The thread argument becomes each response's
		// thread.
		List<Response> responses = ResponseJsonParser.parseResponseListResult(RuntimeEnvironment.getApplication(), json(
				"{'_embedded':{'response':[{'responseId':402,'rank':2,'message':'Hi <b>all</b>','isHidden':'false',"
				+ "'_embedded':{'user':" + USER + ",'parentResponse':{'responseId':401,'rank':1,'message':'First'}},"
				+ "'media':[{'type':'photo','value':{'photoId':9,'albumId':1,'images':{'thumb':'http://x/p.jpg'}}}]}]}}"), thread);
		Response response = responses.get(0);
		assertEquals(402, response.getResponseId());
		// The message keeps its HTML markup unchanged.
		assertEquals("Hi <b>all</b>", response.getMessage());
		assertEquals(401, response.getParentResponse().getResponseId());
		assertEquals(thread, response.getThread());
		Media media = response.getMedias().iterator().next();
		assertEquals("http://x/p.jpg", media.getImageThumb());

		// One bad forum fails the whole forum list; a response id given as a double fails the response list.
		assertRejected(() -> ForumJsonParser.parseForumListResult(json("{'_embedded':{'forum':[{'forumId':1,'title':'A'},{'title':'no id'}]}}")));
		// A responseId written as 4.5 is not an integer, and the whole response list is refused.
		assertRejected(() -> ResponseJsonParser.parseResponseListResult(RuntimeEnvironment.getApplication(),
				json("{'_embedded':{'response':[{'responseId':4.5}]}}"), thread));
	}

	@Test
	public void albumPhotoAndCategoryParsers() throws Exception {
		// The category with no categoryId is dropped. isOnline given as 1 becomes true.
		List<Category> categories = CategoryJsonParser.parseCategoryList(json("{'_embedded':{'albumcategory':["
				+ "{'categoryId':2,'category':'Travel','isOnline':1,'nbAlbums':4},{'category':'no id'}]}}"));
		assertEquals(1, categories.size());
		assertEquals("Travel", categories.get(0).getName());
		assertTrue(categories.get(0).isOnline());

		List<Album> albums = AlbumJsonParser.parseAlbumList(json("{'_embedded':{'album':["
				+ "{'albumId':5,'title':'Lisbon','nbPhotos':3,'userId':2,'username':'bob','password':'pw','commentRights':7,"
				+ "'publicationDate':'2024-01-02T03:04:05+0000','urlImage':'http://x/c.jpg'},"
				+ "{'albumId':6,'title':'Bad','nbPhotos':'many'}]}}"));
		assertEquals("an album with a wrong type is skipped", 1, albums.size());
		Album album = albums.get(0);
		assertEquals("Lisbon", album.getTitle());
		assertEquals(3, album.getNbPhotos());
		assertEquals("pw", album.getPassword());
		assertEquals(1, album.getCommentRights());
		assertNotNull(album.getPublicationDate());

		// Photo 12 has no images object and no albumId and is dropped; the kept photo takes
		// mainMobile from images.
		List<Photo> photos = PhotoJonParser.parsePhotoList(json("{'_embedded':{'albumphoto':["
				+ "{'photoId':11,'albumId':5,'title':'Tram','order':2,'images':{'thumb':'http://x/t.jpg','mainMobile':'http://x/m.jpg'}},"
				+ "{'photoId':12,'title':'no images'}]}}"));
		assertEquals(1, photos.size());
		assertEquals(5, photos.get(0).getAlbumId());
		assertEquals("http://x/m.jpg", photos.get(0).getImageMainMobile());

		// _embedded without an album array fails the album list.
		assertRejected(() -> AlbumJsonParser.parseAlbumList(json("{'_embedded':{'albums':[]}}")));
	}

	@Test
	public void userAndTokenParsers() throws Exception {
		// The user parser reads another shape: the first entry of data.items, with userID as the
		// string "7", userName and thumbnailURL. The interests objects become a collection of
		// their labels.
		User user = UserJsonParser.parseUser(json("{'data':{'items':[{'userID':'7','userName':'carol','thumbnailURL':'http://x/c.jpg',"
				+ "'email':'c@x','birthDate':'1990-05-06T00:00:00+0000','interests':[{'label':'cooking'}]}]}}"));
		assertEquals(7, user.getIdentifier());
		assertEquals("carol", user.getUsername());
		assertEquals("http://x/c.jpg", user.getUserImageUrl());
		assertNotNull(user.getBirthdate());
		assertTrue(user.getInterests().contains("cooking"));

		// expires_in of 3600 seconds leaves the freshly parsed token unexpired.
		AccessToken token = AccessTokenJsonParser.parseAccessToken(json(
				"{'access_token':'abc','expires_in':3600,'token_type':'Bearer','scope':'all','refresh_token':'r1'}"));
		assertEquals("abc", token.getAccessToken());
		assertEquals("Bearer", token.getTokenType());
		assertEquals("r1", token.getRefreshToken());
		assertFalse(token.isExpired());
		// The refresh parse takes the earlier token: the access token is replaced and the refresh
		// token stays r1.
		AccessToken refreshed = AccessTokenJsonParser.parseRefreshToken(json(
				"{'access_token':'def','expires_in':3600,'token_type':'Bearer','scope':'all','refresh_token':'r2'}"), token);
		assertEquals("def", refreshed.getAccessToken());
		assertEquals("the first refresh token stays in use", "r1", refreshed.getRefreshToken());

		// A token without scope is refused (null), a non-numeric user id rejects the user.
		assertNull(AccessTokenJsonParser.parseAccessToken(json("{'access_token':'abc','expires_in':3600,'token_type':'Bearer','refresh_token':'r'}")));
		// This overload takes a JSONObject in the short shape; an id of "x7" is not numeric.
		assertRejected(() -> UserJsonParser.parseUser(new JSONObject(json("{'id':'x7','username':'eve'}"))));
	}

	@Test
	public void privateMessageParsers() throws Exception {
		User me = new User();
		me.setIdentifier(1);
		me.setUsername("alice");
		// Placeholders: message id, author id, subject and isRead. Dates come as a date object
		// holding a "yyyy-MM-dd HH:mm:ss" string.
		String message = "{'messageID':%d,'authorID':%d,'subject':'%s','message':'Hi','date':{'date':'2024-01-02 03:04:05'},'isRead':%s}";
		// The thread's own title is "Saturday", but its title is expected as "Free?". That subject
		// appears only in lastMessageUnread, while lastMessage has an empty subject. Author 2 is
		// resolved through the userIds list to bob, who is not the user passed in.
		List<MessageThread> threads = MessageThreadJsonParser.parseMessageThreadList(json("{'_embedded':{'threads':[{"
				+ "'threadID':8,'title':'Saturday','nbMessages':2,'nbUnreadMessages':1,'lastUpdate':{'date':'2024-01-02 03:04:05'},"
				+ "'authorId':1,'userIds':[{'userID':1,'userName':'alice','thumbnailURL':''},{'userID':2,'userName':'bob','thumbnailURL':''}],"
				+ "'_embedded':{'lastMessage':" + String.format(message, 81, 2, "", "false")
				+ ",'lastMessageUnread':" + String.format(message, 81, 2, "Free?", "false") + "}}]}}"), me);
		MessageThread thread = threads.get(0);
		assertEquals(8, thread.getIdenfifier());
		assertEquals(2, thread.getUsers().size());
		assertFalse("an unread message from bob leaves the thread unread", thread.isRead());
		assertEquals("Free?", thread.getTitle());
		assertEquals("bob", thread.getLastMessage().getAuthor().getUsername());

		// Message 82 has author 1, and the parser resolves it to alice through the given thread.
		List<Message> messages = MessageJsonParser.parseMessageList(json("{'_embedded':{'messages':["
				+ String.format(message, 82, 1, "", "true") + "]}}"), thread);
		assertEquals("alice", messages.get(0).getAuthor().getUsername());
		assertEquals("Hi", messages.get(0).getContent());

		// A list without its messages array is refused.
		assertRejected(() -> MessageJsonParser.parseMessageList(json("{'_embedded':{}}"), thread));
	}

	@Test
	public void articleAndAppSettingsParsers() throws Exception {
		// Article 4 has no published date and is dropped. Of article 3's two media entries only
		// the image is kept.
		List<Article> articles = ArticleJsonParser.parseArticleList(json("{'data':{'items':["
				+ "{'id':3,'title':'News','description':'d','url':'http://x/n','published':'2024-01-02T03:04:05+0000',"
				+ "'media':[{'type':'image','url':'http://x/i.jpg','width':10,'height':20},{'type':'video','url':'v'}]},"
				+ "{'id':4,'title':'no date','description':'d','url':'u','media':[]}]}}"));
		assertEquals(1, articles.size());
		assertEquals("News", articles.get(0).getTitle());
		assertEquals(1, articles.get(0).getMedias().size());

		AppSettings settings = AppSettingsParser.parseAppSettings(json("{'data':{'items':[{'isBatchEnabled':0,"
				+ "'moreApps':[{'title':'Recipes','url':'http://x/app'}],'remindNotif':{'duration':3,'hour':9,'minute':30}}]}}"));
		assertEquals("Recipes", settings.getMoreApps()[0].getTitle());
		// AppSettings has no getter for the reminder, so its field is read directly.
		java.lang.reflect.Field remindNotif = AppSettings.class.getDeclaredField("remindNotif");
		remindNotif.setAccessible(true);
		assertEquals(3, ((AppSettings.RemindNotif) remindNotif.get(settings)).getDuration());
		// An empty items array gives null rather than an exception.
		assertNull(AppSettingsParser.parseAppSettings(json("{'data':{'items':[]}}")));

		// A feed without data.items is refused.
		assertRejected(() -> ArticleJsonParser.parseArticleList(json("{'data':{}}")));
	}
}
