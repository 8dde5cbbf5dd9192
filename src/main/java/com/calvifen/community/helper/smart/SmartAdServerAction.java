/*
 * Builds SmartInfo ad configurations. createCommonSmart fills fixed format ids plus the site and
 * wake-up page ids that CountryHelper gives for the context. Every createSmartForX method starts
 * from that and sets a screen-specific page id, while createSmart copies a model entity field by
 * field and falls back to the home configuration when no entity is given. Each builder returns
 * null for a null context.
 */
package com.calvifen.community.helper.smart;

import android.content.Context;

import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.helper.CountryHelper;

public class SmartAdServerAction {

    /**
     * The parameter is the model entity SmartInfo, not the returned common SmartInfo, hence the
     * fully qualified name.
     */
    public static SmartInfo createSmart(Context context, com.calvifen.community.model.entity.SmartInfo smartInfoDoc) {
        SmartInfo smartInfo = null;
        if (context != null) {
            // Without an entity, the home-page defaults apply, including the fixed format ids.
            if (smartInfoDoc == null) {
                smartInfo = createSmartForHome(context);
            } else {
                smartInfo = new SmartInfo();
                smartInfo.setFormatTop(smartInfoDoc.getFormatTop());
                smartInfo.setFormatCenter(smartInfoDoc.getFormatCenter());
                smartInfo.setFormatBottom(smartInfoDoc.getFormatBottom());
                smartInfo.setFormatInterstitial(smartInfoDoc.getFormatInterstitial());
                smartInfo.setFormatSwipe(smartInfoDoc.getFormatSwipe());
                // The entity's zero-pub format fills the PAP slot.
                smartInfo.setFormatPap(smartInfoDoc.getFormatZeroPub());

                smartInfo.setFormatNative1(smartInfoDoc.getFormatNative1());
                smartInfo.setFormatNative2(smartInfoDoc.getFormatNative2());

                // Concatenating with an empty string turns the entity's page id into a String.
                smartInfo.setPageId(smartInfoDoc.getPageId() + "");
                // The wake-up page id comes from CountryHelper rather than the entity, so it
                // tracks the context even for entity-based configurations.
                smartInfo.setPageIdWakeUp(CountryHelper.getInstance().getCurrentSmartLaunchAndWakeUpPageId(context));
                smartInfo.setSiteId(smartInfoDoc.getSiteId());
                smartInfo.setTarget(smartInfoDoc.getTarget());
            }

        }
        return smartInfo;
    }

    /**
     * Shared base for the per-screen builders; it sets no page id, and each createSmartForX sets
     * one right afterwards.
     */
    public static SmartInfo createCommonSmart(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = new SmartInfo();
            // These fixed ids are the defaults; 25688 and 29452 below are the same fallbacks the
            // native ad fragments use when a format id is 0.
            smartInfo.setFormatTop(7747);
            smartInfo.setFormatCenter(7748);
            smartInfo.setFormatBottom(7749);
            smartInfo.setFormatInterstitial(7750);
            smartInfo.setFormatSwipe(23499);
            smartInfo.setFormatPap(14);

            smartInfo.setFormatNative1(25688);
            smartInfo.setFormatNative2(29452);

            smartInfo.setPageIdWakeUp(CountryHelper.getInstance().getCurrentSmartLaunchAndWakeUpPageId(context));
            smartInfo.setSiteId(CountryHelper.getInstance().getCurrentSmartSiteId(context));
            smartInfo.setTarget("");
        }
        return smartInfo;
    }

    /**
     * Also serves as the fallback createSmart uses when no entity is supplied.
     */
    public static SmartInfo createSmartForHome(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            // createCommonSmart returned an object because the context was checked, so setPageId
            // has a target.
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartHomePageId(context));
        }
        return smartInfo;
    }

    /**
     * Same pattern as the home builder, with the preferences screen's page id.
     */
    public static SmartInfo createSmartForPreferences(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartPreferencesPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the login screen's page id from CountryHelper.
     */
    public static SmartInfo createSmartForLogin(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartLoginPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the sign-up screen's page id from CountryHelper.
     */
    public static SmartInfo createSmartForSignUp(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartSignUpPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the tutorial page id from CountryHelper.
     */
    public static SmartInfo createSmartForTuto(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartTutoPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for discussion creation.
     */
    public static SmartInfo createSmartForDiscussionCreation(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartDiscussionCreationPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for posting an answer.
     */
    public static SmartInfo createSmartForAnswerPost(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartAnswerPostPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for album creation.
     */
    public static SmartInfo createSmartForAlbumCreation(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartAlbumCreationPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for album edition.
     */
    public static SmartInfo createSmartForAlbumEdition(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartAlbumEditionPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for posting a photo.
     */
    public static SmartInfo createSmartForPhotoPost(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartPhotoPostPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for the user's own album.
     */
    public static SmartInfo createSmartForMyAlbum(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartMyAlbumPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the album search page id.
     */
    public static SmartInfo createSmartForSearchAlbum(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartSearchAlbumPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the forum search page id.
     */
    public static SmartInfo createSmartForSearchForum(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartSearchForumPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for the private message thread list.
     */
    public static SmartInfo createSmartForPrivateMessageThreadList(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartPrivateMessageThreadListPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for starting a private message thread.
     */
    public static SmartInfo createSmartForPrivateMessageCreationThread(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartPrivateMessageCreationThreadPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the page id for a single private message thread.
     */
    public static SmartInfo createSmartForPrivateMessageThread(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartPrivateMessageThreadPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the profile page id from CountryHelper.
     */
    public static SmartInfo createSmartForProfile(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartProfilePageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the contacts page id from CountryHelper.
     */
    public static SmartInfo createSmartForMyContact(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartMyContactPageId(context));
        }
        return smartInfo;
    }

    /**
     * Common defaults with the favorite contacts page id; like the others, it returns null for a
     * null context.
     */
    public static SmartInfo createSmartForMyFavoriteContact(Context context) {
        SmartInfo smartInfo = null;
        if (context != null) {
            smartInfo = createCommonSmart(context);
            smartInfo.setPageId(CountryHelper.getInstance().getCurrentSmartMyFavoriteContactPageId(context));
        }
        return smartInfo;
    }
}
