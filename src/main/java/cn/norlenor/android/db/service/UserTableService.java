/*
 * Writes and reads rows of user_table through the shared DataBaseOpenHelper. save appends one row
 * per call, and getLastData returns the row with the highest id, so a reader sees the most recent
 * save.
 */
package cn.norlenor.android.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norlenor.android.db.base.DataBaseOpenHelper;
import cn.norlenor.android.db.vo.UserTableVO;

public class UserTableService {
    private static final String TAG = "UserTableService";
    private static final String TABLE_NAME = "user_table";
    private DataBaseOpenHelper dbOpenHelper;

    public UserTableService(Context context) {
        dbOpenHelper = DataBaseOpenHelper.getInstance(context);
    }

    /**
     * The id is left out so autoincrement assigns it, and the four values bind to the ?
     * placeholders in order.
     */
    public void save(UserTableVO vo){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        db.execSQL("insert into user_table(access_token, logintime, tel, nick)values(?,?,?,?)",
                new Object[]{vo.getAccess_token(), vo.getLogintime(), vo.getTel(), vo.getNick()});
        // Marking the transaction successful before endTransaction is what makes endTransaction
        // commit the insert rather than roll it back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public UserTableVO getLastData(){
        UserTableVO vo = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from  user_table order by id desc" , null);
        // Reads the latest saved row (the highest id). If the table is empty, the result is null.
        if (cursor.moveToNext()){
            vo = new UserTableVO();
            // These indexes follow the column order that select * returns for the table as
            // created: id, access_token, logintime, tel, nick.
            vo.setId(cursor.getInt(0));
            vo.setAccess_token(cursor.getString(1));
            vo.setLogintime(cursor.getString(2));
            vo.setTel(cursor.getString(3));
            vo.setNick(cursor.getString(4));
        }
        cursor.close();

        return vo;
    }
}
