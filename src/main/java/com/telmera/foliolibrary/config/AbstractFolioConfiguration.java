/*
 * Contract for a loader that takes theme and font directories and three input streams, and exposes
 * the item, settings-item and theme data loaded from them.
 */
package com.telmera.foliolibrary.config;

import java.io.InputStream;

public abstract class AbstractFolioConfiguration {

    public abstract void setThemeDir(String themesDir);

    public abstract void setFontDir(String fontsDir);

    public abstract void setFolioItemStream(InputStream inputStreamFolioItems);

    public abstract void setFolioSettingItemStream(InputStream inputStreamSetting);

    public abstract void setFolioThemeStream(InputStream inputStreamTheme);

    public abstract Object getFolioItems();

    public abstract Object getFolioSettingsItems();

    public abstract Object getThemes();
}
