/*
 * Shows the pack list and routes a selected pack either into a detail fragment beside the list or
 * into a separate PackDetailActivity. The layout decides the mode: if it contains the detail
 * container, the screen is two-pane. In single-pane mode the pack's image, name and author views
 * carry over to the detail screen through a shared-element scene transition.
 */
package com.fenravio.ui.packs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;

public class PackListActivity extends AppCompatActivity implements PackListFragment.Callback {
  /**
   * Set once in onCreate from the inflated layout; false means single-pane.
   */
  private boolean mTwoPane;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pack_list);

    if (findViewById(R.id.pack_detail_container) != null) {
      // The detail container view is only present in the
      // two-pane layouts. If this view is present, then the
      // activity should be in two-pane mode.
      mTwoPane = true;

      // In two-pane mode, list items should be given the
      // 'activated' state when touched.
      PackListFragment fragment = (PackListFragment) getSupportFragmentManager().findFragmentById(R.id.pack_list);
      // Keeps the touched row highlighted, which matters only when its detail is shown alongside
      // the list.
      fragment.setActivateOnItemClick(true);
    }
  }

  public void onPackSelected(UserStickerPacks userPacks, Pack pack, View image, View name, View author) {
    if (mTwoPane) {
      PackDetailFragment fragment = PackDetailFragment.newInstance(userPacks, pack);
      // Uses replace rather than add, so selecting another pack swaps out the previous detail
      // fragment.
      getSupportFragmentManager().beginTransaction().replace(R.id.pack_detail_container, fragment).commit();
    } else {
      Intent detailIntent = PackDetailActivity.createIntent(this, userPacks, pack);

      // Each shared view is paired with a transition name from resources; the detail layout has to
      // use the same names for those views to animate across.
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                                                                         Pair.create(image, getString(R.string.fenravio_transition_pack_image)),
                                                                                         Pair.create(name, getString(R.string.fenravio_transition_pack_name)),
                                                                                         Pair.create(author, getString(R.string.fenravio_transition_pack_author)));
      ActivityCompat.startActivity(this, detailIntent, options.toBundle());
    }
  }

  /**
   * Opens the library from any context with a plain explicit intent.
   */
  public static void showLibrary(Context context) {
    context.startActivity(new Intent(context, PackListActivity.class));
  }

  @Override
  public void finish() {
    super.finish();
    // Called after super.finish so the exit uses a fade-in and the custom gallery exit animation
    // instead of the default.
    overridePendingTransition(R.anim.abc_fade_in, R.anim.fenravio_gallery_exit);
  }
}
