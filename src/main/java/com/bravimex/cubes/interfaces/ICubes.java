/*
 * Contract for a cube source: it supplies the item list and turns one item into a cube layout,
 * filling in the given layout or returning a new one.
 */
package com.bravimex.cubes.interfaces;

import com.bravimex.cubes.view.UINotification.CubeLayout;

import java.util.ArrayList;

public interface ICubes {
    CubeLayout cubeFromFolioItem(Object item, CubeLayout cubeLayout);
    ArrayList<Object> getItems();
}
