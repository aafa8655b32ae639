/*
 * Shows the two folio action icons, which are inflated from a layout, and wires their clicks. The
 * dismiss icon posts a call to SystemUtils.killApp. The settings icon posts work that stops both
 * full-screen services, the one without tracking and the one with it. Both actions run through one
 * Handler created in initListeners, so they execute after the click dispatch returns rather than
 * inside it.
 */
package com.bravimex.cubes.view.UIFullScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.cubes.R;
import com.bravimex.cubes.service.FullScreenServiceNoTracking;
import com.bravimex.cubes.service.FullScreenServiceWithTracking;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

public class FolioActionButtonsView extends RelativeLayout {

    private static final String TAG = "FolioActionButtonsView";
    private android.os.Handler mHandler;
    private ImageView dismissFolio;
    private ImageView goToSettings;

    public FolioActionButtonsView( Context context) {
        this(context, null);
    }

    public FolioActionButtonsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolioActionButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this RelativeLayout, which
        // initUI relies on when it looks the icons up with findViewById.
        layoutInflater.inflate(R.layout.folio_actions_buttons_layout, this, true);
        initUI();
    }

    private void initUI() {

        goToSettings = findViewById(R.id.settingIcon);
        dismissFolio = findViewById(R.id.dismissIcon);
        // Listeners are set only after both icons are found; a layout lacking either id would
        // leave a null field and throw when the listener is set.
        initListeners();
    }



    private void initListeners() {
        LogUtil.i(TAG, "initListeners()");

        if (mHandler == null) {
            // The no-argument Handler binds to the looper of the thread that builds this view, so
            // construction must happen on a thread with a looper, normally the main thread.
            mHandler = new android.os.Handler();
        }

        dismissFolio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtils.killApp(!"prod".equals("monkey"));
                    }
                });
            }
        });

        goToSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!"prod".equals("monkey")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {


                            // Both service classes are stopped because either one may be the one
                            // running; stopping a service that is not running has no effect.
                            getContext().stopService(new Intent(getContext(), FullScreenServiceNoTracking.class));
                            getContext().stopService(new Intent(getContext(), FullScreenServiceWithTracking.class));
                        }
                    });
                }
            }
        });

    }
}
