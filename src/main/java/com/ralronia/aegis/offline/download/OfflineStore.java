package com.ralronia.aegis.offline.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store of the offline downloads. By asset id it keeps a JSON record with the license
 * (Base64) and the annotation code; by content id it keeps the estimated download size.
 */
public class OfflineStore {
  private static final String DB_NAME = "aegis_offline.db";
  private static final int DB_VERSION = 1;
  private static final String TABLE_ASSETS = "assets";
  private static final String TABLE_SIZES = "sizes";
  private static final String KEY_LICENSE = "license";
  private static final String KEY_ANNOTATION_CODE = "annotationCode";

  private final SQLiteOpenHelper helper;

  public OfflineStore(Context context) {
    helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ASSETS + " (asset_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_SIZES + " (content_id TEXT PRIMARY KEY, estimated_size INTEGER NOT NULL)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  public void saveLicense(String licenseBase64, String assetId) throws JSONException {
    putAssetValue(assetId, KEY_LICENSE, licenseBase64);
  }

  public void saveAnnotationCode(String annotationCode, String assetId) throws JSONException {
    putAssetValue(assetId, KEY_ANNOTATION_CODE, annotationCode);
  }

  /**
   * A record that cannot be read as JSON holds no usable license.
   */
  public boolean hasLicense(String assetId) {
    String data = readAssetData(assetId);
    if (data == null) {
      return false;
    }
    try {
      return new JSONObject(data).has(KEY_LICENSE);
    } catch (JSONException e) {
      return false;
    }
  }

  public void setEstimatedSize(long size, String contentId) {
    ContentValues values = new ContentValues();
    values.put("content_id", contentId);
    values.put("estimated_size", size);
    helper.getWritableDatabase().insertWithOnConflict(TABLE_SIZES, null, values,
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Bytes of contentId still to download. Nothing here records download progress, so once an
   * estimate is stored that is the whole estimate; before that the size is unknown and
   * Long.MAX_VALUE is returned.
   */
  public long getRemainingSize(String contentId) {
    try (Cursor cursor = helper.getReadableDatabase().query(TABLE_SIZES,
        new String[]{"estimated_size"}, "content_id = ?", new String[]{contentId},
        null, null, null)) {
      if (!cursor.moveToFirst()) {
        return Long.MAX_VALUE;
      }
      return cursor.getLong(0);
    }
  }

  private synchronized void putAssetValue(String assetId, String key, String value)
      throws JSONException {
    String data = readAssetData(assetId);
    JSONObject record = data != null ? new JSONObject(data) : new JSONObject();
    record.put(key, value);
    ContentValues values = new ContentValues();
    values.put("asset_id", assetId);
    values.put("data", record.toString());
    helper.getWritableDatabase().insertWithOnConflict(TABLE_ASSETS, null, values,
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  private String readAssetData(String assetId) {
    try (Cursor cursor = helper.getReadableDatabase().query(TABLE_ASSETS, new String[]{"data"},
        "asset_id = ?", new String[]{assetId}, null, null, null)) {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }
}
