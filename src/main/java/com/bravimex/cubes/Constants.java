/*
 * Shared constants: On/Off label strings, integer Bluetooth state codes from off (1) through
 * connected (3), and one string identifier per cube for torch, airplane mode, wifi, Bluetooth,
 * geolocation and disturb.
 */
package com.bravimex.cubes;

public class Constants {
    public static final String ON = "On";
    public static final String OFF = "Off";

    /**
     * -1 lies outside the 1 to 3 Bluetooth range, so it never collides with a real state.
     */
    public static final int INVALID_STATE = -1;
    public static final int BLUETOOTH_OFF = 1;
    public static final int BLUETOOTH_ON = 2;
    public static final int BLUETOOTH_CONNECTED = 3;

    //Cubes Constants
    public static final String CUBE_TORCH_PACKAGE = "com.bravimex.folio.Torch";
    /**
     * Cube identifiers share the com.bravimex.folio prefix, like the torch entry above.
     */
    public static final String CUBE_AIRPLANE_PACKAGE = "com.bravimex.folio.AirplaneMode";
    public static final String CUBE_WIFI_PACKAGE = "com.bravimex.folio.Wifi";
    public static final String CUBE_BLUETOOTH_PACKAGE = "com.bravimex.folio.Bluetooth";
    public static final String CUBE_GPS_PACKAGE = "com.bravimex.folio.Geoloc";
    public static final String CUBE_DISTURB_PACKAGE = "com.bravimex.folio.Disturb";

}
