package com.telraria.magicbox.reader.theme;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the installed reader theme (AppConstants.themeZipPath + themeId + "/theme.json", a map of
 * ThemeItem by name) into themeDict and dresses the reader's buttons from it.
 */
public class ReaderThemeParser {

    public static Map<String, ThemeItem> themeDict = new HashMap<String, ThemeItem>();

    private final File themeFolder;

    public ReaderThemeParser(String themeId) {
        themeFolder = new File(AppConstants.themeZipPath + themeId);
        Map<String, ThemeItem> items = null;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(themeFolder, "theme.json")), "UTF-8")) {
            items = new Gson().fromJson(in, new TypeToken<HashMap<String, ThemeItem>>() {}.getType());
        } catch (IOException | RuntimeException e) {
            AppLogs.e("ReaderTheme", "Theme " + themeId + " not read: " + e);
        }
        themeDict = items != null ? items : new HashMap<String, ThemeItem>();
    }

    /**
     * Gives the button the item's text colour, background and icon (the theme's image file on
     * top) for the state; showText false leaves only the icon.
     */
    public void setReaderMyResourcesItemImage(boolean showText, Button button, String itemName, boolean selected) {
        ThemeItem item = themeDict.get(itemName);
        if (!showText)
            button.setText("");
        if (item == null)
            return;
        try {
            if (item.getTextColor() != null)
                button.setTextColor(Color.parseColor(pick(item.getTextColor().getNormalColor(), item.getTextColor().getSelectedColor(), selected)));
            if (item.getBackgroundColor() != null)
                button.setBackgroundColor(Color.parseColor(pick(item.getBackgroundColor().getNormalColor(), item.getBackgroundColor().getSelectedColor(), selected)));
        } catch (IllegalArgumentException e) {
            AppLogs.e("ReaderTheme", itemName + " has a colour that is not one: " + e.getMessage());
        }
        if (item.getImage() != null) {
            File icon = new File(themeFolder, pick(item.getImage().getNormalImage(), item.getImage().getSelectedImage(), selected));
            if (icon.isFile())
                button.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(button.getResources(), icon.getPath()), null, null);
        }
    }

    /**
     * Shows the app's drawable over the button, full strength when selected and faded when not;
     * a menuId other than Menu.NONE becomes the button's id.
     */
    public void setUpReaderButtonThemeForState(Button button, int menuId, int drawableId, boolean selected) {
        if (menuId != Menu.NONE)
            button.setId(menuId);
        Drawable drawable = button.getResources().getDrawable(drawableId).mutate();
        drawable.setAlpha(selected ? 255 : 110);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private static String pick(String normal, String selectedValue, boolean selected) {
        return selected && selectedValue != null ? selectedValue : normal;
    }
}
