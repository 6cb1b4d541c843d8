/*
 * Runs one SAX parse of an XML string and returns what a DocHandler gathered from it, namely a
 * list of SQL strings, a list of value arrays and an event code, wrapped in a ParseResult. The
 * string is encoded as UTF-8 into an in-memory stream, and a reader is built from a new factory
 * and set to refuse external entities and DOCTYPEs before the handler is attached and parsing
 * begins. Every failure path, including empty input and any caught exception, returns null.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler.DocHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX解析器
 */
public class XmlSAXParser {
    /**
     * SAX解析对象的const string
     */
    private static final String TAG = "XmlSAXParser";

    /**
     *功能描述: SAX解析方法
     * @param content 要解析的xml
     * @param deviceID 设备ID
     * @param isNeedUpdate 是否需要更新
     * @return 返回解析结果
     */
    public static ParseResult parseXML(String content, int deviceID, boolean isNeedUpdate) {
        // Null or empty content returns null before any parser is created.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        ByteArrayInputStream tInputStringStream = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this conversion succeeds in
            // practice; the stream is closed in the finally block.
            tInputStringStream = new ByteArrayInputStream(content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            // A new factory, parser and reader are built on every call.
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();

            // Obtain a SAXParser object
            SAXParser parser = parserFactory.newSAXParser();
            if (parser == null) {
                return null;
            }

            XMLReader reader = parser.getXMLReader();
            if (reader == null) {
                return null;
            }

            // 禁止加载外部实体及DOCTYPE声明，解析器不支持时不解析
            try {
                // Turns off external entity loading and rejects any DOCTYPE before the handler is
                // attached or any parsing starts. If a parser rejects any of these settings,
                // parsing does not go ahead.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The lexical handler is registered only to hook startDTD; throwing there stops
                // the parse at the first DOCTYPE, which lands in the SAXException catch below and
                // yields null.
                reader.setProperty("http://xml.org/sax/properties/lexical-handler", new DefaultHandler2() {
                    @Override
                    public void startDTD(String name, String publicId, String systemId) throws SAXException {
                        throw new SAXException("DOCTYPE is not allowed");
                    }
                });
            } catch (SAXException e) {
                // Reached when the reader does not recognise or support one of the features or the
                // property.
                DebugLog.e(TAG, "XmlSAXParser.parseXml parser settings not supported");
                return null;
            }

            DocHandler myDocHandler = new DocHandler(reader, deviceID, isNeedUpdate);
            // The handler must be set before parse is called; its results are read only after
            // parse returns.
            reader.setContentHandler(myDocHandler);

            // Parse
            InputSource source = new InputSource(tInputStringStream);
            reader.parse(source);
            // These getters run only after a normal parse; a parse that throws skips them and
            // returns null.
            List<String> sqls = myDocHandler.getSQLs();
            List<String[]> values = myDocHandler.getValues();
            byte event = myDocHandler.getEvent();
            return new ParseResult(sqls, values, event);
        } catch (FactoryConfigurationError err) {
        	// Each failure type is only logged by name, after which the method falls through to
        	// return null.
        	DebugLog.e(TAG, "XmlSAXParser.parseXml FactoryConfigurationError");
        } catch (ParserConfigurationException err) {        	
        	DebugLog.e(TAG, "XmlSAXParser.parseXml ParserConfigurationException");
        } catch (SAXException err) {        	
        	DebugLog.e(TAG, "XmlSAXParser.parseXml SAXException");
        } catch (IOException err) {        	
        	DebugLog.e(TAG, "XmlSAXParser.parseXml IOException");
        } catch (Exception err) {        	
        	DebugLog.e(TAG, "XmlSAXParser.parseXml Exception");
        } finally {
            try {
                // Runs on every path past the empty-content check, including the early null
                // returns inside the try block.
                tInputStringStream.close();
            } catch (IOException e) {
            	DebugLog.e(TAG, "parseXML() has IOException");
            }
        }

        return null;
    }
}
