/*
 * Wraps the SQLite memo table behind one shared adapter, and its inner helper creates the schema
 * the first time the database file is opened. Callers obtain it with getInstance and must call
 * open before any query or write. close drops the shared instance, so the next getInstance builds
 * a fresh one that needs opening again. Each row holds a date, three path strings and a photo
 * type, and create and update store null paths as empty strings.
 */
package kr.co.ixvilio.drawingDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;

public class MemoDBAdapter
{
	public static final String LOG_TAG = "MemoDBAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mContext;
	/**
	 * Shared instance; only the context passed on the first call is kept.
	 */
	private static MemoDBAdapter database = null;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, BasicInfo.DATABASE_NAME, null, BasicInfo.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.i(LOG_TAG, "creating database [" + BasicInfo.DATABASE_NAME + "].");
			Log.i(LOG_TAG, "creating table [" + BasicInfo.DATABASE_TABLE + "].");
			
			// _ID is an auto-increment primary key and MEMO_DATE is required; the path columns
			// allow NULL, but this adapter writes "" instead.
			String CREATE_SQL =  "create table " + BasicInfo.DATABASE_TABLE + 
								 "(_ID INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
								+ "MEMO_DATE TEXT NOT NULL, "
				                + "PATH_HANDWRITING TEXT, "
                                + "PATH_PHOTO TEXT, "
                                + "PATH_PHOTO_TYPE INTEGER, "
                                + "PATH_THUMB TEXT"
                				+ ")";
			
			// A failure is logged and not rethrown, so open does not report it.
			try 
			{
				db.execSQL(CREATE_SQL);
			} 
			catch (Exception ex) 
			{
				Log.e(LOG_TAG, "Exception in CREATE_SQL", ex);
			}
		}

		/**
		 * Upgrade does nothing, so raising DATABASE_VERSION leaves the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

		}
	};

	private MemoDBAdapter(Context context)
	{
		mContext = context;
	}

	public static MemoDBAdapter getInstance(Context context)
	{
		// Creates the adapter only on the first call; contexts passed on later calls are ignored.
		if(database == null)
		{
			database = new MemoDBAdapter(context);
		}

		return database;
	}

	/** open database */
	public boolean open()
    {
		Log.i(LOG_TAG, "opening database [" + BasicInfo.DATABASE_NAME + "].");
		mDbHelper = new DatabaseHelper(mContext);
		// getWritableDatabase creates the file and runs onCreate on first use. Errors throw here
		// instead of making open return false.
		mDb = mDbHelper.getWritableDatabase();

		return true;
	}

	/** close database */
	public void close() 
	{
		Log.i(LOG_TAG, "closing database [" + BasicInfo.DATABASE_NAME + "].");
		mDb.close();
		// Clearing the static field means the next getInstance builds a new adapter that must be
		// opened again.
		database = null;
	}

	/** memo search */
	public Cursor rawQuery(String SQL) 
	{
		// Returns null when the query throws, so callers must check for null before use.
		Cursor cursor = null;

		try 
		{
			cursor = mDb.rawQuery(SQL, null);
			Log.i(LOG_TAG, "cursor count : " + cursor.getCount());
		}
		catch (Exception ex) 
		{
			Log.e(LOG_TAG, "Exception in executeQuery", ex);
		}
		
		return cursor;
	}

	/** memo modify */
	public boolean execSQL(String SQL) 
	{
		// True only when execSQL finished without an exception.
		boolean result = false;

		try 
		{
			Log.i(LOG_TAG, "SQL : " + SQL);
			mDb.execSQL(SQL);
			result = true;
		}
		catch (Exception ex) 
		{
			Log.e(LOG_TAG, "Exception in executeQuery", ex);
		}
		
		return result;
	}	
	
	/** create a memo */
	public long createMemo(String memoDate, String hwPath, String photoPath, int photoType, String thumbPath)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("MEMO_DATE", memoDate);

		if(photoPath == null)
		{
			photoPath = "";
		}
		
		if(thumbPath == null)
		{
			thumbPath = "";
		}
		
		// Null paths are stored as "", so readers see an empty string rather than NULL.
		initialValues.put("PATH_HANDWRITING", hwPath == null ? "" : hwPath);
		initialValues.put("PATH_PHOTO", photoPath);
		initialValues.put("PATH_PHOTO_TYPE", photoType);
		initialValues.put("PATH_THUMB", thumbPath);			
		
		// Returns the new row's _ID, or -1 when the insert fails.
		return mDb.insert(BasicInfo.DATABASE_TABLE, null, initialValues);
	}

	/** delete a memo:  */
	public boolean deleteMemo(int memoID) 
	{
		Log.i("Delete called","value :"+memoID);
		// The ID is appended into the where clause; the result is true when at least one row was
		// removed.
		return (mDb.delete(BasicInfo.DATABASE_TABLE, "_ID=" + memoID, null) > 0);
	}

	/** Get Memo List */
	public Cursor fetchAllNotes()
    {
		// Descending _ID lists the newest memos first.
		return mDb.query(BasicInfo.DATABASE_TABLE, new String[] {"_ID", "MEMO_DATE", "PATH_HANDWRITING", "PATH_PHOTO", "PATH_PHOTO_TYPE", "PATH_THUMB"}, null, null, null, null, "_ID DESC");
	}

	/**Get Data of the selected item */	
	public Cursor fetchNote(int memoId) throws SQLException
    {
		Cursor mCursor =
			mDb.query(true, BasicInfo.DATABASE_TABLE, new String[] {"_ID", "MEMO_DATE", "PATH_HANDWRITING", "PATH_PHOTO", "PATH_PHOTO_TYPE", "PATH_THUMB"}, "_ID=" + memoId, null,
					null, null, null, null);
		if (mCursor != null) 
		{
			// Positions on the single matching row; when no _ID matches, the cursor is empty and
			// moveToFirst returns false.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/** Update data of the selected item */
	public boolean updateNote(int memoId, String memoDate, String hwPath, String photoPath, int phototype, String thumbPath)
    {
		ContentValues modifyValues = new ContentValues();
		
		modifyValues.put("MEMO_DATE", memoDate);	
		
		if(hwPath == null)
		{
			hwPath = "";
		}

		if(photoPath == null)
		{
			photoPath = "";
		}
		
		if(thumbPath == null)
		{
			thumbPath = "";
		}
		
		modifyValues.put("PATH_HANDWRITING", hwPath);
		modifyValues.put("PATH_PHOTO", photoPath);
		modifyValues.put("PATH_PHOTO_TYPE", phototype);
		modifyValues.put("PATH_THUMB", thumbPath);
		
		Log.i(LOG_TAG, "MemoId : "+ memoId + "\nmemoDate : " + memoDate + "\nhwPath : " + hwPath + "\nphotoPath :" + photoPath + "\nphotoType :" +phototype+"\nthumbPath :"+thumbPath);
		// True when a row with this _ID existed and was updated.
		return mDb.update(BasicInfo.DATABASE_TABLE, modifyValues, "_ID=" + memoId,null) > 0;	
	}
}
