/*
 * Request of type Command that carries an ICommand; the I2C1 provider reads its register address
 * and command code to build a one-byte write frame.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class CommandRequest extends BaseRequest {
    ICommand _command;

    public ICommand Command()
    {
        return _command;
    }

    public CommandRequest(ICommand command, IResponseReceiver responseReceiver) throws Exception
    {
        super(responseReceiver, ERequestType.Command);

        _command = command;
    }
}
