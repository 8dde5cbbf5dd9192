/*
 * Feeds a recycler list for a home screen that can open with a cell of album photos and close with
 * a cell of up to four articles, with sections in between, each made of a header row followed by
 * at most ten discussion threads. Sections are created with addSection and filled with addThreads,
 * while count keeps the total number of cells so getSmartItemCount never has to recount. Each
 * lookup (view type, header binding, thread binding, getThread) turns a flat position into a
 * section and an offset by walking the sections in order, subtracting one for each header and the
 * size of each thread list. The album and article cells also request one native ad each, at most
 * once per adapter.
 */
package com.calvifen.community.controller.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.forum.listener.ForumSelectionListener;
import com.calvifen.community.controller.forum.listener.ThreadSelectionListener;
import com.calvifen.community.controller.home.adapter.viewholder.AlbumHomeViewHolder;
import com.calvifen.community.controller.home.adapter.viewholder.ArticleHomeViewHolder;
import com.calvifen.community.controller.home.adapter.viewholder.HeaderItemViewHolder;
import com.calvifen.community.controller.home.adapter.viewholder.HomeViewHolder;
import com.calvifen.community.controller.home.adapter.viewholder.ThreadViewHolder;
import com.calvifen.community.controller.home.listeners.ArticleSelectionListener;
import com.calvifen.community.controller.listener.OnUserIconClickListener;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.PicassoCircleTransformation;
import com.calvifen.community.helper.StringHelper;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.helper.view.BitmapHelper;
import com.calvifen.community.helper.view.textview.AufTypeface;
import com.calvifen.community.helper.view.textview.TextViewHelper;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.entity.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Layout with header and footer enabled and two sections of 3 and 2 threads: 0 album, 1 header, 2
 * to 4 threads, 5 header, 6 and 7 threads, 8 articles, so count is 2 + 2 + 5 = 9.
 */
public class HomeAdapter extends SmartRecyclerAdapter<HomeViewHolder> {
    protected static final int ALBUM_TITLE_MAX_LENGHT = 140;
    /**
     * addThreads trims every section to this many threads, whether it replaced the content or
     * merged into it.
     */
    private static final int MAX_THREAD_IN_SECTION = 10;

    /**
     * Keys run 0, 1, 2 in insertion order because addSection appends with the current size as key,
     * so get(i) and valueAt(i) reach the same list, and index i pairs with headerItems index i.
     */
    private SparseArray<ArrayList<com.calvifen.community.model.entity.Thread>> sections;
    private ArrayList<HomeAdapterHeaderItem> headerItems;

    /**
     * Held weakly so the adapter does not keep the activity alive; get() returns null once it is
     * collected, and that value is handed straight to OnUserIconClickListener.
     */
    private WeakReference<Activity> currentActivity;
    private Context context;
    /**
     * Total cells: 2 when header and footer are on, plus one per section header, plus every thread
     * currently held; addSection, addThreads and clear keep it in step.
     */
    private int count;

    /**
     * View types returned by getSmartItemViewType and matched in smartOnCreateViewHolder, where
     * any value other than the first three gets the article layout.
     */
    private final static int HEADER_TYPE = 0;
    private final static int ITEM_TYPE = 1;
    private final static int ALBUM_TYPE = 2;
    private final static int ARTICLE_TYPE = 3;

    /**
     * Set after the album cell's first ad request so rebinding that cell requests no other ad;
     * clear leaves it set.
     */
    private boolean albumAdLoaded = false;
    private final static int AD_ALBUM_POSITION = 1;
    /**
     * Same rule for the article cell, but it is set only on a bind that shows at least two
     * articles.
     */
    private boolean articleAdLoaded = false;



    private final static int HEADER_RES_LAYOUT_ID = R.layout.adapter_home_section_header;
    private final static int DISCUSSION_RES_LAYOUT_ID = R.layout.adapter_discussion_home_item;
    private final static int SWIPE_LEFT_LAYOUT_ID = R.layout.adapter_home_discussion_swipe_item_left1;
    private final static int SWIPE_RIGHT_1_RES_LAYOUT_ID = R.layout.adapter_home_discussion_swipe_item_right1;
    private final static int SWIPE_RIGHT_2_RES_LAYOUT_ID = R.layout.adapter_home_discussion_swipe_item_right2;
    private final static int ALBUM_LAYOUT_RES_ID = R.layout.adapter_home_header;
    private final static int ARTICLES_LAYOUT_RES_ID =  R.layout.adapter_home_footer;



