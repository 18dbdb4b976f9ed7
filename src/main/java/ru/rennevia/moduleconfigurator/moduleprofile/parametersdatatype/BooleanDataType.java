package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import java.math.BigInteger;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

/**
 * A single bit at bitOffset in the raw data, read and written as a boolean. bitLength is stored
 * but not used here.
 */
public class BooleanDataType extends SimpleDataType {
    public byte bitOffset;
    public byte bitLength;
    public ParameterValue ParseValue(UnsignedByteArray data) throws Exception {
        ParameterValue value= new ParameterValue();
        // BigInteger reads the bytes as big-endian two's complement, so bit 0 is the lowest bit of
        // the last byte.
        value.SetAsBoolean(new BigInteger(data.GetRawData()).testBit(bitOffset));
        return  value;
    }
    public UnsignedByteArray OverrideMemoryDump(UnsignedByteArray data,ParameterValue value) throws Exception {
        BigInteger bigInteger=new BigInteger(1,data.GetRawData());
        if(value.GetAsBoolean())
            bigInteger=bigInteger.setBit(bitOffset);
        else
            bigInteger=bigInteger.clearBit(bitOffset);
        // toByteArray gives the minimal two's-complement form, so the size can change. Setting bit
        // 7 of {0x00} gives {0x00,0x80}, and clearing bit 0 of {0x00,0x01} gives {0x00}. Its low
        // bytes are copied right-aligned into a buffer of the input's size.
        return SizedLike(bigInteger, data);
    }


    public BooleanDataType(String type_name,EParametrValueType type_type,String UiType,byte BitOffset,byte BitLength){
       super(type_name,type_type,UiType);
       bitOffset=BitOffset;
       bitLength=BitLength;
    }

    @Override
    public boolean IsNeedRewriteDataInSave() {
        return true;
    }
}
