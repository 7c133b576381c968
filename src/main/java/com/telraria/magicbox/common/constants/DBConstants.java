package com.telraria.magicbox.common.constants;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.SqliteHandler;

/**
 * The app's database handler, opened on the application context when this class is first used.
 */
public class DBConstants {

    public static SqliteHandler dbHelper = SqliteHandler.getInstance(MagicBoxApp.appContext);
}
