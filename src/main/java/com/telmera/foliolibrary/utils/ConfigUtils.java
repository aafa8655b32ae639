package com.telmera.foliolibrary.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioSettingsItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.TopData;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the configuration assets. Each &lt;tag&gt; element is one object, its values in attributes:
 * items (id, position, package, type, icon, enabled), settings items (package, type, enabled) and
 * themes (id, reserve, name, enabled, folder, text_color, icon_color, upper_tile_color,
 * lower_tile_color, snapshot). Icons and snapshots name drawables of the app.
 */
public class ConfigUtils {

    /**
     * Parsed items and themes are also stored in the database, which later starts read instead.
     */
    public static ArrayList<Object> parseConfigFile(Context context, InputStream is, String fontDir, String themeDir,
                                                    String tag, int type) throws Exception {
        ArrayList<Object> result = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (type == FolioConstant.FOLIO_ITEMS) {
                    int id = Integer.parseInt(e.getAttribute("id"));
                    int position = Integer.parseInt(e.getAttribute("position"));
                    result.add(fromValueToItems(context, id, position, e.getAttribute("package"),
                            e.getAttribute("type"), e.getAttribute("icon"), e.getAttribute("enabled")));
                    databaseHelper.insertItem(id, position, e.getAttribute("package"), e.getAttribute("type"),
                            e.getAttribute("icon"), e.getAttribute("enabled"));
                } else if (type == FolioConstant.FOLIO_SETTINGS_ITEMS) {
                    FolioSettingsItem item = new FolioSettingsItem();
                    item.setEnable(Boolean.parseBoolean(e.getAttribute("enabled")));
                    item.setPackageName(e.getAttribute("package")).setType(e.getAttribute("type"));
                    result.add(item);
                } else if (type == FolioConstant.FOLIO_THEME) {
                    int id = Integer.parseInt(e.getAttribute("id"));
                    result.add(fromValueToTheme(context, id, e.getAttribute("reserve"), e.getAttribute("name"),
                            e.getAttribute("enabled"), e.getAttribute("folder"), e.getAttribute("text_color"),
                            e.getAttribute("icon_color"), e.getAttribute("upper_tile_color"),
                            e.getAttribute("lower_tile_color"), e.getAttribute("snapshot")));
                    databaseHelper.insertTheme(id, e.getAttribute("name"), e.getAttribute("reserve"),
                            e.getAttribute("enabled"), e.getAttribute("folder"), e.getAttribute("text_color"),
                            e.getAttribute("icon_color"), e.getAttribute("upper_tile_color"),
                            e.getAttribute("lower_tile_color"), e.getAttribute("snapshot"));
                }
            }
        } finally {
            is.close();
            databaseHelper.close();
        }
        return result;
    }

    /**
     * An item is installed when its package is, except the battery item, which is no package. Its
     * name and icon come from that app; an item of no app is named by the string resource named
     * after its type. The item's icon drawable, or else the app's icon, is its cube's top face.
     */
    public static FolioItem fromValueToItems(Context context, int id, int position, String pkgName, String type,
                                             String icon, String enabled) {
        String name = ResourceUtil.getApplicationName(context, pkgName);
        boolean installed = FolioConstant.BATTERY_PKGNAME.equals(pkgName) || name != null;
        if (name == null) {
            int nameId = context.getResources().getIdentifier(type, "string", context.getPackageName());
            name = nameId != 0 ? context.getString(nameId) : pkgName;
        }
        Drawable appIcon = ResourceUtil.getApplicationIcon(context, pkgName);
        int iconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        Drawable topDrawable = iconId != 0 ? context.getDrawable(iconId) : appIcon;

        FolioItem item = new FolioItem(id, name, pkgName, type, installed);
        item.setPosId(position).setEnabled(Boolean.parseBoolean(enabled))
                .setIcon(appIcon != null ? appIcon : topDrawable).setmTopData(new TopData(topDrawable, null));
        return item;
    }

    public static FolioTheme fromValueToTheme(Context context, int id, String reserve, String name, String enabled,
                                              String folder, String textColor, String iconColor,
                                              String upperTileColor, String lowerTileColor, String snapshot) {
        return new FolioTheme(id, reserve, name, Boolean.parseBoolean(enabled), folder, Color.parseColor(textColor),
                Color.parseColor(iconColor), Color.parseColor(upperTileColor), Color.parseColor(lowerTileColor),
                context.getResources().getIdentifier(snapshot, "drawable", context.getPackageName()));
    }
}
