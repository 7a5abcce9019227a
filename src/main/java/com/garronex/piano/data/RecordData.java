package com.garronex.piano.data;

/**
 * Plain holder for one recording's output path, name and time, all kept as strings.
 */
public class RecordData {

    public String outPath;
    public String name;
    public String time;

}
