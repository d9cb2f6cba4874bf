/*
 * Finds where a folder or a file lives on external storage, checking three sources in turn through
 * getFullPath. The three sources are the app's own external files directories, vfat mount points
 * from AnyFileUtils, and the fixed roots in FileIO_Common_Variable.Hard_Code_Paths. Each lookup
 * returns the folder path itself when no file name is given, or the folder containing the file
 * when one is given, and null when nothing exists. The vfat and fixed-root searches each try two
 * layouts per root: root plus the folder, and root plus the app's Android data "files" path plus
 * the folder.
 */
package com.pelnevan.objs;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class GetFolder {
    /**
     * Directories are scanned from last to first, so secondary storage is checked before the
     * primary one. parentPath is appended directly to the absolute path, so it has to begin with a
     * separator: "/maps" under /x/files gives /x/files/maps.
     */
    private static String GetPath_With_APILevel_19( String parentPath,String fileName,Context _context){
        File[] ExPath = null;
        ExPath = _context.getExternalFilesDirs(null);
        for (int i=ExPath.length-1;i>=0;i--){
            // getExternalFilesDirs returns null entries for storage that is currently unavailable.
            if (ExPath[i]==null){
                continue;
            }
            File checkFile;
            if (fileName==null){
                checkFile= new File(ExPath[i].getAbsolutePath() + parentPath);
            }else{
                checkFile= new File(ExPath[i].getAbsolutePath() + parentPath,fileName);
            }
            if (checkFile.exists())
                return (fileName==null)?checkFile.getAbsolutePath():checkFile.getParent();
        }
        return null;
    }
    /**
     * Each root is probed with SpaceCanWrite while the list is built, which may create folders on
     * that storage.
     */
    private static String GetPath_With_Vfat(String parentPath,String fileName,String packName){
        String[] _Paths= AnyFileUtils.GetMountablePaths();
        ArrayList<String> vfatPaths=AnyFileUtils.GetVfatPaths(_Paths,packName);
        for (int i=0;i<vfatPaths.size();i++){
            File checkFile;
            if (fileName==null){
                checkFile= new File (vfatPaths.get(i)+ FileIO_Common_Variable.fileSeparator+parentPath);
            }else{
                checkFile= new File (vfatPaths.get(i)+ FileIO_Common_Variable.fileSeparator+parentPath,fileName);
            }
            if (checkFile.exists())
                return  (fileName==null)?checkFile.getAbsolutePath():checkFile.getParent();

            // Second layout: the app's "files" folder under the root's Android data path, then
            // parentPath.
            if (fileName==null){
                checkFile= new File (vfatPaths.get(i)+ FileIO_Common_Variable.fileSeparator+
                        FileIO_Common_Variable.Android_Data_subPath+packName+FileIO_Common_Variable.fileSeparator+
                        "files" +
                        FileIO_Common_Variable.fileSeparator+parentPath);
            }else{
                checkFile= new File (vfatPaths.get(i)+ FileIO_Common_Variable.fileSeparator+
                        FileIO_Common_Variable.Android_Data_subPath+packName+FileIO_Common_Variable.fileSeparator+
                        "files" +
                        FileIO_Common_Variable.fileSeparator+parentPath,fileName);
            }
            if (checkFile.exists())
                return  (fileName==null)?checkFile.getAbsolutePath():checkFile.getParent();
        }
        return null;
    }
    /**
     * Same two-layout check as the vfat search, applied to each fixed root in array order. The
     * first match wins.
     */
    private static String GetPath_With_HardCodePaths(String parentPath,String fileName,String packName){
        for (int i=0;i<FileIO_Common_Variable.Hard_Code_Paths.length;i++){
            File checkFile;
            if (fileName==null){
                checkFile=new File (FileIO_Common_Variable.Hard_Code_Paths[i]+FileIO_Common_Variable.fileSeparator+parentPath);
            }else{
                checkFile=new File (FileIO_Common_Variable.Hard_Code_Paths[i]+FileIO_Common_Variable.fileSeparator+parentPath,fileName);
            }
            if (checkFile.exists())
                return (fileName==null)?checkFile.getAbsolutePath():checkFile.getParent();

            if (fileName==null){
                checkFile=new File (FileIO_Common_Variable.Hard_Code_Paths[i]+ FileIO_Common_Variable.fileSeparator+
                        FileIO_Common_Variable.Android_Data_subPath+packName+FileIO_Common_Variable.fileSeparator+
                        "files" +
                        FileIO_Common_Variable.fileSeparator+parentPath);
            }else{
                checkFile=new File (FileIO_Common_Variable.Hard_Code_Paths[i]+ FileIO_Common_Variable.fileSeparator+
                        FileIO_Common_Variable.Android_Data_subPath+packName+FileIO_Common_Variable.fileSeparator+
                        "files" +
                        FileIO_Common_Variable.fileSeparator+parentPath,fileName);
            }
            if (checkFile.exists())
                return (fileName==null)?checkFile.getAbsolutePath():checkFile.getParent();
        }
        return null;
    }
    /**
     * False for null or empty paths. Otherwise it runs the write probe, which may create the
     * directory.
     */
    public static boolean CheckWirteable(String _Path){
        if (_Path==null)
            return false;
        if (_Path.length()<=0)
            return false;
        if (AnyFileUtils.SpaceCanWrite(_Path))
            return true;
        return false;
    }
    //Step-1 : sdcard/Android/data/package/file
    //Step-2 : sdcard-vfat/Android/data/package/file
    //Step-3 : usb/Android/data/package/file
    public static String getFullPath(String sFolder, String iFileName, Context context){
        // Each source is tried only when the previous one found nothing, so an earlier match hides
        // copies in later places.
        String Full_Path=null;
        // getExternalFilesDirs exists only from API 19, so older devices start with the vfat
        // search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Full_Path=GetPath_With_APILevel_19(sFolder,iFileName,context);
        }
        if (Full_Path==null){
            Full_Path=GetPath_With_Vfat(sFolder,iFileName,context.getPackageName());
        }
        if (Full_Path==null){
            Full_Path=GetPath_With_HardCodePaths(sFolder,iFileName,context.getPackageName());
        }
        return Full_Path;
    }
}
