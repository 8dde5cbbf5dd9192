package com.calvifen.community.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.login.LoginActivity_;
import com.calvifen.community.controller.login.LoginFragment;
import com.calvifen.community.controller.login.LoginFragment_;
import com.calvifen.community.controller.login.SignUpFragment;
import com.calvifen.community.controller.login.SignUpFragment_;
import com.calvifen.community.controller.login.SignUpLinkProfile;
import com.calvifen.community.controller.login.SignUpLinkProfile_;
import com.calvifen.community.controller.login.SignUpMailFragment;
import com.calvifen.community.controller.login.SignUpMailFragment_;
import com.calvifen.community.controller.login.SignUpSocialFragment;
import com.calvifen.community.controller.login.SignUpSocialFragment_;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.listener.LoginListener;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * Helper login
 */
public class LoginHelper {

    /**
     * ID de container de la frag
     */
    public static final int LOGIN_FRAME_CONTAINER_TABLET_RES_ID = R.id.login_frame_container_tablet;

    /**
     * ID de la transaction de la frag
     */
    private static final String LOGIN_TRANSACTION_ID = "LOGIN_THREAD_CREATION_POPUP_TRANSACTIN_ID";

    /***
     * Stocke les informations associées à un utilisateur en préférence
     *
     * @param context   le context où stocker les préférences
     * @param connectedUser l'utilisateur connecté
     * @param keepLogin {TRUE} s'il faut reconnecter l'user au prochain lancement de l'app
     * @return true si le stockage s'est bien passé
     */
    public static boolean storeUserConnexion(Context context, User connectedUser, boolean keepLogin) {

        boolean result = false;

        if (connectedUser == null) {
            Log.e("AUFCOM", "No user provided. Impossible to store user");
        }
        else if (context == null) {
            Log.e("AUFCOM", "No context provided. Impossible to store user");
        }
        else {
            // On récupère les préferences
            SharedPreferences pref = context.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);

            // On injecte les informations du user dans son editeur
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("user_id", connectedUser.getIdentifier());
            editor.putString("user_key", connectedUser.getKey());
            editor.putString("user_username", connectedUser.getUsername());
            editor.putString("user_password", connectedUser.getPassword());
            editor.putString("user_image_url", connectedUser.getUserImageUrl());
            editor.putString("user_email", connectedUser.getEmail());

            editor.putBoolean("user_keep_login", keepLogin);

            // On valide les informations
            if (editor.commit()) {

                // Stocke le user dans application
                if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                    AufApplication app = (AufApplication) context.getApplicationContext();
                    app.connectedUser = connectedUser;
                }

                Log.i("AUFCOM", "User informations saved");
                result = true;
            }
            else {
                Log.e("AUFCOM", "Error while storing user informations");
            }
        }

        return result;
    }

    /***
     * Stocke les données gigya dans les préférences
     *
     * @param context   le context où stocker les préférences
     * @param gigyaData les données gigya
     * @return true si le stockage s'est bien passé
     */
    public static boolean storeGigyaData(Context context, String gigyaData) {

        boolean result = false;

        if (gigyaData == null) {
            Log.e("AUFCOM", "No gigya data provided. Impossible to store gigya infos");
        }
        else if (context == null) {
            Log.e("AUFCOM", "No context provided. Impossible to store gigya infos");
        }
        else {

            // On récupère les préferences
            SharedPreferences pref = context.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);

            // On injecte les données gigya dans l'editeur
            SharedPreferences.Editor editor = pref.edit();
            Log.e("AUFCOM", "STORE GIGYA");
            editor.putString("gigya_login_key", gigyaData);

            // On valide les informations
            if (editor.commit()) {
                result = true;
            }
            else {
                Log.e("AUFCOM", "Error while storing gigya informations");
            }
        }

        return result;
    }

    /***
     * Retourne les informations associées à un utilisateur précédement stockées
     *
     * @param context le context où stocker les préférences
     * @return l'utilisateur si les informations étaient présentes. {NULL} si les informations n'étaient pas présentes ou une erreur s'est produite
     */
    public static User getUserStoredInfos(Context context) {

        User connectedUser = null;

        if (context == null) {
            // On retoure NULL directement
        }
        else {

            // Retourne le user déjà stocké dans application s'il existe
            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                AufApplication app = (AufApplication) context.getApplicationContext();
                if (app.connectedUser != null) {
                    return app.connectedUser;
                }
            }

            // On récupère les préferences
            SharedPreferences pref = context.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);

            // On vérifie si les éléments du user sont présents
            if (pref.contains("user_id")) {

                // On lit les informations du user depuis les préférences
                connectedUser = new User();
                connectedUser.setIdentifier(pref.getLong("user_id", -1));
                connectedUser.setKey(pref.getString("user_key", ""));
                connectedUser.setUsername(pref.getString("user_username", ""));
                connectedUser.setPassword(pref.getString("user_password", ""));
                connectedUser.setEmail(pref.getString("user_email", ""));
                connectedUser.setUserImageUrl(pref.getString("user_image_url", null));
            }
        }

        return connectedUser;
    }

    /***
     * Efface les données précédement associées à un utilisateur, et ce de manière
     * synchrone. Les données utilisateurs stockées gérées par cette classe ne sont pas
     * les seules à être effacées
     *
     * @param context           le context utilisé pour effacer les préférences
     * @param logoutCallBack listener
     * @return {@link true} si l'opération s'est déroulée avec succès
     */
    public static boolean logout(Context context, LoginListener logoutCallBack) {

        boolean result = false;

        // On récupère les préferences
        SharedPreferences pref = context.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);

        // On supprime les informations du user dans son editeur
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("user_id");
        editor.remove("user_key");
        editor.remove("user_password");
        editor.remove("user_image_url");
        editor.remove("user_email");

        if (editor.commit()) {

            Log.i("AUFCOM", "Log out completed");

            // Retire le user de application
            AufApplication app = (AufApplication) context.getApplicationContext();
            app.connectedUser = null;

            // On supprime le cache
            try {
                app.albumDao.clear();
            }
            catch (SQLException e) {
                Log.e("AUFCOM", "Error while dropping cache on logout");
            }

            // On définit le résultat de la méthode
            result = true;

            if (logoutCallBack != null) {
                logoutCallBack.onLogoutSuccessfull();
            }
        }
        else {

            if (logoutCallBack != null) {
                logoutCallBack.onLogoutFail();
            }

            Log.e("AUFCOM", "Error while logging out");
        }

        return result;
    }

    /**
     * Détermine si le flag de connexion automatique est activé dans les préférences
     *
     * @param context le context où accéder aux préférences
     * @return true si la reco auto est activée
     */
    public static boolean shouldAutoLogin(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("user_keep_login", false);
    }

    /**
     * Indique si l'utilisateur est actuellement logué
     *
     * @param context le context où accéder à l'application
     * @return true si le user est connecté
     */
    public static boolean isUserLoggedIn(Context context) {

        boolean result = false;

        // Vérifie le user stocké dans application
        if (context != null) {
            AufApplication app = (AufApplication) context.getApplicationContext();
            if (app.connectedUser != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Ouvre la popup de connexion
     * Sur téléphone, un activity dédiée est ouverte
     * Sur tablette, une frag est ouverte dans sa propre vue par dessus l'activity courrante
     *
     * @param activity   l'activité à partir de laquelle afficher le popup
     * @param showSignUpSection {@code true} si la section d'inscription doit être proposée
     * @see #showLoginSignupPopup(AufActivity, boolean, boolean)
     */
    public static void showLoginPopup(final AufActivity activity, final boolean showSignUpSection) {

        showLoginSignupPopup(activity, showSignUpSection, false);
    }

    /**
     * Ouvre la popup de création
     * Sur téléphone, un activity dédiée est ouverte
     * Sur tablette, une frag est ouverte dans sa propre vue par dessus l'activity courrante
     *
     * @param activity   l'activité à partir de laquelle afficher le popup
     * @see #showLoginSignupPopup(AufActivity, boolean, boolean)
     */
    public static void showSignUpPopup(final AufActivity activity) {

        showLoginSignupPopup(activity, false, true);
    }

    /**
     * Ouvre la popup de connexion ou inscription
     * Sur téléphone, un activity dédiée est ouverte
     * Sur tablette, une frag est ouverte dans sa propre vue par dessus l'activity courrante
     *
     * @param activity         l'activité à partir de laquelle afficher le popup
     * @param showSignUpSection la section d'inscription du login doit être visible immédiatement
     * @param goDirectlyToSignUp {@code true} pour ouvrir directement l'inscription
     */
    private static void showLoginSignupPopup(final AufActivity activity, final boolean showSignUpSection, final boolean goDirectlyToSignUp) {

        if (activity != null) {

            // Si on est sur téléphone, on ouvre un activity avec la frag
            if (!activity.getResources().getBoolean(R.bool.is_tablet)) {
                LoginActivity_.intent(activity).loadSignUp(goDirectlyToSignUp).showSignUpSection(showSignUpSection).start();
            }
            // Sinon on ouvre une frag injectée dans une view par dessus le thread
            else {

                activity.runOnUiThread(new Runnable() {
                    @SuppressWarnings("ResourceType")
                    @Override
                    public void run() {

                        // On va chercher la vue correspondant au container
                        View loginFragmentContainerView = activity.getWindow().findViewById(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                        // Si elle n'existe pas ou est du mauvais type, on la crée
                        if (loginFragmentContainerView == null || !(loginFragmentContainerView instanceof FrameLayout)) {

                            // On crée une vue qui recouvera l'écran au dessus des vues existantes
                            loginFragmentContainerView = new FrameLayout(activity);

                            FrameLayout container = (FrameLayout) loginFragmentContainerView;
                            container.setBackgroundColor(
                                    activity.getResources().getColor(android.R.color.transparent));
                            container.setId(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                            // Création des layout params avec dimensions par défaut
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                            activity.getWindow().addContentView(container, params);
                        }

                        loginFragmentContainerView.setVisibility(View.VISIBLE);

                        // On insère la frag dans la vue
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();

                        // Si l'on ouverte la section SignUp directement
                        if (goDirectlyToSignUp) {
                            SignUpFragment signUpFrag = SignUpFragment_.builder().build();
                            ft.replace(LOGIN_FRAME_CONTAINER_TABLET_RES_ID, signUpFrag, LOGIN_TRANSACTION_ID);
                        }
                        // Sinon on ouvre le login
                        else {
                            LoginFragment loginFrag = LoginFragment_.builder()
                                    .showSignUpSection(showSignUpSection)
                                    .build();
                            ft.replace(LOGIN_FRAME_CONTAINER_TABLET_RES_ID, loginFrag, LOGIN_TRANSACTION_ID);
                        }

                        ft.addToBackStack(null);
                        ft.commit();

                        activity.supportInvalidateOptionsMenu();
                    }
                });
            }
        }
    }

    /**
     * Ouvre la popup enregistrement par mail
     * La frag est ouverte dans sa propre vue par dessus l'activity courrante
     *
     * @param activity   l'activité à partir de laquelle afficher le popup
     * @param dataJsonObject  l'objet Json de réponse
     */
    public static void showSignupMailPopup(final AufActivity activity, final JSONObject dataJsonObject) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("ResourceType")
                @Override
                public void run() {

                    // On va chercher la vue correspondant au container
                    View loginFragmentContainerView = activity.getWindow().findViewById(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                    // Si elle n'existe pas ou est du mauvais type, on la crée
                    if (loginFragmentContainerView == null || !(loginFragmentContainerView instanceof FrameLayout)) {

                        // On crée une vue qui recouvera l'écran au dessus des vues existantes
                        loginFragmentContainerView = new FrameLayout(activity);

                        FrameLayout container = (FrameLayout) loginFragmentContainerView;
                        container.setBackgroundColor(
                                activity.getResources().getColor(android.R.color.transparent));
                        container.setId(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                        // Création des layout params avec dimensions par défaut
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                        activity.getWindow().addContentView(container, params);
                    }

                    loginFragmentContainerView.setVisibility(View.VISIBLE);

                    // On insère la frag dans la vue
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    SignUpMailFragment signUpMailFrag = SignUpMailFragment_.builder()
                            .gigyaJsonObjectString(dataJsonObject.toString())
                            .build();
                    ft.replace(LOGIN_FRAME_CONTAINER_TABLET_RES_ID, signUpMailFrag, LOGIN_TRANSACTION_ID);

                    ft.addToBackStack(null);
                    ft.commit();

                    activity.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Ouvre la popup enregistrement de réseaux sociaux
     * La frag est ouverte dans sa propre vue par dessus l'activity courrante
     *
     * @param activity   l'activité à partir de laquelle afficher le popup
     * @param email           l'email
     * @param gigyaJsonObjectString   l'objet json
     */
    public static void showSocialSignupPopup(final AufActivity activity, final String email, final String gigyaJsonObjectString) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("ResourceType")
                @Override
                public void run() {

                    // On va chercher la vue correspondant au container
                    View loginFragmentContainerView = activity.getWindow().findViewById(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                    // Si elle n'existe pas ou est du mauvais type, on la crée
                    if (loginFragmentContainerView == null || !(loginFragmentContainerView instanceof FrameLayout)) {

                        // On crée une vue qui recouvera l'écran au dessus des vues existantes
                        loginFragmentContainerView = new FrameLayout(activity);

                        FrameLayout container = (FrameLayout) loginFragmentContainerView;
                        container.setBackgroundColor(
                                activity.getResources().getColor(android.R.color.transparent));
                        container.setId(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                        // Création des layout params avec dimensions par défaut
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                        activity.getWindow().addContentView(container, params);
                    }

                    loginFragmentContainerView.setVisibility(View.VISIBLE);

                    // On insère la frag dans la vue
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    SignUpSocialFragment signUpSocialFrag = SignUpSocialFragment_.builder()
                            .gigyaJsonObjectString(gigyaJsonObjectString)
                            .email(email)
                            .build();
                    ft.replace(LOGIN_FRAME_CONTAINER_TABLET_RES_ID, signUpSocialFrag, LOGIN_TRANSACTION_ID);

                    ft.addToBackStack(null);
                    ft.commit();

                    activity.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Ouvre la popup de rattachement de comptes en cas d'identification avec Gigya d'un autre compte
     * que celui initialement utilisé pour le login
     * La frag est ouverte dans sa propre vue par dessus l'activity courrante
     *
     * @param activity   l'activité à partir de laquelle afficher le popup
     * @param user  le compte utilisateur
     * @param gigyaJsonObjectString         les données Gigya
     */
    public static void showLinkProfilePopup(final AufActivity activity, final User user, final String gigyaJsonObjectString) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("ResourceType")
                @Override
                public void run() {

                    // On va chercher la vue correspondant au container
                    View loginFragmentContainerView = activity.getWindow().findViewById(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                    // Si elle n'existe pas ou est du mauvais type, on la crée
                    if (loginFragmentContainerView == null || !(loginFragmentContainerView instanceof FrameLayout)) {

                        // On crée une vue qui recouvera l'écran au dessus des vues existantes
                        loginFragmentContainerView = new FrameLayout(activity);

                        FrameLayout container = (FrameLayout) loginFragmentContainerView;
                        container.setBackgroundColor(
                                activity.getResources().getColor(android.R.color.transparent));
                        container.setId(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

                        // Création des layout params avec dimensions par défaut
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                        activity.getWindow().addContentView(container, params);
                    }

                    loginFragmentContainerView.setVisibility(View.VISIBLE);

                    // On insère la frag dans la vue
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    SignUpLinkProfile linkProfileFragmrnt = SignUpLinkProfile_.builder()
                            .gigyaJsonObjectString(gigyaJsonObjectString)
                            .user(user)
                            .build();
                    ft.replace(LOGIN_FRAME_CONTAINER_TABLET_RES_ID, linkProfileFragmrnt, LOGIN_TRANSACTION_ID);

                    ft.addToBackStack(null);
                    ft.commit();

                    activity.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Ferme le popup de login
     *
     * @param activity l'activity à partir de laquelle afficher le popup
     */
    public static void closeLoginPopup(AufActivity activity) {

        if (activity != null) {

            // Recherche la view de la frag dans la vue racine et la cache
            View loginFragmentContainerView = activity.getWindow().findViewById(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);
            if (loginFragmentContainerView != null) {
                loginFragmentContainerView.setVisibility(View.GONE);

                // Envoie d'un onBackPressed pour supprimer la frag
                activity.onBackPressed();
            }

            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Indique si la popup login est visible
     *
     * @param activity l'actividty où mener le check
     * @return true si la popup est visible
     */
    public static boolean isCreateLoginPopupVisible(AufActivity activity) {

        boolean result = false;

        if (activity != null) {

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            View loginFragmentContainerView = activity.getWindow().findViewById(LOGIN_FRAME_CONTAINER_TABLET_RES_ID);

            result = fragmentManager.findFragmentByTag(LOGIN_TRANSACTION_ID) != null
                    && loginFragmentContainerView != null
                    && loginFragmentContainerView.getVisibility() == View.VISIBLE;
        }

        return result;
    }
}
