package com.tordero.iasprep.model.downloads;

/**
 * A file found in the downloads folder: its name and a readable size. Not read from JSON, and
 * compared by identity, so the same instance can be found in several lists.
 */
public class DownloadedItem {

    private String fileName;
    private String fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
