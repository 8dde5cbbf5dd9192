package com.calvifen.community.controller.forum.favorite;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.forum.ForumListFragment;
import com.calvifen.community.controller.forum.adapter.ForumRecyclerAdapter;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.entity.Forum;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Le Fragment qui déclare la liste des {@link Forum} favoris ou des messages de l'utilisateur.
 * <p>Ce Fragment peut contenir dans ses arguments {@link #selectedForum} pour surligner le
 * {@link Forum} en cours de consultation</p>
 *
 */
@EFragment(R.layout.fragment_theme_list)
public class FavoriteForumListFragment extends ForumListFragment {
	
	/**
	 * Fragment argument. It picks the title and which list getFavoriteListForum loads.
	 */
	@FragmentArg
	protected boolean isMyMessage = false;

	/**
	 * On met à jour le titre la page en fonction de la source d'arrivée.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// On remet le titre initial de la page
		if (getActivity() != null) {
			// The title is set again on resume because FavoriteActivity also calls setTitle, for
			// example while handling a deep link.
			getActivity().setTitle(isMyMessage ? R.string.mes_messages : R.string.mes_favoris);
		}
	}
	
	@Override
	protected void sendGoogleAnalytics() {
		if (getActivity() != null && getActivity() instanceof AufActivity) {
			((AufActivity) getActivity()).setGoogleAnalyticsScreen("my_favorite_forum_list");
			((AufActivity) getActivity()).loadGoogleAnalytics();
		}
	}

	/**
	 * Initialisation de la vue des forums.
	 * 
	 * Ce {@link FavoriteForumListFragment} ne peut se déclarer que dans une Activity qui implemente
	 * {@link SmartActivityBase}.
	 * 
	 * On met à jour le titre la page en fonction de la source d'arrivée. On charge la liste des forums.
	 */
	@Override
	protected void resetView() {
		// The adapter needs a SmartActivityBase host. With any other host an error message is
		// shown and nothing loads.
		if (getActivity() != null && getActivity() instanceof SmartActivityBase) {
			Log.e("AUFCOM", "SMART RESET ADAPTER INSTANCE");
			adapter = new ForumRecyclerAdapter(getContext(), true, (SmartActivityBase) getActivity(), forumSelectionListener);
			adapter.setSelectedForum(selectedForum);
			// The measured width is only known after layout, so it is read in a posted runnable.
			// The null checks cover the view being gone by then.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (recyclerView != null && adapter != null) {
						adapter.setListViewWidth(recyclerView.getMeasuredWidth());
					}
				}
			});

			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);

			updateSwipeLayout(true);
			// Loading starts before the adapter is attached, and results arrive in
			// onReceptionCompleted.
			ForumDataManager.getFavoriteListForum(getContext(), isMyMessage, this);

			recyclerView.setAdapter(adapter);
			
			getActivity().setTitle(isMyMessage ? R.string.mes_messages : R.string.mes_favoris);
		} else {
			Log.e("AUFCOM", "Activity that hold this fragment have to implements SmartActivityBase");
			AufAppMsg.showDefaultErrorText(getContext(), getView());
		}
	}

	@Override
	public void onReceptionCompleted(List<Forum> forums, DataSource dataSource) {
		// needFullRefresh comes from onRefresh. It is cleared after the first reception so later
		// batches are appended.
		if (needFullRefresh) {
			// Clean du contenu
			adapter.notifyDataSetChanged();
			smartInfo = null;
		}
		needFullRefresh = false;

		if (forums != null && adapter != null) {
			// true only for WEB data. The swipe indicator stops and smart mode turns on only for
			// web results, so cached data alone leaves the indicator running.
			adapter.addForums(forums, dataSource.equals(DataSource.WEB));
			adapter.notifyDataSetChanged();
			if (dataSource == DataSource.WEB) {
				updateSwipeLayout(false);
			}
			if (getActivity() != null && getActivity() instanceof AufActivity)
				((AufActivity) getActivity()).setGoogleAnalyticsScreen("forum_list");
			Log.e("AUFCOM", "onReceptionCompleted: dataSource == DataSource.WEB = " + (dataSource == DataSource.WEB));
			adapter.setSmartReady(dataSource == DataSource.WEB);
			updateAdapter();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh order: smart mode is switched off, a full refresh is flagged, the indicator is
		// shown, cached forums are deleted from the database, then the view is rebuilt.
		GoogleAnalyticsHelper.sendEvent(application, "my_favorite_forum_list_action", "refresh", "my_favorite_forum_list");
		if (adapter != null) {
			adapter.setSmartReady(false);
		}
		needFullRefresh = true;

		updateSwipeLayout(true);
		application.forumDao.deleteAll(); // on supprime les données cachées en DB
		resetView();
	}
	
}
