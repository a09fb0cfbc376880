/*
 * Builds InformationItem objects from SAX events and appends them to a list supplied by the
 * caller. startElement records the current element name and, on each item element, starts a new
 * item from its id, title and url attributes. characters then assigns the text of id, title or url
 * child elements to that item, and endElement adds the item to the list when item closes.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.util.Log;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InformationItemHandler extends DefaultHandler {
    private final static String TAG = "InformationItemHandler";
    
    private List<InformationItem> ListItem;
    private InformationItem item;
    /**
     * Tells characters which field the current text belongs to.
     */
    private String preTAG;

    public InformationItemHandler() {
        super();
    }

    public InformationItemHandler(List<InformationItem> listitem) {
        super();
        this.ListItem = listitem;
    }    

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Child-element text replaces any value taken from the item's attributes, because
        // characters runs after startElement for the item.
        if ("id".equals(preTAG)) {
            String n = new String(ch, start, length);
            item.setId(n);
            Log.i(TAG, "id=" + item.getId());
        } 
        else if ("title".equals(preTAG)) {
            String n = new String(ch, start, length);
            item.setTitle(n);
            Log.i(TAG, "title=" + item.getTitle());
        } 
        else if ("url".equals(preTAG)) {
            String n = new String(ch, start, length);
            item.setUrl(n);
            Log.i(TAG, "url=" + item.getUrl());
        } 
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        Log.i(TAG, "endDocument");
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Cleared on each close so text after a closing tag, such as indentation before the next
        // element, is not assigned to the field just closed.
        preTAG = "";
        if ("item".equals(localName)) {
            ListItem.add(item);
            Log.i(TAG, "a new element");           
        } 
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        Log.i(TAG, "startDocument");
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        Log.i(TAG, "startElement--->" + localName);
        preTAG = localName;
        Log.i(TAG, "startElement--->1");
        if ("item".equals(localName)) {
            Log.i(TAG, "startElement--->2.0");
            item = new InformationItem();
            Log.i(TAG, "startElement--->2.1");
            item.setId(attributes.getValue("id"));
            Log.i(TAG, "startElement--->2.2");
            item.setTitle(attributes.getValue("title"));
            Log.i(TAG, "startElement--->2.3");
            // url is read only when the item has more than two attributes; an item with just id
            // and title gets a null URL.
            if (attributes.getLength() > 2)
                item.setUrl(attributes.getValue("url"));
            else
                item.setUrl(null);
            Log.i(TAG, "startElement--->2.4");  
        }
        super.startElement(uri, localName, qName, attributes);
    }

    public List<InformationItem> getListItem() {
        return ListItem;
    }
    
    public void setListItem(List<InformationItem> listitem) {
        this.ListItem = listitem;
    }

}
