/*
 * A full-screen service variant that starts tracking and sets the hall state change flag on start,
 * and stops tracking with false on destroy.
 */
package com.bravimex.cubes.service;

import com.bravimex.cubes.helper.TrackingHelper;

public class FullScreenServiceNoTracking extends FullScreenService {

    @Override
    protected void startTracking() {
        super.startTracking();
        TrackingHelper.getInstance().startTracking();
        TrackingHelper.getInstance().setHallStateChange(true);
    }

    @Override
    protected void stopTracking() {
        super.stopTracking();
        TrackingHelper.getInstance().stopTracking(false);
    }
}
