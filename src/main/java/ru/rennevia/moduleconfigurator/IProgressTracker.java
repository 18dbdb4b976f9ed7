/*
 * Progress callbacks: text messages while work runs, then a completion signal.
 */
package ru.rennevia.moduleconfigurator;

public interface IProgressTracker {
	void onProgress(String message);
	void onComplete();
}
