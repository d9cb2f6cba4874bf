/*
 * Wraps a logical file path behind a factory method and answers existence, directory and
 * physical-path queries about it. Each query logs the logical path. exists and isDirectory return
 * true for any path, and the physical path returned is the logical path unchanged. Native
 * declarations for those lookups sit alongside.
 */
package tw.com.velrenia.papago;

import tw.com.velrenia.util.HelperUtil;

public class IMapVersionedDirReaderFile
{
  private static boolean isInited = false;
  
  /**
   * Only sets the isInited flag; the path argument is not stored.
   */
  public static void constuctIMapVersionedNaviDirReader(String naviDirPath)
  {
    isInited = true;
  }
  
  private final String _locgicalFileFullPath;
  
  private IMapVersionedDirReaderFile(String logicalFileFullPath)
  {
    _locgicalFileFullPath = logicalFileFullPath;
  }
  
  /**
   * Builds a new wrapper on every call; the path is neither cached nor validated.
   */
  public static IMapVersionedDirReaderFile getIMapVersionedDirReaderFile(String logicalFileFullPath)
  {
    return new IMapVersionedDirReaderFile(logicalFileFullPath);
  }
  
  public boolean exists()
  {
    // TODO:  Make JNI api.
    HelperUtil.LogD(
        "IMapVersionedDirReaderFile::exists",
        "exists() - logical = " + getLocgicalFileFullPath()
    );
    
    return true;
  }
  
  public boolean isDirectory()
  {
    // TODO:  Make JNI api.
    HelperUtil.LogD(
        "IMapVersionedDirReaderFile::isDirectory",
        "isDirectory() - logical = " + getLocgicalFileFullPath()
    );
    
    return true;
  }
  
  private static native void _constuctIMapVersionedNaviDirReader(String baseDirPath);
  private native String _getVersionedPhysicalFileFullPath(String logicalFileFullPath);
  private native boolean _invokeFnIsFileExist(String fileFullPath);
  private native boolean _invokeFnIsDirExist(String dirFullPath);
  
  public String getVersionedPhysicalFileFullPath()
  {
    // TODO:  Make JNI api.
    HelperUtil.LogD(
        "IMapVersionedDirReaderFile::getVersionedPhysicalFileFullPath",
        "getVersionedPhysicalFileFullPath() - logical = " + getLocgicalFileFullPath()
    );
    
    return _locgicalFileFullPath;
  }
  
  public String getLocgicalFileFullPath()
  {
    return _locgicalFileFullPath;
  }
  
  @Override
  public String toString()
  {
    return getLocgicalFileFullPath();
  }
}
