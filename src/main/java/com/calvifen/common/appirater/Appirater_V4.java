package com.calvifen.common.appirater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.common.util.AlertDialogProvider;

/**
 * This class shows an appirater rating dialog.
 *
 */
@SuppressWarnings("deprecation")
public class Appirater_V4 {

	/**
	 * Check if we should show or not appirater, and print it in this case.
	 *
	 * @param context       the {@link android.content.Context} object.
	 * @param buildType     the enum {@link BuildEnum}.
	 * @param actionPerformed an action specific for the appirater in order to be able to show the appirater after a certain number of action.
	 */
	public static void checkAppirater(Context context, String actionPerformed, BuildEnum buildType) {
		// A null provider leaves the title in the layout's own color.
		checkAppirater(context, actionPerformed, buildType, null);
	}

	/**
	 * Check if we should show or not appirater, and print it in this case.
	 *
	 * @param context	   the {@link Context} object.
	 * @param buildType	 the enum {@link BuildEnum}.
	 * @param provider	  the {@link AlertDialogProvider} containing the appirater main color.
	 */
	public static void checkAppirater(Context context, String actionPerformed, BuildEnum buildType, AlertDialogProvider provider) {
		boolean success = shouldLaunchAppirater(context, actionPerformed);
		if (success) {
			showAppirater(context, buildType, provider);
		}
	}

	/**
	 * The mode is stored as its ordinal, so reordering or removing AppiraterModeEnum constants
	 * changes what saved values mean. A null context does nothing, and a null modeType throws.
	 */
	public static void setAppiraterMode(Context context, AppiraterModeEnum modeType) {
		if (context != null) {
			// Get shared preferences
			SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("appirater_mode", modeType.ordinal());
			editor.apply();
		}
	}

	/**
	 * Check if we should show appirater or not.
	 *
	 * @param context           the {@link Context} object.
	 * @param actionPerformed   an action specific for the appirater in order to be able to show the appirater after a certain number of action.
	 * @return <code>true</code> if we should show appirater, <code>false</code> else
	 */
	private static boolean shouldLaunchAppirater(Context context, String actionPerformed) {
		if (context != null) {
			// Get back the appirater mode
			SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
			// The saved ordinal indexes values() directly, so a value beyond the current enum size
			// throws. With no saved value, the mode is NORMAL.
			AppiraterModeEnum modeType = AppiraterModeEnum.values()[preferences.getInt("appirater_mode", AppiraterModeEnum.NORMAL.ordinal())];

			// See what we should return for each modes
			switch (modeType) {
				case ALWAYS:
					return true;
				case NEVER:
					return false;
				case NORMAL:
				default:
					// Check if the appirater has been showed and the user clicked on a button
					boolean appiraterShowed = preferences.getBoolean("appirater_showed", false);
					// Once love, hate or never has been pressed, NORMAL mode never shows the
					// dialog again.
					if (!appiraterShowed) {
						// Check if the user asks to be reminded or not
						boolean appiraterRemindMe = preferences.getBoolean("appirater_remind_me", false);
						// Wait 5 days between each rating popin
						long millisLastRemind = 0;
						long millisSinceEpoch = System.currentTimeMillis();
						if (appiraterRemindMe) {
							millisLastRemind = preferences.getLong("appirater_last_showed", 0);
						}
						// 432000000 ms is 5 days (5 × 24 × 3600 × 1000). Without remind-me,
						// millisLastRemind stays 0, so this gap always passes. After cancel or
						// neutral, actions are not counted until 5 days have passed.
						if ((millisSinceEpoch - millisLastRemind) > 432000000) {
							// Check if the number of time a user performed a specific action is reached
							int actionNumberDone = preferences.getInt(actionPerformed, 0);
							// actionPerformed is both the preference key for the counter and the
							// name of an integer resource holding the threshold. If no such
							// resource exists, getIdentifier yields 0 and getInteger throws.
							int actionNumberMax = context.getResources().getInteger(context.getResources().getIdentifier(actionPerformed, "integer", context.getPackageName()));
							// The pre-increment counts the current action. With a threshold of 3,
							// calls one and two store 1 and 2, and call three returns true. The
							// count is not saved on success, so it stays at 2 and every later
							// eligible call shows the dialog until a button records a choice.
							if (++actionNumberDone >= actionNumberMax) {
								return true;
							} else {
								// Store the new number of time the action is done by the user
								SharedPreferences.Editor editor = preferences.edit();
								editor.putInt(actionPerformed, actionNumberDone);
								editor.apply();
							}
						}
					}
			}
		}
		return false;
	}

