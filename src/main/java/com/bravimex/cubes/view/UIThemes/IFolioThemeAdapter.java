/*
 * Callback the theme adapter uses to report a newly checked theme to its host.
 */
package com.bravimex.cubes.view.UIThemes;

import com.telmera.foliolibrary.model.FolioTheme;

public interface IFolioThemeAdapter {
    void onThemeChanged(FolioTheme folioTheme);
}
