/*
 * Defines the local SQLite database setapp.db. A fresh install gets all six tables from onCreate,
 * while an install that already holds an older schema version goes through onUpgrade, which only
 * adds the song table. MainActivity reads the rk table through this helper, matching rows by their
 * ver column.
 */
package com.fenlatec.cotwcom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSet extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "setapp.db";
    // Versi DB
    private static final int DATABASE_VERSION = 2;

    // constructor
    public DBSet( Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {

        // Every table uses an integer primary key id, which SQLite treats as the row id, and all
        // other columns are nullable text, so dates such as dt and sdt are stored as strings.
        String sql;
        /* Table untuk mencatat version control */
        sql = "create table wj_ver(id integer primary key, ver text null, var_human text null );";
        db.execSQL(sql);

        /* Table untuk kotbah ringkasan */
        sql = "create table rk(id integer primary key, ver text null, title text null , subtitle text null , isi text null );";
        db.execSQL(sql);

        /* Table untuk rhema harian*/
        sql = "create table rh(id integer primary key, ver text null, dt text null ,title text null , subtitle text null , isi text null );";
        db.execSQL(sql);


        /* Table untuk warta jemaat */
        sql = "create table wj(id integer primary key, ver text null ,title text null, isi text null );";
        db.execSQL(sql);

        sql = "create table evnt(id integer primary key, dt text null, sdt text null, stm text null, place text null,title text null, isi text null );";
        db.execSQL(sql);
        sql = "create table song(id integer primary key, title text null, lyric text null,oripage text null );";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        //bila user tingkat version db bila mana ada perubahan table
        String sql;
        sql = "create table song(id integer primary key, title text null, lyric text null,oripage text null );";
        db.execSQL(sql);

    }
}
