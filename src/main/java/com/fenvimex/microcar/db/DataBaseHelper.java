/*
 * Singleton ORMLite helper for one SQLite file holding the two entity tables listed in TABLES.
 * getInstance builds it once from the application context. onCreate creates every table in TABLES,
 * and onUpgrade drops them all and calls onCreate again, so both steps depend on that one array.
 */
package com.fenvimex.microcar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenvimex.microcar.responbean.GetCityListRsp;
import com.fenvimex.microcar.responbean.LoginRsp;

import java.sql.SQLException;

/**
 * 本地数据库: 登录账号表和当前城市表。getDao 由 OrmLiteSqliteOpenHelper 提供 (按类缓存)。
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "microcar.db";
    private static final int DB_VERSION = 1;
    /**
     * An entity added here is handled by both create and upgrade; existing installs only get the
     * new table if DB_VERSION is raised, because onCreate runs only on a fresh database.
     */
    private static final Class<?>[] TABLES = {LoginRsp.LoginReturnDataBean.class, GetCityListRsp.CityReturnDataBean.class};

    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the static instance holds no activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 表里只有可重新获取的数据 (登录信息, 所选城市), 升级时直接重建。
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // ignoreErrors true skips a table that is missing instead of aborting the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
