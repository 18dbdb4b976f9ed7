/*
 * Builds a parameter data type from one XML type-definition element and chooses the class by
 * element name. DataType gives a SimpleDataType, EnumDataType gives an EnumDataType or
 * CustomDataType, UnionDataType gives a UnionFieldsDataType and ArrayDataType gives an
 * ArrayDataType, while any other name throws. Each branch maps a BaseType attribute with
 * EParametrValueType.valueOf, which throws IllegalArgumentException for a name that is not a
 * constant. Each branch also passes a fixed UI editor string such as "Enum" or "Array".
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import android.content.res.Resources;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlHelp;

public class XmlParameterDataTypeProvider {
    public static IParameterDataType ParseDataType(Node dataTypeNode, Resources resources) throws Exception {
        String nodeName=dataTypeNode.getNodeName();
        NamedNodeMap attributes=dataTypeNode.getAttributes();
        String typeName=XmlHelp.GetStringNodeValue(attributes,"Name");
        // проверяем какой это тип
        if(nodeName.equals("DataType")){
            String basetype=XmlHelp.GetStringNodeValue(attributes,"BaseType");
            // A plain DataType is named after its base type, not after the Name attribute read
            // above.
            return   new SimpleDataType(basetype,EParametrValueType.valueOf(basetype),"SimpleCell");
        }
        else
        if(nodeName.equals("EnumDataType")){
            // -1 is the value passed for a missing attribute, and EnumDataType treats negative
            // values as a whole-value enum rather than a bit field.
            byte BitOffset=XmlHelp.GetByteNodeValue(attributes,"BitOffset",(byte)-1);
            byte BitLength= XmlHelp.GetByteNodeValue(attributes,"BitLength",(byte)-1);
            EParametrValueType basetype=EParametrValueType.valueOf(XmlHelp.GetStringNodeValue(attributes,"BaseType"));

            // узел без вложенных перечислений
            if(((Element)dataTypeNode).getElementsByTagName("*").getLength()==0){

                // Only element children count, so an element holding nothing but whitespace or
                // comments gets here too. A single-bit one gets the built-in labels On=1 and Off=0.
                if(BitOffset>=0 && BitLength==1){
                    ArrayList<EnumValue> array=new ArrayList<>();
                    array.add(new EnumValue(resources.getString(R.string.EnumValue_On),1));
                    array.add(new EnumValue(resources.getString(R.string.EnumValue_Off),0));
                    return new EnumDataType(typeName,basetype,"Enum",BitOffset,BitLength,array);
                }
                //хз чо делать мы незняем такой тип
                return new CustomDataType(typeName,basetype,"Custom",BitOffset,BitLength);
            }
            //иначе парсим с данными
            else{
                ArrayList<EnumValue> array=new ArrayList<>();
                //теперь надо достаь непосредственно перечисления
                Node enums=null;
                //ищем первый дочерний элемент
                for(int k=0;k<dataTypeNode.getChildNodes().getLength();k++){
                    Node child=dataTypeNode.getChildNodes().item(k);
                    if(child.getNodeType()==Node.ELEMENT_NODE){
                        enums=child;
                        break;
                    }
                }
                // The first element child is the value container. Its own name is not checked, but
                // each of its element children must parse as an EnumValue.
                for (int j=0;j<enums.getChildNodes().getLength();j++){
                    Node enum_node=enums.getChildNodes().item(j);
                    if(enum_node.getNodeType()==Node.ELEMENT_NODE){
                        array.add(EnumValue.Parse(enum_node));
                    }
                }
                // With values listed and no bit attributes, for example BaseType Byte with two
                // EnumValue children, the result reads the whole byte, because both bit values are
                // -1.
                return new EnumDataType(typeName,basetype,"Enum",BitOffset,BitLength,array);
            }


        }
        else
        if(nodeName.equals("UnionDataType")){
            // тут парсинг полей
            EParametrValueType basetype=EParametrValueType.valueOf(XmlHelp.GetStringNodeValue(attributes,"BaseType"));
            //пробуем парсить поля
            ArrayList<UnionFieldsItem> array=new ArrayList<>();
            for (int i=0;i<dataTypeNode.getChildNodes().getLength();i++){
                Node fieldnode=dataTypeNode.getChildNodes().item(i);
                if(fieldnode.getNodeType()==Node.ELEMENT_NODE){
                    // Every element child must be a Field, since UnionFieldsItem.Parse throws for
                    // anything else, so one bad field fails the whole type.
                    array.add(UnionFieldsItem.Parse(fieldnode));
                }
            }
            return new UnionFieldsDataType(typeName,basetype,array,"Fields");

        }
        else
        if(nodeName.equals("ArrayDataType")){
            EParametrValueType basetype=EParametrValueType.valueOf(XmlHelp.GetStringNodeValue(attributes,"BaseType"));
            // Length is the element count, which ArrayDataType also returns as its byte length.
            // Its constructor throws unless the base type is Byte or Char.
            int length_array=XmlHelp.GetIntNodeValue(dataTypeNode.getAttributes(),"Length");
            return new ArrayDataType(typeName,basetype,length_array,"Array");
        }
        else
            throw new Exception("UNKNOWN node type"+nodeName);
    }

}
