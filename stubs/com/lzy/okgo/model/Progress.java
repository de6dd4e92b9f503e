/*
 * Stand-in for OkGo's download progress (com.lzy.okgo).
 */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;

}
