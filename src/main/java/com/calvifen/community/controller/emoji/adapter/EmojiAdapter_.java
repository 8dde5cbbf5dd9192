/*
 * Sets the context field of EmojiAdapter from the Context given to getInstance_, and again on each
 * rebind call.
 */
package com.calvifen.community.controller.emoji.adapter;

import android.content.Context;

public final class EmojiAdapter_
    extends EmojiAdapter
{

    private Context context_;

    private EmojiAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EmojiAdapter_ getInstance_(Context context) {
        // Creates a new adapter on every call; nothing is cached or shared.
        return new EmojiAdapter_(context);
    }

    private void init_() {
        // @RootContext: the context of the component the bean is injected into.
        context = context_;
    }

    public void rebind(Context context) {
        // Replaces the stored context and copies it into context again.
        context_ = context;
        init_();
    }
}
