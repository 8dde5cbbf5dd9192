package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;

import com.calvifen.community.R;

import org.androidannotations.annotations.EActivity;

/**
 * Activity where a user can post a photo as an answer to a forum thread.
 *
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_photo_forum_post)
public class PhotoForumAnswerPostActivity extends PhotoForumPostActivity {


}
