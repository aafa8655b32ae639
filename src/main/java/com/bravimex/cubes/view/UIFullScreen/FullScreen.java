/*
 * Hosts the full-screen layout, made of a FolioViewPager, a FullScreenModel that receives that
 * pager, and a FolioActionButtonsView added at the bottom. While attached to a window it is
 * registered on the default EventBus. Its main-thread subscribers pass call-panel, swipe and click
 * events on to the model. Registration happens in onAttachedToWindow and is undone in
 * onDetachedFromWindow, so events posted while detached are not received.
 */
package com.bravimex.cubes.view.UIFullScreen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.DispatchClickEventBus;
import com.bravimex.cubes.eventbus.DisplayCallPanelEventBus;
import com.bravimex.cubes.eventbus.ViewPagerInterceptTouchEventBus;
import com.bravimex.cubes.model.FullScreenModel;
import com.telmera.wikotracking.TrackingUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullScreen extends RelativeLayout {

    private static final String TAG = FullScreen.class.getSimpleName();


    private RelativeLayout mContainer;
    private FolioViewPager mFolioViewPager;
    private FullScreenModel mFullScreenModel;

    private int currentView = 0;
    private FolioActionButtonsView actionButtonsView;


    public FullScreen(Context context) {
        this(context, null);
    }

    public FullScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.full_screen_layout, this, true);

        mContainer = view.findViewById(R.id.full_screen_container);
        mFolioViewPager = view.findViewById(R.id.view_pager);
        // The model is built before the pager is handed to it, and the action buttons are added
        // afterwards, so they follow the inflated layout among the children.
        mFullScreenModel = new FullScreenModel(getContext());


        // Push the folioViewPager to the model


        mFullScreenModel.setmFolioViewPager(mFolioViewPager);
        addActionButtonsView();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Eventsbus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplayCallPanelEventBus eventBus) {
        // When the panel is hidden, the model call waits one second; when it is shown, the model
        // is set to page 2, the page on which FolioViewPager reports swipes.
        if (!eventBus.isDisplay()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFullScreenModel.addPlayerCloseCallPanel();
                }
            }, 1000);
        } else {
            mFullScreenModel.setCurrentPage(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerInterceptTouchEventBus eventBus) {
        // The event's flag is not read, so a swipe result of false marks interaction just as true
        // does.
        if (mFullScreenModel != null)
            mFullScreenModel.setInteraction(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispatchClickEventBus eventBus) {
        // As with swipes, every click result, including a release that was not a click, marks
        // interaction.
        if (mFullScreenModel != null)
            mFullScreenModel.setInteraction(true);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow ");
        // Registration succeeds because this class declares @Subscribe methods, and it lasts until
        // the matching unregister on detach.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach keeps the bus from holding this view and delivering events to it
        // after removal.
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onDetachedFromWindow ");
    }

    public FolioViewPager getmFolioViewPager() {
        return mFolioViewPager;
    }

    /**
     * Returns this so calls can be chained; only the field changes, and the model keeps the pager
     * it was given in the constructor.
     */
    public FullScreen setmFolioViewPager(FolioViewPager mFolioViewPager) {
        this.mFolioViewPager = mFolioViewPager;
        return this;
    }

    private void addActionButtonsView() {
        try {
            // The null check means at most one buttons view is ever added.
            if (actionButtonsView == null) {
                actionButtonsView = new FolioActionButtonsView(getContext());

                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only the bottom margin is set, which lifts the buttons by that dimension above
                // the parent's bottom edge.
                layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.folio_view_actions_buttons_margins_top));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                actionButtonsView.setLayoutParams(layoutParams);
                // Added last, so the RelativeLayout draws it above the inflated content, including
                // the pager.
                addView(actionButtonsView);
            }
        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }
}
