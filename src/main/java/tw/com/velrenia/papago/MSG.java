/*
 * Lists the iMap message types as an enum and maps a numeric message type back to its name.
 */
package tw.com.velrenia.papago;

public class MSG {

	public MSG() 
	{;;}

	public enum IMAP 
	{
		INVALID,
        HELLO_REQ,
        WORLD_CNF,
        INIT_REQ,
        INIT_CNF,
        BEGIN_INITIAL_DOWNLOAD_REQ,
        WIFI_CONN_IND,
        WIFI_DISCONN_IND,
        MOBILE_CONN_IND,
        MOBILE_DISCONN_IND,
        ABORT_REQ,
        ABORT_CNF,
        ITEM_DOWNLOADED_IND,
        PROCEEDING_IND,
        PENDING_IND,
        COMPLETE_IND,	
        PAUSE_REQ,
        RESUME_REQ,
        PROGRESS_IND,
        TRIGGER_IMAP_UPDATE_IND,
        CHECK_UPDATE_REQ,
        CHECK_UPDATE_CNF,
        UPGRADE_REQ,
        UPGRADE_CNF,
        IMAP_PREFERENCE_ACTIVITY_USER_RESUME_REQ,
        RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_REQ,
        RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_CNF,
        ;
		
		/**
		 * Matches by ordinal, so numbers follow declaration order: name(0) is "INVALID", name(1)
		 * is "HELLO_REQ", and any number outside 0 to 26 gives null. Inserting a value shifts
		 * every later number.
		 */
		public static String name(int msgType)
		{
			for (IMAP type : IMAP.values())
			{
				if (type.ordinal() == msgType)
					return type.name();
			}
			return null;
		}
	};

}
