package com.calvifen.community.helper;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import com.calvifen.community.controller.AufActivity;

/**
 * Helper pour demander les permissions Android si nécessaire
 */
public class PermissionHelper {

    /**
     * Permissions déjà demandées à l'utilisateur
     */
    private static final Set<String> sAskedPermissions = new HashSet<>();

    /**
     * Interface de callback
     */
    public interface OnPermissionRequestListener {
        /**
         * Callback de complétion d'une demande de permission
         *
         * @param permission le nom de la permission demandée
         * @param granted {@code true} si l'utilisateur a accepté
         */
        void onPermissionRequestComplete(String permission, boolean granted);
    }

    /**
     * Listener d'activité recevant le résultat d'une demande de permission
     */
    public interface OnPermissionHelperListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Checke pour une permission donnée si on doit la demander ou non à l'utilisateur
     *
     * @param activity   l'activité depuis laquelle la permission doit être demandée
     * @param permission la permission à vérifier
     * @return {@code true} si l'activité doit demander la permission
     */
    public static boolean shouldAskForPermission(@NonNull AufActivity activity, @NonNull String permission) {

        // Permission seulement demandée sous Marshmallow et si l'utilisateur n'a pas choisi "ne plus demander"
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && (!sAskedPermissions.contains(permission)
                || activity.shouldShowRequestPermissionRationale(permission));
    }

    /**
     * Lance une demande d'autorisation de permission. Cette méthode ne doit être appelée
     * que si {@link #shouldAskForPermission(AufActivity, String)} retourne {@code true}
     *
     * @param activity the current activity
     * @param permission     la permission à demander
     * @param callback le listener où renvoyer le résultat
     */
    public static void askForPermission(@NonNull final AufActivity activity, @NonNull final String permission,
                                        @NonNull final OnPermissionRequestListener callback) {

        // Permission seulement demandée sous Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Générer un p'tit code aléatoirement
            final int permissionRequestCode = (int) (Math.random() * 2000);

            // Création du listener d'activté pour intercepter le callback
            activity.setOnPermissionHelperListener(new OnPermissionHelperListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                    // Vérifier que les paramètres sont bons
                    if (permissions != null && grantResults != null && permissions.length == grantResults.length) {

                        // Vérifier que c'est le bon code
                        if (requestCode == permissionRequestCode) {

                            // Boucler sur l'array de permission
                            for (int i = 0; i < permissions.length; i++) {

                                // Récup du nom de la permission
                                String perm = permissions[i];

                                // Invoquer le callback
                                callback.onPermissionRequestComplete(
                                        perm,
                                        grantResults[i] == PackageManager.PERMISSION_GRANTED);
                            }
                        }
                    }
                }
            });

            // Invoquer la demande de permission
            sAskedPermissions.add(permission);
            activity.requestPermissions(new String[]{permission}, permissionRequestCode);
        }
    }
}
