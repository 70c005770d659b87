/*
 * Wraps a DOM element as an eagerly built tree. setNode copies the element's attributes into
 * XMLAttr objects, wraps each child element recursively, and joins its trimmed non-blank text, so
 * later queries read only these lists and not the DOM. Name accessors split the qualified name at
 * the first colon. Index lookups return null when the index is past the end, and name lookups
 * return the first match or null.
 */
package com.renrevik.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement {

    private Node mNode = null;
    private ArrayList mChildList = new ArrayList();
    private ArrayList mAttrList = new ArrayList();
    private String mText = null;

    public String getName() {

        // For "soap:Body" this returns "Body"; a name without a colon is returned unchanged.
        String name = mNode.getNodeName();
        if (name.indexOf(':') != -1)
            return name.substring(name.indexOf(':')+1);
        else
            return name;
    }


    public String getNameWithNamespace() {
        return mNode.getNodeName();
    }


    public String getNamespacePrefix() {

        String name = mNode.getNodeName();
        if (name.indexOf(':') != -1)
            return name.substring(0, name.indexOf(':'));
        else
            return null;
    }


    /**
     * Null when the element has no non-blank text; separate text nodes are joined with no
     * separator, so " a <y/> b " gives "ab".
     */
    public String getText() {
        return mText;
    }

    public int getChildCount() {
        return mChildList.size();
    }

    public List getChildren() {
        return mChildList;
    }

    /**
     * Only indexes that are too large are caught; a negative index makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public XMLElement getChild(int i) {
        if (i >= mChildList.size())
            return null;

        return (XMLElement)mChildList.get(i);
    }

    /**
     * Compares the full qualified name, prefix included, unlike getName.
     */
    public List getChildren(String name) {

        ArrayList al = new ArrayList();
        Iterator i = mChildList.iterator();
        while (i.hasNext()) {
            XMLElement n = (XMLElement)i.next();
            if (n.getNameWithNamespace().equals(name))
                al.add(n);
        }
        return al;
    }



    public int getAttrCount() {
        return mAttrList.size();
    }

    public List getAttrList() {
        return mAttrList;
    }

    public XMLAttr getAttr(int i) {
        if (i >= mAttrList.size())
            return null;

        return (XMLAttr)mAttrList.get(i);
    }

    public XMLAttr getAttr(String name) {

        Iterator i = mAttrList.iterator();
        while (i.hasNext()) {

            XMLAttr a = (XMLAttr)i.next();
            if (a.getName().equals(name))
                return a;
        }

        return null;
    }

    public String getAttrValue(String name) {

        Iterator i = mAttrList.iterator();
        while (i.hasNext()) {

            XMLAttr a = (XMLAttr)i.next();
            if (a.getName().equals(name))
                return a.getValue();
        }

        return null;
    }

    /**
     * Meant to be called once per instance: a second call appends to the existing attribute list,
     * child list and text instead of replacing them.
     */
    public void setNode(Node node) {
        mNode = node;
        NodeList nl = mNode.getChildNodes();

        if (node.hasAttributes()) {
            NamedNodeMap m = node.getAttributes();
            for (int i=0; i<m.getLength(); i++) {
                Node n = m.item(i);
                XMLAttr a = new XMLAttr();
                a.initialize(n.getNodeName(), n.getNodeValue());
                mAttrList.add(a);
            }
        }

        for (int i=0; i<nl.getLength(); i++) {

            Node n = nl.item(i);

            // Other node types, such as comments, CDATA sections and processing instructions, are
            // skipped.
            switch (n.getNodeType()) {

                case Node.ELEMENT_NODE:
                    XMLElement xmlnode = new XMLElement();
                    xmlnode.setNode(n);
                    mChildList.add(xmlnode);
                    break;

                case Node.TEXT_NODE:
                    String val = n.getNodeValue().trim();
                    if (val.length() != 0) {
                        if (mText == null)
                            mText = new String();
                        mText += val;
                    }
                    break;
            }
        }
    }
}
