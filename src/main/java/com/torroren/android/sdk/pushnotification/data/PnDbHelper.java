/*
 * Keeps received push notifications in a single SQLite table and offers the reads and writes the
 * SDK needs: insert, list newest first, count unopened rows, find the highest pnid, update or
 * delete one row by _ID, and empty the table. Each method opens its own database handle and closes
 * it before returning, so no connection is held between calls. Images travel as PNG bytes on write
 * and are decoded back to Bitmap on read, and a missing image is a null column value both ways.
 */
package com.torroren.android.sdk.pushnotification.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;

import com.torroren.android.sdk.utils.log.LogAV;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PnDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with their old
     * version; the steps there must bring such a database to the same schema that SQL_CREATE
     * builds.
     */
    public static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "PushNotifications.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String BLOB_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + PnDbHelper.PNEntity.TABLE_NAME;
    private static final String SQL_DELETE_ALL_ENTRIES =
            "DELETE FROM " + PNEntity.TABLE_NAME;
    public static final String LONG_TYPE = " INTEGER";
    /**
     * Schema for fresh installs; it already includes pnid, so the ALTER in onUpgrade only runs for
     * databases created at version 1. AUTOINCREMENT keeps _ID values from being reused after
     * deletes.
     */
    private static final String SQL_CREATE =

            "create table " + PNEntity.TABLE_NAME + " ("
                    + PNEntity._ID + " INTEGER PRIMARY KEY  " + " AUTOINCREMENT" + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_PN_ID + INTEGER_TYPE + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_IMAGE + BLOB_TYPE + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_LINK + TEXT_TYPE + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_TIMESTAMP + TEXT_TYPE + COMMA_SEP
                    + PnDbHelper.PNEntity.COLUMN_NAME_WASOPENED + INTEGER_TYPE
                    + " )";

    Context context;

    /**
     * The database file is opened lazily by the first getReadableDatabase or getWritableDatabase
     * call, which also runs onCreate or onUpgrade when needed.
     */
    public PnDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogAV.d("PnDbHelper, onCreate");
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogAV.d("PnDbHelper, onUpgrade");
        // A version 1 table lacks pnid; existing rows get 0 there, so they count as the lowest id
        // in getLastPnId.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + PnDbHelper.PNEntity.TABLE_NAME + " ADD COLUMN " + PnDbHelper.PNEntity.COLUMN_NAME_PN_ID + " INTEGER DEFAULT(0);");
        }
    }

    /**
     * _ID is not put, so SQLite assigns the next autoincrement value; the object's id field is
     * ignored here.
     */
    public void insertIntoDB(PnDataDbDaoV1 pnDataDbDao) {
        LogAV.d("PnDbHelper, before insert");
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        // to store Image as blob in a database
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] byteArray = null;

        if (pnDataDbDao.imageBitmap != null) {
            // PNG is lossless, so the quality argument of 100 has no effect, and the bytes decode
            // back to the same pixels in getDataFromDB.
            pnDataDbDao.imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byteArray = outputStream.toByteArray();
        }
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_IMAGE, byteArray);

        values.put(PnDbHelper.PNEntity.COLUMN_NAME_PN_ID, pnDataDbDao.pnId);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_TITLE, pnDataDbDao.title);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_DESCRIPTION, pnDataDbDao.description);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_LINK, pnDataDbDao.link);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_TIMESTAMP, pnDataDbDao.timeStamp);

        // The boolean is stored as 1 or 0, which getUnreadPnCount and getDataFromDB rely on.
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_WASOPENED, pnDataDbDao.wasOpened);

        db.insert(PnDbHelper.PNEntity.TABLE_NAME, null, values);

        db.close();
        LogAV.d("PnDbHelper, insert into DB, After insert");
    }

    /**
     * Returns the largest pnid in the table, for example 7 when rows hold 3 and 7.
     */
    public Long getLastPnId() {
        String countQuery = String.format("SELECT MAX(%s) FROM %s", PnDbHelper.PNEntity.COLUMN_NAME_PN_ID, PnDbHelper.PNEntity.TABLE_NAME);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        Long count = 0L;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }

        db.close();
        // return count
        return count;
    }

    public int getUnreadPnCount() {
        // Unread means wasOpened equals 0; rows marked opened through updateRow drop out of this
        // count.
        String countQuery = String.format("SELECT count(*) FROM %s WHERE %s = 0", PnDbHelper.PNEntity.TABLE_NAME, PnDbHelper.PNEntity.COLUMN_NAME_WASOPENED);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }

        db.close();
        // return count
        return count;
    }

    public List<PnDataDbDaoV1> getDataFromDB() {
        List<PnDataDbDaoV1> pnDataDbDaoList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // Order pn by id
        Cursor cursor = db.rawQuery("select * from " + PNEntity.TABLE_NAME + " ORDER BY "+ PnDbHelper.PNEntity._ID +" DESC", null);

        PnDataDbDaoV1 pnDataDbDao;

        if (cursor.moveToFirst()) {
            do {
                pnDataDbDao = new PnDataDbDaoV1();

                pnDataDbDao.id = cursor.getInt(cursor.getColumnIndex(PnDbHelper.PNEntity._ID));

                pnDataDbDao.pnId = cursor.getLong(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_PN_ID));

                // A null blob means no image was stored; decodeByteArray can still return null if
                // the bytes are not a valid image.
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_IMAGE));

                if (bytes != null) {
                    pnDataDbDao.imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } else {
                    pnDataDbDao.imageBitmap = null;
                }

                String title = cursor.getString(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_TITLE));
                pnDataDbDao.title = title;

                String description = cursor.getString(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_DESCRIPTION));
                pnDataDbDao.description = description;

                String link = cursor.getString(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_LINK));
                pnDataDbDao.link = link;

                String timeStamp = cursor.getString(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_TIMESTAMP));
                pnDataDbDao.timeStamp = timeStamp;

                // Any nonzero stored value reads back as opened.
                boolean wasOpened = cursor.getInt(cursor.getColumnIndex(PnDbHelper.PNEntity.COLUMN_NAME_WASOPENED)) != 0;
                pnDataDbDao.wasOpened = wasOpened;

                pnDataDbDaoList.add(pnDataDbDao);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return pnDataDbDaoList;
    }

    /**
     * Removes every row but keeps the table; SQLite's autoincrement counter is not reset, so new
     * rows continue from the previous highest _ID.
     */
    public void clearDBTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PnDbHelper.PNEntity.TABLE_NAME, null, null);

        db.close();
    }

    /**
     * Matches the row by _ID, so the object must come from getDataFromDB. An object built by
     * getPushNotificationsData has id 0, which autoincrement never assigns, so nothing is updated.
     * pnid is left unchanged.
     */
    public void updateRow(PnDataDbDaoV1 pnDataDbDao) {
        SQLiteDatabase db;
        ContentValues values = new ContentValues();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] byteArray = null;
        if (pnDataDbDao.imageBitmap != null) {
            pnDataDbDao.imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byteArray = bos.toByteArray();
        }
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_IMAGE, byteArray);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_TITLE, pnDataDbDao.title);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_DESCRIPTION, pnDataDbDao.description);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_LINK, pnDataDbDao.link);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_TIMESTAMP, pnDataDbDao.timeStamp);
        values.put(PnDbHelper.PNEntity.COLUMN_NAME_WASOPENED, pnDataDbDao.wasOpened ? 1 : 0);
        db = getWritableDatabase();
        db.update(PnDbHelper.PNEntity.TABLE_NAME, values, PnDbHelper.PNEntity._ID + " = ?", new String[]{String.valueOf(pnDataDbDao.id)});
        db.close();
    }

    /**
     * Same _ID matching as updateRow; deleting an id with no row changes nothing.
     */
    public void deleteARow(PnDataDbDaoV1 pnDataDbDao) {
        SQLiteDatabase db;
        db = getWritableDatabase();
        db.delete(PnDbHelper.PNEntity.TABLE_NAME, PnDbHelper.PNEntity._ID + " = ?", new String[]{String.valueOf(pnDataDbDao.id)});
        db.close();
    }

    /**
     * Table and column names used by every query in this class; _ID comes from BaseColumns.
     */
    public static class PNEntity implements BaseColumns {
        public static final String TABLE_NAME = "pntable";
        public static final String COLUMN_NAME_PN_ID = "pnid";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_TIMESTAMP = "timeStamp";
        public static final String COLUMN_NAME_WASOPENED = "wasOpened";
    }

}
