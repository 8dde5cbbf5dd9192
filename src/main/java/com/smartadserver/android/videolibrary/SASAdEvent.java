package com.smartadserver.android.videolibrary;

/**
 * An event of the video ad player, sent to SASVideoView.OnAdEventListener.
 */
public class SASAdEvent {

    public static final int EVENT_TYPE_SEQUENCE_STARTED = 1;
    public static final int EVENT_TYPE_SEQUENCE_COMPLETED = 2;

    /**
     * Post-roll break type as the HTML ad player names its breaks (see its countdown labels
     * lbl_countdown_break_preroll/midroll/postroll).
     */
    public static final String SEQUENCE_TYPE_POSTROLL = "postroll";

    private final int type;
    private final String sequenceType;
    /** Position in the ad sequence, -1 when not known. */
    private final int position;

    public SASAdEvent(int type, String sequenceType, int position) {
        this.type = type;
        this.sequenceType = sequenceType;
        this.position = position;
    }
}
