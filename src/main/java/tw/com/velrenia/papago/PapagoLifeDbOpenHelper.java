/*
 * Defines the schema of the local SQLite database "papagolife" and creates it through
 * SQLiteOpenHelper. Each nested class holds one table's column names, its zero-based column
 * positions for reading cursors, and CREATE TABLE text built from those names. The framework calls
 * onCreate to run the three statements, and it compares DATABASE_VERSION with the stored version
 * to decide whether onUpgrade is called.
 */
package tw.com.velrenia.papago;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PapagoLifeDbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Key/value table. key is NOT NULL and value may be null. The suffix constants are key
	 * fragments with a leading dot, while colKeyNaviMapPath and colKeyCurrVer are whole keys; this
	 * class only defines their text.
	 */
	public static class Kvp {
		public static final String colNameID = "id";
		public static final String colNameKey = "key";
		public static final String colNameValue = "value";

		/**
		 * These positions follow the column order in createStatement. They are valid only for
		 * cursors whose projection returns id, key, value in that order, as SELECT * does.
		 */
		public static final int colIndexID = 0;
		public static final int colIndexKey = 1;
		public static final int colIndexValue = 2;
		
		public static final String colKeySuffixVer = ".ver";
		public static final String colKeySuffixDesc = ".desc";
		public static final String colKeySuffixOpType = ".opType";
		public static final String colKeySuffixIMapCurrState = ".iMapCurrState";
		public static final String colKeySuffixWorkspacePath = ".workspacePath";
		public static final String colKeySuffixTotalSizeRequired = ".totalSizeRequired";
		public static final String colKeySuffixNaviPathDestFullPath = ".naviMapDestFullPath";
		public static final String colKeyNaviMapPath = "naviMapPath";
		
		public static final String colKeyCurrVer = "currVer";
		
		/**
		 * A single INTEGER column declared as the table's PRIMARY KEY becomes an alias for
		 * SQLite's rowid, so an insert that leaves id null gets the next rowid. The same holds for
		 * the other two tables.
		 */
		public static final String createStatement = 
				"CREATE TABLE Kvp (" + 
				colNameID + " INTEGER, " +
				colNameKey + " TEXT NOT NULL, " +
				colNameValue + " TEXT, " +
				"PRIMARY KEY(" + colNameID + " ASC), " +
    			"UNIQUE(" + colNameID + ", " + colNameKey + ")" + 
				");";
	}
	
	public static class IMapUpdateTrxSeq {
		public static final String colNameID = "id";
		public static final String colNameTrxID = "trxID";
		public static final String colNameTrxSeqID = "trxSeqID";
		public static final String colNameUrl = "url";
		public static final String colNameAttr = "attr";
		public static final String colNameStartTimestamp = "StartTimestamp";
		public static final String colNameDownloadID = "downloadID";
		public static final String colNameLocalPath = "localPath";
		public static final String colNameLocalExtractedPath = "localExtractedPath";
		public static final String colNameCompleteTimestamp = "completeTimestamp";
		public static final String colNameAbortTimestamp = "abortTimestamp";
		
		public static final int colIndexID = 0;
		public static final int colIndexTrxID = 1;
		public static final int colIndexTrxSeqID = 2;
		public static final int colIndexUrl = 3;
		public static final int colIndexAttr = 4;
		public static final int colIndexStartTimestamp = 5;
		public static final int colIndexDownloadID = 6;
		public static final int colIndexLocalPath = 7;
		public static final int colIndexLocalExtractedPath = 8;
		public static final int colIndexCompleteTimestamp = 9;
		public static final int colIndexAbortTimestamp = 10;
		
		/**
		 * The start column is written as the literal startTimestamp, and SQLite matches column
		 * names case-insensitively, so colNameStartTimestamp still names it. UNIQUE(trxID,
		 * trxSeqID) rejects a second row for the same step of one transaction.
		 */
		public static final String createStatement = 
				"CREATE TABLE IMapUpdateTrxSeq (" + 
				colNameID + " INTEGER, " +
				colNameTrxID + " INTEGER, " +
				colNameTrxSeqID + " INTEGER, " +
				colNameUrl + " TEXT, " +
				colNameAttr + " TEXT, " +
				"startTimestamp TEXT, " +
				colNameDownloadID + " INTEGER, " +
				colNameLocalPath + " TEXT, " +
				colNameLocalExtractedPath + " TEXT, " +
				colNameCompleteTimestamp + " TEXT, " +
				colNameAbortTimestamp + " TEXT, " +
				"PRIMARY KEY(" + colNameID + " ASC), " +
    			"UNIQUE(" + colNameTrxID + ", " + colNameTrxSeqID + ")" + 
				");";
	}
	
	public static class EffectiveVersions {
		public static final String colNameID = "id";
		public static final String colNameVersion = "version";
		
		public static final int colIndexID = 0;
		public static final int colIndexVersion = 1;
		
		/**
		 * Each version text may appear once; inserting an existing version fails with a constraint
		 * error unless the insert uses a conflict clause.
		 */
		public static final String createStatement = 
				"CREATE TABLE EffectiveVersions (" + 
				colNameID + " INTEGER, " +
				colNameVersion + " TEXT NOT NULL, " +
				"PRIMARY KEY(" + colNameID + " ASC), " +
    			"UNIQUE(" + colNameVersion + ")" + 
				");";
	}
	
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "papagolife";
    
    public static final String TABLENAME_KVP = "Kvp";
    public static final String TABLENAME_IMAP_UPDATE_TRX_SEQ = "IMapUpdateTrxSeq";
    public static final String TABLENAME_EFFECTIVE_VERSIONS = "EffectiveVersions";
    
    public PapagoLifeDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database does not exist yet, inside a transaction.
	 * If any statement throws, creation is rolled back and is tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Kvp.createStatement);
		db.execSQL(IMapUpdateTrxSeq.createStatement);
		db.execSQL(EffectiveVersions.createStatement);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
