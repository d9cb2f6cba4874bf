package com.prilaren.engine;

/**
 * The Lexicon provides a public Application Programming Interface (API) layer for the native lexicon library, e.g. GetPron and GetAvailableLanguage.
 */
public class Lexicon {
	
	static { 
		// Same library that PlayStreamMgr loads; a repeated System.loadLibrary of one name in one
		// class loader is ignored.
		System.loadLibrary("CBSDKToolPro"); 
	}
	
	/**
	 * All methods are static, so Lexicon objects hold no state; only the int passed as hCBDKT
	 * links one call to the next.
	 */
	public static native int Create();
	
	/**
	 * nLang is a short while the language constants are int, so callers must cast, e.g. (short)
	 * LEXMGR_LANG_ENGLISH.
	 */
	public static native int GetPron(int hCBDKT, short nLang, String szText, byte[] szPron, byte[] byVoice,  byte[] byLevel, boolean bSM, boolean bLM);
	
	public static native int GetAvailableLanguage(int hCBDKT, int[] nLang, int nNum);
	
	public static native int LoadConvertFile(int hCBDKT, String szPath);
	
	public static native int Destroy(int hCBDKT);
	
	/**
	 * System error (would rarely happen and can be ignored in post-test phase).
	 * Recommended action: check NTFS properties of the specific directory
	 */
	public static final int LEXMGR_SUCCESS = 0;
	/**
	 * Zero means success and every error code is negative.
	 */
	public static final int LEXMGR_ERR_KERNEL_NOT_INIT = -1;				/*! Kernel not initialized */
	public static final int LEXMGR_ERR_IllegalLexID = -6;					/*! Illegal LexID */
	public static final int LEXMGR_ERR_IllegalHandle = -7;					/*! Illegal Handle */
	public static final int LEXMGR_ERR_LanguageNotFound = -9;				/*! Language not found */
	public static final int LEXMGR_ERR_COMMAND_IS_EMPTY = -11;			/*! Command is empty (command phrase is not found in the input file) */
	public static final int LEXMGR_ERR_FILE_ERROR = -16;					/*! Error occurs when file operations, e.g. read, write, open, save (check file access, disk status, etc.)*/
	
	/**
	 * Interface error, e.g. illegal parameter
	 * Recommended action: fix your program
	 */
	public final static int LEXMGR_ERR_IllegalChar = -40;					/*! Illegal character */
	
	/** Language Definition */
	public static final int LEXMGR_LANG_UNDEFINED = 0;
	/**
	 * Language codes run consecutively from 1 to 22, with 0 for undefined.
	 */
	public static final int LEXMGR_LANG_MANDARIN = 1;
	public static final int LEXMGR_LANG_ENGLISH = 2;
    public static final int LEXMGR_LANG_GERMAN = 3;
    public static final int LEXMGR_LANG_SPANISH = 4;
    public static final int LEXMGR_LANG_FRENCH = 5;
    public static final int LEXMGR_LANG_ITALIAN = 6;
    public static final int LEXMGR_LANG_KOREAN = 7;
    public static final int LEXMGR_LANG_CANTONESE = 8;
    public static final int LEXMGR_LANG_RUSSIAN = 9;
    public static final int LEXMGR_LANG_PORTUGUESE = 10;
    public static final int LEXMGR_LANG_THAI = 11;
    public static final int LEXMGR_LANG_ARABIC = 12;
    public static final int LEXMGR_LANG_JAPANESE = 13;
    public static final int LEXMGR_LANG_DUTCH = 14;
    public static final int LEXMGR_LANG_POLISH = 15;
    public static final int LEXMGR_LANG_CZECH = 16;
    public static final int LEXMGR_LANG_TURKISH = 17;
    public static final int LEXMGR_LANG_DANISH = 18;
    public static final int LEXMGR_LANG_SWEDISH = 19;
    public static final int LEXMGR_LANG_NORWEGIAN = 20;
    public static final int LEXMGR_LANG_FINNISH = 21;
    public static final int LEXMGR_LANG_GREEK = 22;
    
	
	/** Accent Definition */
	public static final int LEXMGR_ACCENT_UNDEFINED = 0;
	/**
	 * Accent codes are the language code times 100 plus a variant: Mandarin 1 gives 101 to 103,
	 * Greek 22 gives 2201.
	 */
	public static final int LEXMGR_ACCENT_TAIWAN = 101;
	public static final int LEXMGR_ACCENT_CHINA = 102;
	public static final int LEXMGR_ACCENT_MIXED_MANDARIN = 103;

	public static final int LEXMGR_ACCENT_NORTH_AMERICA = 201;
	public static final int LEXMGR_ACCENT_BRITISH = 202;
	public static final int LEXMGR_ACCENT_MIXED_ENGLISH = 203;
	
	/**
	 * Declaration order is not numeric: 401 and 402 precede 301. Two names here and one below use
	 * LexMgr_ or LexMGR_ casing, so a search for LEXMGR_ misses them.
	 */
	public static final int LexMgr_ACCENT_SPANISH = 401;
	public static final int LexMgr_ACCENT_SOUTH_AMERICA = 402;
	public static final int LEXMGR_ACCENT_GERMANY = 301;	
	public static final int LEXMGR_ACCENT_FRANCE = 501;
	public static final int LEXMGR_ACCENT_ITALY = 601;
	public static final int LEXMGR_ACCENT_KOREA = 701;
	public static final int LEXMGR_ACCENT_HONGKONG = 801;

	public static final int LEXMGR_ACCENT_BRAZIL = 1001;
	public static final int LexMGR_ACCENT_PORTUGAL = 1002;

	/**
	 * Declared after 1002 though it belongs to Russian, code 9.
	 */
	public static final int LEXMGR_ACCENT_RUSSIA = 901;
		
	public static final int LEXMGR_ACCENT_THAILAND = 1101;
	public static final int LEXMGR_ACCENT_MIDDLEEAST = 1201;

	public static final int LEXMGR_ACCENT_JAPAN = 1301;

	public static final int LEXMGR_ACCENT_NETHERLANDS = 1401;

	public static final int LEXMGR_ACCENT_POLAND = 1501;

	public static final int LEXMGR_ACCENT_CZECH = 1601;
	public static final int LEXMGR_ACCENT_TURKEY = 1701;
	public static final int LEXMGR_ACCENT_DENMARK = 1801;
	public static final int LEXMGR_ACCENT_SWEDEN = 1901;
	public static final int LEXMGR_ACCENT_NORWAY = 2001;
	public static final int LEXMGR_ACCENT_FINLAND = 2101;
	public static final int LEXMGR_ACCENT_GREECE = 2201;

}
