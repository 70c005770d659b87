/*
 * Holds the state that every spreadsheet element shares: display name, XML mapping with its
 * XQLTool, entity, size, offset, and separate lists of heading and label cells. Subclasses fill
 * these lists in toExcel, and setColors paints them from a parity code that it passes on to the
 * next element. Size and offset are shared objects, so callers and child elements see each other's
 * row advances.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ElementHeaderCell;
import com.renrevik.registry.xls.cells.ExcelCell;

import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Node;

/**
 * Common methods and properties for data object elements
 *
 */
public abstract class DataObject {

    private String mDisplayName;
    /**
     * Elements start visible, with no mapping and a zero asset id, until the setters change them.
     */
    private boolean mVisible = true;
    protected String mXMLMapping = null;
    private String mClassname = null;
    private long mAssetID = 0;
    private boolean mExclusiveDisplay = false;
    private boolean mRequireExclusiveDisplay=false;
    /**
     * Defaults exist so subclasses built through the no-argument constructor can grow size and
     * offset and add cells without setup.
     */
    private Size mSize = new Size(0,0);
    private OffsetPoint mOffset = new OffsetPoint(0,0);
    private ArrayList mHeadings = new ArrayList();
    private Node mParentNode;
    private ArrayList mLabels = new ArrayList();
    protected Node mDataNode;
    protected XQLTool mXqlObject;
    protected IEntity mEntity;

    /**
     * Background color index used by setColors for even parity.
     */
    public static
    short EVEN_COLOR = 9;

    /**
     * Background color index used by setColors for odd parity.
     */
    public static
    short ODD_COLOR = 22;

    public Node getParentNode() {
        return mParentNode;
    }

    /**
     * Value-reading subclasses call getString or getDate on this XQLTool with this mapping, so it
     * must be set before toExcel.
     */
    public void setDataNode(XQLTool pXql, String pXmlMapping) {
        mXqlObject = pXql;
        mXMLMapping = pXmlMapping;
    }

    /**
     * The labels for the data contained by this object
     * @return ArrayList
     */
    public ArrayList getLabels() {
        return mLabels;
    }

    public void setLabels(ArrayList pLabels) {
        mLabels = pLabels;
    }

    public void setParentNode(Node pParentNode) {
        this.mParentNode = pParentNode;
    }

    /**
     * getXmlMapping and getXMLMapping, like both setters, share the one mXMLMapping field.
     */
    public String getXmlMapping() {
        return mXMLMapping;
    }

    public void setXmlMapping(String pXmlMapping) {
        this.mXMLMapping = pXmlMapping;
    }

    public void setDisplayName(String pDisplayName) {
        this.mDisplayName = pDisplayName;
    }

    public void setVisible(boolean pVisible) {
        this.mVisible = pVisible;
    }

    public void setXMLMapping(String pXmlMapping) {
        this.mXMLMapping = pXmlMapping;
    }

    public void setClassname(String pClassname) {
        this.mClassname = pClassname;
    }

    public void setAssetID(long pAssetID) {
        this.mAssetID = pAssetID;
    }

    public void setExclusiveDisplay(boolean pExclusiveDisplay) {
        this.mExclusiveDisplay = pExclusiveDisplay;
    }

    public void setRequireExclusiveDisplay(boolean pRequireExclusiveDisplay) {
        this.mRequireExclusiveDisplay = pRequireExclusiveDisplay;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public String getXMLMapping() {
        return mXMLMapping;
    }

    public String getClassname() {
        return mClassname;
    }

    public long getAssetID() {
        return mAssetID;
    }

    public boolean isExclusiveDisplay() {
        return mExclusiveDisplay;
    }

    public boolean isRequireExclusiveDisplay() {
        return mRequireExclusiveDisplay;
    }

    public String getHashValue(){
        return getHashValue(mParentNode);
    }

    /**
     * Joins "nodeName.display-name" segments from the child up through its element ancestors, for
     * example "single-value.Title/group.Main". A child without a display-name attribute throws to
     * the caller, because that first read is outside the try. An element ancestor without one ends
     * the walk early and returns the path built so far.
     */
    public static String getHashValue(Node pChild){
        String lPath = pChild.getNodeName() + "." + pChild.getAttributes().getNamedItem("display-name").getNodeValue();
        try{
            // walks up until the parent chain runs out and an exception ends the loop
            Node lParent = pChild.getParentNode();
            while(true){
                if(lParent.getNodeType() == Node.ELEMENT_NODE){
                    lPath = lPath + "/" + lParent.getNodeName() + "." + lParent.getAttributes().getNamedItem("display-name").getNodeValue();
                }
                lParent = lParent.getParentNode();
            }
        } catch(Exception lException){
            return lPath;
        }
    }

    /**
     * Two elements are equal when their display names match; a null display name on this object
     * throws.
     */
    public boolean equals(Object pObj) {
        DataObject other = (DataObject)pObj;
        return getDisplayName().equals(other.getDisplayName());
    }


    /**
     * The size of the section of data is is encapsulating
     * @return Size
     */
    public Size getSize() {
        return mSize;
    }

    public void setSize(Size pSize) {
        mSize = pSize;
    }

    /**
     * Get the headings container
     * @return ArrayList
     */
    public ArrayList getHeadings() {
        return mHeadings;
    }

    public void setHeadings(ArrayList pHeadings) {
        mHeadings = pHeadings;
    }

    public void addHeading(ExcelCell pHeadingCell) {
        mHeadings.add(pHeadingCell);
    }

    /**
     * Headings always go in column 0, on the row passed in.
     */
    public void addHeading(int pYOffset, String pData, HSSFWorkbook pWorkbook) {
        ExcelCell cell = new ElementHeaderCell(0, pYOffset, pData, pWorkbook);
        mHeadings.add(cell);
    }

    /**
     * Get the offset for this cell, it is already aware of the offset of its parent and the style
     * @return Offset of this cell
     */
    public OffsetPoint getOffset() {
        return mOffset;
    }

    public void setOffset(OffsetPoint pOffset) {
        this.mOffset = pOffset;
    }

    public void setEntity(IEntity pEntity) {
        this.mEntity = pEntity;
    }

    public IEntity getEntity() {
        return mEntity;
    }

    /**
     * Set the color codes for the background colors of each labels/values
     * @param pColorCode the basic code to build off of and pase
     */
    public abstract int setColors(int pColorCode, Size pMinSizeNecessary, HSSFWorkbook pWorkbook);

    /**
     * Implementations add cells to the label and heading lists and advance the shared offset and
     * size.
     */
    public abstract void toExcel(HSSFWorkbook pWorkbook);
}
