/*
 * Creates and versions the app's SQLite database, named "digigodb" at version 1, through one
 * shared helper. Callers get it with getInstance. SQLiteOpenHelper calls onCreate the first time
 * the file is opened, and onUpgrade when the stored version is lower than the one passed in.
 */
package cn.norlenor.android.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "DataBaseOpenHelper";
    private static DataBaseOpenHelper mInstance = null;

    /**
     * 采用单例模式创建数据库
     *
     * @param context
     * @return
     */
    public static final DataBaseOpenHelper getInstance(Context context) {
        // The first caller's context is the one the helper keeps; contexts passed by later calls
        // are ignored.
        if (mInstance == null) {
            mInstance = new DataBaseOpenHelper(context);
        }
        return mInstance;
    }

    private static String dbname = "digigodb";
    private static int version = 1;

    private DataBaseOpenHelper(Context context) {
        this(context, dbname, null, version);
    }

    public DataBaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indexes read in UserTableService.getLastData,
        // from id at 0 through nick at 4.
        Log.e(TAG, "<DataBaseOpenHelper-onCreate>");
        //用户表
        db.execSQL("CREATE TABLE IF NOT EXISTS user_table (id integer primary key autoincrement, access_token varchar(64), logintime varchar(32), tel varchar(16), nick varchar(32))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "<DataBaseOpenHelper-onUpgrade>");
        // Any version change drops all six tables, but the onCreate call at the end recreates only
        // user_table, so every saved row is lost.
        db.execSQL("DROP TABLE IF EXISTS user_table");
        db.execSQL("DROP TABLE IF EXISTS system_table");
        db.execSQL("DROP TABLE IF EXISTS mood_table");
        db.execSQL("DROP TABLE IF EXISTS milestone_table");
        db.execSQL("DROP TABLE IF EXISTS schedule_table");
        db.execSQL("DROP TABLE IF EXISTS milk_table");
        onCreate(db);
    }

}
