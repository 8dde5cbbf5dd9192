/*
 * Fills a grid of nine article tiles and hosts one ad view. On each resume it builds the ad
 * reference and asks ArticleWS for nine home-screen articles, with itself as the listener. When
 * the list arrives on the UI thread, each article's title and a size-matched image go into the
 * slot with the same index. Each tile then forwards clicks to the attached
 * ArticleSelectionListener, and a failed request only shows the default error message.
 */
package com.calvifen.community.controller.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.home.listeners.ArticleSelectionListener;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.webservice.ArticleWS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_buzz)
public class BuzzFragment extends SmartFragmentV4 implements ModelReceptionListener
{
    @App
    protected AufApplication application;
    @ViewById(R.id.ad_buzz)
    protected SASAdView adView;

    /**
     * Set in onAttach only when the host activity implements the interface; while it is null, tile
     * clicks do nothing.
     */
    protected ArticleSelectionListener articleSelectionListener;
    /**
     * Built in onResume; getSmartViewReferences wraps whatever it holds at call time, so it holds
     * null before the first resume.
     */
    private SmartAdViewReference smartAdViewReference;
    public static final int AD_POSITION = 3;

    /**
     * The three arrays are parallel: index i names the container, image and title views of slot i,
     * and their length of nine caps how many articles are shown.
     */
    private int[] containerResId = new int[]{R.id.news_container_1, R.id.news_container_2, R.id.news_container_3, R.id.news_container_4, R.id.news_container_5,
            R.id.news_container_6, R.id.news_container_7, R.id.news_container_8, R.id.news_container_9};

    private int[] imageResId = new int[]{R.id.news_image_1, R.id.news_image_2, R.id.news_image_3, R.id.news_image_4, R.id.news_image_5,
            R.id.news_image_6, R.id.news_image_7, R.id.news_image_8, R.id.news_image_9};

    private int[] textResId = new int[]{R.id.news_title_1, R.id.news_title_2, R.id.news_title_3, R.id.news_title_4, R.id.news_title_5,
            R.id.news_title_6, R.id.news_title_7, R.id.news_title_8, R.id.news_title_9};

    @Override
    public void onResume()
    {
        super.onResume();

        smartAdViewReference = new SmartAdViewReference(adView, getSmartInfo().getFormatNative2());

        // Asks for nine articles to match the nine slots; the answer comes back through
        // onReceptionCompleted or onReceptionFailed.
        ArticleWS.getArticleListForHomeScreen(application, 9, this);

        setSmartReady(false);
        setSmartReady(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof ArticleSelectionListener)
            articleSelectionListener = (ArticleSelectionListener) activity;
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource)
    {
        // The response can arrive after the fragment's view is gone, so getView() is checked
        // before any lookup; a result that is not a List is ignored.
        if (receivedObject != null && receivedObject instanceof List && getView() != null)
        {
            final List<Article> listArticles = (List<Article>) receivedObject;

            // Stops at the shorter bound: with 12 articles only slots 0 to 8 are filled, and with
            // 4 articles slots 4 to 8 keep their previous content.
            for (int i = 0; i < listArticles.size() && i < imageResId.length; i++)
            {
                View container = getView().findViewById(containerResId[i]);
                ImageView imageView = ((ImageView) getView().findViewById(imageResId[i]));
                TextView textView = ((TextView) getView().findViewById(textResId[i]));
                // Final so the click listener below captures this slot's article.
                final Article article = listArticles.get(i);

                textView.setText(article.getTitle());

                final Article.MediaImage image = getBestPhotoUrlForImageView(imageView, article.getMedias());

                if (image != null)
                    ImageLoader.getInstance().displayImage(image.getUrl(), imageView);

                container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (articleSelectionListener != null)
                            articleSelectionListener.onArticleClicked(article);
                    }
                });
            }
        }
    }

    /**
     * Walks the media in list order and keeps the first one whose height reaches the ImageView's
     * layout height, or the last one if none does. For example, heights 100, 200, 400 with a view
     * height of 250 pick 400, and heights 100, 200 pick 200. Returns null for a null view or a
     * null or empty list.
     */
    private Article.MediaImage getBestPhotoUrlForImageView(ImageView imageView, List<Article.MediaImage> medias)
    {
        Article.MediaImage selectedMedia = null;

        if (imageView != null && medias != null && medias.size() != 0)
        {
            final int imageViewHeight = imageView.getLayoutParams().height;
            int currentHeigth = 0;
            int i = 0;

            while (currentHeigth < imageViewHeight && i < medias.size())
            {
                selectedMedia = medias.get(i);
                currentHeigth = selectedMedia.getHeight();
                i++;
            }

            // Reached when the loop never ran, which happens when the layout height is 0 or
            // negative (match_parent and wrap_content are negative). For connection type 0 the
            // third media is used when there are more than two, else the first; for any other type
            // the last.
            if (selectedMedia == null && medias.size() > 0)
            {
                if (NetworkHelper.getConnectionType(getActivity()) == 0)
                {
                    int position = medias.size() <= 2 ? 0 : 2;
                    selectedMedia = medias.get(position);
                }
                else
                    selectedMedia = medias.get(medias.size() - 1);
            }
        }

        return selectedMedia;
    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource)
    {
        AufAppMsg.showDefaultErrorText(getContext(), getView());
    }

    @Override
    public com.calvifen.common.smart.object.SmartInfo getSmartInfo()
    {
        return SmartAdServerAction.createSmartForHome(getContext());
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences()
    {
        return new SmartAdViewReference[]{smartAdViewReference};
    }
}
