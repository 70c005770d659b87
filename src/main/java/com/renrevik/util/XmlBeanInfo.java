/*
 * Supplies a BeanInfo listing the bean class's introspected properties minus those named in an XML
 * file. The constructor derives the bean class from the runtime subclass name and loads that
 * subclass's XML resource. It then calls parseProperties to filter the Introspector's default
 * descriptors. Any failure leaves the descriptor array null, which getPropertyDescriptors returns
 * as is; under the BeanInfo contract, null means the Introspector falls back to its own analysis.
 */
package com.renrevik.util;

import com.renrevik.log4j.Category;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * A general class for creating custom <code>BeanInfo</code> classes.<br><br>The base class will access an xml file associated with the <code>BeanInfo</code> class. It will then remove any properties listed under <code>/beaninfo/properties/remove</code> in the xml file.<br><br>The <code>BeanInfo</code> class should be within the same package of the associated class and must be named in the following way: <code>[CLASS_NAME]BeanInfo</code>. <br><br>The xml file is loaded as a resource relative to the <code>BeanInfo</code> class and should be named [CLASS_NAME]BeanInfo.xml
 */
public class XmlBeanInfo extends SimpleBeanInfo
{
    private PropertyDescriptor[] mPropertyDescriptors = null;
    private Class mClass = null;
    private static Category mLog = Category.getInstance( XmlBeanInfo.class.getName() );

    public XmlBeanInfo()
    {
        super();
        SAXBuilder lBuilder = new SAXBuilder();
        Document lDoc = null;
        InputStream lIS = null;

        // For a subclass com.x.FooBeanInfo this yields com.x.Foo; it must be set before
        // parseProperties, which introspects it.
        mClass = getBeanClass( this );
        
        try
        {
            // The resource is looked up relative to the subclass, so FooBeanInfo reads
            // FooBeanInfo.xml from its own package; any failure here is swallowed.
            lIS = getClass().getResourceAsStream( getSimpleName(getClass()) + ".xml" );
            lDoc = lBuilder.build( lIS );
            mPropertyDescriptors = parseProperties( lDoc );
        }
        catch ( Exception e )
        {
        }
        finally
        {
            if ( lIS != null )
            {
                try
                {
                    lIS.close();
                }
                catch ( Exception e )
                {
                }
            }
        }
    }

    private PropertyDescriptor[] parseProperties( Document pDoc )
    {
        XPath lXpath = null;
        BeanInfo lBeanInfo = null;
        PropertyDescriptor[] lRet = null;
        List lRetList = new ArrayList();
        Map lRemoved = new HashMap();
        List lRemoveElems = null;
        
        try
        {
            // IGNORE_ALL_BEANINFO skips every BeanInfo class, this one included, so the base
            // descriptors come from the class's own accessors.
            lBeanInfo = Introspector.getBeanInfo( mClass, Introspector.IGNORE_ALL_BEANINFO );
        }
        catch ( Exception e )
        {
            mLog.debug( "Error retrieving default BeanInfo for class.", e );
            return( null );
        }

        try
        {
            lXpath = XPath.newInstance( "/beaninfo/properties/remove" );
            lRemoveElems = lXpath.selectNodes( pDoc );
        }
        catch( Exception e )
        {
            mLog.debug( "Error parsing XML Bean Info File.", e );
            return( null );
        }

        Iterator lIter = lRemoveElems.iterator();
        while ( lIter.hasNext() )
        {
            Element lElem = (Element)lIter.next();
            // A remove element without a name attribute makes getAttribute return null, and the
            // NullPointerException reaches the constructor's catch, leaving no descriptors.
            // Duplicate names simply overwrite one map entry.
            lRemoved.put( lElem.getAttribute("name").getValue(), Boolean.TRUE );
        }

        // The Introspector's order is kept, and names in the file that match no property have no
        // effect.
        lRet = lBeanInfo.getPropertyDescriptors();
        for ( int i = 0; i < lRet.length; i++ )
        {
            PropertyDescriptor lDesc = lRet[i];
            if ( !lRemoved.containsKey( lDesc.getName() ))
            {
                lRetList.add( lRet[i]);
            }
        }
        
        return(( PropertyDescriptor[] )lRetList.toArray( new PropertyDescriptor[0]));
        
    }
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return( mPropertyDescriptors );
    }
    
    public static String getSimpleName( Class pClass )
    {
        String lRet = null;
        
        lRet = pClass.getName();
        if ( lRet.indexOf( '.' ) == -1 )
        {
            return( lRet );
        }

        int lLastDot = lRet.lastIndexOf( '.' );
        // com.x.FooBeanInfo becomes FooBeanInfo; a default-package name is returned whole.
        return( lRet.substring( lLastDot + 1 ));
        
    }
    
    public static Class getBeanClass( BeanInfo pBeanInfo )
    {
        String lClassName = pBeanInfo.getClass().getName();
        // If the name lacks "BeanInfo", lInd is -1 and substring throws; the exception is caught
        // below and null is returned.
        int lInd = lClassName.lastIndexOf( "BeanInfo" );

        Class lRet = null;

        try
        {
            lRet = Class.forName( lClassName.substring( 0, lInd ));
            return( lRet );
        }
        catch ( Exception e )
        {
            mLog.debug( "Error determining Bean class.", e );
            return( null );
        }

    }
    
}
