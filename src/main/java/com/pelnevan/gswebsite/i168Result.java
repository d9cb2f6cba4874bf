/*
 * Holds named entries with left and right speed texts, plus the HTML table-cell class names that
 * mark where each value is found.
 */
package com.pelnevan.gswebsite;

import java.util.List;

public class i168Result {
    /**
     * Starts as null; a list must be assigned before entries are added.
     */
    public List<SpeedResult> list;

    public static class SpeedResult{
        public String name;
        public String speedL;
        public String speedR;

        public  static final String tdclass_name="sec_name";
        public  static final String tdclass_speed_left="speed speedLeft";
        public  static final String tdclass_speed_right="speed speedRight";
    }
}