	/**
	 * Show the appirater dialog.
	 *
	 * @param context	   the {@link Context} object.
	 * @param buildType	 the enum {@link BuildEnum}.
	 * @param provider	  the {@link AlertDialogProvider} containing the forced color.
	 */
	private static void showAppirater(final Context context, final BuildEnum buildType, AlertDialogProvider provider) {
		final Dialog appiraterDialog = new Dialog(context);
		final String packageName = context.getApplicationContext().getPackageName();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			View view;

			try {
				// If inflation fails, the dialog is not shown and no preference changes.
				view = inflater.inflate(R.layout.appirater_layout_v4, null);
			} catch (InflateException e) {
				e.printStackTrace();
				return;
			}
			if (view != null) {
				// 0 means no custom color. The provider value is passed to
				// getResources().getColor, so it must be a color resource id, not an ARGB value.
				int customMainColor = 0;
				if (provider != null) {
					customMainColor = provider.getAppiraterColor();
				}
				appiraterDialog.setContentView(view);
				Window window = appiraterDialog.getWindow();
				window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				TextView titleText = (TextView) view.findViewById(R.id.appirater_title);
				TextView neverButton = (TextView) view.findViewById(R.id.appirater_never_button);
				TextView loveButton = (TextView) view.findViewById(R.id.appirater_love_button);
				TextView hateButton = (TextView) view.findViewById(R.id.appirater_hate_button);
				ImageView neutralButton = (ImageView) view.findViewById(R.id.appirater_neutral_button);

				if (customMainColor != 0) {
					titleText.setTextColor(context.getResources().getColor(customMainColor));
				}
				// The font is loaded from the app's assets on every showing and must exist there.
				Typeface font = Typeface.createFromAsset(context.getAssets(), "ShadowsIntoLightTwo-Regular.ttf");
				titleText.setTypeface(font);

				// Cancelling (back or an outside touch) behaves like the neutral button. It
				// records the time and remind-me, so the next showing waits 5 days.
				appiraterDialog.setCancelable(true);
				appiraterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						long millisSinceEpoch = System.currentTimeMillis();

						// Get shared preferences
						SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("appirater_last_showed", millisSinceEpoch);
						editor.putBoolean("appirater_remind_me", true);
						editor.apply();
						dialog.dismiss();
					}
				});
				// The window background is made transparent so only the inflated layout's own
				// background is visible.
				appiraterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				if (hateButton != null) {
					hateButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Get shared preferences
							SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							// The flag is only written by apply() after the chooser starts. If
							// startActivity throws, "appirater_showed" stays unsaved.
							editor.putBoolean("appirater_showed", true);
							String versionName = "(unknown)";
							String applicationName  = "(unknown)";

							try
							{
								PackageManager packageManager = context.getApplicationContext().getPackageManager();
								ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
								applicationName = (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
								PackageInfo pckInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
								versionName = pckInfo.versionName;
							}
							catch (PackageManager.NameNotFoundException e)
							{
								e.printStackTrace();
							}

							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							String emails[] = new String[]{context.getString(R.string.appirater_email)};
							intent.putExtra(Intent.EXTRA_EMAIL, emails);
							intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.appirater_email_subject), applicationName));

							// The email text format takes two arguments: the device as "MODEL
							// (RELEASE)" and the version name.
							intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.appirater_email_text, Build.MODEL + " (" + Build.VERSION.RELEASE + ")", versionName));
							context.startActivity(Intent.createChooser(intent, context.getString(R.string.appirater_email_contact_us)));
							appiraterDialog.dismiss();

							editor.apply();
						}
					});
				}

				if (loveButton != null) {
					loveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Get shared preferences
							SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("appirater_showed", true);

							String url;
							switch (buildType) {
								case AMAZON:
									url = "amzn://apps/android?p=" + packageName;
									break;
								case PLAY_STORE:
									url = "market://details?id=" + packageName;
									break;
								default:
									url = "market://details?id=" + packageName;
							}
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setData(Uri.parse(url));
							try {
								context.startActivity(viewIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							appiraterDialog.dismiss();

							editor.apply();
						}
					});
				}

				// Never only marks the dialog as handled, with no intent.
				if (neverButton != null) {
					neverButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Get shared preferences
							SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("appirater_showed", true);
							editor.apply();
							appiraterDialog.dismiss();
						}
					});
				}

				// Neutral defers the dialog by 5 days, the same as cancel.
				if (neutralButton != null) {
					neutralButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							long millisSinceEpoch = System.currentTimeMillis();

							// Get shared preferences
							SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong("appirater_last_showed", millisSinceEpoch);
							editor.putBoolean("appirater_remind_me", true);
							editor.apply();


							appiraterDialog.dismiss();
						}
					});
				}
				appiraterDialog.show();
			}
		}
	}
}
