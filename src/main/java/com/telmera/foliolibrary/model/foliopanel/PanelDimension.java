/*
 * Holds a flat set of layout measurements: one Dimension plus twenty-one numeric values. Each is
 * readable both as a public field and through a getter. Every setter stores its argument without
 * checking it and returns this, so a whole configuration can be filled in one chain, for example
 * new PanelDimension().setFolioIconWidth(48).setFolioIconHeight(48). Nothing here reads or
 * combines the values. Each field stays at 0, or null for dimension, until it is set.
 */
package com.telmera.foliolibrary.model.foliopanel;

public class PanelDimension {
    /**
     * The only field that defaults to null, so dimension.size and dimension.point can be read only
     * after setDimension has supplied a Dimension.
     */
    public Dimension dimension;
    /**
     * The offsets and margins from here on are plain ints with no unit attached in this class.
     * Negative values are stored as given.
     */
    public int cubeViewMaskOffsetY;
    public int callViewOffsetY;
    public int playerMarginTop;
    public int playerMarginStart;
    public int playerCoverMarginTop;
    public int playerCoverMarginLeft;
    public int folioIconWidth;
    public int folioIconHeight;
    /**
     * Only four fields are float: the three text sizes and callLeftPanelWidth. All other numeric
     * fields are int, so fractional measures for them must be rounded before they are set.
     */
    public float folioUpperTextSize;
    public float folioLowerTextSize;
    public float callLeftPanelWidth;
    public float folioGeneralSettingsTextSize;
    /**
     * The customView group has three point margins and two size offsets. Each is set on its own,
     * so setting one leaves the others at 0.
     */
    public int customViewPointMarginLeft;
    public int customViewPointMarginTop;
    public int customViewPointMarginRight;
    public int customViewWidthOffset;
    public int customViewHeightOffset;
    public int cameraButtonWidth;
    public int cameraButtonMarginRight;
    public int radiusTiles;
    public int cropOffset;

    public Dimension getDimension() {
        return dimension;
    }

    /**
     * Keeps the given reference, so later changes to that Dimension's size or point show through
     * getDimension and the public field.
     */
    public PanelDimension setDimension(Dimension dimension) {
        this.dimension = dimension;
        return this;
    }

    public float getFolioUpperTextSize() {
        return folioUpperTextSize;
    }

    /**
     * Takes a float, so a fractional size such as 14.5f is kept exactly as given.
     */
    public PanelDimension setFolioUpperTextSize(float folioUpperTextSize) {
        this.folioUpperTextSize = folioUpperTextSize;
        return this;
    }

    public float getCallLeftPanelWidth() {
        return callLeftPanelWidth;
    }

    public PanelDimension setCallLeftPanelWidth(float callLeftPanelWidth) {
        this.callLeftPanelWidth = callLeftPanelWidth;
        return this;
    }

    public float getFolioLowerTextSize() {
        return folioLowerTextSize;
    }

    public PanelDimension setFolioLowerTextSize(float folioLowerTextSize) {
        this.folioLowerTextSize = folioLowerTextSize;

        return this;
    }

    public int getFolioIconWidth() {
        return folioIconWidth;
    }

    /**
     * Width and height are set separately; setting only one leaves the other at 0.
     */
    public PanelDimension setFolioIconWidth(int folioIconWidth) {
        this.folioIconWidth = folioIconWidth;
        return this;
    }

    public int getFolioIconHeight() {
        return folioIconHeight;
    }

    public PanelDimension setFolioIconHeight(int folioIconHeight) {
        this.folioIconHeight = folioIconHeight;
        return this;
    }

    public float getFolioGeneralSettingsTextSize() {
        return folioGeneralSettingsTextSize;
    }

    public PanelDimension setFolioGeneralSettingsTextSize(float folioGeneralSettingsTextSize) {
        this.folioGeneralSettingsTextSize = folioGeneralSettingsTextSize;
        return this;
    }

    public int getCubeViewMaskOffsetY() {
        return cubeViewMaskOffsetY;
    }

