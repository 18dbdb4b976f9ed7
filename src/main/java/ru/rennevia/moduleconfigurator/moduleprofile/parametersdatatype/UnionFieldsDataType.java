/*
 * A type whose base value is split into named bit fields, each a UnionFieldsItem. Conversion of
 * the whole value is inherited from SimpleDataType.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;

public class UnionFieldsDataType extends SimpleDataType {



    private final ArrayList<UnionFieldsItem> fields;

    public Iterable<UnionFieldsItem> Fields(){return  fields;}

    public UnionFieldsDataType(String type_name,EParametrValueType type_type,ArrayList<UnionFieldsItem> array,String uitype){
        super(type_name,type_type,uitype);
        fields=array;
    }

}
