/*
 * Shows either the user's favourite forums or the forums holding the user's own messages,
 * depending on isMyMessage, by swapping fragments into one pane or two. resetView runs once the
 * views are bound. It first applies any deeplink data, which can set forum and startedFromLink,
 * and then either opens that forum's thread list or rebuilds the forum list from an empty back
 * stack. onForumSelected and onThreadSelected choose their fragment layout from whichever
 * containers exist and from the is_tablet resource. Every favourite fragment built here gets the
 * same isMyMessage flag.
 */
package com.calvifen.community.controller.forum.favorite;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.ForumControlFragment;
import com.calvifen.community.controller.forum.ForumControlFragment_;
import com.calvifen.community.controller.forum.ForumListActivity;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.controller.response.ResponseActivity_;
import com.calvifen.community.controller.response.ResponseFragment_;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.Forum;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 * L'Activity qui affiche la liste des forums favoris du client ou
 * la liste des forums contenant les messages du client.
 *
 */
@EActivity(R.layout.activity_forum_list)
@SuppressLint("Registered")
public class FavoriteActivity extends ForumListActivity {
	/**
	 * Defaults to false, meaning favourites. It is passed to every FavoriteForumListFragment_ and
	 * FavoriteTheadListFragment_ built below, so this one flag switches the whole screen.
	 */
	@Extra
	protected boolean isMyMessage = false;
	
	@Override
	@AfterViews
	@UiThread(propagation=UiThread.Propagation.REUSE)
	public void resetView() {
		// On gére l'analyse des deeplinks
		HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());
		// The guard matters because onReceiveDeeplink checks the temporary country before its own
		// empty-data check. Without it, a launch with no deeplink could still show the country
		// dialog.
		if (deepLinkData.size() > 0) {
			this.onReceiveDeeplink(deepLinkData);
		}
		
		resetBaseView();
		
		FragmentManager fm = this.getSupportFragmentManager();
		this.getSupportFragmentManager().addOnBackStackChangedListener(this);

		// container is main_container as bound by the generated subclass. If the layout lacks it,
		// no fragment is set up and only the bubble update below runs.
		if (container != null) {
			// forum comes from the intent extra or from the deeplink just handled. The top
			// back-stack entry is popped before the thread list for that forum is shown.
			if (forum != null) {
				fm.popBackStack();
				onForumSelected(forum);
				
				initActionBar(true);
			} else {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the forum list
				// becomes the only content and no thread list is left to return to.
				fm.popBackStack((String) null,
						android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				FragmentManager fragmentManager = this.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				//
				// Logique d'interface avec la liste des forums
				//
				
				forumListFragment = FavoriteForumListFragment_.builder().isMyMessage(isMyMessage).build();
				// The fragment is replaced without addToBackStack, so the forum list is the root
				// that Back cannot pop.
				fragmentTransaction.replace(R.id.main_container, forumListFragment);
				
				if (contentContainer != null) {
					
				}
				
				if (forumControlContainer != null) {
					// Si le conteneur de contrôle existe, on y affiche le fragment de contrôle des forums
					ForumControlFragment controlFragment = ForumControlFragment_.builder().build();
					fragmentTransaction.replace(R.id.forum_control_container, controlFragment);
				}
				
				// commit() is asynchronous, so the fragments are attached after this method
				// returns.
				fragmentTransaction.commit();

				initActionBar(true);
				
				setTitle(R.string.forums);
			}

			// The flag is cleared only after onForumSelected (reached from the forum branch) has
			// read it as true. A deep-linked thread list is therefore not back-stacked, while
			// later selections are.
			startedFromLink = false;
		}
	
		updateBubblePrivateMessage(this);
	}
	
