/*
 * Hands each playback event on to two parallel sets of empty hooks, so a subclass overrides only
 * the set it needs. Each public event method calls its onAudio* hook first and then its onPlay*
 * hook, so a subclass that overrides both always sees them in that order. The stored view and key
 * play no part in the dispatch.
 */
package bo.oei.lenguas.lenguas.helpers;

import android.view.View;

/**
 * Follows the playback of a word's audio. The player calls onStart, onComplete and onError; each
 * one hands over to both hook sets, onAudio* (used by the card activities) and onPlay* (used by
 * the card fragments), so a caller overrides only the set it uses. The view and key of the clip
 * being played can be kept here for the hooks to read.
 */
public abstract class AnswerCallback {

    /**
     * Null until setAudioView is called; this class never reads it and only keeps it for the
     * hooks.
     */
    private View audioView;

    /**
     * Null until setAudioKey is called; only kept here for the hooks.
     */
    private String audioKey;

    public void onStart() {
        // The onAudio hook runs before the onPlay hook; the other two events keep the same order.
        onAudioStarted();
        onPlayStarted();
    }

    public void onComplete() {
        onAudioFinished();
        onPlayFinished();
    }

    public void onError() {
        onAudioError();
        onPlayError();
    }

    /** Playback has begun. Does nothing unless overridden. */
    public void onAudioStarted() {
    }

    /** Playback has ended normally. Does nothing unless overridden. */
    public void onAudioFinished() {
    }

    /** Playback could not start. Does nothing unless overridden. */
    public void onAudioError() {
    }

    /** Playback has begun. Does nothing unless overridden. */
    public void onPlayStarted() {
    }

    /** Playback has ended normally. Does nothing unless overridden. */
    public void onPlayFinished() {
    }

    /** Playback could not start. Does nothing unless overridden. */
    public void onPlayError() {
    }

    public View getAudioView() {
        return audioView;
    }

    public void setAudioView(View audioView) {
        this.audioView = audioView;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public void setAudioKey(String audioKey) {
        this.audioKey = audioKey;
    }
}
