/*
 * Holds pending QueueRequestData in three FIFO levels behind one lock, so threads that put and
 * take requests see a consistent view. GetNextRequest always drains the top level first, then
 * medium, then low, so a lower-level request waits as long as any higher level has entries.
 */
package ru.rennevia.moduleconfigurator.requests.imp;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class RequestQueue {
    private final Object syncObject = new Object();

    private final Queue<QueueRequestData> topLevelPriority = new LinkedList<QueueRequestData>();
    private final Queue<QueueRequestData> mediumLevelPriority = new LinkedList<QueueRequestData>();
    private final Queue<QueueRequestData> lowLevelPriority = new LinkedList<QueueRequestData>();


    public void PutTopLevelPriority(QueueRequestData data){
        synchronized (syncObject){
            topLevelPriority.offer(data);
        }
    }

    public void PutMediumLevelPriority(QueueRequestData data){
        synchronized (syncObject){
            mediumLevelPriority.offer(data);
        }
    }


    public void PutLowLevelPriority(QueueRequestData data){
        synchronized (syncObject){
            lowLevelPriority.offer(data);
        }
    }


    /**
     * Returns null when all three levels are empty. A queued null entry is removed by poll but
     * reads as an empty level, so the search continues to the next one.
     */
    public QueueRequestData GetNextRequest(){
        QueueRequestData result = null;

        synchronized (syncObject) {
            try {
                result = topLevelPriority.poll();
                if (result == null) {
                    result = mediumLevelPriority.poll();
                }
                if (result == null) {
                    result = lowLevelPriority.poll();
                }
            } catch (Exception e) {
                Log.e("poll" , String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * The answer can be stale as soon as the lock is released, since other threads may put or take
     * right after.
     */
    public boolean IsEmpty(){
        synchronized (syncObject){
            return topLevelPriority.isEmpty() && mediumLevelPriority.isEmpty() && lowLevelPriority.isEmpty();
        }
    }

    public void Clear(){
        synchronized (syncObject){
            topLevelPriority.clear();
            mediumLevelPriority.clear();
            lowLevelPriority.clear();
        }
    }



}
