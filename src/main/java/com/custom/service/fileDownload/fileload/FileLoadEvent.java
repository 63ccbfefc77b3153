/*
 * Immutable progress report posted while a download body is read: bytes read so far and the body's
 * total length.
 */
package com.custom.service.fileDownload.fileload;

public class FileLoadEvent {

    private final long progress;
    private final long total;

    public FileLoadEvent(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}
