/*
 * A RelativeLayout that inflates the cubes panel, keeps the call widgets, and passes nearly all
 * display work to a CubeModel, while a CallModel reports call state changes back through the
 * CallStatusCallback methods. Construction inflates the layout, looks up the call views and sets
 * the background, then creates both models. onAttachedToWindow starts the models and then
 * registers on the default EventBus, and onDetachedFromWindow unregisters before stopping them.
 * Bus events arrive on the main thread and are forwarded to CubeModel. setSize and setPoint resize
 * and place the background, cubes and calling layers through their RelativeLayout.LayoutParams.
 */
package com.bravimex.cubes.view.UINotification;

import android.content.Context;
import android.telecom.Call;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.DisplayCallPanelEventBus;
import com.bravimex.cubes.eventbus.LoadFolioItemsEventBus;
import com.bravimex.cubes.eventbus.ParseNotificationEventBus;
import com.bravimex.cubes.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.cubes.eventbus.ViewPagerInterceptTouchEventBus;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.model.CallModel;
import com.bravimex.cubes.model.CubeModel;
import com.bravimex.cubes.utils.Utils;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CubesView extends RelativeLayout implements CallModel.CallStatusCallback {
    private static final String TAG = "com.bravimex.cubes.view.UINotification.CubesView";

    private Context mContext;
    private PanelDimension panelDimension;

    private ImageView mImageViewCallLeft;
    private ImageView mImageViewCallRight;
    private ImageView mImageViewPhoto;
    private RelativeLayout mRelativeLayoutCallLeft;
    private RelativeLayout mRelativeLayoutCallRight;
    private TextView mTextViewCallName;
    protected Button mButtonCallLeft;
    private Button mButtonCallRight;
    private ImageView mAvatarMask;
    private Handler mHandler;

    private CallModel mCallModel;
    private CubeModel cubeModel;

    /**
     * Optional listener told about each touch this layout intercepts; when null, interception goes
     * on without notice.
     */
    private InterceptTouchEvent mInterceptTouchEvent;

    public interface InterceptTouchEvent {
        void onInterceptTouchEvent(MotionEvent ev);
    }

    public CubesView(Context context) {
        this(context, null, 0);
    }

    public CubesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the layout must be inflated before initUI looks children up by id, and
     * init runs last to read the panel dimensions that setPoint later uses.
     */
    public CubesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout(context);
        initUI(context);
        init();
    }

    /**
     * Attaching to this view makes the inflated children its own, which is what lets the getters
     * and initCallUI find them with findViewById; an overriding layout must provide the same ids.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_cubes, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Each getter looks its view up by id on every call instead of caching it, returns null if the
     * layout lacks that id, and its cast assumes the view type the layout declares.
     */
    public RelativeLayout getMainLayout(){
        return (RelativeLayout) findViewById(R.id.layoutMain);
    }

    public SquareImageView getCubesBackgroundLayout() {
        return (SquareImageView) findViewById(R.id.layoutCubesBackground);
    }

    public FrameLayout getCubesLayout() {
        return (FrameLayout) findViewById(R.id.layoutCubes);
    }
    public FrameLayout getMaskLayout() {
        return (FrameLayout) findViewById(R.id.maskCubes);
    }

    public SquareLayout getCubesCalling() {
        return (SquareLayout) findViewById(R.id.layoutCalling);
    }

    public SquareLayout getCubesOpen() {
        return (SquareLayout) findViewById(R.id.layoutOpen);
    }

    /**
     * CubeModel receives this view, and the CallModel callback is set to this view, so call state
     * changes come back through the callback methods below.
     */
    private void init() {
        panelDimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        cubeModel = new CubeModel(getContext(),this);
        mCallModel = new CallModel(getContext());
        mCallModel.setCallback(this);
    }

    /**
     * Brings the panel in line with a call already in progress when it is shown, for example a
     * ringing call runs the same path as onRinging; any other state leaves the panel unchanged.
     */
    public void onAttachCallPanel() {
        switch (CallManager.getInstance().getmCallStatus()) {
            case Call.STATE_ACTIVE:
                onActiveState();
                break;
            case Call.STATE_RINGING:
                onRingState();
                break;
            case Call.STATE_DIALING:
                onDialingState();
                break;
        }
    }

    private void initUI(Context context) {
        mContext = context;
        initCallUI();
        initBackground();
    }

    /**
     * Uses the rounded drawable when Utils.isDeviceSupportCubeV3() returns true and the plain one
     * otherwise.
     */
    public void initBackground() {
        getCubesBackgroundLayout().setImageDrawable(com.bravimex.cubes.utils.Utils.isDeviceSupportCubeV3() ? ContextCompat.getDrawable(getContext(), R.drawable.background_rounded_cubes) : ContextCompat.getDrawable(getContext(), R.drawable.background_cubes));
    }

    /**
     * These fields are handed to CubeModel in the dialing, active and ringing paths; an id missing
     * from the layout leaves its field null, which is why onDetachedFromWindow checks the image
     * views before clearing them.
     */
    protected void initCallUI() {
        mImageViewPhoto = (ImageView) findViewById(R.id.imageViewCallPicture);
        mAvatarMask = (ImageView) findViewById(R.id.avatarMask);
        mTextViewCallName = (TextView) findViewById(R.id.textViewCallName);
        mImageViewCallLeft = (ImageView) findViewById(R.id.imageViewCallLeft);
        mButtonCallLeft = (Button) findViewById(R.id.buttonCallLeft);
        mImageViewCallRight = (ImageView) findViewById(R.id.imageViewCallRight);
        mButtonCallRight = (Button) findViewById(R.id.buttonCallRight);
        mRelativeLayoutCallLeft = (RelativeLayout) findViewById(R.id.relativeLayoutCallLeft);
        mRelativeLayoutCallRight = (RelativeLayout) findViewById(R.id.relativeLayoutCallRight);
    }

    /**
     * Subscriptions receive events only between registration in onAttachedToWindow and
     * unregistration in onDetachedFromWindow, and MAIN delivery keeps CubeModel's view work on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioItemsEventBus e) {
        cubeModel.buildCubes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerInterceptTouchEventBus e) {
        // Only swipe events change the apps; other intercepted touches are ignored.
        if (e.isSwipe() && cubeModel != null) {
            cubeModel.changeApps();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParseNotificationEventBus e) {
        LogUtil.d(TAG, "ParseNotificationEventBus");
        // Events without a package name are dropped.
        if (e != null && e.getPackageName() != null) {
            cubeModel.updateCubeByPackage(e.getPackageName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplayCallPanelEventBus e) {
        // Showing the call panel opens the calling state with true; hiding it closes that state.
        if (e.isDisplay()) {
            cubeModel.openCallingState(true);
        } else {
            cubeModel.closeCallingState();
        }
    }

    protected void setModel() {
        cubeModel.onAttachedToWindow();
        mCallModel.onAttachedToWindow();
    }

    /**
     * The models are started before registering, so any event delivered once registered reaches
     * models that are already running; the background then fades in on every attach.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, " onAttachedToWindow");
        setModel();
        EventBus.getDefault().register(this);
        animateDisplayCubesBackground();
    }

    /**
     * Unregistering comes first so no event reaches the models after they stop; the image views
     * are then cleared so they stop holding their drawables while detached.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, " onDetachedFromWindow");
        EventBus.getDefault().unregister(this);
        detachModel();
        mCallModel.onDetachedFromWindow();

        if (mImageViewPhoto != null) {
            mImageViewPhoto.setImageDrawable(null);
        }
        if (mAvatarMask != null) {
            mAvatarMask.setImageDrawable(null);
        }
        if (mImageViewCallLeft != null) {
            mImageViewCallLeft.setImageDrawable(null);
        }
        if (mImageViewCallRight != null) {
            mImageViewCallRight.setImageDrawable(null);
        }
    }

    /**
     * Stops only cubeModel; the CallModel is stopped separately in onDetachedFromWindow.
     */
    public void detachModel() {
        cubeModel.onDetachedFromWindow();
    }

    /**
     * Starts from alpha 0 and fades to fully opaque over 600 ms.
     */
    public void animateDisplayCubesBackground() {
        SquareImageView cubesBackgroundLayout = getCubesBackgroundLayout();
        if (cubesBackgroundLayout != null) {
            cubesBackgroundLayout.setAlpha(0f);
            cubesBackgroundLayout.setVisibility(VISIBLE);
            cubesBackgroundLayout.animate().alpha(1f).setDuration(600).start();
        }
    }

    /**
     * The background, cubes and calling layers get the same size so they overlap exactly.
     */
    public void setSize(int currentWidth, int currentHeight) {
        setSize(getCubesBackgroundLayout(), currentWidth, currentHeight);
        setSize(getCubesLayout(), currentWidth, currentHeight);
        setSize(getCubesCalling(), currentWidth, currentHeight);
    }

    /**
     * Each branch casts to RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout;
     * a ClassCastException is caught and printed and the view keeps its size, as does a view with
     * null layout params or of another type.
     */
    protected void setSize(View view, int currentWidth, int currentHeight) {
        if (view != null) {
            try {
                if (view instanceof RelativeLayout) {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = currentWidth;
                        layoutParams.height = currentHeight;
                        relativeLayout.setLayoutParams(layoutParams);
                        // Only RelativeLayout views, such as the SquareLayout calling layer, get
                        // centered gravity, which keeps their content centered in the new size.
                        relativeLayout.setGravity(Gravity.CENTER);
                    }
                } else if (view instanceof FrameLayout) {
                    FrameLayout imageViewHolder = (FrameLayout) view;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewHolder.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = currentWidth;
                        layoutParams.height = currentHeight;
                        imageViewHolder.setLayoutParams(layoutParams);
                    }
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = currentWidth;
                        layoutParams.height = currentHeight;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The calling layer is raised by the panel's call view offset; for example currentY 200 with
     * an offset of 40 gives it a top margin of 160.
     */
    public void setPoint(int currentX, int currentY) {
        setPoint(getCubesBackgroundLayout(), currentX, currentY);
        setPoint(getCubesLayout(), currentX, currentY);
        setPoint(getCubesCalling(), currentX, currentY - panelDimension.getCallViewOffsetY());
    }

    /**
     * Works like setSize but sets the left and top margins, so the position is measured from the
     * parent RelativeLayout's top left corner, with the same cast and null rules.
     */
    protected void setPoint(View view, int currentX, int currentY) {
        if (view != null) {
            try {
                if (view instanceof RelativeLayout) {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = currentX;
                        layoutParams.topMargin = currentY;
                        relativeLayout.setLayoutParams(layoutParams);
                    }
                } else if (view instanceof FrameLayout) {
                    FrameLayout imageViewHolder = (FrameLayout) view;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewHolder.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = currentX;
                        layoutParams.topMargin = currentY;
                        imageViewHolder.setLayoutParams(layoutParams);
                    }
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = currentX;
                        layoutParams.topMargin = currentY;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus e) {
        Log.d("test", "LoadFolioSettingsItemsEventBus");
        // Only pager position 2 tells CubeModel the panel is attached; other positions are
        // ignored.
        if (e.getPos() == 2) {
            cubeModel.onPanelAttached();
        }
    }

    /**
     * Connecting needs no display change.
     */
    @Override
    public void onConnecting(String number) {

    }

    /**
     * The dialing, active and ringing callbacks go through the same private methods
     * onAttachCallPanel uses, so live changes and attach-time sync draw the panel the same way.
     */
    @Override
    public void onDialing() {
        onDialingState();
    }

    private void onDialingState() {
        cubeModel.onDialing(mRelativeLayoutCallLeft, mRelativeLayoutCallRight, mImageViewCallLeft, mImageViewCallRight, mAvatarMask, mButtonCallLeft, mButtonCallRight);
    }

    @Override
    public void onActive(String number) {
        onActiveState();
    }

    private void onActiveState() {
        // Active and ringing also pass mCallModel to CubeModel; dialing does not.
        cubeModel.onActive(mRelativeLayoutCallLeft, mRelativeLayoutCallRight, mImageViewCallLeft, mImageViewCallRight, mAvatarMask, mButtonCallLeft, mButtonCallRight, mCallModel);
    }

    @Override
    public void onRinging(String number) {
        onRingState();
    }

    private void onRingState() {
        cubeModel.onRinging(mRelativeLayoutCallLeft, mRelativeLayoutCallRight, mImageViewCallLeft, mImageViewCallRight, mAvatarMask, mButtonCallLeft, mButtonCallRight, mCallModel);
    }

    @Override
    public void onDisconnected() {
        cubeModel.onDisconnected();
    }

    @Override
    public void onUpdateContact(String contactName) {
        cubeModel.onUpdateContact(mTextViewCallName, contactName);
    }

    @Override
    public void onUpdateTimer(String time) {
        // The timer text goes into the same name view as the contact name, so the running time
        // replaces the name.
        cubeModel.onUpdateContact(mTextViewCallName, time);
    }

    @Override
    public void onUpdateLeftTopContainer(int drawable) {
        // The int is passed on as a drawable for the photo view.
        cubeModel.onUpdateAvatar(mImageViewPhoto, drawable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener only observes: the result is always the superclass's, so the listener
        // cannot take the touch stream.
        if (mInterceptTouchEvent != null) {
            mInterceptTouchEvent.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
