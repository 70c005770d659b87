/*
 * Defines a report entry as a message plus an ERROR, WARNING or INFO type; Factory builds
 * instances as BaseReportItem.
 */
package com.oracle.artifact.download;

public interface ReportItem {
    public enum Type {
        ERROR, WARNING, INFO
    };

    String getMessage();

    Type getType();

    public static class Factory {
        private Factory() {
        }
        public static ReportItem newInstance(final String message, final Type type) {
            return new BaseReportItem(message, type);
        }
    }

}
