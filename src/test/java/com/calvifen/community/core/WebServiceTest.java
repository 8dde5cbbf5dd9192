/*
 * Calls the app's web-service classes as the app does and waits for their asynchronous listeners.
 * Outcome turns each kind of listener into one result or failure text that the test thread polls.
 * The tests log in and check the token and a wrong-password refusal. They fetch settings without a
 * context, then post a thread and an anonymous answer and read both back. The last test sends a
 * private message and checks that the recipient's list fails once its token is replaced.
 */
package com.calvifen.community.core;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.webservice.ResponseWS;
import com.calvifen.community.model.webservice.ThreadWS;
import com.calvifen.community.model.webservice.UserWS;
import com.calvifen.community.model.webservice.listener.LoginListener;
import com.calvifen.community.model.webservice.privatemessage.MessageThreadWS;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's web-service classes, called as the app calls them, against the replacement server. */
public class WebServiceTest extends AppTestBase {

	/** What a listener got: the result, or the failure text. */
	private static final class Outcome<T> {
		/**
		 * Listeners may run on other threads. The value is held atomically and the flags are
		 * volatile, so the polling test thread sees them.
		 */
		final AtomicReference<Object> value = new AtomicReference<>();
		volatile boolean done, failed;

		/**
		 * done is written last in both methods. A reader that sees done therefore also sees the
		 * value and, on failure, failed.
		 */
		void ok(Object v) { value.set(v); done = true; }
		void fail(String error) { value.set(error); failed = true; done = true; }

		@SuppressWarnings("unchecked")
		T await(String what) {
			waitFor(what, () -> done);
			if (failed) {
				throw new AssertionError(what + " failed: " + value.get());
			}
			return (T) value.get();
		}

		/**
		 * The failure text is returned, so a test can compare the exact message.
		 */
		String awaitFailure(String what) {
			waitFor(what, () -> done);
			assertTrue(what + " should fail", failed);
			return (String) value.get();
		}

		ModelPhpReceptionListener<T> php() {
			return new ModelPhpReceptionListener<T>() {
				// Paging info is ignored; only the result or the failure ends the wait.
				public void onLinkInfoReady(LinkInfo result) { }
				public void onReceptionCompleted(T result, DataSource dataSource) { ok(result); }
				public void onReceptionFailed(String errorMessage, DataSource dataSource) { fail(errorMessage); }
			};
		}

		ModelReceptionListener<T> plain() {
			return new ModelReceptionListener<T>() {
				public void onReceptionCompleted(T result, SmartInfo info, DataSource dataSource) { ok(result); }
				public void onReceptionFailed(String errorMessage, DataSource dataSource) { fail(errorMessage); }
			};
		}

		LoginListener login() {
			return new LoginListener() {
				public void onLoginSuccessfull(User user) { ok(user); }
				public void onLoginFail(String errorString) { fail(errorString); }
				// Logout callbacks are ignored, so a logout would never complete an Outcome.
				public void onLogoutSuccessfull() { }
				public void onLogoutFail() { }
			};
		}
	}

	private static AufApplication app() {
		return (AufApplication) RuntimeEnvironment.getApplication();
	}

	private static User login(String username, String password) {
		Outcome<User> outcome = new Outcome<>();
		// Logs in through UserWS and blocks until the listener answers; a failed login fails the
		// calling test.
		UserWS.loginUser(app(), username, password, outcome.login());
		return outcome.await("login of " + username);
	}

	@Test
	public void loginGetsTokenAndProfileAndRefusesBadPassword() {
		User alice = login("alice", "alice123");
		assertEquals(1, alice.getIdentifier());
		assertEquals("alice", alice.getUsername());
		assertNotNull(alice.getEmail());
		assertEquals("Bearer", alice.getAccessToken().getTokenType());
		assertFalse(alice.getAccessToken().isExpired());

		Outcome<User> refused = new Outcome<>();
		UserWS.loginUser(app(), "alice", "wrong", refused.login());
		assertEquals("Invalid username and password combination", refused.awaitFailure("login with a wrong password"));
	}

