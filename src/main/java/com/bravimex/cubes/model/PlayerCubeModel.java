/*
 * Lays out a grid of themed cubes for the player panel, one for each folio settings item held by
 * the configuration singleton. On attach it builds cubes only when that list has entries.
 * buildCubes sizes every cube from the container width and the outline drawable's aspect ratio,
 * then walks the position matrix and adds a cube for each position it keeps. generateCube and
 * cubeFromFolioItem both pass through updateCurrentCube, which colors cubes from the active theme.
 * updateCover reads the cube size stored by buildCubes, so it needs a build to have run first.
 */
package com.bravimex.cubes.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.cubes.R;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.utils.Utils;
import com.bravimex.cubes.view.UICustomization.CubeLayoutCustom;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.bravimex.cubes.view.UIPlayer.PlayerCubeView;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioSettingsItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;

import java.util.ArrayList;

public class PlayerCubeModel extends CubeModel {

    private Context mContext;
    private boolean isTracking = false;

    public PlayerCubeModel(Context context, PlayerCubeView view) {
        super(context, view);
        mContext = context;
    }

    @Override
    public ArrayList<Object> getItems() {
        return FolioConfigurationHelper.getmInstance().getmFolioSettingsItems();
    }

    /**
     * A null or empty list skips the build, so the container keeps whatever cubes it already had.
     */
    @Override
    public void onAttachedToWindow() {
        // get items from singleton
        ArrayList<Object> items = getItems();
        if (items != null && !items.isEmpty()) {
            buildCubes();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        mFolioOpenPicture = null;
    }

    /**
     * Gives the cover container the size of one cube, using mCubeSizeWidth and mCubeSizeHeight
     * from the last buildCubes, and offsets it by the panel's player cover margins. It then picks
     * the rounded or the plain mask for the hole overlay, depending on device support, and shows
     * the bitmap. The container's layout params must be RelativeLayout.LayoutParams, or the cast
     * throws ClassCastException.
     */
    public void updateCover(RelativeLayout layout, final ImageView coverImage, final Bitmap resource, ImageView hole, PanelDimension dimension) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) params;

        imageParams.height = mCubeSizeHeight;
        imageParams.width = mCubeSizeWidth;

        imageParams.leftMargin = dimension.getPlayerCoverMarginLeft();
        imageParams.topMargin = dimension.getPlayerCoverMarginTop();

        layout.setLayoutParams(imageParams);

        if (Utils.isDeviceSupportCubeV3()) {
            hole.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.call_picture_rounded_mask));
        } else {
            hole.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.call_picture_mask));
        }

        coverImage.setImageBitmap(resource);
    }

    @NonNull
    @Override
    protected CubeLayout generateCube(CubePosition position, final int rowNumber, final int columnNumber, final int index) {
        mFolioItems = getFolioItems();
        FolioSettingsItem folioSettingsItem = null;
        // A negative or out-of-range index leaves the item null; the cube is still created, only
        // with no item attached.
        if (index >= 0 && mFolioItems != null && mFolioItems.size() > index) {
            folioSettingsItem = (FolioSettingsItem) mFolioItems.get(index);
        }

        CubeLayout view;
        view = cubeFromFolioItem(folioSettingsItem, null);

        view.folioItem = folioSettingsItem;
        view.position = position.copy();
        view.rowNumber = rowNumber;
        view.columnNumber = columnNumber;
        return view;
    }

    @Override
    protected Drawable getCubeOutline() {
        return ContextCompat.getDrawable(mContext, R.drawable.vector_cube_2);
    }

    @Override
    public CubeLayout cubeFromFolioItem(Object object, CubeLayout preValue) {
        FolioSettingsItem folioSettingItem = (FolioSettingsItem) object;
        // Player cubes show no titles, so both title slots get empty strings.
        return updateCurrentCube(preValue, "", "", folioSettingItem);
    }

    @Override
    protected CubeLayout updateCurrentCube(CubeLayout cube, Object rowElementTitle, Object rowPlayerTitle, Object folioObject) {
        FolioTheme currentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        int cubeTopColor = currentTheme.getUpperTilesColor();
        int cubeBottomColor = currentTheme.getTextColor();

        // An existing cube is refreshed in place; otherwise a new CubeLayoutCustom is created with
        // the theme's upper-tile and text colors. Both paths pass -1 as the third color argument.
        if (cube != null) {
            cube.updateValues(rowElementTitle, rowPlayerTitle);
            cube.updateCubeColor(cubeTopColor, cubeBottomColor, -1, true);
            if (folioObject instanceof FolioItem) {
                cube.folioItem = (FolioItem) folioObject;
            } else {
                cube.folioItem = (FolioSettingsItem) folioObject;
            }
        } else {
            CubeLayoutCustom layout = new CubeLayoutCustom(mContext, cubeTopColor, cubeBottomColor, -1, rowElementTitle, rowPlayerTitle);
            if (folioObject instanceof FolioItem) {
                layout.folioItem = (FolioItem) folioObject;
            } else {
                layout.folioItem = (FolioSettingsItem) folioObject;
            }
            return layout;
        }

        return cube;
    }

    @Override
    public void buildCubes() {
        // Loop on lines
        mCubesHidden = false;
        mCurrentAppsRow = 0;

        Drawable rowDrawable = getCubeOutline();
        float drawableWidthOutline = (float) rowDrawable.getMinimumWidth();
        float drawableHeightOutline = (float) rowDrawable.getMinimumHeight();

        // Float division, then ceil, then half the mask offset is taken off. For example, a width
        // of 300, 4 cubes in the last row and an mOffsetMask of 10 give ceil(75) - 5 = 70.
        mCubeSizeWidth = (int) (Math.ceil((float) mLayoutCubes.getLayoutParams().width / mNumberCubeLastRow) - mOffsetMask / 2f);
        // Keeps the outline's aspect ratio. For a 100 x 120 outline and a width of 70, the height
        // is ceil(120 * 0.7) = 84.
        mCubeSizeHeight = (int) (Math.ceil(drawableHeightOutline * (mCubeSizeWidth / drawableWidthOutline)));

        // On the first build the list is created. Later builds empty both the container and the
        // list, so cubes are never added twice.
        if (mCubes == null) {
            mCubes = new ArrayList<>();
        } else {
            mLayoutCubes.removeAllViews();
            mCubes.clear();
        }

        // get matrix and create the layout
        int index = 0;
        for (int lineIndex = 0; lineIndex < mMatrixCubes.size(); lineIndex++) {
            ArrayList<CubePosition> currentLine = mMatrixCubes.get(lineIndex);
            for (int cubeIndex = 0; cubeIndex < currentLine.size(); cubeIndex++) {
                CubePosition currentCube = currentLine.get(cubeIndex);
                // Skips a position when offsetX is 2 or offsetY is 0, unless it is exactly (2, 2).
                // So (2, 1) and (1, 0) are skipped, while (2, 2) and (0, 1) get a cube.
                if ((currentCube.offsetX == 2 || currentCube.offsetY == 0) && (currentCube.offsetX != 2 || currentCube.offsetY != 2))
                    continue;

                addCube(null, currentCube, lineIndex, cubeIndex, false, index, index);
                // Only positions that get a cube advance the counter, so placed cubes are numbered
                // 0, 1, 2… with no gaps.
                index++;
            }
        }
    }

}
