/*
 * Declares a single method that supplies an IDataStream reader.
 */
package ru.rennevia.moduleconfigurator;

import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;

public interface CreateReaderTask {
	public IDataStream getReader();
}
