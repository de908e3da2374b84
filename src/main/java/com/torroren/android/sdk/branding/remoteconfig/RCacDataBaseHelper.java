/*
 * Keeps snapshots of remote app customization (name, two logos and a primary color string) as rows
 * of one SQLite table. insertIntoDB appends a row, and getLastDataFromDB reads the row with the
 * highest _ID back into an AppCustomizationData. updateRow and deleteARow target a row by the id
 * that this read filled in. Logos are stored as PNG bytes and decoded on read, and null bitmaps
 * are kept as NULL. Each method opens the database itself and closes it before returning.
 */
package com.torroren.android.sdk.branding.remoteconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;

import com.torroren.android.sdk.utils.log.LogAV;

import java.io.ByteArrayOutputStream;

/**
 * A helper class to manage database creation and version management.
 */
public class RCacDataBaseHelper extends SQLiteOpenHelper {

    Context context;
    private static final String DATABASE_NAME = "RCappCustomization.db";

    private static final String BLOB_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Column order is _ID, appName, mainImage, actionbarImage, primaryColor; getLastDataFromDB
     * reads the select * result by index 0 to 4, so reordering columns breaks it. AUTOINCREMENT
     * ids start at 1 and keep growing, so the newest insert has the largest _ID.
     */
    private static final String SQL_CREATE =
            "create table " + RCacDataBaseHelper.ACEntity.AC_TABLE_NAME + " (" +
                    RCacDataBaseHelper.ACEntity._ID + INTEGER_TYPE + " PRIMARY KEY " + "  AUTOINCREMENT" + COMMA_SEP +
                    RCacDataBaseHelper.ACEntity.COLUMN_NAME_APP_NAME + TEXT_TYPE + COMMA_SEP +
                    RCacDataBaseHelper.ACEntity.COLUMN_NAME_MAIN_IMAGE + BLOB_TYPE + COMMA_SEP +
                    RCacDataBaseHelper.ACEntity.COLUMN_NAME_ACTIONBAR_IMAGE + BLOB_TYPE + COMMA_SEP +
                    RCacDataBaseHelper.ACEntity.COLUMN_NAME_PRIMARY_COLOR + TEXT_TYPE +

                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + RCacDataBaseHelper.ACEntity.AC_TABLE_NAME;

    public RCacDataBaseHelper(Context context) {
        // Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new database file,
        // or onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Nested class that defines the table contents
     */
    public static class ACEntity implements BaseColumns {
        public static final String AC_TABLE_NAME = "actable";
        public static final String COLUMN_NAME_APP_NAME = "appName";
        public static final String COLUMN_NAME_MAIN_IMAGE = "mainImage";
        public static final String COLUMN_NAME_ACTIONBAR_IMAGE = "actionbarImage";
        public static final String COLUMN_NAME_PRIMARY_COLOR = "primaryColor";
    }

    public static final int DATABASE_VERSION = 2;

    public void onCreate(SQLiteDatabase db) {
        LogAV.d("RCacDataBaseHelper, onCreate");
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogAV.d("RCacDataBaseHelper, onUpgrade");
        // Version 2 is the only target handled: the table is dropped and recreated, so upgrading
        // from version 1 discards every stored row without migrating it.
        if (newVersion == DATABASE_VERSION) {
            sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
            sqLiteDatabase.execSQL(SQL_CREATE);
        }
    }

    public void insertIntoDB(AppCustomizationData data) {
        LogAV.d("RCacDataBaseHelper, before insert");
        // get data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
        byte mainImage[], actionbarImage[];
        ContentValues values = new ContentValues();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (data.mainLogoBitmap != null) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            data.mainLogoBitmap.compress(
                    Bitmap.CompressFormat.PNG, 100, stream);
            mainImage = stream.toByteArray();
        } else {
            mainImage = null;
        }

        // A fresh stream is needed here; reusing the first would put the main logo's bytes in
        // front of the action bar image bytes.
        stream = new ByteArrayOutputStream();

        if (data.actionBarLogoBitmap != null) {
            data.actionBarLogoBitmap.compress(
                    Bitmap.CompressFormat.PNG, 100, stream);
            actionbarImage = stream.toByteArray();
        } else {
            actionbarImage = null;
        }

        // create a new map of values, where column names are the keys
        values.put(ACEntity.COLUMN_NAME_APP_NAME, data.appName);
        // A null array is stored as SQL NULL, which getLastDataFromDB maps back to a null bitmap.
        values.put(ACEntity.COLUMN_NAME_MAIN_IMAGE, mainImage);
        values.put(ACEntity.COLUMN_NAME_ACTIONBAR_IMAGE, actionbarImage);
        values.put(ACEntity.COLUMN_NAME_PRIMARY_COLOR, data.primaryColor);

        // Insert the new row
        db.insert(ACEntity.AC_TABLE_NAME, null, values);

        // After this close, later work reopens through getWritableDatabase, as each method in this
        // class does.
        db.close();

        LogAV.d("RCacDataBaseHelper, insert into DB, After insert");
    }

