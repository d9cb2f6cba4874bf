/*
 * Holds a global switch, off by default, for the versioned IMAP directory reader.
 */
package com.ixretix.S1;

public class Features
{
    /*
       Features Toggler
     */
    public static boolean IS_ENABLE_IMAP_VERSIONED_DIR_READER = false;
}
