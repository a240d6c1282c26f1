package com.dratetix.gaixuntong.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The juyou.db (SQLiteHelper) that SQLiteDataController runs its SQL on, opened over the context
 * that MyApplication.onCreate hands to init.
 */
public class SQLiteOperater {
	private static SQLiteOperater instance;
	private final SQLiteHelper helper;

	private SQLiteOperater(Context context) {
		helper = new SQLiteHelper(context.getApplicationContext());
	}

	public static synchronized void init(Context context) {
		instance = new SQLiteOperater(context);
	}

	public static SQLiteOperater getInstance() {
		return instance;
	}

	public SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}

	/**
	 * args may be null when the SQL has no placeholders. A query that fails (such as a chat's
	 * msg table not made yet) gives null, which the callers test for.
	 */
	public Cursor queryBySql(String sql, String[] args) {
		try {
			return helper.getReadableDatabase().rawQuery(sql, args);
		} catch (android.database.sqlite.SQLiteException e) {
			return null;
		}
	}

	public void insertBySql(String sql, String[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public void updateBySql(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void updateBySql(String sql, String[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public void deleteBySql(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void deleteBySql(String sql, String[] args) {
		getWritableDatabase().execSQL(sql, args);
	}
}
