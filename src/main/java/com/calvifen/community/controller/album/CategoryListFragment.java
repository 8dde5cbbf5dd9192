/*
 * Lists album categories vertically with dividers and pull to refresh, and passes category taps to
 * the host through CategorySelectionListener. resetView builds a fresh CategoryAdapter and
 * requests the list from CategoryDataManager, with this fragment as the callback.
 * onReceptionCompleted hands the categories to the adapter and stops the spinner on the UI thread.
 * A refresh first deletes the categories stored through the application's category DAO, then runs
 * resetView again. onDestroy releases the adapter and listener, and the reception callback checks
 * the adapter so a late result is dropped.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.CategoryAdapter;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.CategoryDataManager;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_theme_list)
public class CategoryListFragment extends Fragment implements ModelPhpReceptionListener<List<Category>>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Implemented by the host context. onAttach picks it up and passes it on to the adapter.
     */
    public interface CategorySelectionListener {

        void onCategorySelected(Category category);
    }

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @App
    protected AufApplication application;

    private List<Category> categoryList;
    private CategoryAdapter adapter;
    private CategorySelectionListener categorySelectionListener;
    private boolean shouldLoadOnStart = false;
    private boolean firstLoadOk = false;
    private DividerItemDecoration dividerItemDecoration;

    /**
     * Also called from onRefresh. Every call replaces the adapter and divider, so the received
     * categories go into a new adapter rather than onto the old list.
     */
    @AfterViews
    public void resetView() {

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.initColors();

        if(shouldLoadOnStart) {
            shouldLoadOnStart = false;
        }

        updateProgressBarStatus(true);

        // The check only logs; the adapter is given the host as a SmartActivityBase.
        if(getActivity() == null || !(getActivity() instanceof SmartActivityBase)) {
            Log.e("AUFCOM", "The activity has to extend SmartActivityBase to present content !");
        }
        adapter = new CategoryAdapter(getActivity(), (SmartActivityBase)getActivity(), categorySelectionListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (dividerItemDecoration != null) {
            recyclerView.removeItemDecoration(dividerItemDecoration);
        }
        // Divider orientation matches the vertical layout manager.
        dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        CategoryDataManager.getCategoryList(getContext(), this);
    }

    @Override
    public void onAttach(Context context) {
        // Set before super so resetView can hand it to the adapter. On a reattach, the existing
        // adapter is updated directly.
        if (context instanceof CategorySelectionListener) {
            categorySelectionListener = (CategorySelectionListener) context;
            if (adapter != null) {
                adapter.setCategorySelectionListener(categorySelectionListener);
            }
            Log.i("AUFCOM", "CategorySelectionListener set for the fragment");
        }
        else {
            Log.w("AUFCOM", "No CategorySelectionListener set. The fragment behaviour can be broken");
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // After this, onReceptionCompleted sees a null adapter, so a result arriving later does
        // nothing.
        adapter = null;
        categorySelectionListener = null;
        if (categoryList != null) {
            categoryList.clear();
            categoryList = null;
        }
        super.onDestroy();
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateProgressBarStatus(boolean isRefreshing) {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    /**********************************
     * LINKINFO CALLBACK
     **********************************/

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }

    /**********************************
     * MODEL CALLBACK
     **********************************/

    @Override
    public void onReceptionCompleted(List<Category> categoryList, DataSource dataSource) {
        // A null adapter means resetView has not run or the fragment was destroyed, and the result
        // is dropped. The second argument is true only for web data.
        if (adapter != null) {
            Log.e("AUFCOM", "receuved categories = " + categoryList + " === " + categoryList.size());
            adapter.addCategories(categoryList, dataSource == DataSource.WEB);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task because onDestroy can null the adapter
                    // before the task runs. Unlike the most visited screen, the spinner here stops
                    // for a result from any source.
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateProgressBarStatus(false);
                }
            });
        }
    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        // Shows the default error text on the fragment's view and stops the spinner.
        AufAppMsg.showDefaultErrorText(getContext(), getView());
        updateProgressBarStatus(false);
    }

    /*****************************************
     *********** PULL TO REFRESH *************
     *****************************************/

    @Override
    public void onRefresh() {

        GoogleAnalyticsHelper.sendEvent(application, "album_categories_list_action", "refresh", "album_categories_list");

        // Deletion comes before resetView, so the stored categories are already gone when the new
        // request is made.
        application.categoryDao.deleteCategories();
        resetView();
    }

    /**
     ********************************************
     ************** GOOGLE ANALYTICS ***********
     ********************************************
     */

    public void reloadSmartInfo() {
        // Only sets the analytics screen name, and only when the host is an AufActivity.
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("album_categories_list");
        }
    }
}
