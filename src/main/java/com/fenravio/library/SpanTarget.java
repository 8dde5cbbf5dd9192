/*
 * Listener for one sticker image load that marks the tag's character range in a
 * SpannableStringBuilder shared with the other tags of the same text. It places an empty span
 * while loading and an ImageSpan of the bitmap once loaded, then pushes the whole builder back
 * into the TextView. Failure and cancellation leave the text unchanged.
 */
package com.fenravio.library;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Span target, used to replace Sticker Tag text for stickers (images)
 */
class SpanTarget implements ImageLoadingListener {

    private final TextView textView;
    private final SpannableStringBuilder spannable;
    private final StickerTag stickerTag;

    public SpanTarget(TextView textView, SpannableStringBuilder spannable, StickerTag stickerTag) {
        super();
        this.textView = textView;
        this.spannable = spannable;
        this.stickerTag = stickerTag;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // put an empty span over the tag while the image loads
        EmptySpan emptySpan = new EmptySpan();
        spannable.setSpan(emptySpan, stickerTag.start, stickerTag.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ImageSpan imageSpan = new ImageSpan(textView.getContext(), loadedImage);
        // The range comes from the regex match, so the image covers the whole [s:...] tag; setting
        // the text again also shows stickers that finished earlier in the same builder.
        spannable.setSpan(imageSpan, stickerTag.start, stickerTag.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannable);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
