/*
 * Subclass of AlbumControlFragment that carries out its annotations: it reads fragment arguments
 * into the fields, inflates the layout, binds views and click handlers, and then calls resetView.
 * onCreate registers this fragment with its own notifier while init_ runs, and onViewCreated later
 * fires that notifier, so onViewChanged binds views only once the layout exists. onDestroyView
 * drops every view reference, which is why the parent's tab handlers check for null. Instances
 * come from FragmentBuilder_, which stores values under the same keys that
 * injectFragmentArguments_ reads back.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumControlFragment_
      extends AlbumControlFragment
      implements HasViews, OnViewChangedListener
{
  /**
   * These keys are shared by the builder and by injectFragmentArguments_; changing one side alone
   * stops that argument from arriving.
   */
  public static final String IS_ACCESS_GALLERY_VISIBLE_ARG = "isAccessGalleryVisible";
  public static final String IS_CREATE_ALBUM_VISIBLE_ARG = "isCreateAlbumVisible";
  public static final String IS_DELETE_PHOTO_VISIBLE_ARG = "isDeletePhotoVisible";
  public static final String IS_EDIT_ALBUM_VISIBLE_ARG = "isEditAlbumVisible";
  public static final String IS_TALE_PICTURE_VISIBLE_ARG = "isTalePictureVisible";
  public static final String SEARCH_STRING_ARG = "searchString";
  public static final String SELECTED_INDEX_ARG = "selectedIndex";
  /**
   * Root view; null before onCreateView and after onDestroyView, when internalFindViewById returns
   * null for every id.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is swapped in only around init_, so its listener registration goes
    // to it, and the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null instead of failing when there is no root view yet or any longer.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's onCreateView is asked first; only if it yields no view is the fragment layout
    // inflated, with attachToRoot false because the fragment manager adds it to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_album_control, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Clearing the references lets the old view tree be released while the fragment instance lives
    // on.
    super.onDestroyView();
    contentView_ = null;
    recyclerView = null;
    mostVisitedToggleButton = null;
    categoriesToggleButton = null;
    myAlbumToggleButton = null;
    myAlbumControlContainer = null;
    createAlbumButton = null;
    editAlbumButton = null;
    takePictureButton = null;
    accessGalleryButton = null;
    deletePhotoButton = null;
  }

  /**
   * Arguments are injected before super.onCreate and long before view binding, so resetView sees
   * the final argument values.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    application = AufApplication_.getInstance();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Firing the notifier here calls onViewChanged, since this fragment registered with it during
    // onCreate.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout leaves its field null.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
    mostVisitedToggleButton = ((ToggleButton) hasViews.internalFindViewById(R.id.most_visited_toggle_button));
    categoriesToggleButton = ((ToggleButton) hasViews.internalFindViewById(R.id.category_toggle_button));
    myAlbumToggleButton = ((ToggleButton) hasViews.internalFindViewById(R.id.my_album_toggle_button));
    myAlbumControlContainer = hasViews.internalFindViewById(R.id.my_album_control_container);
    createAlbumButton = ((Button) hasViews.internalFindViewById(R.id.create_album_button));
    editAlbumButton = ((Button) hasViews.internalFindViewById(R.id.edit_album_button));
    takePictureButton = ((Button) hasViews.internalFindViewById(R.id.take_picture_button));
    accessGalleryButton = ((Button) hasViews.internalFindViewById(R.id.access_gallery_button));
    deletePhotoButton = ((Button) hasViews.internalFindViewById(R.id.delete_photo_button));
    {
      View view = hasViews.internalFindViewById(R.id.most_visited_toggle_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.showMostViewedAlbums();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.category_toggle_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.showCategories();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.my_album_toggle_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.showMyAlbums();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.create_album_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.showAlbumCreation();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.edit_album_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.editAlbumClicked();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.take_picture_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.takePictureClicked();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.access_gallery_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.accessGalleryClicked();
          }

        })
        ;
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.delete_photo_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AlbumControlFragment_.this.deletePhotoclicked();
          }

        })
        ;
      }
    }
    // Called last, after every view field is bound, because resetView uses the buttons without
    // null checks.
    resetView();
  }

  /**
   * A key absent from the bundle, or a null bundle, leaves the field initializer value:
   * selectedIndex 0, every flag false, searchString null.
   */
  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey(SELECTED_INDEX_ARG)) {
        selectedIndex = args_.getInt(SELECTED_INDEX_ARG);
      }
      if (args_.containsKey(IS_CREATE_ALBUM_VISIBLE_ARG)) {
        isCreateAlbumVisible = args_.getBoolean(IS_CREATE_ALBUM_VISIBLE_ARG);
      }
      if (args_.containsKey(IS_EDIT_ALBUM_VISIBLE_ARG)) {
        isEditAlbumVisible = args_.getBoolean(IS_EDIT_ALBUM_VISIBLE_ARG);
      }
      if (args_.containsKey(IS_TALE_PICTURE_VISIBLE_ARG)) {
        isTalePictureVisible = args_.getBoolean(IS_TALE_PICTURE_VISIBLE_ARG);
      }
      if (args_.containsKey(IS_ACCESS_GALLERY_VISIBLE_ARG)) {
        isAccessGalleryVisible = args_.getBoolean(IS_ACCESS_GALLERY_VISIBLE_ARG);
      }
      if (args_.containsKey(IS_DELETE_PHOTO_VISIBLE_ARG)) {
        isDeletePhotoVisible = args_.getBoolean(IS_DELETE_PHOTO_VISIBLE_ARG);
      }
      if (args_.containsKey(SEARCH_STRING_ARG)) {
        searchString = args_.getString(SEARCH_STRING_ARG);
      }
    }
  }

  @Override
  protected void cleanAdapter() {
    // On the main thread the parent method runs directly; otherwise it is queued through
    // UiThreadExecutor with an empty id and no delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.cleanAdapter();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          AlbumControlFragment_ .super.cleanAdapter();
        }

      }, 0L);
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, AlbumControlFragment>
  {


    @Override
    public AlbumControlFragment build() {
      // Building this subclass rather than the parent ensures the annotation wiring above runs;
      // the accumulated args bundle becomes the fragment arguments.
      AlbumControlFragment_ fragment_ = new AlbumControlFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * For example builder().selectedIndex(2).isCreateAlbumVisible(true).build() gives a bar opened
     * on the my-albums tab with the create button shown, provided a user is not required by
     * resetView.
     */
    public FragmentBuilder_ selectedIndex(int selectedIndex) {
      args.putInt(SELECTED_INDEX_ARG, selectedIndex);
      return this;
    }

    public FragmentBuilder_ isCreateAlbumVisible(boolean isCreateAlbumVisible) {
      args.putBoolean(IS_CREATE_ALBUM_VISIBLE_ARG, isCreateAlbumVisible);
      return this;
    }

    public FragmentBuilder_ isEditAlbumVisible(boolean isEditAlbumVisible) {
      args.putBoolean(IS_EDIT_ALBUM_VISIBLE_ARG, isEditAlbumVisible);
      return this;
    }

    public FragmentBuilder_ isTalePictureVisible(boolean isTalePictureVisible) {
      args.putBoolean(IS_TALE_PICTURE_VISIBLE_ARG, isTalePictureVisible);
      return this;
    }

    public FragmentBuilder_ isAccessGalleryVisible(boolean isAccessGalleryVisible) {
      args.putBoolean(IS_ACCESS_GALLERY_VISIBLE_ARG, isAccessGalleryVisible);
      return this;
    }

    public FragmentBuilder_ isDeletePhotoVisible(boolean isDeletePhotoVisible) {
      args.putBoolean(IS_DELETE_PHOTO_VISIBLE_ARG, isDeletePhotoVisible);
      return this;
    }

    public FragmentBuilder_ searchString(String searchString) {
      args.putString(SEARCH_STRING_ARG, searchString);
      return this;
    }

  }

}
