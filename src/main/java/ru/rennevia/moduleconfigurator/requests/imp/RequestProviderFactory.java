/*
 * Maps an interface name to a request provider for one module address, handing the stream, address
 * and callback to its constructor. "SPI" and "I2C2" both produce SPIOrI2C2RequestProvider, which
 * differ only in the set-mode service command that InitInterface sends. "I2C1" gets
 * I2C1RequestProvider.
 */
package ru.rennevia.moduleconfigurator.requests.imp;

import ru.rennevia.moduleconfigurator.requests.interfaces.EServiceRequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderFactory;

public class RequestProviderFactory implements IRequestProviderFactory {
    @Override
    public IRequestProvider CreateProvider(String communicationInterface,IDataStream dataStream,
                                           short address,IRequestProviderCallback callback) throws Exception {
        if(communicationInterface==null){
            throw new Exception("communicationInterface==null");
        }

        BaseRequestProvider requestProvider = null;

        // Names are matched exactly and case-sensitively, so "spi" or " SPI" falls through to the
        // unsupported branch.
        if(communicationInterface.equals("SPI")){
            requestProvider = new SPIOrI2C2RequestProvider(dataStream, address, callback, EServiceRequestType.SetModeSPI);
        }

        else if(communicationInterface.equals("I2C2")){
            requestProvider = new SPIOrI2C2RequestProvider(dataStream, address, callback, EServiceRequestType.SetModeI2C2);
        }

        else if(communicationInterface.equals("I2C1")){
            requestProvider =  new I2C1RequestProvider(dataStream, address, callback);
        }

        else{
            // Every branch either assigns a newly constructed provider or throws, so the method
            // never returns null.
            throw new Exception("Unsupported interface:" + communicationInterface);
        }

        return  requestProvider;
    }
}
