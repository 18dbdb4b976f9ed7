/*
 * Holds the decoded value returned for one register request.
 */
package ru.rennevia.moduleconfigurator.communication;

public interface RequestResult
{
    Object ResultObject();
}
