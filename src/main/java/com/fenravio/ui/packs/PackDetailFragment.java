/*
 * Shows one sticker pack with its logo, name, author, description and a sticker grid, plus a
 * button that adds the pack to the user's packs or removes it. The button's look follows whether
 * userPacks contains the pack. A click disables it and calls the API, and the callback then
 * replaces userPacks with the server's list and re-enables the button. userPacks is saved across
 * recreation, while pack always comes from the arguments.
 */
package com.fenravio.ui.packs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravio.library.FenravioImageLoader;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.GridDivider;
import com.fenravio.ui.picker.StickerGridAdapter;

public class PackDetailFragment extends Fragment implements View.OnClickListener {
  /**
   * Handler of the creating thread, used to delay the button's switch to its remove state after an
   * add.
   */
  private Handler handler = new Handler();
  private UserStickerPacks userPacks;
  private Pack pack;
  private RecyclerView recyclerView;
  private ImageView image;
  private Button state;
  private TextView name;
  private TextView description;
  private TextView author;

  /**
   * On success the returned list becomes userPacks and the button offers add again; on failure it
   * returns to offering remove, since the pack is still held.
   */
  private Callback<UserStickerPacks> deleteCallback = new Callback<UserStickerPacks>() {
    @Override
    public void success(UserStickerPacks userStickerPacks) {
      userPacks = userStickerPacks;
      state.setEnabled(true);
      state.setBackgroundResource(R.drawable.fenravio_pack_detail_add);
      state.setText(R.string.fenravio_pack_add);
    }

    @Override
    public void failure(RuntimeException e) {
      state.setEnabled(true);
      state.setBackgroundResource(R.drawable.fenravio_pack_detail_had);
      state.setText(R.string.fenravio_pack_remove);
    }
  };
  /**
   * On success the button shows the added text for 3000 ms and stays disabled until the delayed
   * switch to remove, so it can't be pressed again meanwhile; on failure it offers add again.
   */
  private Callback<UserStickerPacks> addCallback = new Callback<UserStickerPacks>() {
    @Override
    public void success(UserStickerPacks userStickerPacks) {
      userPacks = userStickerPacks;
      state.setText(R.string.fenravio_pack_added);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          state.setEnabled(true);
          state.setBackgroundResource(R.drawable.fenravio_pack_detail_had);
          state.setText(R.string.fenravio_pack_remove);
        }
      }, 3000);
    }

    @Override
    public void failure(RuntimeException e) {
      state.setEnabled(true);
      state.setBackgroundResource(R.drawable.fenravio_pack_detail_add);
      state.setText(R.string.fenravio_pack_add);
    }
  };

  /**
   * Stores both objects as parcelable arguments under the keys that onCreate reads.
   */
  public static PackDetailFragment newInstance(UserStickerPacks userPacks, Pack pack) {
    PackDetailFragment fragment = new PackDetailFragment();
    Bundle args = new Bundle();
    args.putParcelable("user-pack", userPacks);
    args.putParcelable("pack", pack);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state takes priority over the arguments, so a list changed by add or remove survives
    // recreation instead of reverting to the one passed in.
    if (savedInstanceState != null && savedInstanceState.containsKey("user-pack")) {
      userPacks = savedInstanceState.getParcelable("user-pack");
    } else if (getArguments().containsKey("user-pack")) {
      userPacks = getArguments().getParcelable("user-pack");
    }

    // pack is not saved in onSaveInstanceState; it is read from the arguments on every creation.
    if (getArguments().containsKey("pack")) {
      pack = getArguments().getParcelable("pack");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("user-pack", userPacks);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pack_detail, container, false);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    name = (TextView) view.findViewById(R.id.fenravio_pack_name);
    description = (TextView) view.findViewById(R.id.fenravio_pack_description);
    author = (TextView) view.findViewById(R.id.fenravio_pack_author);
    state = (Button) view.findViewById(R.id.fenravio_pack_state);
    image = (ImageView) view.findViewById(R.id.fenravio_pack_image);
    recyclerView = (RecyclerView) view.findViewById(android.R.id.list);

    state.setOnClickListener(this);

    // The header views are filled from pack alone, so pack has to be set by onCreate before the
    // view is built.
    name.setText(pack.name);
    author.setText(pack.author);
    description.setText(pack.description);
    FenravioImageLoader.get().loadPackImage(pack, image, StickerSize.LARGE);
    // Sets the button from current membership; after recreation this reflects the saved userPacks,
    // not the original arguments.
    setFinalState();

    // The column count comes from resources, so it can differ between screen configurations.
    int columnCount = getResources().getInteger(R.integer.column_count);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
    recyclerView.addItemDecoration(new GridDivider(getActivity()));
    // The first argument joins a prefix with the pack id, for example pack 42 gives
    // sticker_pack_42.
    StickerGridAdapter adapter = new StickerGridAdapter("sticker_pack_" + pack.id, pack.stickers);
    adapter.setStickerSize(StickerSize.LARGE);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Changes only background and text; enabling is left to the click handler and the API callbacks.
   */
  private void setFinalState() {
    if (userPacks != null && userPacks.contain(pack)) {
      state.setBackgroundResource(R.drawable.fenravio_pack_detail_had);
      state.setText(R.string.fenravio_pack_remove);
    } else {
      state.setBackgroundResource(R.drawable.fenravio_pack_detail_add);
      state.setText(R.string.fenravio_pack_add);
    }
  }

  public void onClick(View v) {
    if (v.getId() == R.id.fenravio_pack_state) {
      state.setEnabled(false);
      // Removal needs the user's own entry, found by pack id, while adding needs only the pack
      // itself.
      if (userPacks != null && userPacks.contain(pack)) {
        state.setText(R.string.fenravio_pack_removing);
        FenravioApi.get().deleteUserPack(userPacks.getUserPack(pack), deleteCallback);
      } else {
        state.setText(R.string.fenravio_pack_adding);
        FenravioApi.get().addPackForUser(pack, addCallback);
      }
    }
  }
}
