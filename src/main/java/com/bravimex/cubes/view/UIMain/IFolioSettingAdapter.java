package com.bravimex.cubes.view.UIMain;

import com.telmera.foliolibrary.model.FolioItem;

import java.util.ArrayList;

/**
 * interface for drag adapter item status change
 */
public interface IFolioSettingAdapter {

	/**
	 * when folio item drag to another item
	 */
	void onDragAndDrop(FolioItem item, ArrayList<Object> data, int from, int to);

	/**
	 * folio item switch changed
	 */
	void onCheckedChanged(FolioItem item, ArrayList<Object> data,
			boolean isChecked);
}
