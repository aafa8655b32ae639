/*
 * Shows a cube of system settings and hands its state to a SettingsCubeModel created in the
 * constructor. Attaching registers the view on the default EventBus, and setModel and detachModel
 * forward the attach and detach to the model. Detaching unregisters the view and closes the
 * Bluetooth, Wi-Fi, airplane and GPS settings manager instances with this view's context.
 * Page-change events pass the position to the model's tracking and allow its animation only on
 * page 1.
 */
package com.bravimex.cubes.view.UISystemSettings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.ParseNotificationEventBus;
import com.bravimex.cubes.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.cubes.eventbus.ViewPagerInterceptTouchEventBus;
import com.bravimex.cubes.model.SettingsCubeModel;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.telmera.foliolibrary.manager.settings.SettingsManagerAirplane;
import com.telmera.foliolibrary.manager.settings.SettingsManagerBluetooth;
import com.telmera.foliolibrary.manager.settings.SettingsManagerGps;
import com.telmera.foliolibrary.manager.settings.SettingsManagerWifi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsCubesView extends CubesView {
    private SettingsCubeModel mSettingsModel;

    public SettingsCubesView(Context context) {
        this(context, null);
    }

    public SettingsCubesView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public SettingsCubesView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // The model keeps this view and receives the setModel, detachModel and page-change calls.
        mSettingsModel = new SettingsCubeModel(context, this);
    }

    @Override
    protected void inflateLayout(Context context) {

        LayoutInflater.from(context).inflate(R.layout.settings_cube_layout, this, true);
    }

    @Override
    protected void initCallUI() {

    }


    @Override
    public void detachModel() {
        mSettingsModel.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


        // The check avoids a second registration on repeated attaches, which EventBus would reject
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        // Each shared settings manager is closed with this view's context, after the view has left
        // the event bus.
        SettingsManagerBluetooth.getInstance().close(getContext());
        SettingsManagerWifi.getInstance().close(getContext());
        SettingsManagerAirplane.getInstance().close(getContext());
        SettingsManagerGps.getInstance().close(getContext());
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
        Log.d("test", "LoadFolioSettingsItemsEventBus");
        // Tracking gets the raw position before the animation flag is set.
        mSettingsModel.onStartTracking(event.getPos());
        // Only position 1 enables animation. For example, position 0 or 2 takes the else branch
        // and disables it.
        if (event.getPos() == 1 && mSettingsModel != null) {
            mSettingsModel.setAnimationAllowed(true);
        } else {
            mSettingsModel.setAnimationAllowed(false);
        }

    }


    @Override
    protected void setModel() {
        // Starts the model's attached state. detachModel is the matching teardown.
        mSettingsModel.onAttachedToWindow();
    }
}
