/*
 * Reads only the header of a profile document with a SAX handler, without building a DOM.
 * GetModuleInfo starts the parse; startElement picks up the ModuleLayout attributes, and
 * characters and endElement collect the Version and Description text. The first DataTypes start
 * tag ends the parse by throwing a SAXException with message "ok". The catch block treats that
 * message as success and builds an XmlModuleProfileInfo from the fields the handler gathered.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;

public class XmlModuleProfileInfoParser extends DefaultHandler {

    private StringBuilder builder;

    private String module_name;
    private String communication_interface;
    /**
     * Stay 0 or null when ModuleLayout lacks the matching attribute.
     */
    private short address;
    private int refresh_period;
    private String profile_version;
    private String description;

    public static IModuleProfileInfo GetModuleInfo(InputStream stream, int resourceId){
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which every handler method compares
        // against.
        spf.setNamespaceAware(true);
        XmlModuleProfileInfoParser handler = null;
        try {
            SAXParser saxParser = spf.newSAXParser();
            handler = new XmlModuleProfileInfoParser();
            saxParser.parse(stream, handler);
        } catch (Exception e) {
            // разбор прерывается исключением "ok", как только прочитан заголовок профиля
            if(!"ok".equals(e.getMessage()))
                throw new RuntimeException(e);
            return new XmlModuleProfileInfo(handler.module_name, handler.communication_interface,
                    handler.address, handler.refresh_period,
                    handler.profile_version, handler.description,
                    resourceId);
        }

        // Reached only when the parse completes without meeting a DataTypes element, so such a
        // document is rejected.
        throw new RuntimeException("");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text may arrive in several chunks, so it is appended here and read in endElement.
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if(localName.equalsIgnoreCase("Version"))
            this.profile_version = builder.toString();
        else if(localName.equalsIgnoreCase("Description"))
            this.description = builder.toString();
        // Clearing here and in startElement leaves only the text after the latest tag, so a leaf
        // element like Version gets exactly its own content.
        builder.setLength(0);
    }
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder=new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Element and attribute names are compared ignoring case. Address is hex without a prefix
        // and RefreshPeriod is decimal or "0x" hex, as in the full profile parser.
        if (localName.equalsIgnoreCase("ModuleLayout"))
            for(int i=0;i<attributes.getLength();i++){
                String value = attributes.getValue(i);
                String name = attributes.getQName(i);
                if(name.equalsIgnoreCase("Model"))
                    this.module_name = value;
                else if(name.equalsIgnoreCase("Interface"))
                    this.communication_interface = value;
                else if(name.equalsIgnoreCase("Address"))
                    this.address = (short)Integer.parseInt(value,16);
                else if(name.equalsIgnoreCase("RefreshPeriod"))
                    this.refresh_period = XmlHelp.GetIntValue(value);
            }
        builder.setLength(0);

        if(localName.equalsIgnoreCase("DataTypes")){
            throw new SAXException("ok");
        }
    }

}
