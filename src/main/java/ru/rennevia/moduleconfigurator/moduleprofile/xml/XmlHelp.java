/*
 * Small readers for DOM attribute maps used by the XML profile parsers. Overloads without a
 * default throw a checked Exception when the attribute is missing, and overloads with a default
 * return that default instead.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Вспомогательные методы для работы с XML
 */
public class XmlHelp {
    /***
     * получить значение узла
     */
    public static String GetStringNodeValue(NamedNodeMap attributes, String name) throws Exception {
        Node node = attributes.getNamedItem(name);
        if(node == null)
            throw new Exception("Attribute with name  not found:"+name);
        return node.getTextContent();
    }

    public static boolean ExistAttribute(NamedNodeMap attributes, String name){
        Node node = attributes.getNamedItem(name);
        if(node == null)
            return false;

        return true;
    }

    /***
     * получить строковое значение атрибута
     */
    public static String GetStringNodeValue(NamedNodeMap attributes, String name, String _default){
        Node node = attributes.getNamedItem(name);
        if(node == null) return _default;
        return node.getTextContent();
    }

    /***
     * получить значение атрибута
     */
    public static int GetIntNodeValue(NamedNodeMap attributes, String name) throws Exception {
        Node node = attributes.getNamedItem(name);
        if(node == null) throw new Exception(String.format("Attribute with name '%s' not found",name));
        return GetIntValue(node.getNodeValue());
    }

    /**
     * Text starting with lowercase "0x" is parsed as hex after the prefix, e.g. "0x1F" gives 31.
     * Anything else, including "0X1F", goes to decimal parsing, which throws NumberFormatException
     * on non-digits.
     */
    public static int GetIntValue(String value) {
        if(value.startsWith("0x"))
            return Integer.parseInt(value.substring(2),16);
        return Integer.parseInt(value);
    }

    /**
     * A present but empty or malformed attribute throws NumberFormatException; only an absent
     * attribute yields the default.
     */
    public static int GetIntNodeValue(NamedNodeMap attributes, String name,int _default){
        Node node = attributes.getNamedItem(name);
        if(node != null)
            return GetIntValue(node.getNodeValue());
        return _default;
    }

    /**
     * Decimal only, within -128..127; "200" or "0x10" throw NumberFormatException rather than
     * falling back to the default.
     */
    public static byte GetByteNodeValue(NamedNodeMap attributes, String name,byte _default) throws Exception {
        Node node = attributes.getNamedItem(name);
        if(node != null){
            return Byte.parseByte(node.getNodeValue());
        }
        return _default;
    }
}
