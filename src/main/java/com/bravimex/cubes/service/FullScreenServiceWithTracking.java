/*
 * A full-screen service variant that starts tracking on start and stops it with true on destroy,
 * without setting the hall state change flag.
 */
package com.bravimex.cubes.service;

import com.bravimex.cubes.helper.TrackingHelper;

public class FullScreenServiceWithTracking extends FullScreenService {

    @Override
    protected void startTracking() {
        super.startTracking();
        TrackingHelper.getInstance().startTracking();
    }

    @Override
    protected void stopTracking() {
        super.stopTracking();
        TrackingHelper.getInstance().stopTracking(true);
    }
}
