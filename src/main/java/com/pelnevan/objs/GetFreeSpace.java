/*
 * Picks a writable external storage folder with more free space than a requested number of bytes.
 * getPath_with_EnoughSpace tries the app's own external files directories, then vfat mount points,
 * then the fixed roots in FileIO_Common_Variable.Hard_Code_Paths, stopping at the first folder
 * that passes both the write probe and the space check. Null means no candidate qualified.
 */
package com.pelnevan.objs;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class GetFreeSpace {
    public static String getPath_with_EnoughSpace(long iTarget_size, Context _context){
        String TatgetFolder=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            TatgetFolder=GetPath_With_APILevel_19(iTarget_size,_context);
        }
        if (TatgetFolder==null){
            TatgetFolder=GetPath_With_Vfat(_context.getPackageName(),iTarget_size);
        }
        if (TatgetFolder==null){
            TatgetFolder=GetPath_With_HardCodePaths(_context.getPackageName(),iTarget_size);
        }
        return TatgetFolder;
    }
    /**
     * Scans from the last directory to the first, skipping unavailable (null) entries, so
     * secondary storage is preferred when it has room.
     */
    private static String GetPath_With_APILevel_19(long iTarget_size,Context _context){
        File[] ExPath = null;
        ExPath = _context.getExternalFilesDirs(null);
        for (int i=ExPath.length-1;i>=0;i--){
            if (ExPath[i]==null){
                continue;
            }
            String _Path=ExPath[i].getAbsolutePath();
            if (AnyFileUtils.SpaceCanWrite(_Path)){
                // Strictly greater than: a target of 100 bytes with exactly 100 bytes free is
                // rejected.
                if (AnyFileUtils.getAvaiableSizeInBytes(_Path)>iTarget_size){
                    return _Path;
                }
            }
        }
        return null;
    }
    private static String GetPath_With_Vfat(String packName,long iTarget_size){
        String[] _Paths=AnyFileUtils.GetMountablePaths();
        ArrayList<String> vfatPaths=AnyFileUtils.GetVfatPaths(_Paths,packName);
        for (int i=0;i<vfatPaths.size();i++){
            // Builds the app's "files" folder under each vfat mount. SpaceCanWrite creates it if
            // it is missing.
            String _Path=vfatPaths.get(i)+FileIO_Common_Variable.fileSeparator+
                    FileIO_Common_Variable.Android_Data_subPath+packName+FileIO_Common_Variable.fileSeparator+
                    "files";
            if (AnyFileUtils.SpaceCanWrite(_Path)){
                if (AnyFileUtils.getAvaiableSizeInBytes(_Path)>iTarget_size)
                    return _Path;
            }
        }
        return null;
    }
    /**
     * Same check over the fixed roots in array order. Null if none has enough space.
     */
    private static String GetPath_With_HardCodePaths(String packName,long iTarget_size){
        for (int i=0;i<FileIO_Common_Variable.Hard_Code_Paths.length;i++){
            String _Path=FileIO_Common_Variable.Hard_Code_Paths[i]+ FileIO_Common_Variable.fileSeparator+
                    FileIO_Common_Variable.Android_Data_subPath+packName+FileIO_Common_Variable.fileSeparator+
                    "files";
            if (AnyFileUtils.SpaceCanWrite(_Path)){
                if (AnyFileUtils.getAvaiableSizeInBytes(_Path)>iTarget_size)
                    return _Path;
            }
        }
        return null;
    }
}
