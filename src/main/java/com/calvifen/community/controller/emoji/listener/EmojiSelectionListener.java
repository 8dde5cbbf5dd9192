package com.calvifen.community.controller.emoji.listener;

import android.view.MotionEvent;

import com.fenravio.ui.picker.PickerCallback;

/**
 * Implementers also receive every PickerCallback callback besides the three declared here, so all
 * must be handled.
 */
public interface EmojiSelectionListener extends PickerCallback {

    /**
     * Notification d'un onTouch sur le bouton retour d'un clavier de picker.
     *
     * @param event L'événement ayant provoqué l'appel.
     */
    public void returnButtonTouched(MotionEvent event);

    /**
     * Notification d'un changement d'onglet sur un clavier de picker.
     */
    public void onTabSelected();

    /**
     * @param emoji l'identifiant de l'emoji, définit par nos soins.
     */
    public void onEmojiSelected(String emoji);
}
