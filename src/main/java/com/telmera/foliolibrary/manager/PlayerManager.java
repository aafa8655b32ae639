package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.SystemUtils;

/**
 * Follows the active media session of a whitelisted music app while the player page is attached:
 * track, artist, cover and play state go to the callback, and the page's buttons command it.
 */
public class PlayerManager {

    private Context mContext;
    private OnTrackUpdated mCallback;
    private MediaController mController;

    private final MediaController.Callback mControllerCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            if (mCallback != null) {
                mCallback.updateTrackButtonStatus(state != null && state.getState() == PlaybackState.STATE_PLAYING);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            if (mCallback != null && metadata != null) {
                mCallback.updateTrackTitle(metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
                mCallback.updateTrackArtist(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
                Bitmap cover = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                mCallback.updateCover(cover != null ? cover : metadata.getBitmap(MediaMetadata.METADATA_KEY_ART));
            }
        }
    };

    public PlayerManager(Context context) {
        mContext = context;
    }

    public void setCallback(OnTrackUpdated callback) {
        mCallback = callback;
    }

    public void onAttachedToWindow() {
        mController = SystemUtils.getAllowedController(mContext);
        if (mController != null) {
            mController.registerCallback(mControllerCallback);
            mControllerCallback.onMetadataChanged(mController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mController.getPlaybackState());
        }
    }

    public void onDetachedFromWindow() {
        if (mController != null) {
            mController.unregisterCallback(mControllerCallback);
            mController = null;
        }
    }

    /**
     * FolioConstant.PLAY plays or pauses, NEXT and BACK skip.
     */
    public void onPlayerAction(int action) {
        if (mController == null) {
            return;
        }
        MediaController.TransportControls controls = mController.getTransportControls();
        if (action == FolioConstant.PLAY) {
            PlaybackState state = mController.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                controls.pause();
            } else {
                controls.play();
            }
        } else if (action == FolioConstant.NEXT) {
            controls.skipToNext();
        } else if (action == FolioConstant.BACK) {
            controls.skipToPrevious();
        }
    }

    public interface OnTrackUpdated {
        void updateTrackTitle(String title);

        void updateTrackArtist(String artist);

        void updateTrackButtonStatus(boolean isPlaying);

        void updateCover(Bitmap cover);
    }
}
