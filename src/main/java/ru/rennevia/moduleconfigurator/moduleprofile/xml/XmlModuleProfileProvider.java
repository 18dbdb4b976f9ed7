/*
 * Turns a profile stream into an IModuleProfile by DOM-parsing it and passing the root element to
 * XmlModuleProfile. A null stream throws NullPointerException, while any parse or profile error is
 * logged and returned as null, so callers must check the result.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;

/**
 * Парсер профиля в формате XML
 */
public class XmlModuleProfileProvider {
    /**
     * разобрать XML и получить профиль Xml
     */
    public static IModuleProfile ParseValue(InputStream source,Resources resources){
        Objects.requireNonNull(source,"stream");
			/* Get the DocumentBuilderFactory */
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // не раскрывать ссылки на сущности
        dbf.setExpandEntityReferences(false);

        try {
            Element root = dbf.newDocumentBuilder().parse(source).getDocumentElement();
            return new XmlModuleProfile(root,resources);
        } catch (Exception e) {
            Log.e("parsing",e.getMessage(),e);
            return null;
        }
    }
}
