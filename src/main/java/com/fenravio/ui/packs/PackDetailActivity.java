/*
 * Shows the detail screen for a single pack on its own: it takes the user's pack list and the
 * chosen pack from the launching intent and puts them in a PackDetailFragment. createIntent builds
 * that intent under the same two keys that onCreate reads back, so the two must change together.
 */
package com.fenravio.ui.packs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;

public class PackDetailActivity extends AppCompatActivity {
  public static Intent createIntent(Context context, UserStickerPacks userPacks, Pack pack) {
    return new Intent(context, PackDetailActivity.class)
        .putExtra("user-pack", userPacks)
        .putExtra("pack", pack);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pack_detail);

    // Only on first creation; after recreation the fragment manager restores the existing
    // fragment, and adding another would stack a second copy.
    if (savedInstanceState == null) {
      UserStickerPacks userPacks = getIntent().getParcelableExtra("user-pack");
      Pack pack = getIntent().getParcelableExtra("pack");
      setTitle(pack.name);
      getSupportFragmentManager().beginTransaction().add(R.id.pack_detail_container, PackDetailFragment.newInstance(userPacks, pack)).commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    //noinspection SimplifiableIfStatement
    boolean r;
    // The home button navigates up to the pack list instead of just finishing this screen.
    if (id == android.R.id.home) {
      NavUtils.navigateUpTo(this, new Intent(this, PackListActivity.class));
      r = true;
    } else {
      r = super.onOptionsItemSelected(item);
    }
    return r;
  }
}
