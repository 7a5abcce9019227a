package com.garronex.piano.data;

/**
 * Plain holder of a score and a float x, stored per key in LocalData's map.
 */
public class SongsData {

    public int score;
    public float x;

}
