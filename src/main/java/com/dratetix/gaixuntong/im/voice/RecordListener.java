/*
 * Receives recording start, a successful file with its length, or cancellation.
 */
package com.dratetix.gaixuntong.im.voice;

public interface RecordListener
{
    void recordStart();
    void recordSuccess(String filePath, int timeLen);
    void recordCancel();
}
