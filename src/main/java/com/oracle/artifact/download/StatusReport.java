/*
 * Collects ReportItems in insertion order and answers questions about them: size, filtering and
 * counting by type, and whether any ERROR, WARNING or INFO entries are present. Each type query
 * scans the whole list and compares with ==, which works because Type is an enum. toString renders
 * the items as a numbered text block between a header and a footer.
 */
package com.oracle.artifact.download;

import java.util.ArrayList;
import java.util.List;

public class StatusReport {
    /**
     * getItems returns this same list, so changes made through it change the report.
     */
    private List<ReportItem> items = new ArrayList<ReportItem>();

    /**
     * Null items are ignored; duplicate items are kept.
     */
    public void addItem(final ReportItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    public List<ReportItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public void clearItems() {
        items.clear();
    }

    public boolean hasErrors() {
        return hasItemsOfType(ReportItem.Type.ERROR);
    }

    public boolean hasWarnings() {
        return hasItemsOfType(ReportItem.Type.WARNING);
    }

    public boolean hasInfo() {
        return hasItemsOfType(ReportItem.Type.INFO);
    }

    /**
     * Returns a new list, so changing it leaves the report as it was.
     */
    public List<ReportItem> getItemsOfType(final ReportItem.Type type) {
        List<ReportItem> resultItems = new ArrayList<ReportItem>();

        for (ReportItem item : items) {
            if (item.getType() == type) {
                resultItems.add(item);
            }
        }

        return resultItems;
    }

    public int countItemsOfType(final ReportItem.Type type) {
        int nItemTypes = 0;

        for (ReportItem item : items) {
            if (item.getType() == type) {
                nItemTypes++;
            }
        }

        return nItemTypes;
    }

    /**
     * For one ERROR item the output is a newline, STATUS REPORT, a newline, "1: ERROR: " followed
     * by the message, and then END STATUS REPORT. Items are numbered from 1.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        String header = "STATUS REPORT";
        String footer = "END STATUS REPORT";

        if ((header != null) && (header.trim().length() > 0)) {
            out.append('\n');
            out.append(header);
            out.append('\n');
        }

        int i = 0;

        for (ReportItem problem : this.getItems()) {
            i++;

            out.append(i);
            out.append(": ");
            out.append(problem.getType());
            out.append(": ");
            out.append(problem.getMessage());
            out.append('\n');
        }

        if ((footer != null) && (footer.trim().length() > 0)) {
            out.append(footer);
            out.append('\n');
        }

        return out.toString();
    }

    //=== START Protected Methods ===
    protected boolean hasItemsOfType(final ReportItem.Type type) {
        // Returns at the first match, while countItemsOfType walks the whole list.
        for (ReportItem item : items) {
            if (item.getType() == type) {
                return true;
            }
        }

        return false;
    }
    //=== END Protected Methods ===
}
