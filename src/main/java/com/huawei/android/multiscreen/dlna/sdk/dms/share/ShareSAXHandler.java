/*
 * Collects the path attribute of each filePath element during a SAX parse, in document order.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the paths of a share list file: &lt;fileShare&gt;&lt;filePath path="..."/&gt;...&lt;/fileShare&gt;.
 */
public class ShareSAXHandler extends DefaultHandler {

    private List<String> paths = new ArrayList<String>();

    @Override
    public void startDocument() {
        // Reset at each document start, so a handler used for several parses never mixes their
        // paths; a list returned earlier keeps its contents.
        paths = new ArrayList<String>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so the qualified name is used
        // instead.
        String name = localName.length() > 0 ? localName : qName;
        if ("filePath".equals(name) && attributes.getValue("path") != null) {
            paths.add(attributes.getValue("path"));
        }
    }

    public List<String> getPaths() {
        return paths;
    }
}
