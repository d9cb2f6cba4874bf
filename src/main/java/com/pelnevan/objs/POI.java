package com.pelnevan.objs;

/**
 * One point of interest in POIData's list. No code reads or fills its contents.
 */
public class POI {
}