    private List<Photo> photos;
    /**
     * Kept in a field because Picasso holds targets only weakly; without this reference the
     * blurred all-albums load could be collected before its callback runs.
     */
    private Target allAlbumsTarget;
    private List<Article> articleList;
    protected PhotoClickListener photoClickListener;
    private ThreadSelectionListener threadSelectionListener;
    private ForumSelectionListener forumSelectionListener;
    protected ArticleSelectionListener articleSelectionListener;
    /**
     * When false, the first and last positions are ordinary section cells and the album and
     * article cells are never created.
     */
    private boolean headerFooterEnabled;

    public HomeAdapter(@NonNull Context context, @NonNull SmartActivityBase smartActivityBase, @NonNull Activity currentActivity, boolean headerFooterEnabled) {
        super(context, smartActivityBase);
        this.context = context;
        this.currentActivity = new WeakReference<Activity>(currentActivity);
        this.sections = new SparseArray<>();
        this.headerItems = new ArrayList<>();

        this.headerFooterEnabled = headerFooterEnabled;
        // Header (albums) and footer (articles) cells take two extra positions
        this.count = headerFooterEnabled ? 2 : 0;
    }


    /**
     * Out-of-range sections are ignored. Only the stored flag changes; the header shows it the
     * next time bindHeaderViewHolder runs for that section.
     */
    public void setLoaderVisible (int section, boolean visible) {
        if(section >= 0 && section < headerItems.size()) {
            headerItems.get(section).setLoaderVisible(visible);
        }
    }

    /**
     * Listeners may stay null; each click handler checks for null before calling.
     */
    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setThreadSelectionListener(ThreadSelectionListener threadSelectionListener) {
        this.threadSelectionListener = threadSelectionListener;
    }

    public void setForumSelectionListener(ForumSelectionListener forumSelectionListener) {
        this.forumSelectionListener = forumSelectionListener;
    }

    public void setArticleSelectionListener(ArticleSelectionListener articleSelectionListener) {
        this.articleSelectionListener = articleSelectionListener;
    }

    /**
     * The given list is stored as is and read when the album cell is bound; null skips all photo
     * binding.
     */
    public void setPhotoList(List<Photo> photoList) {
        this.photos = photoList;
    }