	/** A plain GET without a context, which the helper starts on its own thread, still answers its listener. */
	@Test
	public void getWithoutContextAnswers() throws Exception {
		Outcome<String> outcome = new Outcome<>();
		// With a null context the helper runs the request on its own thread; the third argument is
		// also null. The settings answer must contain "items".
		UrlConnectionHelper.get(null, "http://www.community.example/world/mobile/appsettings.asp?appversion=3.4.4", null,
				new UrlConnectionHelperListener() {
					public void onConnectionFinished(String result, String url) { outcome.ok(result); }
					public void onConnectionFailed(String error, int responseCode, String url) { outcome.fail(error); }
				});
		assertTrue(outcome.await("settings without a context").contains("items"));
	}

	@Test
	public void threadListThenPostedThreadAndAnswerAreReadBack() {
		Outcome<List<Thread>> active = new Outcome<>();
		// With a null forum the call returns what the test treats as the active threads, page 1
		// with 20 per page.
		ThreadWS.getThreads(app(), null, 1, 20, active.php());
		List<Thread> threads = active.await("active threads");
		assertTrue(threads.size() >= 4);
		assertEquals("the latest discussion comes first", "First date ideas", threads.get(0).getTitle());

		User alice = login("alice", "alice123");
		Forum cooking = new Forum();
		cooking.setIdentifier(1);
		Outcome<Thread> created = new Outcome<>();
		ThreadWS.createThread(app(), alice, cooking, "Soup tonight", "Leek or pumpkin?", null, created.php());
		Thread thread = created.await("new thread");
		assertEquals("Soup tonight", thread.getTitle());

		Outcome<List<Thread>> inForum = new Outcome<>();
		ThreadWS.getThreads(app(), cooking, 1, 20, inForum.php());
		// The thread is matched by id because the list holds new objects, not the one returned on
		// creation.
		assertTrue("the new thread is in its forum", inForum.await("forum threads").stream().anyMatch(t -> t.getThreadId() == thread.getThreadId()));

		Outcome<List<Response>> firstPage = new Outcome<>();
		ResponseWS.getResponses(app(), thread, 1, 20, firstPage.php());
		Response first = firstPage.await("first post").get(0);
		assertEquals("Leek or pumpkin?", first.getMessage());
		assertEquals("alice", first.getUser().getUsername());

		Outcome<Response> answered = new Outcome<>();
		// A null user posts the answer anonymously as a reply to the first post, whose id must
		// come back as the parent.
		ThreadWS.postAnswer(app(), null, thread, first, "Pumpkin!", null, answered.php());
		assertEquals(first.getResponseId(), answered.await("anonymous answer").getParentResponse().getResponseId());

		Outcome<List<Response>> again = new Outcome<>();
		ResponseWS.getResponses(app(), thread, 1, 20, again.php());
		List<Response> responses = again.await("responses after the answer");
		// Exactly two responses are expected: the opening post and the answer, which has rank 2.
		assertEquals(2, responses.size());
		assertEquals("Pumpkin!", responses.get(1).getMessage());
		assertEquals(2, responses.get(1).getRank());
	}

	@Test
	public void privateMessageReachesRecipientAndNeedsAValidToken() {
		User alice = login("alice", "alice123");
		Outcome<Object> created = new Outcome<>();
		// Only the type of the created result is checked.
		MessageThreadWS.createThread(app(), alice, "bob", "Picnic", "Sunday at noon?", created.plain());
		assertTrue(created.await("new private thread") instanceof MessageThread);

		User bob = login("bob", "bob123");
		Outcome<List<MessageThread>> inbox = new Outcome<>();
		MessageThreadWS.getMessageThreadList(app(), bob, 1, inbox.php());
		MessageThread top = inbox.await("bob's threads").get(0);
		assertEquals("Picnic", top.getTitle());
		assertFalse("unread for the recipient", top.isRead());

		// The server never issued this token, so bob's thread list must end in onReceptionFailed.
		AccessToken forged = new AccessToken("not-a-token");
		forged.setTokenType("Bearer");
		forged.setExpirationDate(3600);
		bob.setAccessToken(forged);
		Outcome<List<MessageThread>> refused = new Outcome<>();
		MessageThreadWS.getMessageThreadList(app(), bob, 1, refused.php());
		refused.awaitFailure("thread list with a token the server does not know");
	}
}
