package com.telmera.foliolibrary.manager;

import android.content.Context;

import com.telmera.foliolibrary.utils.FolioConstant;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the cover's hall sensor, a device, from the state file its driver writes: "1" when the
 * cover is closed over the screen, "0" when it is open. The path is the system property
 * "hall.state.file" when set, else DEFAULT_STATE_FILE.
 */
public class HallManager {

    public static final String STATE_FILE_PROPERTY = "hall.state.file";
    public static final String DEFAULT_STATE_FILE = "/sys/class/switch/hall/state";

    public enum HallState {
        On, Off, NotAvailable
    }

    public static HallState isHallActive(Context context) {
        return isHallActiveSystemFile();
    }

    /**
     * On: cover closed; Off: cover open; NotAvailable: no sensor (no or unreadable state file).
     */
    public static HallState isHallActiveSystemFile() {
        String path = System.getProperty(STATE_FILE_PROPERTY, DEFAULT_STATE_FILE);
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String state = reader.readLine();
            if (state == null) {
                return HallState.NotAvailable;
            }
            return Integer.parseInt(state.trim()) == FolioConstant.HALL_STATUS_CLOSE ? HallState.On : HallState.Off;
        } catch (IOException | NumberFormatException e) {
            return HallState.NotAvailable;
        }
    }
}
