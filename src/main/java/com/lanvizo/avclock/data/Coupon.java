/*
 * Parses coupon records from a JSON array into objects whose fields are all strings. Reading uses
 * optString, so absent keys give empty strings instead of errors. It also declares SQL for a
 * coupon table with _ID, id and token columns.
 */
package com.lanvizo.avclock.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupon Information.
 */
public class Coupon {

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    public String id;
    public String token;
    public String endTime;
    public String usedTime;
    public String updateTime;
    public String fileLink;
    public String able;
    public String videoLink;

    /**
     * optString yields an empty string for a missing key and the text form of a non-string value.
     * coupon_token and video_link are read by literal names instead of the column constants.
     */
    public Coupon(JSONObject jsonObject) {
        id = jsonObject.optString(CouponEntry.COLUMN_NAME_ID);
        token = jsonObject.optString("coupon_token");
        endTime = jsonObject.optString(CouponEntry.COLUMN_NAME_END_TIME);
        usedTime = jsonObject.optString(CouponEntry.COLUMN_NAME_USED_TIME);
        updateTime = jsonObject.optString(CouponEntry.COLUMN_NAME_UPDATE_TIME);
        fileLink = jsonObject.optString(CouponEntry.COLUMN_NAME_FILE_LINK);
        able = jsonObject.optString(CouponEntry.COLUMN_NAME_ABLE);
        videoLink = jsonObject.optString("video_link");
    }

    public Coupon(Cursor cursor) {

    }

    public static abstract class CouponEntry implements BaseColumns {
        public static final String TABLE_NAME = "coupon";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TOKEN = "token";
        public static final String COLUMN_NAME_END_TIME = "end_time";
        public static final String COLUMN_NAME_USED_TIME = "used_time";
        public static final String COLUMN_NAME_UPDATE_TIME = "update_time";
        public static final String COLUMN_NAME_FILE_LINK = "file_link";
        public static final String COLUMN_NAME_ABLE = "able";
    }

    /**
     * Only _ID, id and token become columns; end time, used time, update time, file link and able
     * have column names but no place in this table.
     */
    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CouponEntry.TABLE_NAME + " (" +
                    CouponEntry._ID + " INTEGER PRIMARY KEY," +
                    CouponEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    CouponEntry.COLUMN_NAME_TOKEN + TEXT_TYPE +
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CouponEntry.TABLE_NAME;

    static final String SQL_DELETE_TABLE_DATA =
            "DROP TABLE IF EXISTS " + CouponEntry.TABLE_NAME;

    /**
     * Returns an empty list for a null array. Casting an element that is not a JSON object throws
     * ClassCastException. The loop bound keeps each index within the array's length.
     */
    public static final List<Coupon> parseCouponArray(JSONArray jsonArray) throws JSONException {
        List<Coupon> listCoupon = new ArrayList<>();
        if (jsonArray != null) {
            int number = jsonArray.length();
            for (int i = 0; i < number; i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Coupon coupon = new Coupon(jsonObject);
                listCoupon.add(coupon);
            }
        }
        return listCoupon;
    }
}
