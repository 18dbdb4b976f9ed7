/*
 * One labeled value of an enumeration, with an optional firmware-version rule deciding whether it
 * is offered. Parse builds it from an EnumValue XML element, and
 * UpdateVisibleLogicForFirmwareVersion refreshes the flag that Visible reports.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion.FirmwareVersionItemVisibility;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlHelp;

public class EnumValue  {
    public EnumValue(){
        _visible=true;
    }
    public EnumValue(String name,int value){
        this.Name=name;
        Value=value;
        _visible=true;
    }

    public String Name;
    public int Value;
    private FirmwareVersionItemVisibility _visibility;
    private boolean _visible=true;

    public boolean Visible() {
        return _visible;
    }




    public static EnumValue Parse(Node item) throws Exception {
        if(item.getNodeName().equals("EnumValue")){
            EnumValue v=new EnumValue();
            // The label is the element's text content and the number is its Value attribute. A
            // missing FirmWareVisibility attribute leaves _visibility null, so the value stays
            // visible for every version.
            v.Name=item.getTextContent();
            v.Value= XmlHelp.GetIntNodeValue(item.getAttributes(),"Value");
            v._visibility=FirmwareVersionItemVisibility.Parse(item);
            return  v;
        }
        throw new Exception("EnumValue");
    }

    public void UpdateVisibleLogicForFirmwareVersion(float firmWareVersion) throws Exception {
        if(_visibility!=null)
            _visible=_visibility.CheckVisibilityForFirmwareVersion(firmWareVersion);
        else
            _visible=true;
    }
}
