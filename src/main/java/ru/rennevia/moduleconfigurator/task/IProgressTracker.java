/*
 * Callback receiving text progress messages during work, then a completion signal.
 */
package ru.rennevia.moduleconfigurator.task;

public interface IProgressTracker {
    void onProgress(String message);
    void onComplete();
}
