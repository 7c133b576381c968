package com.telraria.magicbox.common.util;

/**
 * Helpers shared across the app's screens.
 */
public class AppUtil {
}
