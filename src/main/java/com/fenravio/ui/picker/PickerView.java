/*
 * A picker panel that pairs a row of radio-button tabs with a ViewPager of sticker grids, where
 * each tab's id equals its page position. Whenever the window becomes visible the tabs are rebuilt
 * by a chain of requests: recent, then popular, then the user's packs. Each step feeds the pager
 * adapter, adds its tab and starts the next step only on success. A generation counter lets
 * callbacks from an earlier rebuild detect that they are stale and return. Tab checks move the
 * pager and page changes check the tab, and two helpers swap between the soft keyboard and the
 * panel after a short delay.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;

import java.util.List;

public class PickerView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private PickerCallback callback;

    private ViewPager viewPager;
    private RadioGroup packContainer;
    private Button galleryButton;
    /**
     * Public so that StickerGridAdapter can push an updated recent list into it after a sticker is
     * picked.
     */
    public StickerPagerAdapter adapter;

    private int packTextColor;
    private final Typeface typeface;
    /**
     * Created on the constructing thread, so the delayed runnables in the keyboard helpers run on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Incremented on each rebuild; a request callback acts only if the value it captured still
     * matches.
     */
    private int tabsGeneration;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fenravio_picker, this);

        // Layout previews use a fixed colour instead of reading the resource.
        if (isInEditMode()) {
            packTextColor = Color.parseColor("#474953");
        } else {
            packTextColor = getResources().getColor(R.color.fenravio_picker_pack_text);
        }
        typeface = Fenravio.get().getPackFont();

        viewPager = (ViewPager) findViewById(R.id.fenravio_pager);
        packContainer = (RadioGroup) findViewById(R.id.fenravio_pack_container);
        galleryButton = (Button) findViewById(R.id.fenravio_pack_gallery);
        // Without the pack container, construction stops here: the pager adapter, page listener
        // and gallery listener are never set, and adapter stays null.
        if (packContainer == null) {
            return;
        }

        adapter = new StickerPagerAdapter();
        adapter.setPicker(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        galleryButton.setTypeface(typeface);
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGalleryClicked();
                }
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each change to visible rebuilds the tabs from fresh server data.
        if (visibility == View.VISIBLE) {
            addPacksTabs();
        }
    }

    public void setPickerCallback(PickerCallback pickerCallback) {
        this.callback = pickerCallback;
        // Forwards the callback so that sticker pages created later pass it to their grids; this
        // relies on the adapter created in the constructor.
        adapter.setCallback(callback);
    }

    private void addPacksTabs() {
        // Old tabs are removed and then the generation is incremented, so any callback still
        // running from the previous build returns without adding a duplicate tab.
        packContainer.removeAllViews();
        tabsGeneration++;

        addUserRecent();

        packContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, final int i) {
                // The checked radio id is used directly as a page index, which works because
                // createPackTab gives each tab its page position as its id.
                viewPager.setCurrentItem(i);
            }
        });
    }

    private void addUserRecent() {
        final int generation = tabsGeneration;
        // A failure ends the chain here, so neither the popular tab nor the user-pack tabs are
        // added in this build.
        FenravioApi.get().getRecent(new Callback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> recent) {
                if (generation != tabsGeneration) {
                    return;
                }
                // Gives the pager adapter its page 0 list, matching the tab created next with id
                // 0.
                adapter.setRecent(recent);

                View tab = createPackTab('#', 0);
                packContainer.addView(tab);

                // Started only after recent succeeds, which keeps the tabs added in id order 0, 1,
                // 2 and onwards.
                addPopular();
            }

            @Override
            public void failure(RuntimeException error) {
            }
        });
    }

    private void addPopular() {
        final int generation = tabsGeneration;
        FenravioApi.get().getPopular(new Callback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> popular) {
                if (generation != tabsGeneration) {
                    return;
                }
                adapter.setPopular(popular);

                View tab = createPackTab('$', 1);
                packContainer.addView(tab);

                addUserPacks();
            }

            @Override
            public void failure(RuntimeException error) {
            }
        });
    }

    private void addUserPacks() {
        final int generation = tabsGeneration;
        FenravioApi.get().getUserPacks(new Callback<UserStickerPacks>() {
            @Override
            public void success(UserStickerPacks stickerPacks) {
                if (generation != tabsGeneration) {
                    return;
                }
                final List<UserPack> userPacks = stickerPacks.userPacks;
                adapter.setUserPacks(userPacks);

                for (int i = 0; i < userPacks.size(); i++) {
                    UserPack userPack = userPacks.get(i);

                    // User packs start at id 2, after recent and popular. For example, the third
                    // pack (i = 2) gets tab id 4 and maps to page 4, which the pager adapter reads
                    // as packs.get(2). The icon id is cast to a char and drawn as a single glyph
                    // in the pack font.
                    View tab = createPackTab((char)userPack.pack.icon_id, i + 2);
                    packContainer.addView(tab);
                }
                // Checks tab 0; through the checked-change listener this shows the recent page.
                packContainer.check(0);
            }

            @Override
            public void failure(RuntimeException error) {
                // Even when the user packs fail, tab 0 is still checked so the pager shows a page.
                packContainer.check(0);
            }
        });
    }

    private View createPackTab(char icon_id, int tabId) {
        RadioButton packTextView = new RadioButton(getContext());
        int packPixelSize = (int) getResources().getDimension(R.dimen.fenravio_picker_pack);
        // Square tab whose side comes from a dimension resource.
        packTextView.setLayoutParams(new LayoutParams(packPixelSize, packPixelSize));
        packTextView.setTypeface(typeface);
        packTextView.setText(Character.toString(icon_id));
        packTextView.setTextColor(packTextColor);
        packTextView.setGravity(Gravity.CENTER);
        packTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // A transparent button drawable hides the radio circle, leaving only the glyph over the
        // background resource.
        packTextView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        packTextView.setBackgroundResource(R.drawable.fenravio_picker_pack);
        packTextView.setId(tabId);
        return packTextView;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab row in step when the user swipes between pages.
        packContainer.check(position);

        // Requires the tab container's direct parent to be a HorizontalScrollView, or this cast
        // throws.
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView)packContainer.getParent();
        View tab = packContainer.getChildAt(position);
        // When no tab exists at this index the scroll is skipped; otherwise the tab's left edge is
        // scrolled to the start of the row.
        if (tab != null) {
            horizontalScrollView.scrollTo(tab.getLeft(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //nothing
    }

    /**
     * Should be called when pressing on keyboard button to close the soft keyboard and show picker.
     */
    public void closeStandardKeyboardForPicker(final EditText editText) {
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // The 250 ms delay lets the keyboard close before the panel appears in its place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PickerView.this.setVisibility(View.VISIBLE);
            }
        }, 250);

    }

    /**
     * Should be called when pressing on EditText to close picker and open soft keyboard.
     */
    public void openStandardKeyboard(final EditText editText) {
        // The panel is hidden first and the keyboard requested 250 ms later, the reverse order of
        // closeStandardKeyboardForPicker.
        this.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 250);
    }
}
