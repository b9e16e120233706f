/*
 * Stores favorite profiles in the SQLite table instaFav of instapro.db at schema version 3, with
 * an autoincrement key and one text column per profile field. getFavorites maps each row to a
 * FavModel, isFavorite tests whether a pk has a row, saveFavorite toggles a pk between present and
 * absent, and removeFavorite deletes by pk. An upgrade from an older version drops and recreates
 * the table, so the stored favorites are lost.
 */
package com.zalratec.video.insta.downloader.bright.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalratec.video.insta.downloader.bright.model.FavModel;

import java.util.ArrayList;

public class FavoriteDatabase extends SQLiteOpenHelper {

    public FavoriteDatabase(Context context) {
        super(context, "instapro.db", null, 3);
        // Opening the database here creates the file and runs onCreate on first use.
        getReadableDatabase();
        Log.d("DB onCreatesdsd", "onCreate: 1");
    }

    /**
     * Each pk is parsed with Long.parseLong, so a non-numeric pk throws NumberFormatException.
     * FavModel takes the picture url before the picture id, the reverse of saveFavorite's
     * parameter order.
     */
    public ArrayList<FavModel> getFavorites() {
        String pk;
        String full_name;
        String username;
        String profile_pic_id;
        String profile_pic_url;

        ArrayList<FavModel> list = new ArrayList<FavModel>();
        SQLiteDatabase sQLiteDatabase = getWritableDatabase();
        Cursor cursor = sQLiteDatabase.rawQuery("select * from " + "instaFav", null);
        // On an empty table moveToFirst is false and an empty list is returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                pk = cursor.getString(cursor.getColumnIndex("pk"));
                username = cursor.getString(cursor.getColumnIndex("username"));
                full_name = cursor.getString(cursor.getColumnIndex("full_name"));
                profile_pic_id = cursor.getString(cursor.getColumnIndex("profile_pic_id"));
                profile_pic_url = cursor.getString(cursor.getColumnIndex("profile_pic_url"));
                Log.d("DBHANDLER", "getFavList: " + pk + username);
                list.add(new FavModel(Long.parseLong(pk), username,
                        full_name, profile_pic_url, profile_pic_id));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void saveFavorite(String pk,String username, String full_name,String profile_pic_id,String profile_pic_url) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // A pk that already has a row is deleted instead, so two calls with the same pk leave it
        // absent. Columns are matched by name, so the parameter order does not change what is
        // stored.
        if (isFavorite(pk))
            removeFavorite(pk);
        else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("pk", pk);
            contentValues.put("username", username);
            contentValues.put("full_name", full_name);
            contentValues.put("profile_pic_url", profile_pic_url);
            contentValues.put("profile_pic_id", profile_pic_id);
            sqLiteDatabase.insert("instaFav", null, contentValues);
        }
        sqLiteDatabase.close();
    }

    /**
     * Returns true when at least one row matches. In SQL, pk=NULL is never true, so a null pk
     * always gives false.
     */
    public boolean isFavorite(String pk) {
        SQLiteDatabase sQLiteDatabase = getWritableDatabase();
        // A null key cannot be bound as a string argument, so it is compared as SQL NULL
        String query = pk == null ? "SELECT  * FROM instaFav WHERE pk=NULL" : "SELECT  * FROM instaFav WHERE pk=?";
        Cursor cursor = sQLiteDatabase.rawQuery(query, pk == null ? null : new String[]{pk});
        // Calling moveToFirst here moves the cursor, but the result below calls it again, so it is
        // unaffected.
        Log.d("checkFavWall", cursor.getCount() + " " + cursor.moveToFirst());
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DB onCreate", "onCreate: 2");
        // pk has no unique constraint; saveFavorite's check is what keeps one row per pk when rows
        // are added through this class.
        db.execSQL("CREATE TABLE instaFav(autoId INTEGER PRIMARY KEY AUTOINCREMENT,pk TEXT," +
                "username  TEXT,full_name  TEXT DEFAULT '',profile_pic_id  TEXT,profile_pic_url  TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change drops the table with its data before recreating it.
        db.execSQL("DROP TABLE IF EXISTS instaFav");
        onCreate(db);
    }


    public void removeFavorite(String pk) {
        SQLiteDatabase sQLiteDatabase = getWritableDatabase();
        // The pk is passed as a bound argument, and every row with that pk is deleted; if none
        // exists, nothing changes.
        sQLiteDatabase.execSQL("delete from instaFav where pk=?", new Object[]{pk});
    }

}
