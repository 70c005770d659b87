/*
 * Builds and reads an XML summary of one WSDL service, held in the CustomData document mCD at the
 * path constants below. setService walks a WSDL4J Service once setLocation(String) has supplied
 * the location. It writes the service name, namespace and location, then, for each port, a port
 * entry, a port type entry and a binding entry whose operations carry documentation, parameters,
 * outputs, faults and style. The zero-based indexed getters and the count methods read the same
 * document, which setCustomData can also load from saved XML. getOperationsForPort and
 * getOperationsForPortType find one binding or porttype element by local name and namespace and
 * hand it to a WsdlOperations.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.util.CustomData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WsdlSummary {

    private CustomData mCD;
    private String mServiceName;
    private String mCustomData;
    private Map mServicePortsMap;
    /**
     * Location supplied by setLocation(String); it stays null until then, and setService refuses
     * to run while it is null.
     */
    private String mLocation = null;

    /**
     * The service name, namespace and ports container sit under the single service element, while
     * port types and bindings are top-level containers beside it.
     */
    protected static String SERVICE_PATH_NAME = "wsdl-summary/services/service/name";
    protected static String SERVICE_PATH_NAMESPACE = "wsdl-summary/services/service/namespace";
    protected static String PORT_PATH = "wsdl-summary/services/service/ports";
    protected static String PORTTYPE_PATH = "wsdl-summary/porttypes";
    protected static String BINDING_PATH = "wsdl-summary/bindings";

    /**
     * setService writes the location to both of these paths, and getWsdlLocation reads the
     * service-level one first.
     */
    protected static String LOC_PATH = "wsdl-summary/services/service/service-wsdlLocation";
    protected static String SERVICE_LOC_PATH = "wsdl-summary/wsdlLocation";

    /**
     * Starts with an empty CustomData document, which is then filled either by setService or by
     * setCustomData with previously saved XML.
     */
    public WsdlSummary() throws JDOMException, IOException {
        mCD = new CustomData();
    }

    public String getCustomData() throws IOException {
        return mCD.getXML();
    }

    /**
     * Replaces the whole summary with the given XML, so that a stored summary can be read back
     * through the indexed getters without calling setService.
     */
    public void setCustomData(String xml) throws JDOMException, IOException {
        mCD.setXML(xml);
    }

    public String getServiceLocalName() throws JDOMException {
        return mCD.getElementValue(SERVICE_PATH_NAME);
    }

    public String getServiceNamespace() throws JDOMException {
        return mCD.getElementValue(SERVICE_PATH_NAMESPACE);
    }

    /*
     * attempts to return service location
     * if it cannot find in the service path it looks in the top-level location path
     * 
     */
    public String getWsdlLocation() throws JDOMException {
        // Documents written by setService carry both entries, so the fallback only matters for XML
        // loaded through setCustomData that lacks the per-service entry.
        String result = mCD.getElementValue(LOC_PATH);
        if (result == null) {
            result = mCD.getElementValue(SERVICE_LOC_PATH);
        }
        return result;
    }

    public String getBindingLocalName(int n) throws JDOMException {
        // n is zero-based while the path position is one-based, so n = 0 reads binding[1]; every
        // indexed getter below applies the same shift.
        return mCD.getElementValue(BINDING_PATH + "/binding[" + (n + 1) + "]/binding-localname");
    }
    
    public String getBindingNamespace(int n) throws JDOMException {
        return mCD.getElementValue(BINDING_PATH + "/binding[" + (n + 1) + "]/binding-namespace");
    }
    
    /**
     * Holds the port type as the full QName string that addBinding(Port) writes, for example
     * {urn:x}QuoteType.
     */
    public String getBindingPortType(int n) throws JDOMException {
        return mCD.getElementValue(BINDING_PATH + "/binding[" + (n + 1) + "]/binding-porttype");
    }
    
    public String getPortTypeLocalName(int n) throws JDOMException {
        return mCD.getElementValue(PORTTYPE_PATH + "/porttype[" + (n + 1) + "]/porttype-localname"); 
    }
    
    public String getPortTypeNamespace(int n) throws JDOMException {
        return mCD.getElementValue(PORTTYPE_PATH + "/porttype[" + (n + 1) + "]/porttype-namespace"); 
    }
    
    public String getPortNamespace(int n) throws JDOMException {
        return mCD.getElementValue(PORT_PATH + "/port[" + (n + 1) + "]/port-namespace");
    }
    
    public String getPortLocalName(int n) throws JDOMException {
        return mCD.getElementValue(PORT_PATH + "/port[" + (n + 1) + "]/port-localname"); 
    }
    
    /**
     * Holds the binding's full QName string as written by addPort(Port); getOperationsForPort
     * splits it back into namespace and local name.
     */
    public String getPortBinding(int n) throws JDOMException {
        return mCD.getElementValue(PORT_PATH + "/port[" + (n + 1) + "]/port-binding");
    }

    public String getPortType(int n) throws JDOMException {
        return mCD.getElementValue(PORT_PATH + "/port[" + (n + 1) + "]/port-porttype");
    }

    public String getPortAddress(int n) throws JDOMException {
        return mCD.getElementValue(PORT_PATH + "/port[" + (n + 1) + "]/port-address");
    }
    
    /**
     * Child count of the ports container, used as the exclusive upper bound for the zero-based
     * port getters; the two counts below play the same role for port types and bindings.
     */
    public int getPortCount() throws JDOMException {
        return mCD.getChildCount(PORT_PATH);
    }

    public int getPortTypeCount() throws JDOMException {
        return mCD.getChildCount(PORTTYPE_PATH);
    }

    public int getBindingCount() throws JDOMException {
        return mCD.getChildCount(BINDING_PATH);
    }

    /**
     * Finds the binding entry named by port n and wraps it in the returned WsdlOperations; when no
     * entry has the binding's local name, the WsdlOperations comes back without setBinding being
     * called.
     */
    public WsdlOperations getOperationsForPort(int n) throws JDOMException {
        WsdlOperations operations = new WsdlOperations();
        StringBuffer binding = new StringBuffer(getPortBinding(n));

        // For {urn:x}QuoteBinding, lastIndexOf("}") is 6, so name becomes QuoteBinding and ns
        // becomes urn:x; with no brace, the whole string is the name and ns is empty.
        String name = binding.substring(binding.toString().lastIndexOf("}") + 1);
        String ns = binding.toString().lastIndexOf("}") == -1 ? ""
                : binding.substring(1, binding.toString().lastIndexOf("}")); 

        Element binding_elem = null;
        // Candidates are picked by local name first, giving for example
        // binding[binding-localname='QuoteBinding'], and are then filtered on namespace, because
        // several bindings may share a local name.
        List bindings = mCD.getElements(BINDING_PATH + "/binding[binding-localname='" + name + "']");

        if (bindings.size() > 0) {

            Iterator itr = bindings.iterator();
            while (itr.hasNext()) {
                Element e = (Element)itr.next();
                String this_ns = mCD.getSubElementValue(e, "binding-namespace");
                // The first entry whose namespace matches wins; if none matches, binding_elem
                // stays null and null is passed to setBinding.
                if (this_ns.equals(ns)) {
                    binding_elem = e;
                    break; }
            } 
            operations.setBinding(binding_elem);
            return operations; 
        } else {
            return operations;
        }
    }

    /**
     * When address is null, no port-address child is written, and getPortAddress then finds
     * nothing for this port.
     */
    public void addPort(String localName, String namespace, String address, 
                        String binding, String type) throws JDOMException {
        Element e = mCD.createNewElement(PORT_PATH, "port");
        mCD.setSubElement(e, "port-localname", localName);
        mCD.setSubElement(e, "port-namespace", namespace);
        if (address != null)
            mCD.setSubElement(e, "port-address", address);
        mCD.setSubElement(e, "port-binding", binding);
        mCD.setSubElement(e, "port-porttype", type); 
    }

    public void addPortType(String localName, String namespace) throws JDOMException {
        Element e = mCD.createNewElement(PORTTYPE_PATH, "porttype");
        mCD.setSubElement(e, "porttype-localname", localName);
        mCD.setSubElement(e, "porttype-namespace", namespace);
    }

    /**
     * Returns the new element so that addOperations can nest the binding's operations inside it.
     */
    public Element addBinding(String localName, String namespace, String type) throws JDOMException {
        Element e = mCD.createNewElement(BINDING_PATH, "binding");
        mCD.setSubElement(e, "binding-localname", localName);
        mCD.setSubElement(e, "binding-namespace", namespace);
        mCD.setSubElement(e, "binding-porttype", type);
        return e; 
    }
    
    /**
     * Scans the port's extensibility elements for a SOAP or HTTP address and returns its location
     * URI, or null when there is none; elements of other kinds are ignored.
     */
    private String getAddress(Port port) {

        List l = port.getExtensibilityElements();
        if( l == null )
            return null;
        
        String lRetAddr = null;
        for( Iterator lIter = port.getExtensibilityElements().iterator() ; lIter.hasNext() ; ) {
            ExtensibilityElement ee = (ExtensibilityElement)lIter.next();
            if( ee instanceof SOAPAddress ) {
                // A second SOAP or HTTP address in the same port aborts with
                // IllegalArgumentException instead of choosing one of them.
                if( lRetAddr != null )
                    throw new IllegalArgumentException( "Multiple SOAP/HTTP extensibility elements found in wsdl:port" );
                lRetAddr = ((SOAPAddress)ee).getLocationURI();
            } else if( ee instanceof HTTPAddress ) {
                if( lRetAddr != null )
                    throw new IllegalArgumentException( "Multiple SOAP/HTTP extensibility elements found in wsdl:port" );
                lRetAddr = ((HTTPAddress)ee).getLocationURI();
            }
        }
        
        return lRetAddr;
    }

    /**
     * setService
     * records the service name, namespace and location, and its ports,
     * port types and bindings. setLocation(String) must be called first.
     *
     */
    public void setService(Service service) throws JDOMException, WsdlSummaryException, Exception {

        // The name and namespace are written before setLocation() checks mLocation, so they stay
        // in the document when the missing-location exception propagates.
        setServiceName(service.getQName().getLocalPart());
        setNamespace(service.getQName().getNamespaceURI());
        Iterator portItr = new ArrayList(service.getPorts().values()).iterator();
        setLocation();
        
        while (portItr.hasNext()) {
            Port port = (Port) portItr.next();
            // Each port appends its own port, port type and binding entry, so ports that share a
            // binding or port type produce repeated entries, and the lookups in
            // getOperationsForPort and getOperationsForPortType take the first match.
            addPort(port);
            addPortType(port);
            addBinding(port);
      }

    }
    
    private void setNamespace(String namespaceURI) throws JDOMException {
        setElement(SERVICE_PATH_NAMESPACE, namespaceURI);
        
    }
    
    /**
     * Fails with a plain Exception unless setLocation(String) ran first; otherwise it stores
     * mLocation at both location paths.
     */
    private void setLocation() throws Exception {
        if (mLocation == null) {
            throw new Exception("You need to call setLocation before setting the service");
        } else {
            mCD.setElement(LOC_PATH, mLocation);
            // the location is stored in both paths
            mCD.setElement(SERVICE_LOC_PATH, mLocation);
        }
    }
    
    public void setLocation(String loc) {
        mLocation = loc;
    }

    /**
     * Writes one binding entry holding the binding's local name, its namespace and its port type's
     * full QName string, then records the binding's operations under it; a binding with no port
     * type raises WsdlSummaryException before anything is written.
     */
    private void addBinding(Port port) throws Exception {
       String localName = null;
       String namespace = null;
       String type = null;

       localName = port.getBinding().getQName().getLocalPart();
       namespace = port.getBinding().getQName().getNamespaceURI();
       PortType pt = port.getBinding().getPortType(); 
       if (pt == null) {
           throw new WsdlSummaryException(OAPIMessages.ERR_WSDLIMPORT_NO_PORT_TYPE_FOR_BINDING);
       }
       // QName.toString gives {namespace}local, or only local when the namespace is empty.
       type = pt.getQName().toString(); 
       Element element = addBinding(localName, namespace, type); 
       addOperations(port, element);
    }
   
    /**
     * Every operation of the binding goes under the element returned as the binding's operations
     * child; a null operation list writes nothing.
     */
    private void addOperations(Port port, Element element) throws Exception {
        Binding binding = port.getBinding();
        List operations = binding.getBindingOperations();

        if (operations != null) {
           Element child = mCD.getChildElement(element, "operations"); 
           Iterator binding_itr = operations.iterator();

           while (binding_itr.hasNext()) {
               BindingOperation bo = (BindingOperation)binding_itr.next();
               // The abstract Operation behind each BindingOperation supplies the name, messages
               // and style that are recorded.
               addOperation(bo.getOperation(), child); 
           } 
        }
    }

    /**
     * Builds one operation entry in a fixed order: optional documentation, name, input params,
     * outputs, faults, then the operation style.
     */
    private void addOperation(Operation op, Element element) throws Exception {
        String name = op.getName(); 
        Element child = mCD.createChildElement(element, "operation");

        org.w3c.dom.Element e = op.getDocumentationElement();

        if (e != null) {
            // Only the value of the first child node of the documentation element is taken as the
            // documentation text; an empty element writes no documentation child.
            Node q = e.getChildNodes().item(0);
        
            if (q != null) {
                String doc = q.getNodeValue();
                mCD.setSubElement(child, "documentation", doc);
            }
        }
             
        mCD.setSubElement(child, "name", name); 
        addParams(op, child);
        addOutput(op, child);
        addFaults(op, child);
        addOperationType(op, child); 
    }
        
    /**
     * Maps the WSDL4J style constant to a text label; a null style writes no optype child, and any
     * unmatched value is labelled unknown.
     */
    private void addOperationType(Operation op, Element element) throws JDOMException {
        OperationType style = op.getStyle();
        String optype = null; 

        if (style == null) {
            return; 
        }

        if (style.equals(OperationType.NOTIFICATION)) {
            optype = "NOTIFICATION";
        } else if (style.equals(OperationType.ONE_WAY)) {
            optype = "ONE WAY";
        } else if (style.equals(OperationType.REQUEST_RESPONSE)) {
            optype = "REQUEST RESPONSE";
        } else if (style.equals(OperationType.SOLICIT_RESPONSE)) {
            optype = "SOLICIT RESPONSE";
        } else {
            optype = "unknown";
        }

        mCD.setSubElement(element, "optype", optype); 
    }

    /**
     * For every part of every fault message, writes one fault child holding only the part's type;
     * part names and fault names are not recorded, and no faults child is created when the map is
     * null or empty.
     */
    private void addFaults(Operation op, Element element) throws JDOMException {
        Map faults = op.getFaults(); 

        if (faults != null && faults.size() > 0) {
            Iterator itr = faults.values().iterator();
            Element faults_elem = mCD.createChildElement(element, "faults");  

            while (itr.hasNext()) {
                Fault fault = (Fault)itr.next(); 
                Message message = fault.getMessage();
 
                for (int i = 0 ; i < getMessagePartCount(message) ; i++) { 
                    String pname = getMessagePartName(message, i);
                    String ptype = getMessagePartType(message, pname);
                    Element fault_elem = mCD.createChildElement(faults_elem, "fault");
                    mCD.setSubElement(fault_elem, "type", ptype);
                }
            }
        }
    }

    /**
     * Writes one output child with name and type per part of the output message; a missing output,
     * a missing message or a message with no parts leaves no outputs child.
     */
    private void addOutput(Operation op, Element element) throws Exception {
        Output output = op.getOutput();

        if (output == null) {
            return;
        }

        output.getName();
        Message message = output.getMessage();
        Iterator itr = null;

        if (message == null) {
            return;
        }
     
        int count = getMessagePartCount(message); 

        if (count > 0) {
            Element outputs_elem = mCD.getChildElement(element, "outputs");  

            for (int i = 0 ; i < count ; i++) {
                String pname = getMessagePartName(message, i); 
                String ptype = getMessagePartType(message, pname);
                Element output_elem = mCD.createChildElement(outputs_elem, "output");
                mCD.setSubElement(output_elem, "name", pname); 
                mCD.setSubElement(output_elem, "type", ptype); 
            }
         }
    }

    /**
     * Writes the input parameters, using the operation's parameter ordering when one is present
     * and otherwise every part of the input message.
     */
    private void addParams(Operation op, Element element) throws JDOMException  {
        List params = op.getParameterOrdering();
        Input input = op.getInput();
 
        if (input == null) {
            return; 
        }

        Message message = input.getMessage();
   
        if (message == null) {
            return;
        }

        if (params != null) {
            Element params_elem = mCD.getChildElement(element, "params");  
            Iterator itr = params.iterator();

            while (itr.hasNext()) {
                String pname = (String)itr.next(); 
                // A parameter ordering can also name parts of the output message, so names absent
                // from the input message are skipped; getMessagePartType needs a name that is a
                // key of the parts map.
                if (message.getParts() == null || message.getParts().get(pname) == null) {
                    continue;
                }
                String ptype = getMessagePartType(message, pname);
                Element param_elem = mCD.createChildElement(params_elem, "param");
                mCD.addSubElement(param_elem, "name", pname);
                mCD.addSubElement(param_elem, "type", ptype);
            }
        } else { 
            Element params_elem = mCD.getChildElement(element, "params");
            int mpc = getMessagePartCount(message);  

            // Without an ordering, the parameters follow the iteration order of the message's
            // parts map.
            for (int p = 0 ; p < mpc ; p++) { 
               String pname = getMessagePartName(message, p); 
               String ptype = getMessagePartType(message, pname); 
               Element param_elem = mCD.createChildElement(params_elem, "param");
               mCD.addSubElement(param_elem, "name", pname);
               mCD.addSubElement(param_elem, "type", ptype); 
            }
        }

    }
    
    /**
     * The port's local name has any prefix stripped, while the recorded namespace is the
     * binding's, not the port's; bindingName is the full QName string that getOperationsForPort
     * later splits.
     */
    private void addPort(Port port) throws JDOMException, WsdlSummaryException {
       
       String address = null;
       String bindingName = null;
       String localName = null;
       String namespace = null;
       String type = null;

      address = getAddress(port);
      bindingName = port.getBinding().getQName().toString();
      localName = removeNamespace(port.getName());
      namespace = port.getBinding().getQName().getNamespaceURI();
      PortType pt = port.getBinding().getPortType();
      
      if (pt == null) { 
          throw new WsdlSummaryException(OAPIMessages.ERR_WSDLIMPORT_NO_PORT_TYPE_FOR_BINDING);
      }
      
      type = pt.getQName().toString(); 
      
      addPort(localName, namespace, address, bindingName, type);
   }
    
   /**
    * Each call appends a port type entry, even when an earlier port already added the same port
    * type.
    */
   private void addPortType(Port port) throws JDOMException, WsdlSummaryException {
      PortType pt = port.getBinding().getPortType();

      if (pt == null) {
          throw new WsdlSummaryException(OAPIMessages.ERR_WSDLIMPORT_NO_PORT_TYPE_FOR_BINDING);
      }

      String localname  = pt.getQName().getLocalPart();
      String namespace = pt.getQName().getNamespaceURI(); 

      addPortType(localname, namespace);
   }

   private String getNamespace(String name) {
      String namespace = ""; 

      if (name.indexOf(":") != -1) { 
         namespace = name.substring(0, name.indexOf(":")); 
      }
      return namespace; 
   }

   /**
    * Drops everything up to and including the first colon, so tns:QuotePort becomes QuotePort; a
    * name without a colon is returned unchanged.
    */
   private String removeNamespace(String name) {
       String remainder = name; 

       if (name.indexOf(":") != -1) {
           remainder = name.substring(name.indexOf(":")+1);
       }
       return remainder; 
    }


   private String getStringFromDocumentationElement(org.w3c.dom.Element pElement) {
        String lDoc = "";
        if( pElement == null )
            return lDoc;
        
        pElement.getAttributes();
        NodeList nl = pElement.getChildNodes();
        Node n = pElement.getFirstChild();
        n.toString();
        for( int i = 0 ; i<nl.getLength() ; i++) {
            Node n2 = nl.item(i);
            String n2str = n2.getNodeValue();
            lDoc = trimDocumentation(n2str);
        }
        return lDoc;
    }
   
   private String trimDocumentation(String pDocumentation) {
       if( pDocumentation == null )
           return "";
       
       pDocumentation = pDocumentation.trim();
       pDocumentation = pDocumentation.replace('\n',' ');
       pDocumentation = removeMultipleSpaces( pDocumentation );
       return pDocumentation;
   }
   
   protected void setElement(String path, String value) throws JDOMException{
       mCD.setElement(path, value);
   }
   
   protected String getServiceName() throws JDOMException {
       return mCD.getElementValue(SERVICE_PATH_NAME);
   }
   
   protected void setServiceName(String serviceName) throws JDOMException {
       setElement(SERVICE_PATH_NAME, serviceName);
   }
   
   private String removeMultipleSpaces( String pString ) {
       String lRet = new String();
       if( pString != null ) {
           int lastIndex = 0;
           int thisIndex = 0;
           while( thisIndex != -1 ) {
               lastIndex = thisIndex;
               thisIndex = pString.indexOf(' ', lastIndex+1);
               if( thisIndex > lastIndex+1 ||
                   (lastIndex == 0 && thisIndex == 1) ) {
                   lRet += pString.substring(lastIndex,thisIndex);
               }
           }
           lRet += pString.substring(lastIndex);
       }
       return lRet;
   }
   
   @SuppressWarnings("unchecked")
