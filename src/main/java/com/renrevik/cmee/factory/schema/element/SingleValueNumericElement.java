package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;
import com.renrevik.util.XMLElement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * This class will implement a class to convert a single-value-numeric PSI field to a schema element representation.
 */
public class SingleValueNumericElement extends SchemaElement {
        
    /**
     * This constructor will take a node and use it to set the elementName, the number of
     * digitsAfterDecimal and the maxValue and minValue
     * @param n
     */
    public SingleValueNumericElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
        XMLElement elem = new XMLElement();
        elem.setNode(n);
        // All three attributes must be present and numeric, or construction throws.
        digitsAfterDecimal = Integer.parseInt(elem.getAttrValue( "digits-after-decimal" ));
        maxValue = Double.parseDouble( elem.getAttrValue("max-value") );
        minValue = Double.parseDouble(elem.getAttrValue( "min-value" ));
    }


    /**
     * This constuctor allows a SingleValueNumericElement to be constructed by hand.
     * @param digitsAfterDecimal
     * @param maxValue
     * @param minValue
     */
    public SingleValueNumericElement(int digitsAfterDecimal, double maxValue, double minValue) {
        // The element name stays null until it is set, so set it before toSchema.
        super();
        this.digitsAfterDecimal = digitsAfterDecimal;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }


    /**
     * This accessor will return the maxValue
     * @return maxValue
     */
    public double getMaxValue() {
        return maxValue;
    }


    /**
     * This mutator will set the maxValue
     * @param maxValue
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }


    /**
     * This accessor will return the minValue
     * @return minValue
     */
    public double getMinValue() {
        return minValue;
    }


    /**
     * This mutator will set the minValue
     * @param minValue
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    private double maxValue = 0.0;
    private double minValue = 0.0;

    
    
    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.ROOT));
        // Grouping size 0 suppresses separators, so 1234567 is written as 1234567 rather than
        // 1,234,567, which xs:decimal would reject.
        df.setGroupingSize( 0 );
        df.setMaximumFractionDigits( 340 );

        schema.append( "   <xs:element name=\"" + getElementName() + "\" >\n" );
        schema.append( "   <xs:simpleType>\n" );
        schema.append( "         <xs:restriction base=\"xs:decimal\">\n" );
        // All significant fraction digits are kept, so a bound of 0.12345 is
        // written as 0.12345.
        schema.append( "           <xs:minInclusive value=\"" + df.format(getMinValue()) + "\"/>\n");
        schema.append( "           <xs:maxInclusive value=\"" + df.format(getMaxValue()) + "\"/>\n" );
        // Instance values may have at most this many digits after the decimal point.
        schema.append( "           <xs:fractionDigits value=\"" + getDigitsAfterDecimal() + "\"/>\n" );
        schema.append( "         </xs:restriction>\n" );
        schema.append( "       </xs:simpleType>\n" );
        schema.append("   </xs:element>\n");
    }



    /**
     * This accessor will return the number of digitsAfterDecimal facit
     * @return digitsAfterDecimal
     */
    public int getDigitsAfterDecimal() {
        return digitsAfterDecimal;
    }


    /**
     * This mutator will set the number of digitsAfterDecimal facet. 
     * @param digitsAfterDecimal
     */
    public void setDigitsAfterDecimal(int digitsAfterDecimal) {
        this.digitsAfterDecimal = digitsAfterDecimal;
    }


    private int digitsAfterDecimal = 0;




}
