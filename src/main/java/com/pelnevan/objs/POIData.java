/*
 * Wraps a growable list of POI objects, created empty by the constructor and exposed both as a
 * public field and through a getter and setter.
 */
package com.pelnevan.objs;

import java.util.ArrayList;

public class POIData {
    /**
     * The getter returns this same list, so changes made through it are visible here. The setter
     * may replace it, including with null.
     */
    public ArrayList<POI> poiDataArrayList;
    public POIData(){
        poiDataArrayList = new ArrayList<POI>();
    }
    public ArrayList<POI> getPoiDataArrayList() {
        return poiDataArrayList;
    }
    public void setPoiDataArrayList(ArrayList<POI> poiDataArrayList) {
        this.poiDataArrayList = poiDataArrayList;
    }
}
