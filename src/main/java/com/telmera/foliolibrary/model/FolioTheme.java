package com.telmera.foliolibrary.model;

/**
 * A panel colour theme, as stored in the themes table. Colours are colour ints; the snapshot is
 * the drawable resource id of the theme's preview.
 */
public class FolioTheme {

    private int id;
    private String reserve;
    private String name;
    private boolean enabled;
    private String folder;
    private int textColor;
    private int iconColor;
    private int upperTilesColor;
    private int lowerTilesColor;
    private int snapshot;

    public FolioTheme(int id, String reserve, String name, boolean enabled, String folder, int textColor,
                      int iconColor, int upperTilesColor, int lowerTilesColor, int snapshot) {
        this.id = id;
        this.reserve = reserve;
        this.name = name;
        this.enabled = enabled;
        this.folder = folder;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.upperTilesColor = upperTilesColor;
        this.lowerTilesColor = lowerTilesColor;
        this.snapshot = snapshot;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getUpperTilesColor() {
        return upperTilesColor;
    }

    public int getSnapshot() {
        return snapshot;
    }

    @Override
    public String toString() {
        return id + " " + name + " " + enabled + " " + reserve + " " + folder + " text: " + Integer.toHexString(textColor)
                + " icon: " + Integer.toHexString(iconColor) + " upper: " + Integer.toHexString(upperTilesColor)
                + " lower: " + Integer.toHexString(lowerTilesColor) + " snapshot: " + snapshot;
    }
}
