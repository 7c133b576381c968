package com.telraria.magicbox.reader.theme;

/**
 * One entry of the reader theme's theme.json (an item of the reader's bars such as "Header" or
 * "Reader_Header_Resources_Text_Tabbar"): its colours and icons, each for the normal and the
 * selected state. Colours are "#RRGGBB" text; icons are file names in the theme's folder.
 */
public class ThemeItem {

    private StateColors backgroundColor;
    private StateColors textColor;
    private StateImages image;

    public StateColors getBackgroundColor() {
        return backgroundColor;
    }

    public StateColors getTextColor() {
        return textColor;
    }

    public StateImages getImage() {
        return image;
    }

    public static class StateColors {
        private String normalColor;
        private String selectedColor;

        public String getNormalColor() {
            return normalColor;
        }

        public String getSelectedColor() {
            return selectedColor;
        }
    }

    public static class StateImages {
        private String normalImage;
        private String selectedImage;

        public String getNormalImage() {
            return normalImage;
        }

        public String getSelectedImage() {
            return selectedImage;
        }
    }
}
