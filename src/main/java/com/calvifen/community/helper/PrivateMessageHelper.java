package com.calvifen.community.helper;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationFragment;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationFragment_;
import com.calvifen.community.model.entity.User;

/**
 * Helper messages privés
 */
public class PrivateMessageHelper {

    /**
     * ID de container de la frag
     */
    public static final int PRIVATE_MESSAGE_FRAME_CONTAINER_RES_ID = R.id.private_message_frame_container_tablet;

    /**
     * ID de la transaction de la frag
     */
    private static final String PRIVATE_MESSAGE_TRANSACTION_ID = "PRIVATE_MESSAGE_THREAD_CREATION_POPUP_TRANSACTIN_ID";

    /**
     * Ouvre la popup de création d'un nouveau message privé
     *
     * @param activity l'activity à partir de laquelle afficher le popup
     * @param recipient le dest. pré-sélectionné qu'il ne faut pas pouvoir effacer
     */
    public static void showCreatePrivateMessagePopup(final AufActivity activity, final User recipient) {

        if (activity != null) {

            // Si on est sur téléphone, on ouvre un activity avec la frag
            if (!activity.getResources().getBoolean(R.bool.is_tablet)) {
                PrivateMessageThreadCreationActivity_.intent(activity).recipient(recipient).start();
            }
            // Sinon on ouvre une frag injectée dans une view par dessus le thread
            else {

                activity.runOnUiThread(new Runnable() {
                    @SuppressWarnings("ResourceType")
                    @Override
                    public void run() {

                        // On va chercher la vue correspondant au container
                        View privateMessageCreationContainer = activity.getWindow().findViewById(PRIVATE_MESSAGE_FRAME_CONTAINER_RES_ID);

                        // Si elle n'existe pas ou est du mauvais type, on la crée
                        if (privateMessageCreationContainer == null || !(privateMessageCreationContainer instanceof FrameLayout)) {

                            // On crée une vue qui recouvera l'écran au dessus des vues existantes
                            privateMessageCreationContainer = new FrameLayout(activity);

                            FrameLayout container = (FrameLayout) privateMessageCreationContainer;
                            container.setBackgroundColor(
                                    activity.getResources().getColor(android.R.color.transparent));
                            container.setId(PRIVATE_MESSAGE_FRAME_CONTAINER_RES_ID);

                            // Création des layout params avec dimensions par défaut
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                            activity.getWindow().addContentView(container, params);
                        }

                        // On insère la frag dans la vue
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();

                        PrivateMessageThreadCreationFragment creationFragment = PrivateMessageThreadCreationFragment_
                                .builder()
                                .recipient(recipient)
                                .build();

                        ft.replace(PRIVATE_MESSAGE_FRAME_CONTAINER_RES_ID, creationFragment, PRIVATE_MESSAGE_TRANSACTION_ID);

                        ft.addToBackStack(null);
                        ft.commit();

                        activity.supportInvalidateOptionsMenu();
                    }
                });
            }
        }
    }

    /**
     * Ferme la popup de création
     *
     * @param activity l'activity à partir de laqelle le popup a été lancé
     */
    public static void closeCreatePrivateMessagePopup(AufActivity activity) {

        if (activity != null) {

            // Recherche la view de la frag dans la vue racine
            View privateMessageCreationContainer = activity.getWindow().findViewById(PRIVATE_MESSAGE_FRAME_CONTAINER_RES_ID);
            if (privateMessageCreationContainer != null) {
                // Envoie d'un onBackPressed pour supprimer la frag
                activity.onBackPressed();
            }
        }
    }

    /**
     * Indique si la popup de création est visible
     *
     * @param activity l'actividty où mener le check
     * @return true si la popup est visible
     */
    public static boolean isCreatePrivateMessagePopupVisible(AufActivity activity) {

        boolean result = false;

        if (activity != null) {

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            result = fragmentManager.findFragmentByTag(PRIVATE_MESSAGE_TRANSACTION_ID) != null;
        }

        return result;
    }
}
