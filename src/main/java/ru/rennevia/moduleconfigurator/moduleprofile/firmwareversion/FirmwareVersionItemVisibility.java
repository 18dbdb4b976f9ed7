/*
 * Decides whether an item applies to a firmware version from a semicolon-separated list of
 * conditions such as "gte1.5;lt2", each parsed into a LogicOperation. Parse reads the list from a
 * node's FirmWareVisibility attribute, and CheckVisibilityForFirmwareVersion requires every
 * condition to hold.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlHelp;

public class FirmwareVersionItemVisibility {
    ArrayList<LogicOperation> _operations;
    public FirmwareVersionItemVisibility(String visibility)  throws Exception {
        if(visibility!=null && visibility.length()>0){
            _operations=new ArrayList<LogicOperation>();
            // Java's split drops trailing empty pieces, so a final semicolon is harmless, but an
            // empty piece elsewhere reaches LogicOperation and throws.
            String[] subItems= visibility.split(";");
            for (String condition:
                 subItems) {
                _operations.add(new LogicOperation(condition));
            }
        }
    }
    public static  FirmwareVersionItemVisibility Parse(Node node) throws Exception {
        NamedNodeMap attributes=node.getAttributes();
        String visibility=XmlHelp.GetStringNodeValue(attributes,"FirmWareVisibility",null);
        if(visibility!=null){

            return new FirmwareVersionItemVisibility(visibility);
        }
        return null;
    }

    public boolean CheckVisibilityForFirmwareVersion(float firmwareVersion) throws Exception {
        boolean result=true;
        // With no conditions the result stays true. For "gte1.5;lt2", version 1.7 passes both,
        // while 2.0 fails lt2.
        if(_operations!=null && _operations.size()>0){
          for (LogicOperation operation:
                  _operations) {
              result &= operation.CheckVisibilityForFirmwareVersion(firmwareVersion);
          }
        }
        return  result;
    }
}
