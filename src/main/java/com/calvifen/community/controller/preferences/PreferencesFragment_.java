/*
 * Fills PreferencesFragment's view fields and click handlers once its view exists, and gives it
 * the application instance. onCreate makes this fragment's own notifier current while init_
 * registers the fragment as a listener and assigns application, then puts the earlier notifier
 * back. onCreateView keeps the parent's view or inflates fragment_preferences. onViewCreated fires
 * the notifier, and onViewChanged then looks up the three views, attaches the copy button and list
 * item listeners, and calls resetView. onDestroyView drops the view and those fields, and
 * builder() creates instances that carry arguments.
 */
package com.calvifen.community.controller.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PreferencesFragment that binds the views, wires the database copy button and the
 * list clicks, and injects the application. Create it through builder().
 */
public final class PreferencesFragment_
    extends PreferencesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment: listeners registered during onCreate land here, and onViewCreated
     * fires it, so the views are bound each time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whichever notifier was current, and it is restored after
        // super.onCreate so listeners registered by other components do not end up on this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so application is already assigned when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's own view takes precedence, and inflation happens only when it returns null;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_preferences, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view hierarchy be released and makes internalFindViewById
        // return null; onViewChanged assigns the fields again if a new view is created.
        contentView_ = null;
        infoVersionTextView = null;
        listview = null;
        copyDatabase = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PreferencesFragment_.FragmentBuilder_ builder() {
        return new PreferencesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout yields null, and the checks below then skip attaching its
        // listener.
        infoVersionTextView = ((TextView) hasViews.internalFindViewById(R.id.info_version));
        listview = ((ListView) hasViews.internalFindViewById(R.id.listView));
        copyDatabase = ((Button) hasViews.internalFindViewById(R.id.copy_database));
            if (copyDatabase!= null) {
                copyDatabase.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PreferencesFragment_.this.copyDatabaseOnSdCard();
                    }

                }
                );
            }
        if (listview!= null) {
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The parent receives the clicked position.
                    PreferencesFragment_.this.selectItem(position);
                }

            }
            );
        }
        // Runs after every field is assigned, so resetView sees the current views.
        resetView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PreferencesFragment_.FragmentBuilder_, PreferencesFragment>
    {


        @Override
        public PreferencesFragment build() {
            PreferencesFragment_ fragment_ = new PreferencesFragment_();
            // The instance is this subclass even though build() returns PreferencesFragment, so
            // the binding in this class still happens; args holds whatever was set on the builder.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
