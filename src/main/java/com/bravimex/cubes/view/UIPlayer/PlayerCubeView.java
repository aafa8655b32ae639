/*
 * Runs a music player cube that shows the current track's title, artist and cover and offers
 * previous, play/pause and next buttons. When the layout is inflated, it creates a PlayerManager
 * that reports back to this view, builds a PlayerCubeModel, binds the views and applies the active
 * theme. The manager pushes title, artist, playing state and cover through the OnTrackUpdated
 * callbacks, and each callback posts its view update to the main looper. A button tap first logs a
 * tracking action and then sends a player action to the manager. Attaching registers the view on
 * the default EventBus; detaching unregisters it, ends tracking and detaches the manager.
 */
package com.bravimex.cubes.view.UIPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.ParseNotificationEventBus;
import com.bravimex.cubes.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.cubes.eventbus.ViewPagerInterceptTouchEventBus;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.model.PlayerCubeModel;
import com.bravimex.cubes.utils.Utils;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.bravimex.cubes.view.UINotification.SquareLayout;
import com.telmera.foliolibrary.manager.PlayerManager;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the PlayerManager's track callback and as the click listener for all three player
 * buttons, so player updates and taps all arrive through this one instance.
 */
public class PlayerCubeView extends CubesView implements PlayerManager.OnTrackUpdated, View.OnClickListener {


    private ImageView mAvatarMask;
    private Button mPlayPauseButton;
    private Button mPrevButton;
    private Button mNextButton;
    private ImageView mPlayPauseIcon;
    private ImageView mPrevIcon;
    private ImageView mNextIcon;

    private TextView mTitleTrack;
    private TextView mArtist;
    private ImageView mCover;
    private ImageView mSeparator;
    private SquareLayout mButtonContainer;
    /**
     * Set when a page-change event reports position 3, and cleared in onStopTracking on detach.
     */
    private boolean isTracking;
    /**
     * Local copy of the playback state that chooses the play/pause icon. A tap flips it at once,
     * and updateTrackButtonStatus later overwrites it with the state the player reports.
     */
    private boolean isPlaying;

    private PlayerCubeModel playerCubeModel;
    private PlayerManager mPlayerManager;
    /**
     * Panel margins read once in initState from the shared configuration. updateUI and updateCover
     * dereference it, so initState must run before initUI.
     */
    private PanelDimension mDimension;


    /**
     * firstCube is passed to the model as the container the cover is drawn into.
     */
    private RelativeLayout firstCube;
    private RelativeLayout secondCube;
    private RelativeLayout thirdCube;
    private RelativeLayout fourthCube;
    private RelativeLayout fifthCube;
    private RelativeLayout sixthCube;




    public PlayerCubeView(Context context) {
        this(context, null);
    }

