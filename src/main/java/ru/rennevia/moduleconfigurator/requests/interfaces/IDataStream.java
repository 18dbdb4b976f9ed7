/*
 * Transport contract: report connection state, release resources, and send a frame, getting the
 * reply frame back.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;

public interface IDataStream {

    void dispose();

    boolean IsConnected();

    UnsignedByteArray SendDataWithResponse(UnsignedByteArray data) throws Exception;


}