	/**
	 * Calls super first, then handles the temporary-country case, then the discussion host.
	 * Example: host equals deeplinkDiscussionHost and the forum-id parameter is "42"; forum
	 * becomes cached forum 42, or a placeholder with id 42 and an empty title.
	 */
	@Override
	protected void onReceiveDeeplink(HashMap<String, Object> deepLinkData) {
		super.onReceiveDeeplink(deepLinkData);
		
		// Content from a temporary country cannot be shown. The dialog offers the preferences
		// screen (positive button) or a return home (negative button), and it names the same
		// domain string twice.
		if (CountryHelper.getInstance().isTemporaryCountry()) {
			final Country temporaryCountry = CountryHelper.getInstance().getCurrentCountry(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.impossible_afficher_contenu))
				.setMessage(getString(R.string.connection_autre_domaine_requise, 
						getString(temporaryCountry.getDomainNameResId()), getString(temporaryCountry.getDomainNameResId())))
				.setPositiveButton(getString(R.string.changer_la_langue), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPreferences();
					}
				})
				.setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showHome();
					}
				});
			
			builder.show();
			
			// The temporary country is cleared right after show(), which returns without waiting
			// for a click. The dialog therefore appears once per temporary country.
			CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);
		}
		
		// Si l'application à appelé hors de l'application
		if (deepLinkData == null || deepLinkData.size() == 0)
			return;
		
		// A missing "host" key becomes an empty string, so equals() below is never called on null.
		String link = deepLinkData.containsKey("host") ? (String) deepLinkData.get("host") : "";
		
		if (link.equals(deeplinkDiscussionHost)) {
			if (deepLinkData.containsKey(deeplinkParamForumId)) {
				// The parameter must be a String of digits; anything else makes Long.parseLong
				// throw NumberFormatException.
				Long forumId = Long.parseLong((String) deepLinkData.get(deeplinkParamForumId));
				
				forum = ForumDataManager.getForumFromCache(getApplicationContext(), forumId);
				
				// If the forum is not in the cache, a placeholder holding only the id and an empty
				// title is used.
				if (forum == null) {
					forum = new Forum();
					forum.setIdentifier(forumId);
					forum.setTitle("");
				}
				
				setTitle(" " + getString(R.string.forums));
			}

			// This is set for any discussion-host link, even one without a forum id.
			startedFromLink = true;
		}
	}
	
	/**
	 * In two-pane mode (contentContainer present) the thread list goes to the content pane and the
	 * forum list stays with the forum highlighted. In one pane it replaces the forum list in
	 * main_container.
	 */
	@Override
	public void onForumSelected(Forum forum) {
		if (container != null) {
			this.forum = forum;
			
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			//
			// Logique d'interface de la liste des discussions
			//

			threadListFragment = FavoriteTheadListFragment_.builder().isMyMessage(isMyMessage).forum(forum).build();
			
			if (contentContainer != null) {
				fragmentTransaction.replace(R.id.content_container, threadListFragment);
	
				// forumListFragment is null when this is reached from resetView's forum branch,
				// which never built the list. It is created here with the forum pre-selected.
				if (forumListFragment == null) {
					forumListFragment = FavoriteForumListFragment_.builder().isMyMessage(isMyMessage).selectedForum(forum).build();
					fragmentTransaction.replace(R.id.main_container, forumListFragment);
				} else {
					forumListFragment.setSelectedForum(forum);
				}
			} else if (container != null) {
				fragmentTransaction.replace(R.id.main_container, threadListFragment);
				
				// When started from a link the thread list is not pushed, so it stays as the root
				// entry.
				if (!startedFromLink) {
					fragmentTransaction.addToBackStack(null);
				}
			}

			fragmentTransaction.commit();
			
			// The up affordance follows the is_tablet boolean resource.
			initActionBar(getResources().getBoolean(R.bool.is_tablet));
		}
	}
	
	/**
	 * On a tablet, replies load into the content pane and the thread list moves to main_container
	 * in selector mode; the transaction is back-stacked so Back restores the previous panes. On
	 * other devices ResponseActivity_ is started instead.
	 */
	@Override
	public void onThreadSelected(com.calvifen.community.model.entity.Thread thread) {
		this.thread = thread;
		
		if (getResources().getBoolean(R.bool.is_tablet)) {
			// Design tablette
			forum = thread.getForum();
			
			responseFragment = ResponseFragment_.builder().thread(thread).revertOrder(false).build();
			
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			// An existing selector-mode list is kept and only its highlight moves. Otherwise a new
			// list is built with the thread already selected.
			if (threadListFragment != null && threadListFragment.isSelectorMode) {
				threadListFragment.setSelectedThread(thread);
			} else {
				threadListFragment = FavoriteTheadListFragment_.builder().forum(forum).isMyMessage(isMyMessage).isSelectorMode(true).selectedThread(thread).build();
				fragmentTransaction.replace(R.id.main_container, threadListFragment);
			}

			fragmentTransaction.replace(R.id.content_container, responseFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
				
			initActionBar(false);
		} else {
			ResponseActivity_.intent(this).thread(thread).start();
		}
	}
	
	protected void showPreferences() {
		PreferencesActivity_.intent(this).start();
	}
	
	protected void showHome() {
		// The activity finishes before starting HomeActivity_, so Back from home does not return
		// here.
		finish();
		HomeActivity_.intent(this).start();
	}

}
