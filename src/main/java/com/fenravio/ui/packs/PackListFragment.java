/*
 * Shows a scrollable list of sticker packs, each row with a button that adds that pack to the
 * user's collection. Every resume sends two independent requests: one for the packs the user owns,
 * and one for all packs, with the fragment itself as the callback for the second. Both results go
 * into fields that the inner adapter reads on every bind, so whichever response arrives last still
 * triggers a rebind that shows each row as owned or addable. Row clicks reach the hosting activity
 * through the Callback interface, which onAttach requires and onDetach clears.
 */
package com.fenravio.ui.packs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravio.library.FenravioImageLoader;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PackListFragment extends Fragment implements com.fenravio.library.api.Callback<List<Pack>> {

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of pack
     * selections.
     */
    public interface Callback {

        /**
         * Called when any pack element is selected.
         */
        void onPackSelected(UserStickerPacks userPacks, Pack pack, View image, View name,
                            View author);
    }

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Starts at INVALID_POSITION, and onSaveInstanceState writes it out only once it holds some
     * other value.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    private RecyclerView recyclerView;
    private View emptyView;
    private View loadingView;
    private PackAdapter adapter;

    private Callback callback;
    /**
     * Null until the user-packs request succeeds; binding treats null as owning nothing, so every
     * row then shows the enabled add button.
     */
    private UserStickerPacks userPacks;
    /**
     * Starts empty so getItemCount returns 0 before the pack list arrives; success later replaces
     * the reference with the list it receives.
     */
    private List<Pack> packs = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pack_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        loadingView = view.findViewById(R.id.loading);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PackAdapter();
        recyclerView.setAdapter(adapter);

        // Order matters: showList runs second and overrides the list and empty-view visibility set
        // by showLoading. Until a response arrives the list is hidden and both the loading view
        // and the empty view are shown.
        showLoading(true);
        showList(false);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment refetches both the owned packs and
        // the full pack list.
        loadPacks();
    }

    private void loadPacks() {
        // The two requests are independent and may complete in either order; each success notifies
        // the adapter, so rows rebind against whatever both fields hold at that moment.
        FenravioApi.get().getUserPacks(new com.fenravio.library.api.Callback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks result) {
                userPacks = result;
                // Rebinds the rows already shown so their buttons reflect the new ownership set.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RuntimeException error) {
            }
        });

        FenravioApi.get().getPacks(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, not at the first click, when the host cannot receive pack
        // selections.
        if (!(activity instanceof Callback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callback = (Callback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a row click after detach finds null and skips the selection call.
        callback = null;
    }

    @Override
    public void success(List<Pack> packs) {
        // Replaces the adapter's backing list; getItemCount and onBindViewHolder read this field
        // directly.
        this.packs = packs;
        loadingView.setVisibility(View.GONE);
        // Ends with the list visible and both the empty and loading views hidden.
        showList(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void failure(RuntimeException error) {
        // Trace: showLoading(false) shows the list and empty view and hides loading, then
        // showList(false) hides the list again, leaving only the empty view.
        showLoading(false);
        showList(false);
    }

    /**
     * true shows only the spinner; false shows the list and empty view. Callers follow it with
     * showList to settle which of those two stays visible.
     */
    private void showLoading(boolean show) {
        recyclerView.setVisibility(show? View.GONE : View.VISIBLE);
        emptyView.setVisibility(show? View.GONE : View.VISIBLE);
        loadingView.setVisibility(show? View.VISIBLE : View.GONE);
    }

    private void showList(boolean show) {
        recyclerView.setVisibility(show? View.VISIBLE : View.GONE);
        emptyView.setVisibility(show? View.GONE : View.VISIBLE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState
                    .putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
    }

    /**
     * Binds rows from the fragment's packs and userPacks fields, so it has to be notified after
     * either field changes.
     */
    private class PackAdapter extends RecyclerView.Adapter<PackHolder> {
        @Override
        public PackHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.fenravio_pack_list_item, viewGroup, false);
            return new PackHolder(view);
        }

        @Override
        public void onBindViewHolder(final PackHolder packHolder, int position) {
            final Pack pack = packs.get(position);
            // Records which pack the holder currently shows, so request callbacks started from an
            // earlier bind can tell that the holder has since been recycled.
            packHolder.pack = pack;
            packHolder.name.setText(pack.name);
            packHolder.author.setText(pack.author);

            FenravioImageLoader.get().loadPackImage(pack, packHolder.image, StickerSize.LARGE);

            // Clears a spinner that a recycled holder may still show from an add request made for
            // its previous pack.
            packHolder.loading.setVisibility(View.GONE);
            // An owned pack gets a disabled check button so it cannot be added twice; every other
            // case, including userPacks still null, gets the enabled add button.
            if (userPacks != null && userPacks.contain(pack)) {
                packHolder.button.setEnabled(false);
                packHolder.button.setBackgroundResource(R.drawable.fenravio_pack_list_had);
                packHolder.button.setImageResource(R.drawable.ic_check_white_24dp);
            } else {
                packHolder.button.setEnabled(true);
                packHolder.button.setBackgroundResource(R.drawable.fenravio_pack_list_add);
                packHolder.button.setImageResource(R.drawable.ic_add_white_24dp);
            }

            packHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Hands over the row's image, name and author views along with the current
                        // owned-packs result, which may be null.
                        callback.onPackSelected(userPacks, pack, packHolder.image, packHolder.name, packHolder.author);
                    }
                }
            });

            // Captures both the holder and the pack bound now, because by the time the add request
            // finishes the holder may show a different row.
            final com.fenravio.library.api.Callback<UserStickerPacks> userStickerPackCallback =
                    new com.fenravio.library.api.Callback<UserStickerPacks>() {
                        @Override
                        public void success(UserStickerPacks result) {
                            // Stored before the recycle check so the fresh ownership set is kept
                            // whichever branch follows.
                            userPacks = result;
                            // The holder now shows a different pack, so instead of editing its
                            // views, all rows are rebound from the updated userPacks.
                            if (packHolder.pack != pack) {
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            packHolder.loading.setVisibility(View.GONE);
                            packHolder.button.setEnabled(false);
                            packHolder.button.setBackgroundResource(R.drawable.fenravio_pack_list_had);
                            packHolder.button.setImageResource(R.drawable.ic_check_white_24dp);
                        }

                        @Override
                        public void failure(RuntimeException error) {
                            // For a recycled holder there is nothing to restore, and userPacks has
                            // not changed, so no rebind is needed.
                            if (packHolder.pack != pack) {
                                return;
                            }
                            packHolder.loading.setVisibility(View.GONE);
                            // Restores the add icon that the click cleared; the button was never
                            // disabled, so the user can tap again.
                            packHolder.button.setBackgroundResource(R.drawable.fenravio_pack_list_add);
                            packHolder.button.setImageResource(R.drawable.ic_add_white_24dp);
                        }
                    };
            packHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the spinner in place of the button icon until the callback restores or
                    // replaces the icon.
                    packHolder.loading.setVisibility(View.VISIBLE);
                    packHolder.button.setImageDrawable(null);
                    FenravioApi.get().addPackForUser(pack, userStickerPackCallback);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }
    }

    private class PackHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView author;
        ImageView image;
        ImageButton button;
        View loading;
        Pack pack;

        public PackHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.fenravio_pack_name);
            author = (TextView) itemView.findViewById(R.id.fenravio_pack_author);
            image = (ImageView) itemView.findViewById(R.id.fenravio_pack_image);
            button = (ImageButton) itemView.findViewById(R.id.fenravio_pack_state);
            loading = itemView.findViewById(R.id.fenravio_pack_state_loading);
        }
    }
}
