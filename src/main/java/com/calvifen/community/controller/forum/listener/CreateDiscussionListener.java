package com.calvifen.community.controller.forum.listener;

/**
 * <p>Listener to start the new discussion creation process</p>
 */
public interface CreateDiscussionListener {

    /**
     * This method is called when the new discussion button is cliked
     *
     * @return <code>true</code> si l'utilisateur est connecté et peut ajouter une discussion,
     * <code>false</code> sinon
     */
    boolean startNewDiscussion();
}
