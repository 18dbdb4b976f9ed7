/*
 * Response contract exposing only its EResponseType outcome code.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public interface IResponse {

    EResponseType GetResponseType();

}
