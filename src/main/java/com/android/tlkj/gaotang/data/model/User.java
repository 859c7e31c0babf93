/*
 * Keeps the logged-in user as one JSON row in a private SQLite table keyed by uid. save replaces
 * every row, getUserFromDb reads the first row back and deleteUser clears the table. Each call
 * opens and closes its own helper through App.getContext, so these calls work only after the
 * application has started.
 */
package com.android.tlkj.gaotang.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.tlkj.gaotang.App;
import com.google.gson.Gson;

/**
 * 当前登录用户，保存在本地数据库（只有一行）
 */
public class User {
    public String uid;
    public String name;
    public String tel;
    public String LXDH;
    public String xmid;
    public String xmmc;
    public String xmadd;
    public String ldmc;
    public String ldbh;
    public String unitid;
    public String roomid;
    public String Score;
    public int STATE;
    public String Org_ID;
    public String photo;
    /**
     * Set from the typed password at login rather than from the server reply; it is stored inside
     * the JSON with the other fields.
     */
    public String localPwd;
    public String province;
    public String city;

    public static class UserResult extends BaseResult<User> {
    }

    /**
     * Returns null when the table is empty; otherwise it parses the data column of the first row.
     */
    public static User getUserFromDb() {
        DbHelper helper = new DbHelper(App.getContext());
        try {
            // Reads only the data column, limited to one row.
            Cursor cursor = helper.getReadableDatabase().query(DbHelper.TABLE, new String[]{"data"}, null, null, null, null, null, "1");
            try {
                return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), User.class) : null;
            } finally {
                // The cursor closes in the inner finally before the helper closes the database in
                // the outer one.
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Serializes the whole object into data and stores uid beside it as the key.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("data", new Gson().toJson(this));
        DbHelper helper = new DbHelper(App.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Delete and insert share one transaction, which leaves at most one row. If anything
        // throws before setTransactionSuccessful, the delete is rolled back.
        db.beginTransaction();
        try {
            db.delete(DbHelper.TABLE, null, null);
            db.insert(DbHelper.TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when the transaction was marked successful and rolls
            // back otherwise; the helper closes afterwards.
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * Clears all rows, so getUserFromDb then returns null.
     */
    public static void deleteUser() {
        DbHelper helper = new DbHelper(App.getContext());
        try {
            helper.getWritableDatabase().delete(DbHelper.TABLE, null, null);
        } finally {
            helper.close();
        }
    }

    /**
     * Version 1 database "gaotang.db" with one table: uid as primary key and the JSON text in
     * data.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        static final String TABLE = "user";

        DbHelper(Context context) {
            super(context, "gaotang.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, data TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
