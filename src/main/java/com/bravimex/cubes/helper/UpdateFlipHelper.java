package com.bravimex.cubes.helper;

import com.bravimex.cubes.eventbus.ParseNotificationEventBus;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.utils.FolioConstant;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Brings new values to the items that FolioConfigurationHelper holds and asks the panel to redraw
 * (flip) the cube of each changed item.
 */
public class UpdateFlipHelper {

    private static UpdateFlipHelper mInstance;

    public static UpdateFlipHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateFlipHelper();
        }
        return mInstance;
    }

    /**
     * A count from the first sweep of the notifications redraws the cube even when unchanged.
     */
    public void updateFolioItemCounter(String pkgName, int count, boolean fromOnInit) {
        for (FolioItem item : getItems()) {
            if (item.getPackageName().equalsIgnoreCase(pkgName) && (fromOnInit || item.getUnread() != count)) {
                item.setUnread(count);
                EventBus.getDefault().post(new ParseNotificationEventBus(item.getPackageName()));
            }
        }
    }

    public void updateFolioItemBattery(String level) {
        flipType(FolioConstant.BATTERY);
    }

    public void updateFolioItemTime(String hour, String minute) {
        flipType(FolioConstant.TIME);
    }

    private void flipType(String type) {
        for (FolioItem item : getItems()) {
            if (type.equalsIgnoreCase(item.getType())) {
                EventBus.getDefault().post(new ParseNotificationEventBus(item.getPackageName()));
            }
        }
    }

    private ArrayList<FolioItem> getItems() {
        ArrayList<Object> items = FolioConfigurationHelper.getmInstance().getmFolioItems();
        return items == null ? new ArrayList<FolioItem>() : new ArrayList<>((ArrayList<FolioItem>) (Object) items);
    }
}
