/*
 * Checks that the application Robolectric creates has each of its fourteen DAO fields set and
 * backed by an existing table. It then stores a linked forum, user, thread, two responses and a
 * media row through those DAOs. It reads the answer and the thread back to see that their related
 * objects and the media collection return with their columns, not just ids.
 */
package com.calvifen.community.core;

import com.calvifen.community.AppTestBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.AufApplication_;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The application from the manifest creates every table through DatabaseHelper and its DAOs keep entities with their relations. */
public class DatabaseTest extends AppTestBase {

	@Test
	public void applicationCreatesTablesAndDaosKeepRelations() throws Exception {
		// The test application must be the AufApplication_ class named in the manifest, not a
		// plain test application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AufApplication_);
		AufApplication app = (AufApplication) RuntimeEnvironment.getApplication();
		for (Dao<?, ?> dao : Arrays.<Dao<?, ?>>asList(app.forumDao, app.albumDao, app.categoryDao, app.photoDao, app.articlesDao,
				app.smartInfoDao, app.userDao, app.friendDao, app.messageThreadDao, app.messageDao, app.messageThreadUserDao,
				app.threadDao, app.responseDao, app.mediaDao)) {
			assertNotNull("a DAO field was not injected", dao);
			assertTrue("no table for " + dao.getDataClass().getSimpleName(), dao.isTableExists());
		}

		Forum forum = new Forum();
		forum.setIdentifier(3);
		forum.setTitle("Couples");
		app.forumDao.create(forum);
		User bob = new User();
		bob.setIdentifier(2);
		bob.setUsername("bob");
		// createOrUpdate stores user 2 whether or not a row with that id is already there.
		app.userDao.createOrUpdate(bob);
		Thread thread = new Thread();
		thread.setThreadId(40);
		thread.setTitle("First date ideas");
		thread.setForum(forum);
		thread.setUser(bob);
		app.threadDao.create(thread);
		Response first = new Response();
		first.setResponseId(401);
		first.setMessage("first");
		first.setThread(thread);
		app.responseDao.create(first);
		// The answer refers to both the thread and the first response, so reading it back covers a
		// link to a row of its own table.
		Response answer = new Response();
		answer.setResponseId(402);
		answer.setMessage("answer");
		answer.setThread(thread);
		answer.setParentResponse(first);
		answer.setUser(bob);
		app.responseDao.create(answer);
		Media photo = new Media();
		// The media row points at the answer, and the answer's media collection must find it on
		// the read below.
		photo.setResponse(answer);
		photo.setPhotoId(9);
		app.mediaDao.create(photo);

		Response read = app.responseDao.queryForId(402L);
		assertEquals("answer", read.getMessage());
		// These lines read fields of the related objects, such as the parent's message and the
		// thread's title. A foreign reference that came back with only its id set would fail them.
		assertEquals("first", read.getParentResponse().getMessage());
		assertEquals("First date ideas", read.getThread().getTitle());
		assertEquals("bob", read.getUser().getUsername());
		assertEquals(9, read.getMedias().iterator().next().getPhotoId());
		Thread readThread = app.threadDao.queryForId(40L);
		assertEquals("Couples", readThread.getForum().getTitle());
		assertEquals("bob", readThread.getUser().getUsername());
	}
}