    /**
     * Stored as given with no range check; a negative offset is accepted.
     */
    public PanelDimension setCubeViewMaskOffsetY(int cubeViewMaskOffsetY) {
        this.cubeViewMaskOffsetY = cubeViewMaskOffsetY;
        return this;
    }

    public int getCallViewOffsetY() {
        return callViewOffsetY;
    }

    public PanelDimension setCallViewOffsetY(int callViewOffsetY) {
        this.callViewOffsetY = callViewOffsetY;
        return this;
    }

    public int getPlayerMarginStart() {
        return playerMarginStart;
    }

    public PanelDimension setPlayerMarginStart(int playerMarginStart) {
        this.playerMarginStart = playerMarginStart;
        return this;
    }

    public int getPlayerMarginTop() {
        return playerMarginTop;
    }

    /**
     * The player margins (top and start) and the player cover margins (top and left) are four
     * independent values; none is derived from another.
     */
    public PanelDimension setPlayerMarginTop(int playerMarginTop) {
        this.playerMarginTop = playerMarginTop;
        return this;
    }

    public int getPlayerCoverMarginTop() {
        return playerCoverMarginTop;
    }

    public PanelDimension setPlayerCoverMarginTop(int playerCoverMarginTop) {
        this.playerCoverMarginTop = playerCoverMarginTop;
        return this;
    }

    public int getPlayerCoverMarginLeft() {
        return playerCoverMarginLeft;
    }

    public PanelDimension setPlayerCoverMarginLeft(int playerCoverMarginLeft) {
        this.playerCoverMarginLeft = playerCoverMarginLeft;
        return this;
    }

    public int getCustomViewPointMarginLeft() {
        return customViewPointMarginLeft;
    }

    public PanelDimension setCustomViewPointMarginLeft(int customViewPointMarginLeft) {
        this.customViewPointMarginLeft = customViewPointMarginLeft;
        return this;
    }

    public int getCustomViewPointMarginTop() {
        return customViewPointMarginTop;
    }

    public PanelDimension setCustomViewPointMarginTop(int customViewPointMarginTop) {
        this.customViewPointMarginTop = customViewPointMarginTop;
        return this;
    }

    public int getCustomViewPointMarginRight() {
        return customViewPointMarginRight;
    }

    public PanelDimension setCustomViewPointMarginRight(int customViewPointMarginRight) {
        this.customViewPointMarginRight = customViewPointMarginRight;
        return this;
    }

    public int getCustomViewWidthOffset() {
        return customViewWidthOffset;
    }

    /**
     * The width and height offsets are independent ints; nothing here adds them to dimension.size.
     */
    public PanelDimension setCustomViewWidthOffset(int customViewWidthOffset) {
        this.customViewWidthOffset = customViewWidthOffset;
        return this;
    }

    public int getCustomViewHeightOffset() {
        return customViewHeightOffset;
    }

    public PanelDimension setCustomViewHeightOffset(int customViewHeightOffset) {
        this.customViewHeightOffset = customViewHeightOffset;
        return this;
    }

    public int getCameraButtonWidth() {
        return cameraButtonWidth;
    }

    /**
     * Button width and right margin are separate fields, each 0 until set.
     */
    public PanelDimension setCameraButtonWidth(int cameraButtonWidth) {
        this.cameraButtonWidth = cameraButtonWidth;
        return this;
    }

    public int getCameraButtonMarginRight() {
        return cameraButtonMarginRight;
    }

    public PanelDimension setCameraButtonMarginRight(int cameraButtonMarginRight) {
        this.cameraButtonMarginRight = cameraButtonMarginRight;
        return this;
    }

    public int getRadiusTiles() {
        return radiusTiles;
    }

    /**
     * Stored as given with no range check, like the other int setters.
     */
    public PanelDimension setRadiusTiles(int radiusTiles) {
        this.radiusTiles = radiusTiles;
        return this;
    }

    public int getCropOffset() {
        return cropOffset;
    }

    /**
     * The last setter; like every other setter it returns this, so it can end or continue a chain.
     */
    public PanelDimension setCropOffset(int cropOffset) {
        this.cropOffset = cropOffset;
        return this;
    }
}
