/*
 * Checked, message-only exception, thrown and caught to mark an undownloadable artifact record.
 */
package com.oracle.artifact;

public class ArtifactUnDownloadableException extends Exception {
    public ArtifactUnDownloadableException(String pMessage) {
        super(pMessage);
    }
}
