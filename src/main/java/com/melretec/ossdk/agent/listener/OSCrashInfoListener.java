/*
 * Callback the game can implement to receive crash reports as the SDK handles them.
 */
package com.melretec.ossdk.agent.listener;

/**
 * Receives each saved crash report: the markdown message sent to the server and the raw trace.
 */
public interface OSCrashInfoListener {
    void crashInfo(String content, String text);
}
