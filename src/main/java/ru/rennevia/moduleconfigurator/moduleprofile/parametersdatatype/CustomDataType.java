/*
 * An enum type declared with no values. It keeps BooleanDataType's single-bit read at bitOffset
 * and its rewrite-on-save behavior.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;

public class CustomDataType extends BooleanDataType {
    public CustomDataType(String type_name,EParametrValueType type_type,String UiType,byte BitOffset,byte BitLength){
       super(type_name,type_type,UiType,BitOffset,BitLength);
    }
}