private String getMessagePartName( Message message, int index ) {
       Map parts = message.getParts();               
       Part[] ary = (Part[])parts.values().toArray(new Part[0]);
       return ary[index].getName();
   }
   
   /**
    * A type reference yields only its local part, dropping the namespace; an element reference
    * yields {namespace}local, for example {urn:x}Quote; a part with neither yields unspecified.
    * name must be a key of the parts map.
    */
   private String getMessagePartType( Message message, String name ) {
       Map parts = message.getParts();
       Part part = (Part)parts.get( name );
       if( part.getTypeName() != null )
           return part.getTypeName().getLocalPart();
       if( part.getElementName() != null )
           return "{" + part.getElementName().getNamespaceURI() + "}" + part.getElementName().getLocalPart();
       
       return "unspecified";
   }
   
 
    /**
     * A message whose parts map is null counts as having zero parts, so the callers' part loops
     * run no times.
     */
    private int getMessagePartCount( Message message ) {
        // There are some times when there aren't any parts
        Map x = message.getParts();
        if (x == null) { 
           return 0; 
        } else {
           return message.getParts().size();
        }
    }    
    
    /**
     * Reads the name and namespace of port type n, then returns a WsdlOperations holding the first
     * porttype entry that matches both; when no entry has that local name, setBinding is never
     * called.
     */
    public WsdlOperations getOperationsForPortType(int n) throws JDOMException {
        WsdlOperations operations = new WsdlOperations();
        String name = getPortTypeLocalName(n);
        String ns = getPortTypeNamespace(n);
        Element porttype_elem = null;

        List porttypes = mCD.getElements(PORTTYPE_PATH + "/porttype[porttype-localname='" + name + "']");

        if (porttypes.size() > 0) {
            Iterator itr = porttypes.iterator();
            while (itr.hasNext()) {
                Element e = (Element)itr.next();
                String this_ns = mCD.getSubElementValue(e, "porttype-namespace");
                if (this_ns.equals(ns)) {
                    porttype_elem = e;
                    break; }
            }
            operations.setBinding(porttype_elem);
            return operations;
        } else {
            return operations;
        }
    }
}
