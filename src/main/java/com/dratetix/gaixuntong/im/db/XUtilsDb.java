/*
 * Singleton access to an xUtils DbUtils database named juyouim.db, exposed through the static dbs
 * field. Each getInstance call stores the context and recreates dbs at the current version;
 * updateDb reopens it one version higher. Both record the version DbUtils reports afterwards.
 */
package com.dratetix.gaixuntong.im.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class XUtilsDb {
    private static final String DB_NAME = "juyouim.db";
    private static int curVersion = 1;
    public static DbUtils dbs;
    static Context mContext;

    static XUtilsDb db = new XUtilsDb();

    private XUtilsDb() {

    }

    /**
     * Must run before updateDb, which relies on the mContext stored here.
     */
    public static XUtilsDb getInstance(Context context) {
        mContext = context;
        XUtilsDb.createDb();
        return db;
    }

    private static void createDb() {
        dbs = DbUtils.create(mContext, DB_NAME, curVersion, null);
        dbs.configAllowTransaction(true);
        dbs.configDebug(true);
        curVersion = dbs.getDaoConfig().getDbVersion();
    }

    public void updateDb() {
        // Opens at one above the recorded version, e.g. 1 becomes 2; the listener only reapplies
        // the transaction and debug settings and changes no tables.
        dbs = DbUtils.create(mContext, DB_NAME, curVersion + 1, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                db.configAllowTransaction(true);
                db.configDebug(true);
            }
        });
        curVersion = dbs.getDaoConfig().getDbVersion();
    }

}
