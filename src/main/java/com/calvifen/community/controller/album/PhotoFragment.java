/*
 * Shows one album photo in a zoomable PhotoView with an overlay holding its title and HTML
 * description, and slides that overlay in or out. The photo, textVisible and position arguments
 * are set before any view exists. Once views are bound, resetView loads the image with Picasso,
 * fills in the texts and places the overlay through updateTextVisibility. Taps on the image report
 * the page position to the host activity when it implements OnPhotoTapListener. showText and
 * hideText animate the overlay's alpha and y over 420 ms, while updateTextVisibility moves it at
 * once.
 */
package com.calvifen.community.controller.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.album.listener.OnPhotoTapListener;
import com.calvifen.community.model.entity.Photo;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@EFragment(R.layout.fragment_photo)
public class PhotoFragment extends SmartFragmentV4 {

    @FragmentArg("photo_key")
    protected Photo photo;

    @FragmentArg
    protected boolean textVisible = true;

    @FragmentArg
    protected int position;

    @ViewById(R.id.imageView)
    protected PhotoView imageView;

    @ViewById(R.id.title_textview)
    protected TextView titleTextView;

    @ViewById(R.id.desciption_textview)
    protected TextView desciptionTextView;

    @ViewById(R.id.info_container)
    protected View infoContainer;

    /**
     * A weak reference does not keep the host reachable, so it may be null (host is not a
     * listener) or cleared; both cases are checked before every tap callback.
     */
    protected WeakReference<OnPhotoTapListener> onPhotoTapListenerRef;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SmartActivityBase) {
            ((SmartActivityBase) context).addSmartInfoProvider(this);
        }

        if (context instanceof OnPhotoTapListener) {
            this.onPhotoTapListenerRef = new WeakReference<>((OnPhotoTapListener) context);
        }
    }

    @AfterViews
    protected void resetView() {
        // A null photo or a missing view ends setup early with a log entry, and
        // setSmartReady(true) still runs afterwards.
        try {
            String url = photo.getImageMainMobile();
            Picasso.with(getContext()).load(url).into(imageView);

            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    if (onPhotoTapListenerRef != null && onPhotoTapListenerRef.get() != null) {
                        onPhotoTapListenerRef.get().photoTap(position);
                    }
                }
            });

            // Keeps enclosing containers from intercepting touches, so pinch and pan gestures
            // reach the PhotoView.
            imageView.getParent().requestDisallowInterceptTouchEvent( true );


            if(titleTextView!=null){
                titleTextView.setText(photo.getTitle());
            }


            if(desciptionTextView!=null){
                // Parses the description's markup into styled spans rather than showing raw tags.
                Spanned spanned = Html.fromHtml(photo.getText());
                desciptionTextView.setText(spanned);
            }


            // Positioning the overlay needs the fragment's root view, so alpha and position are
            // left alone until it exists.
            if (getView() == null) {
                return;
            }

            setInfoContainerAlpha();
            updateTextVisibility(textVisible);
        }catch (NullPointerException e){
            Log.e("AUFCOM", "Error while updating fragment view", e);
        }

        setSmartReady(true);
    }

    protected void setInfoContainerAlpha() {
        if (textVisible) {
            infoContainer.setAlpha(1);
        } else {
            infoContainer.setAlpha(0);
        }
    }

    /**
     * Target y puts the overlay's bottom at the image's bottom, shifted by the root view's own y;
     * for example image 1600, root y 0, container 300 gives 1300. It fades from 0 to 1 while
     * moving from the current y.
     */
    public void showText() {
        if (imageView != null) {
            int viewHeight = imageView.getMeasuredHeight();
            int containerHeight = infoContainer.getMeasuredHeight();

            final float positionVisible = viewHeight + getView().getY() - containerHeight;

            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(infoContainer, "alpha", 0f, 1f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(infoContainer, "y", infoContainer.getY(), positionVisible);
            animY.setDuration(420);
            animAlpha.setDuration(420);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animAlpha).with(animY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view can be torn down during the 420 ms, which nulls infoContainer, so
                    // the final values are set only if it is still there.
                    if (infoContainer == null) {
                        return;
                    }
                    infoContainer.setY(positionVisible);
                    infoContainer.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Moves the overlay's top to the root's height, just below the visible area, and fades it out.
     * It is skipped when it already sits there, e.g. height 1600 and y 1600.
     */
    public void hideText() {
        View parentView = getView();
        if (parentView != null) {
            int viewHeight = parentView.getMeasuredHeight();

            if (infoContainer.getY() != viewHeight) {
                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(infoContainer, "alpha", 1f, 0f);
                ObjectAnimator animY = ObjectAnimator.ofFloat(infoContainer, "y", infoContainer.getY(), viewHeight);
                animY.setDuration(420);
                animAlpha.setDuration(420);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animAlpha).with(animY);
                animatorSet.start();
            }
        }
    }

    /**
     * Runs after argument injection but before views exist, so at this point it mainly records
     * textVisible.
     */
    @AfterInject
    public void argsLoaded() {
        updateTextVisibility(textVisible);
    }

    /**
     * ENQUEUE posts the call to the main thread queue even when it is already running there.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void updateTextVisibility(boolean visible) {
        textVisible = visible;

        if (getView() == null) {
            return;
        }

        setInfoContainerAlpha();

        if (infoContainer != null) {
            // Posting waits for layout, so measured heights are valid. For example root 1600 and
            // container 300 give y 1300 when visible and 1600 when hidden.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // The view may be destroyed between posting and running.
                    if (getView() == null || infoContainer == null) {
                        return;
                    }

                    float yPosition = textVisible ? (getView().getMeasuredHeight() - infoContainer.getMeasuredHeight()) : getView().getMeasuredHeight();
                    infoContainer.setY(yPosition);
                }
            });
        }
    }

    @Override
    public SmartInfo getSmartInfo() {
        return null;
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // An empty array, so no ad views are reported.
        return new SmartAdViewReference[0];
    }
}
