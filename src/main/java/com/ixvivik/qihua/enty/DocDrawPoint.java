/*
 * Mutable float x,y coordinate pair set through its constructor.
 */
package com.ixvivik.qihua.enty;

public class DocDrawPoint {
    public float x;
    public float y;

    public DocDrawPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
