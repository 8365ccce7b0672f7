/*
 * Empty marker interface with no methods, so implementing it adds no behavior.
 */
package com.ralronia.aegis.offline.download;

public interface DownloadStage {
}