    /**
     * Read when the article cell is bound; null or empty leaves that cell untouched.
     */
    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }

    /**
     * Add a new section to the list (a new section is an area with a Header and a list of discussions
     * @param headerItem The HomeAdapterHeaderItem corresponding to the section
     */
    public void addSection(HomeAdapterHeaderItem headerItem) {
        //New section

        this.headerItems.add(headerItem);
        // Each new section starts empty and adds one cell for its header; its key is the current
        // size, so keys stay 0 to n-1 as long as sections are only appended.
        ArrayList<com.calvifen.community.model.entity.Thread> arrayList = new ArrayList<>();
        this.sections.append(this.sections.size(), arrayList);
        count += 1;
    }

    /**
     * Add threads to the specified section
     * @param threadList The threads to add
     * @param overrideContent Whether the existing threads of the section are replaced
     * @param section The section index
     */
    public void addThreads(@NonNull final List<com.calvifen.community.model.entity.Thread> threadList, boolean overrideContent, int section) {
        // A section equal to the size, or a negative one, finds no key, and SparseArray.get then
        // returns null, so the call changes nothing.
        if (section <= sections.size()) {
            ArrayList<com.calvifen.community.model.entity.Thread> threads = sections.get(section);
            if (threads != null) {
                // The old size is taken out first and the final size added back, so count stays
                // right in either branch however many threads are dropped.
                count -= threads.size();
                if(overrideContent) {
                    //Override the whole content
                    threads.clear();
                    threads.addAll(threadList);
                    // Keeps the first ten of the given list, in the order they were passed.
                    if(threads.size() > MAX_THREAD_IN_SECTION) {
                        threads.subList(MAX_THREAD_IN_SECTION, threads.size()).clear();
                    }
                } else {
                    threads.addAll(threadList);
                    // Sorts ascending by last response date, with undated threads first; a null
                    // thread entry compares equal to anything. For an undated thread, a later one
                    // and an earlier one, the result is undated, earlier, later.
                    Collections.sort(threads, new Comparator<com.calvifen.community.model.entity.Thread>() {
                        @Override
                        public int compare(com.calvifen.community.model.entity.Thread lhs, com.calvifen.community.model.entity.Thread rhs) {
                            if(lhs != null && rhs != null) {
                                if(lhs.getDateLastResponse() == null) {
                                    return rhs.getDateLastResponse() == null ? 0 : -1;
                                }
                                if(rhs.getDateLastResponse() == null) {
                                    return 1;
                                }
                                return lhs.getDateLastResponse().compareTo(rhs.getDateLastResponse());
                            } else {
                                return 0;
                            }
                        }
                    });

                    // Trimming after the sort keeps the first ten in that order, so undated and
                    // earliest threads are the ones kept.
                    if(threads.size() > MAX_THREAD_IN_SECTION) {
                        threads.subList(MAX_THREAD_IN_SECTION, threads.size()).clear();
                    }
                }

                count += threads.size();
            }
        }
    }

    /**
     * Returns null for any position that is not a thread cell.
     */
    public com.calvifen.community.model.entity.Thread getThread(int position) {

        com.calvifen.community.model.entity.Thread thread = null;

        // Only this lookup maps the position through the base adapter's getPositionWithoutAds; the
        // bind and view-type methods use the position they receive.
        position = getPositionWithoutAds(position);

        int section = 0;

        if(headerFooterEnabled) position--;
        // With header and footer on and sections of 3 and 2, position 6 becomes 5, drops to 4
        // after the first header, is not below 3, so 3 is taken off and section becomes 1; the
        // second header drops it to 0, below 2, giving the first thread of section 1.
        for(int i = 0; i < sections.size(); i++) {
            ArrayList<com.calvifen.community.model.entity.Thread> list = sections.valueAt(i);
            position--;
            if (position < list.size()) {
                break;
            }
            position -= list.size();
            section++;
        }

        // A header position leaves -1 here, the album position leaves -2 and the article position
        // runs one past the last section, so get or valueAt fails; the catch turns any such
        // exception into a logged null.
        try {
            thread = sections.valueAt(section).get(position);
        } catch (Exception e) {
            Log.e("AUFCOM", "The required position doesn't represent a thread cell");
        }


        return thread;
    }

    /**
     * Replaces both collections and resets count to its empty value; the photo and article lists,
     * the listeners and both ad flags are kept.
     */
    public void clear() {
        this.sections = new SparseArray<>();
        this.headerItems = new ArrayList<>();
        this.count = headerFooterEnabled ? 2 : 0;
    }


    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        return new HashMap<Integer, SmartAdViewReference>();
    }

    @Override
    public int getSmartItemViewType(int position) {
        int viewtype = ITEM_TYPE;

        if(headerFooterEnabled && (position == 0)) {
            viewtype = ALBUM_TYPE;
        }
        else if(headerFooterEnabled && (position == count-1)) {
            viewtype =  ARTICLE_TYPE;
        }
        else {

            if(headerFooterEnabled) position--;
            // A value of exactly 0 at the start of a section marks its header; a negative value
            // means the position fell among the previous section's threads. If neither happens,
            // the position lies in the last section and the default ITEM_TYPE stands. In the class
            // example, position 5 becomes 4, then 4-1-3 = 0 at the second section, a header;
            // position 6 ends at -2 after the loop, an item.
            for(int i = 0; i < sections.size(); i++) {
                ArrayList<com.calvifen.community.model.entity.Thread> list = sections.valueAt(i);
                if((position == 0)) {
                    viewtype =  HEADER_TYPE;
                    break;
                }
                else if (position < 0) {
                    viewtype =  ITEM_TYPE;
                    break;
                }
                position--;
                position -= list.size();
            }
        }
        return viewtype;
    }

@Override
public int getSmartItemCount() {
        // Kept up to date by addSection, addThreads and clear rather than computed here.
        return count;
        }