    public PlayerCubeView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Views, the model and the player manager are created in inflateLayout, not in this
     * constructor.
     */
    public PlayerCubeView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_cubes_layout, this, true);
        // Order matters: initState sets mDimension and the manager before initUI, and initUI's
        // findViewById calls need the layout inflated on the line above.
        initState();
        initUI();
    }

    @Override
    public void initBackground() {
    }

    private void initState() {
        mPlayerManager = new PlayerManager(getContext());
        playerCubeModel = new PlayerCubeModel(getContext(), this);
        // The manager calls back into this view's updateTrack* and updateCover methods from here
        // on.
        mPlayerManager.setCallback(this);
        mDimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        isPlaying = false;
    }

    @Override
    public void detachModel() {
        playerCubeModel.onDetachedFromWindow();
    }

    @Override
    protected void setModel() {
        playerCubeModel.onAttachedToWindow();
    }

    private void initUI() {
        firstCube = (RelativeLayout) findViewById(R.id.rl_first_cube);
        secondCube = (RelativeLayout) findViewById(R.id.rl_second_cube);
        thirdCube = (RelativeLayout) findViewById(R.id.rl_third_cube);
        fourthCube = (RelativeLayout) findViewById(R.id.rl_forth_cube);
        fifthCube = (RelativeLayout) findViewById(R.id.rl_fifth_cube);
        sixthCube = (RelativeLayout) findViewById(R.id.rl_sixth_cube);

        // Button ids map fourth to previous, fifth to play/pause and sixth to next, and onClick
        // switches on these same ids.
        mButtonContainer = (SquareLayout) findViewById(R.id.layoutPlayerButton);
        mNextIcon = (ImageView) findViewById(R.id.im_sixth_cube);
        mPlayPauseIcon = (ImageView) findViewById(R.id.im_fifth_cube);
        mPrevIcon = (ImageView) findViewById(R.id.im_forth_cube);
        mNextButton = (Button) findViewById(R.id.bt_sixth_cube);
        mPlayPauseButton = (Button) findViewById(R.id.bt_fifth_cube);
        mPrevButton = (Button) findViewById(R.id.bt_forth_cube);
        mNextButton.setOnClickListener(this);
        mPlayPauseButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);


        mAvatarMask = (ImageView) findViewById(R.id.avatar_player_mask);
        mTitleTrack = (TextView) findViewById(R.id.player_title_track);
        mArtist = (TextView) findViewById(R.id.player_title_singer);
        mCover = (ImageView) findViewById(R.id.player_cover);
        mSeparator = (ImageView) findViewById(R.id.player_separator);

        // Runs only after every field above is bound, because it touches the container, the text
        // views, the separator and all three icons.
        updateUI();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPlayerManager.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering twice, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters first so no page-change event can arrive once the tracking flag is cleared
        // and the music event is logged.
        EventBus.getDefault().unregister(this);
        onStopTracking();
        mPlayerManager.onDetachedFromWindow();

    }

    @Override
    protected void initCallUI() {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParseNotificationEventBus event) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerInterceptTouchEventBus event) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus event) {
        Log.d("test", "ViewPagerChangeItemEventBus");
        // Passes the page position on, and only position 3 turns tracking on.
        onStartTracking(event.getPos());
    }

    private void updateUI() {

        FolioTheme theme = FolioConfigurationHelper.getmInstance().getmActiveTheme();

        int backgroundColor = theme.getUpperTilesColor();
        int textColor = theme.getTextColor();

        // Background
        Drawable drawable = Utils.getCubeModelPlayer(getContext());
        // MULTIPLY blends the theme colour with the drawable's own pixels instead of replacing
        // them.
        drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
        drawable.setTint(backgroundColor);
        // The cast requires the button container's parent to be a RelativeLayout. The margins come
        // from the configured panel dimensions.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonContainer.getLayoutParams();
        params.leftMargin = mDimension.getPlayerMarginStart();
        params.topMargin = mDimension.getPlayerMarginTop();

        mButtonContainer.setLayoutParams(params);

        // Text
        mTitleTrack.setTextColor(textColor);
        mArtist.setTextColor(textColor);

        // The tinted separator is set only on devices that support cube V3; otherwise mSeparator
        // keeps its layout background.
        if (Utils.isDeviceSupportCubeV3()) {
            Drawable separator = ContextCompat.getDrawable(getContext(), R.drawable.ic_separator);
            separator.setTintMode(PorterDuff.Mode.MULTIPLY);
            separator.setTint(backgroundColor);
            mSeparator.setBackground(separator);
        }

        // Prev icon
        mPrevIcon.setImageDrawable(ResourceUtil.getTintedIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_prev), theme));
        // Next icon
        mNextIcon.setImageDrawable(ResourceUtil.getTintedIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_next), theme));

        // Reads the system's real playback state at build time. The local variable shadows the
        // field, and setPlayPauseIcon copies it into the field.
        boolean isPlaying = SystemUtils.isPlaying(getContext());

        setPlayPauseIcon(isPlaying);

    }

    /**
     * Stores the state and shows the pause icon while playing and the play icon otherwise, tinted
     * with the active theme.
     */
    private void setPlayPauseIcon(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if (this.isPlaying) {
            mPlayPauseIcon.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause), FolioConfigurationHelper.getmInstance().getmActiveTheme(), true));
        } else {
            mPlayPauseIcon.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_play), FolioConfigurationHelper.getmInstance().getmActiveTheme(), true));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fifth_cube:
                // Logs before acting, so the state read is the one before the tap: if music is
                // playing, "pause" is logged.
                onTrackNotificationEventPlayPause();
                // play/pause action
                mPlayerManager.onPlayerAction(FolioConstant.PLAY);
                // Flips the icon at once rather than waiting for the player. For example, if
                // isPlaying was false, the pause icon appears now, and updateTrackButtonStatus
                // corrects it if the player disagrees.
                setPlayPauseIcon(!isPlaying);
                break;
            case R.id.bt_forth_cube:
                onTrackNotificationEvent("prev");
                // previous track action
                mPlayerManager.onPlayerAction(FolioConstant.BACK);
                break;
            case R.id.bt_sixth_cube:
                onTrackNotificationEvent("next");
                // next track action
                mPlayerManager.onPlayerAction(FolioConstant.NEXT);
                break;

        }
    }

    @Override
    public void updateTrackTitle(final String title) {

        // Posting to the main looper means the callback can be invoked from another thread,
        // because views are touched only inside the Runnable. The null check covers a callback
        // that runs before initUI has bound the view.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mTitleTrack != null)
                    mTitleTrack.setText(title);
            }
        });

    }

    @Override
    public void updateTrackArtist(final String artist) {

        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mArtist != null)
                    mArtist.setText(artist);
            }
        });


    }

    @Override
    public void updateTrackButtonStatus(boolean isPlaying) {
        LogUtil.d("test", "PlayerStatusEventBus " + isPlaying);
        // Copied into a final local so the Runnable can capture it.
        final boolean playingEvent = isPlaying;
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The next play/pause tap flips the state the player reported.
                PlayerCubeView.this.isPlaying = playingEvent;
                if (playingEvent) {
                    mPlayPauseIcon.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause), FolioConfigurationHelper.getmInstance().getmActiveTheme(), true));
                } else {
                    mPlayPauseIcon.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_play), FolioConfigurationHelper.getmInstance().getmActiveTheme(), true));
                }
            }
        });

    }

    @Override
    public void updateCover(final Bitmap bitmap) {

        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the views or the model are not set yet. The model draws the
                // bitmap into mCover inside firstCube, using the mask and panel dimensions.
                if (mCover != null && playerCubeModel != null) {
                    playerCubeModel.updateCover(firstCube, mCover, bitmap, mAvatarMask, mDimension);
                }
            }
        });
    }

    private void onStartTracking(int position) {

        // Any other position leaves the flag unchanged, so it stays set until onStopTracking.
        if (position == 3) isTracking = true;

    }

    private void onStopTracking() {
        isTracking = false;
        // Clears the flag and logs the accumulated music event; called from onDetachedFromWindow.
        TrackingHelper.getInstance().logMusicEvent();
    }

    public void onTrackNotificationEvent(String action) {
        // A null or empty action is ignored, and nothing is logged.
        if ((action == null) || (action.isEmpty())) return;
        TrackingHelper.getInstance().logMusicAction(action);
    }

    public void onTrackNotificationEventPlayPause() {
        // Chooses the label from the system's current state, so it describes what the tap is about
        // to do: "pause" if music is playing, "play" if not.
        if (SystemUtils.isPlaying(getContext()))
            TrackingHelper.getInstance().logMusicAction("pause");
        else
            TrackingHelper.getInstance().logMusicAction("play");
    }

}
