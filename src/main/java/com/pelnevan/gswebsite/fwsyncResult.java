/*
 * Holds a list of dated points, each with a name and latitude/longitude, along with the XML
 * element names used for them under a "pois" root.
 */
package com.pelnevan.gswebsite;

import java.util.ArrayList;
import java.util.List;

public class fwsyncResult {
    public List<SPoiResult> list = new ArrayList<SPoiResult>();
    public SPoiResult getNewData() {
        return new SPoiResult();
    }
    /**
     * An inner, non-static class, so each instance is tied to an enclosing fwsyncResult;
     * getNewData creates one bound to this object.
     */
    public class SPoiResult{
        public static final String XmlPropert_date="date";
        public static final String XmlPropert_poi="poi";
        public static final String XmlPropert_latlng="latlng";

        public String date;
        public String poi;
        public float lat;
        public float lng;
    }
    public static final String RootName="pois";
}
