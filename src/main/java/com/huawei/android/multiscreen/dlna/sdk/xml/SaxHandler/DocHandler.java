/*
 * Routes a SAX browse-result stream, ignoring elements until a container or item opens. It then
 * points the reader at the matching child handler and forwards that opening tag, since the child
 * never received it. Both children share this handler's reader, device id and SQL and value lists,
 * and give the reader back when their element closes. The event byte is a bitmask that the
 * children OR their table bits into.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DocHandler extends DefaultHandler {

    private XMLReader reader;
    
    private ContainerHandler containerHandler;
    
    private ItemHandler itemHandler;
    
    /**
     * Shared with both child handlers; each statement's bound values sit at the same index in
     * values.
     */
    private List<String> sqls = new ArrayList<String>(50);
    
    private List<String[]> values = new ArrayList<String[]>(50);
    
    private byte event;
    
    public DocHandler(XMLReader _reader, int _deviceID, boolean isNeedUpdate){
        this.reader = _reader;
        containerHandler = new ContainerHandler();
        containerHandler.setXMLReader(_reader).setDeviceID(_deviceID).setParentHandler(this).setSQLList(sqls).setValueList(values);
        itemHandler = new ItemHandler(isNeedUpdate);
        itemHandler.setXMLReader(_reader).setDeviceID(_deviceID).setParentHandler(this).setSQLList(sqls).setValueList(values);
    }
    
      
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
  
        if(null != qName && null != reader){
            if(qName.trim().equals("container")){
                if(null != containerHandler){
                    reader.setContentHandler(containerHandler);
                    containerHandler.startElementFromParentHandler(uri, localName, qName, attributes);
                }
            }else if(qName.trim().equals("item")){
                if(null != itemHandler){
                    reader.setContentHandler(itemHandler);
                    itemHandler.startElementFromParentHandler(uri, localName, qName, attributes);
                }
            }
        }
    }
    
    public List<String> getSQLs(){
        return sqls;
    }
    
    public List<String[]> getValues(){
        return values;
    }
      
    public byte getEvent(){
        return event;
    }
      
    public void setEvent(byte _event){
        this.event = _event;
    }
}
