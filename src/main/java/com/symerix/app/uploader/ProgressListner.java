/*
 * Callback that receives a count, num, while an upload body is written.
 */
package com.symerix.app.uploader;

public interface ProgressListner {
    void transferred(long num);
}
