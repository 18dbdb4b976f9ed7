/*
 * Turns a register into request bytes and parses reply bytes for that register.
 */
package ru.rennevia.moduleconfigurator.communication;

import ru.rennevia.moduleconfigurator.moduleprofile.IRegister;

public interface ICommunicationInterfaceProvider {
  byte[] GetRequestBytes(IRegister register);
  RequestResult ParseRequestResult(IRegister register, byte[] resultBytes);
  String Name();
}
