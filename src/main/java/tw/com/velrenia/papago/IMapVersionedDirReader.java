/*
 * Holds two shared strings: an update directory name and a tag for uncommitted entries.
 */
package tw.com.velrenia.papago;

public class IMapVersionedDirReader
{
  public static String IMAP_UPDATE_DIR_NAME = "iMapUpdate";
  public static String IMAP_UPDATE_DIR_TAG_NOT_YET_COMMITED = ".....";
}