@Override
public SmartInfo getSmartInfo() {
        // Builds a new SmartInfo on every call; each ad request below calls it three times.
        return SmartAdServerAction.createSmartForHome(context);
        }

    @Override
    @NonNull
    public HomeViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {
        HomeViewHolder viewHolder;

        if(viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(context).inflate(DISCUSSION_RES_LAYOUT_ID, parent, false);
            viewHolder = new ThreadViewHolder(view);

        } else if(viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(context).inflate(HEADER_RES_LAYOUT_ID, parent, false);
            viewHolder = new HeaderItemViewHolder(view);

        } else if(viewType == ALBUM_TYPE) {
            View view = LayoutInflater.from(context).inflate(ALBUM_LAYOUT_RES_ID, parent, false);
            viewHolder = new AlbumHomeViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(ARTICLES_LAYOUT_RES_ID, parent, false);
            viewHolder = new ArticleHomeViewHolder(view);
        }


        return viewHolder;
    }


    protected static final int BLUR_DEFAULT_RADIUS = 15;
    @Override
    public void smartOnBindViewHolder(HomeViewHolder holder, int position) {
        // Dispatches on the holder class chosen in smartOnCreateViewHolder; album and article
        // cells ignore the position.
        if(holder instanceof ThreadViewHolder) {
            bindThreadViewHolder((ThreadViewHolder) holder, position);

        } else if(holder instanceof HeaderItemViewHolder) {
            bindHeaderViewHolder((HeaderItemViewHolder)holder, position);

        }  else if(holder instanceof  AlbumHomeViewHolder) {
            bindAlbumViewHolder((AlbumHomeViewHolder) holder);
        }
        else if(holder instanceof  ArticleHomeViewHolder) {
            bindArticlesViewHolder((ArticleHomeViewHolder) holder);
        }

    }

    /**
     * Binds up to four articles into fixed slots, the clicked Article captured per slot in a final
     * local; with a null or empty list nothing in the cell is touched.
     */
    private void bindArticlesViewHolder(ArticleHomeViewHolder articleHomeViewHolder) {
        if(articleList != null && articleList.size() > 0) {

            articleHomeViewHolder.getProgressBar().setVisibility(View.GONE);

            TextViewHelper.setFont(context, articleHomeViewHolder.getTitle(), AufTypeface.SEMI_BOLD);

            articleHomeViewHolder.getContainer1().setVisibility(View.VISIBLE);

            final Article article1 = articleList.get(0);
            Article.MediaImage image = getBestPhotoUrlForImageView(articleHomeViewHolder.getNewsImage1(), article1.getMedias());
            if(image != null) {
                ImageLoader.getInstance().displayImage(image.getUrl(), articleHomeViewHolder.getNewsImage1());
            }
            articleHomeViewHolder.getTextView1().setText(article1.getTitle());
            articleHomeViewHolder.getContainer1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(articleSelectionListener != null) {
                        articleSelectionListener.onArticleClicked(article1);
                    }
                }
            });

            // With one article, slot 2 is hidden but keeps its space, and slots 3 and 4 are not
            // changed.
            if(articleList.size() < 2) {
                Log.w("AUFCOM", "Error: no more than 1 news to show");
                articleHomeViewHolder.getContainer2().setVisibility(View.INVISIBLE);
            } else {
                articleHomeViewHolder.getContainer2().setVisibility(View.VISIBLE);
                final Article article2 = articleList.get(1);
                image = getBestPhotoUrlForImageView(articleHomeViewHolder.getNewsImage2(), article2.getMedias());
                if(image != null) {
                    ImageLoader.getInstance().displayImage(image.getUrl(), articleHomeViewHolder.getNewsImage2());
                }
                articleHomeViewHolder.getTextView2().setText(article2.getTitle());
                articleHomeViewHolder.getContainer2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(articleSelectionListener != null) {
                            articleSelectionListener.onArticleClicked(article2);
                        }
                    }
                });

                // Requested only when at least two articles are shown, and only once for the
                // adapter's lifetime.
                if(!articleAdLoaded) {
                    articleHomeViewHolder.getAdView().loadAd(getSmartInfo().getSiteId(), getSmartInfo().getPageId(), getSmartInfo().getFormatNative2(), false);
                    articleAdLoaded = true;
                }

                // With exactly two articles, slots 3 and 4 are removed from the layout rather than
                // left blank.
                if(articleList.size() < 3) {
                    Log.w("AUFCOM", "Error: no more than 2 news to show");
                    articleHomeViewHolder.getContainer3().setVisibility(View.GONE);
                    articleHomeViewHolder.getContainer4().setVisibility(View.GONE);
                } else {
                    articleHomeViewHolder.getContainer3().setVisibility(View.VISIBLE);
                    final Article article3 = articleList.get(2);
                    image = getBestPhotoUrlForImageView(articleHomeViewHolder.getNewsImage3(), article3.getMedias());
                    if(image != null) {
                        ImageLoader.getInstance().displayImage(image.getUrl(), articleHomeViewHolder.getNewsImage3());
                    }
                    articleHomeViewHolder.getTextView3().setText(article3.getTitle());
                    articleHomeViewHolder.getContainer3().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(articleSelectionListener != null) {
                                articleSelectionListener.onArticleClicked(article3);
                            }
                        }
                    });

                    // With exactly three, slot 4 is hidden but keeps its space.
                    if(articleList.size() < 4) {
                        Log.w("AUFCOM", "Error: no more than 3 news to show");
                        articleHomeViewHolder.getContainer4().setVisibility(View.INVISIBLE);
                    } else {
                        articleHomeViewHolder.getContainer4().setVisibility(View.VISIBLE);
                        final Article article4 = articleList.get(3);
                        image = getBestPhotoUrlForImageView(articleHomeViewHolder.getNewsImage4(), article4.getMedias());
                        if(image != null) {
                            ImageLoader.getInstance().displayImage(image.getUrl(), articleHomeViewHolder.getNewsImage4());
                        }
                        articleHomeViewHolder.getTextView4().setText(article4.getTitle());
                        articleHomeViewHolder.getContainer4().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(articleSelectionListener != null) {
                                    articleSelectionListener.onArticleClicked(article4);
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Fills one header layout per photo, stopping one short of the holder's layout count, then
     * turns layout 5 into an all-albums cell when a sixth photo exists. The album ad is requested
     * on the first bind.
     */
    private void bindAlbumViewHolder(final AlbumHomeViewHolder albumHomeViewHolder) {
        if(photos != null) {
            albumHomeViewHolder.getProgressBar().setVisibility(View.GONE);
            int currentHeader = 0;
            // The iterator only supplies hasNext; photos are read by index. The loop stops at the
            // smaller of photos.size() and the layout count minus one, so with six layouts and
            // eight photos, indices 0 to 4 are filled.
            for (Iterator<Photo> albumIterator = photos.iterator(); albumIterator.hasNext() && currentHeader < albumHomeViewHolder.getHeaderLayouts().length - 1 && currentHeader < photos.size(); currentHeader++) {
                final Photo photo = photos.get(currentHeader);

                // Without a main mobile image no picture is loaded, but the title and click
                // handler are still set.
                if (photo.getImageMainMobile() != null) {
                    if(currentHeader == 0) {
                        // The first photo loads its main image directly, with no thumbnail step.
                        Picasso.with(context).load(photo.getImageMainMobile()).placeholder(R.drawable.image_chargement_large).into(albumHomeViewHolder.getHeaderLayouts()[currentHeader].getImageView());
                    } else {
                        // Load the thumbnail first, then the full image on Wi-Fi only
                        final int currentHeaderNumber = currentHeader;
                        Picasso.with(context).load(photo.getImageThumb()).placeholder(R.drawable.image_chargement_large).into(albumHomeViewHolder.getHeaderLayouts()[currentHeader].getImageView(), new Callback() {
                            @Override
                            public void onSuccess() {
                                if (NetworkHelper.getConnectionType(context) == ConnectivityManager.TYPE_WIFI) {
                                    Picasso.with(context).load(photo.getImageMainMobile()).placeholder(R.drawable.image_chargement_large).into(albumHomeViewHolder.getHeaderLayouts()[currentHeaderNumber].getImageView());
                                }
                            }

                            @Override
                            public void onError() {
                                // If the thumbnail fails, getUrlImage is loaded instead, whatever
                                // the connection type.
                                Picasso.with(context).load(photo.getUrlImage()).placeholder(R.drawable.image_chargement_large).into(albumHomeViewHolder.getHeaderLayouts()[currentHeaderNumber].getImageView());
                            }
                        });
                    }
                }

                // Shortened through StringHelper.ellipsize with the 140 limit before it reaches
                // the layout.
                String title = StringHelper.ellipsize(photo.getTitle(), ALBUM_TITLE_MAX_LENGHT, 0);

                albumHomeViewHolder.getHeaderLayouts()[currentHeader].setTitle(title);
                albumHomeViewHolder.getHeaderLayouts()[currentHeader].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event is sent only when the constructor's context is the
                        // application object. The listener gets -1 as the photo index.
                        if(context != null && context instanceof AufApplication) {
                            GoogleAnalyticsHelper.sendEvent((AufApplication)context, "home_action", "album_clicked", "photo");
                        }

                        if(photoClickListener != null) {
                            photoClickListener.onPhotoSelected(-1, photo);
                        }
                    }
                });

            }

            // Index 5 is both the sixth photo and the sixth header layout, so this relies on the
            // holder having at least six layouts.
            if (this.photos.size() > 5) {
                // The last cell shows a blurred thumbnail and opens all albums
                Photo photo = this.photos.get(5);
                if (photo.getImageThumb() != null) {
                    Picasso.with(context).load(photo.getImageThumb()).into(allAlbumsTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The blur runs in a Runnable posted to the image view, so it happens
                            // later on the UI thread and the result is set there; a failed load
                            // leaves the slot as it was.
                            albumHomeViewHolder.getHeaderLayouts()[5].getImageView().post(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmapBlured = BitmapHelper.fastblur(context, bitmap, BLUR_DEFAULT_RADIUS);
                                    albumHomeViewHolder.getHeaderLayouts()[5].getImageView().setImageBitmap(bitmapBlured);
                                }
                            });
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }

                albumHomeViewHolder.getHeaderLayouts()[5].setAllAlbumMode();
                albumHomeViewHolder.getHeaderLayouts()[5].setTitle(context.getResources().getString(R.string.tous_les_albums));
                albumHomeViewHolder.getHeaderLayouts()[5].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlbumActivity_.intent(context).start();
                    }
                });

                albumHomeViewHolder.getHeaderLayouts()[5].getOverlayPlaceHolder().setVisibility(View.GONE);
            }
        }

        // Runs even when photos is null, so the ad is requested on the album cell's first bind
        // whatever the photo state.
        if(!albumAdLoaded) {
            albumHomeViewHolder.getAdView().loadAd(getSmartInfo().getSiteId(), getSmartInfo().getPageId(), getSmartInfo().getFormatNative1(), false);
            albumAdLoaded = true;
        }
    }


    /**
     * Uses the same walk as getThread; for a header position it stops in that header's section
     * with -1 left over, and only the section index is used.
     */
    private void bindHeaderViewHolder(HeaderItemViewHolder holder, int position) {
        TextViewHelper.setFont(context, holder.getTitleTextView(), AufTypeface.SEMI_BOLD);

        int section = 0;
        if(headerFooterEnabled) position--;
        for(int i = 0; i < sections.size(); i++) {

            ArrayList<com.calvifen.community.model.entity.Thread> list = sections.valueAt(i);

            position--;

            if (position < list.size()) {
                break;
            }
            position -= list.size();

            section++;

        }

        // A section without a header item leaves the holder as it was last bound.
        if(section < headerItems.size()) {
            HomeAdapterHeaderItem headerItem = headerItems.get(section);
            holder.getTitleTextView().setText(headerItem.getTitle());
            holder.getActionButton().setText(headerItem.getButtonTitle());
            holder.getActionButton().setOnClickListener(headerItem.getListener());
            holder.getProgressBar().setVisibility(headerItem.isLoaderVisible() ? View.VISIBLE : View.GONE);

        }

    }


    /**
     * Precondition: position must be a thread cell, since get(position) here has none of the null
     * handling getThread has.
     */
    private void bindThreadViewHolder(final ThreadViewHolder holder, int position) {
        int section = 0;
        if(headerFooterEnabled) position--;
        for(int i = 0; i < sections.size(); i++) {
            ArrayList<com.calvifen.community.model.entity.Thread> list = sections.valueAt(i);

            position--;

            if (position < list.size()) {
                break;
            }
            position -= list.size();

            section++;

        }


        final com.calvifen.community.model.entity.Thread thread = sections.valueAt(section).get(position);

        // Deferred with post, so the title is built from the text view on a later UI-thread pass
        // rather than during binding.
        holder.getContentTextView().post(new Runnable() {
            @Override
            public void run() {
                holder.getContentTextView().setText(thread.getSpannedTitle(context, holder.getContentTextView()));
            }
        });


        if(thread.getUser() != null) {

            // A URL containing nopic, in any case, gets the generated letter icon; every other
            // URL, null included, goes to the Picasso branch.
            if(thread.getUser().getUserImageUrl() != null && thread.getUser().getUserImageUrl().toLowerCase().contains("nopic")) {
                holder.getUserLetterView().setVisibility(View.VISIBLE);
                UserIconGenerator.initGenericUserIcon(context, holder.getUserImageView(), holder.getUserLetterView(), thread.getUser().getUsername());
            }
            else {
                holder.getUserLetterView().setVisibility(View.GONE);
                Picasso.with(context).load(thread.getUser().getUserImageUrl()).placeholder(R.drawable.user_nopic_circle).transform(new PicassoCircleTransformation()).into(holder.getUserImageView());
            }
            holder.getUsernameTextView().setText(thread.getUser().getUsername());

            holder.getUserImageView().setOnClickListener(new OnUserIconClickListener(currentActivity.get(), thread.getUser()));
        } else {
            holder.getUserLetterView().setVisibility(View.GONE);
            // Cancelling stops a pending load for a recycled holder from later drawing the
            // previous user's image over the placeholder.
            Picasso.with(context).cancelRequest(holder.getUserImageView());
            holder.getUserImageView().setImageResource(R.drawable.user_nopic_circle);
            holder.getUsernameTextView().setText("");
            holder.getUserImageView().setOnClickListener(null);
        }

        if(thread.getDateLastResponse() != null) {
            String time = thread.getUpdatedDateString(context);
            // A time string containing '-' hides the time view; with no last-response date the
            // view keeps whatever the previous binding set.
            if (time.contains("-")) holder.getPostTimeTextView().setVisibility(View.GONE);
            else {
                holder.getPostTimeTextView().setVisibility(View.VISIBLE);
                holder.getPostTimeTextView().setText(time);
            }
        }


        if(thread.getNbResponses() >= 0) {
            // The count shown is nbResponses minus one: 5 shows as 4.
            String repString = String.format(Locale.getDefault(), this.context.getString(R.string.rep), (thread.getNbResponses()-1));
            holder.getReponseCountTextView().setText(repString);
            holder.getReponseCountTextView().setVisibility(View.VISIBLE);
        } else {
            holder.getReponseCountTextView().setVisibility(View.GONE);
        }

        holder.setOnThreadClickListener(thread, threadSelectionListener);

        // Shows the bubble when responses exceed the last read rank plus one: 8 responses with
        // rank 5 gives 8 > 6, shown; rank 7 gives 8 > 8, hidden.
        if(thread.getLastReadResponseId() >= 0 && thread.getNbResponses() > thread.getLastReadRank()+1) {
            holder.getNewResponseBubble().setVisibility(View.VISIBLE);
        } else {
            holder.getNewResponseBubble().setVisibility(View.GONE);
        }

        // The swipe text and forum button are null-checked, so holders without these views still
        // bind.
        if(holder.getSwipeTextView() != null && thread.getForum() != null) {
            holder.getSwipeTextView().setText(thread.getForum().getTitle());
        }


        if(holder.getForumButton() != null) {
            if(thread.getForum() != null) {
                holder.getForumButton().setVisibility(View.VISIBLE);
                holder.getForumButton().setText(thread.getForum().getTitle());
                holder.getForumButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(forumSelectionListener != null) {
                            forumSelectionListener.onForumSelected(thread.getForum());
                        }
                    }
                });
            } else {
                holder.getForumButton().setVisibility(View.GONE);
            }
        }


    }


        /**
         * Returns null when the view or the list rules out a pick. With heights 100, 200, 400 in
         * list order and a 150 view, 100 is taken, then replaced by 200, which ends the loop; a
         * 500 view ends on 400.
         */
        private Article.MediaImage getBestPhotoUrlForImageView(ImageView imageView, List<Article.MediaImage> medias) {
        Article.MediaImage selectedMedia = null;


        if(imageView != null && medias != null && medias.size() != 0) {

            // Reads the layout height, not the measured one; 0 or a negative layout constant never
            // enters the loop, so null comes back and no image is loaded.
            int imageViewHeight = imageView.getLayoutParams().height;

            int currentHeigth = 0;
            int i = 0;

            // Take the first media at least as tall as the image view, or the last one
            for(;currentHeigth < imageViewHeight && i < medias.size(); i++) {
                selectedMedia = medias.get(i);
                currentHeigth = selectedMedia.getHeight();
            }


        }

        return selectedMedia;
    }


    /**
     * True exactly when getThread finds a thread, so it shares that method's position mapping and
     * logs an error for every non-thread cell.
     */
    public boolean isThreadPosition(int position) {

        com.calvifen.community.model.entity.Thread thread = getThread(position);

        return thread != null;
    }


}
