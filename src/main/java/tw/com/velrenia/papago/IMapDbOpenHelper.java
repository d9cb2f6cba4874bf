/*
 * Creates and upgrades a local SQLite database through the platform helper, which calls onCreate
 * for a new file and onUpgrade when the stored version is lower than DATABASE_VERSION. Each nested
 * class holds one table's column names, column indexes that match the column order in its CREATE
 * statement, and that statement itself. Cursor code can therefore read columns by fixed position.
 * Kvp also defines key suffix strings and whole key strings for the key-value table.
 */
package tw.com.velrenia.papago;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IMapDbOpenHelper extends SQLiteOpenHelper
{
  public static final String DATABASE_NAME = "papagolife";
  /**
   * Raising this number makes the helper call onUpgrade on existing databases, and onUpgrade
   * handles only the step from 1 to 2.
   */
  public static final int DATABASE_VERSION = 2;
  
  public static final String TABLENAME_KVP = "Kvp";
  /**
   * The colIndex values match column positions only while a query selects every column in
   * declaration order.
   */
  public static class Kvp
  {
    public static final String colNameID = "id";
    public static final int colIndexID = 0;
    public static final String colNameKey = "key";
    public static final int colIndexKey = 1;
    public static final String colNameValue = "value";
    public static final int colIndexValue = 2;
    
    public static final String colKeySuffixVer = ".ver";
    public static final String colKeySuffixDesc = ".desc";
    public static final String colKeySuffixOpType = ".opType";
    public static final String colKeySuffixTotalSizeRequired = ".totalSizeRequired";
    public static final String colKeySuffixNaviPathDestFullPath = ".naviMapDestFullPath";
    public static final String colKeySuffixWorkspacePath = ".workspacePath";
    public static final String colKeySuffixIMapCurrState = ".iMapCurrState";
    
    public static final String colKeyCurrVer = "currVer";
    public static final String colKeyNaviMapPath = "naviMapPath";
    public static final String colKeyIMapUpdateUpgradeFlag = "iMapUpdateUpgradeFlag";
    public static final String colKeyIMapUpdateUpgradeProgressTotal = "iMapUpdateUpgradeProgressTotal";
    
    /**
     * Declaring id INTEGER with a PRIMARY KEY(id ASC) table constraint makes it an alias of
     * SQLite's rowid, so a row inserted without an id gets the next number.
     */
    public static final String createStatement =
        "CREATE TABLE " + TABLENAME_KVP + " (" +
          colNameID + " INTEGER, " +
          colNameKey + " TEXT NOT NULL, " +
          colNameValue + " TEXT, " +
          "PRIMARY KEY(" + colNameID + " ASC)" +
          ", UNIQUE(" +
          colNameID + ", " + 
          colNameKey +
        ")" +
      ");";
    
    private Kvp()
    {
    }
  }
  
  public static final String TABLENAME_IMAP_UPDATE_TRX_SEQ = "IMapUpdateTrxSeq";
  /**
   * One row per step of a transaction; the UNIQUE constraint allows each trxID and trxSeqID pair
   * only once.
   */
  public static class IMapUpdateTrxSeq
  {
    public static final String colNameID = "id";
    public static final int colIndexID = 0;
    public static final String colNameTrxID = "trxID";
    public static final int colIndexTrxID = 1;
    public static final String colNameTrxSeqID = "trxSeqID";
    public static final int colIndexTrxSeqID = 2;
    public static final String colNameUrl = "url";
    public static final int colIndexUrl = 3;
    public static final String colNameAttr = "attr";
    public static final int colIndexAttr = 4;
    /**
     * The statement spells this column startTimestamp; SQLite compares identifiers
     * case-insensitively, so both spellings name the same column.
     */
    public static final String colNameStartTimestamp = "StartTimestamp";
    public static final int colIndexStartTimestamp = 5;
    public static final String colNameDownloadID = "downloadID";
    public static final int colIndexDownloadID = 6;
    public static final String colNameLocalPath = "localPath";
    public static final int colIndexLocalPath = 7;
    public static final String colNameLocalExtractedPath = "localExtractedPath";
    public static final int colIndexLocalExtractedPath = 8;
    public static final String colNameCompleteTimestamp = "completeTimestamp";
    public static final int colIndexCompleteTimestamp = 9;
    public static final String colNameAbortTimestamp = "abortTimestamp";
    public static final int colIndexAbortTimestamp = 10;
    
    public static final String createStatement =
        "CREATE TABLE " + TABLENAME_IMAP_UPDATE_TRX_SEQ + " (" +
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
          "PRIMARY KEY(" + colNameID + " ASC)" +
          ", UNIQUE(" +
          colNameTrxID + ", " + 
          colNameTrxSeqID +
        ")" +
      ");";
    
    private IMapUpdateTrxSeq()
    {
    }
  }
  
  public static final String TABLENAME_EFFECTIVE_VERSIONS = "EffectiveVersions";
  /**
   * Each version string can be stored only once, so inserting a duplicate fails on the UNIQUE
   * constraint.
   */
  public static class EffectiveVersions
  {
    public static final String colNameID = "id";
    public static final int colIndexID = 0;
    public static final String colNameVersion = "version";
    public static final int colIndexVersion = 1;
    
    public static final String createStatement =
        "CREATE TABLE " + TABLENAME_EFFECTIVE_VERSIONS + " (" +
          colNameID + " INTEGER, " +
          colNameVersion + " TEXT NOT NULL, " +
          "PRIMARY KEY(" + colNameID + " ASC)" +
          ", UNIQUE(" +
          colNameVersion +
          ")" +
      ");";
    
    private EffectiveVersions()
    {
    }
  }
  
  public static final String TABLENAME_JOURNAL = "Journal";
  /**
   * Both time and message are required; apart from the id, no uniqueness applies.
   */
  public static class Journal
  {
    public static final String colNameID = "id";
    public static final int colIndexID = 0;
    public static final String colNameTime = "time";
    public static final int colIndexTime = 1;
    public static final String colNameMessage = "message";
    public static final int colIndexMessage = 2;
    
    public static final String createStatement =
        "CREATE TABLE " + TABLENAME_JOURNAL + " (" +
          colNameID + " INTEGER, " +
          colNameTime + " TEXT NOT NULL, " +
          colNameMessage + " TEXT NOT NULL, " +
          "PRIMARY KEY(" + colNameID + " ASC)" +
      ");";
    
    private Journal()
    {
    }
  }
  
  public IMapDbOpenHelper(Context context)
  {
    // The helper opens or creates the file only when a database is first requested from it.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // A fresh database gets these three tables and starts directly at version 2.
    db.execSQL(Kvp.createStatement);
    db.execSQL(IMapUpdateTrxSeq.createStatement);
    db.execSQL(Journal.createStatement);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Any other version pair leaves the schema unchanged.
    if (oldVersion == 1 && newVersion == 2)
    {
      db.beginTransaction();
      // Renames the old table with a suffix holding the current time in milliseconds, so its rows
      // are kept rather than dropped, then creates Journal in the same transaction.
      db.execSQL(
          "ALTER TABLE " + TABLENAME_EFFECTIVE_VERSIONS + " " +
          "RENAME TO " + TABLENAME_EFFECTIVE_VERSIONS + "_" + System.currentTimeMillis()
      );
      db.execSQL(Journal.createStatement);
      // Marks success so that endTransaction commits; without this call, the rename and the create
      // would be rolled back.
      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }
}
