/*
 * Describes a fixed-length byte or character array parameter and converts between its raw bytes
 * and a string. The constructor accepts only Byte and Char element types, but ParseValue and
 * GetWriteData handle only Char. They decode and encode windows-1251 text, and both pass the
 * buffer through GetReverseBytesArray, so reading and writing use the same byte order.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class ArrayDataType extends SimpleDataType {
    public int length;
    public ArrayDataType(String type_name,EParametrValueType type_type,int Length, String UiType) throws Exception {
        super(type_name,type_type,UiType);
        length=Length;
        if(type!=EParametrValueType.Byte && type!= EParametrValueType.Char)
            throw new Exception("Not supported array type");
    }
    /**
     * Each element is one byte, so the element count is also the byte length.
     */
    public int GetByteLength() throws Exception {
        return  length;
    }

    @Override
    public ParameterValue ParseValue(UnsignedByteArray data) throws Exception {
        ParameterValue value=new ParameterValue();
        value.RawData=data;
        switch (type){

            case Char:
                {
                    byte tmp[]=data.GetReverseBytesArray(0,data.GetRawData().length).GetRawData();
                    //обнуление данных после первого нуля
                    boolean zeromet=false;
                    for(int i=0;i<tmp.length;i++){
                        if(!zeromet){
                            if(tmp[i]==0)
                                zeromet=true;
                        }
                        else
                            tmp[i]=0;
                    }
                    // trim strips characters up to the space, including the NULs left by the loop,
                    // so {'A','B',0,'C'} ends as "AB".
                    value.SetAsString(new String(tmp,0,tmp.length,"windows-1251").trim());

                    return value;
                }

            default:
                throw new Exception("Unsupported type");
        }
    }

    @Override
    public UnsignedByteArray GetWriteData(ParameterValue value) throws Exception {
        if(value==null)
            throw  new Exception("Value cannot be null");
        switch (type){

            case Char:
                {
                    String str=value.toString();
                    // windows-1251 uses one byte per character, so checking the character count
                    // keeps the encoded bytes within length.
                    if(str.length()>length)
                        throw  new Exception("str.length()>length");
                    // Unused tail bytes stay zero and act as the terminator ParseValue looks for.
                    // "AB" with length 4 becomes {'A','B',0,0} before the byte order is reversed.
                    byte[] padded=new byte[length];
                    byte[] encoded=str.getBytes("windows-1251");
                    //putting
                    for(int i=0;i<encoded.length;i++){
                        padded[i]=encoded[i];
                    }
                    UnsignedByteArray res=new UnsignedByteArray(padded);

                    return res.GetReverseBytesArray(0,res.length());
                }
            default:
                throw new Exception("Unsupported type");
        }
    }



}
