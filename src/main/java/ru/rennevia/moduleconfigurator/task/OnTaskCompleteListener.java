/*
 * Callback invoked with the finished Task once it completes.
 */
package ru.rennevia.moduleconfigurator.task;

public interface OnTaskCompleteListener {
    void onTaskComplete(Task task);
}
