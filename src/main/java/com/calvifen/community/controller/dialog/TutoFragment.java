/*
 * Shows a swipeable tutorial whose pages are layouts added through addView, each one wrapped in a
 * TutoPage fragment that inflates it from its arguments. addView and the inner PagerAdapter share
 * the fragments list, which sets page order and count. resetView binds the adapter and indicator
 * once the views exist, so pages added before that still appear. The fragment hides the host's
 * action bar on attach and shows it again on close; close also notifies the host if the host
 * implements OnCloseTutorialButtonListener. Resuming and every page change report the analytics
 * screen and request an ad.
 */
package com.calvifen.community.controller.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.view.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.tuto_swipe)
public class TutoFragment extends AASmartPapFragment {
    
    /**
     * Argument key that carries each TutoPage's layout resource id.
     */
    protected static final String TUTO_FRAGMENT_RES_LAYOUT_ID_KEY = "TUTO_FRAGMENT_RES_LAYOUT_ID_KEY";

    @ViewById(R.id.titles)
    protected CirclePageIndicator titleIndicator;

    @ViewById(R.id.viewPager)
    protected ViewPager viewPager;
    private PagerAdapter adapter;

    private OnCloseTutorialButtonListener onCloseTutorialButtonListener;

    /**
     * Page fragments in display order; addView appends to it and PagerAdapter reads it by
     * position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onResume() {
        Log.d("AUFCOM", "TutoFragment: onResume");
        super.onResume();
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("tuto");
        }

        loadSmartAd(getSmartInfo());
    }

    @Override
    public void onAttach(Context context) {
        Log.d("AUFCOM", "TutoFragment: onAttach");
        // The host activity is the only source of the listener. If it does not implement the
        // interface, close still restores the action bar but notifies no one.
        if (context instanceof OnCloseTutorialButtonListener) {
            onCloseTutorialButtonListener = (OnCloseTutorialButtonListener) context;
        } else {
            Log.w("AUFCOM", "No onCloseTutorialButtonListener set. It gonna be impossible to close the tutorial");
        }

        super.onAttach(context);

        // The action bar stays hidden while the tutorial is attached and is shown again only in
        // close.
        if (context instanceof AufActivity) {
            if (((AufActivity) context).getSupportActionBar() != null) {
                ((AufActivity) context).getSupportActionBar().hide();
            }
        }
    }

    @AfterViews
    public void resetView() {
        Log.d("AUFCOM", "TutoFragment: resetView");
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(getActivity() != null && getActivity() instanceof AufActivity) {
                    ((AufActivity) getActivity()).setGoogleAnalyticsScreen("tuto");
                }

                //Charge la pub après chaque switch
                loadSmartAd(getSmartInfo());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter.notifyDataSetChanged();
        // The indicator is hidden for zero or one page. It is computed from the page count at this
        // point only, so pages added later leave it unchanged.
        titleIndicator.setVisibility(fragments.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Click(R.id.close_button)
    protected void close() {
        Log.d("AUFCOM", "TutoFragment: close");

        if (getActivity() != null && getActivity() instanceof AufActivity
                && ((AufActivity) getActivity()).getSupportActionBar() != null) {
            ((AufActivity) getActivity()).getSupportActionBar().show();
        }

        if (onCloseTutorialButtonListener != null) {
            onCloseTutorialButtonListener.onCloseTutorialButtonClicked();
        }
    }

    /**
     * With REUSE the body runs at once when already on the UI thread and is posted there
     * otherwise, so the list and the adapter are only touched on that thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void addView(@LayoutRes int layout) {
        Log.d("AUFCOM", "TutoFragment: addView");

        TutoPage tutoFragment = new TutoPage();
        Bundle args = new Bundle();
        args.putInt(TUTO_FRAGMENT_RES_LAYOUT_ID_KEY, layout);
        tutoFragment.setArguments(args);
        fragments.add(tutoFragment);
        // Before the views exist there is no adapter yet; resetView then picks up the pages
        // already in the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Supplies no Smart info, so both loadSmartAd calls pass null.
     */
    @Override
    protected Smart getSmartInfo() {
        return null;
    }

    /**
     * Non-static so it can read the enclosing fragment's list. FragmentPagerAdapter calls getItem
     * only for positions whose fragment it has not already attached.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("AUFCOM", "PagerAdapter: getCount:" + fragments.size());
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            Log.d("AUFCOM", "PagerAdapter: getCount:" + fragments.size());
            return fragments.size();
        }

    }

    /**
     * Static and with only the default constructor so the framework can re-create it; the layout
     * id lives in its arguments so that it survives re-creation.
     */
    public static class TutoPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d("AUFCOM", "tutoPage: onCreateView");
            View view = null;
            Bundle args = getArguments();
            // Without the key no view is inflated and null is returned, which leaves the page
            // empty.
            if(args != null && args.containsKey(TUTO_FRAGMENT_RES_LAYOUT_ID_KEY)) {
                int resId = args.getInt(TUTO_FRAGMENT_RES_LAYOUT_ID_KEY, 0);
                view = inflater.inflate(resId, container, false);
            }

            return view;
        }

    }

    /**
     * Interface listener that expose the onCloseTutorial button (the deal button at the end of the tutorial).
     */
    public interface OnCloseTutorialButtonListener {
        /**
         * Called when the close tutorial button has been clicked. (Deal button at the end of the tutorial)
         */
        void onCloseTutorialButtonClicked();
    }
}