    public AppCustomizationData getLastDataFromDB() {
        AppCustomizationData data = null;
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.rawQuery("select * from " + ACEntity.AC_TABLE_NAME + " ORDER BY " +
                ACEntity._ID + " DESC", null);

        // With descending _ID order, moveToFirst lands on the latest row. An empty table leaves
        // data null.
        if (c.moveToFirst()) {
            // Logs the raw _ID and primaryColor columns of the newest row.
            LogAV.d("RCacDataBaseHelper, ac data:," + c.getString(0) + ", color:" + c.getString(4));
            data = new AppCustomizationData();
            data.id = c.getLong(0);
            data.appName = c.getString(1);
            byte[] blob = c.getBlob(2);
            // decodeByteArray returns null for bytes it cannot decode, so a logo can be null even
            // when its column holds data.
            data.mainLogoBitmap = blob != null ? BitmapFactory.decodeByteArray(blob, 0, blob.length) : null;
            blob = c.getBlob(3);
            data.actionBarLogoBitmap = blob != null ? BitmapFactory.decodeByteArray(blob, 0, blob.length) : null;
            data.primaryColor = c.getString(4);
        }

        // The cursor is closed before the database; data holds plain values and bitmaps rather
        // than the cursor, so it stays usable afterwards.
        c.close();
        db.close();

        return data;
    }

    public void clearDBTable() {
        LogAV.d("RCacDataBaseHelper, clearDBTable()");
        SQLiteDatabase db = getWritableDatabase();
        // Only SQLiteException is caught and logged. Rows are emptied but the schema is kept, and
        // because of AUTOINCREMENT the _ID numbering continues after the last id used.
        try {
            db.delete(ACEntity.AC_TABLE_NAME, null, null);
        } catch (SQLiteException e) {
            LogAV.e("RCacDataBaseHelper, clearDBTable", e);
        }

        db.close();
    }

    public void updateRow(AppCustomizationData data) {
        // appName is not put into values, so an update keeps the stored name and changes only the
        // two logos and the color; a null bitmap clears that logo's column.
        ContentValues values = new ContentValues();

        byte[] mainImage, actionBarImage;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (data.mainLogoBitmap != null) {
            data.mainLogoBitmap.compress(
                    Bitmap.CompressFormat.PNG, 100, stream);
            mainImage = stream.toByteArray();
        } else {
            mainImage = null;
        }

        stream = new ByteArrayOutputStream();

        if (data.actionBarLogoBitmap != null) {
            data.actionBarLogoBitmap.compress(
                    Bitmap.CompressFormat.PNG, 100, stream);
            actionBarImage = stream.toByteArray();
        } else {
            actionBarImage = null;
        }

        values.put(ACEntity.COLUMN_NAME_MAIN_IMAGE, mainImage);
        values.put(ACEntity.COLUMN_NAME_ACTIONBAR_IMAGE, actionBarImage);
        values.put(ACEntity.COLUMN_NAME_PRIMARY_COLOR, data.primaryColor);

        // Which row to update, based on the ID
        String selection = ACEntity._ID+ " = ?";
        // data.id must be a real _ID from getLastDataFromDB; a freshly built AppCustomizationData
        // has id 0, which no AUTOINCREMENT row has, so nothing is updated.
        String[] selectionArgs = { String.valueOf(data.id) };

        SQLiteDatabase db = getWritableDatabase();

        db.update(
                ACEntity.AC_TABLE_NAME,
                values,
                selection,
                selectionArgs);

        db.close();
    }

    /**
     * Deletes by data.id under the same rule as updateRow: an id of 0 from an object that was
     * never read matches no row.
     */
    public void deleteARow(AppCustomizationData data) {
        SQLiteDatabase db = getWritableDatabase();
        // Define 'where' part of query.
        String selection = RCacDataBaseHelper.ACEntity._ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(data.id)};
        // Issue SQL statement.
        db.delete(ACEntity.AC_TABLE_NAME, selection, selectionArgs);

        db.close();
    }
}
