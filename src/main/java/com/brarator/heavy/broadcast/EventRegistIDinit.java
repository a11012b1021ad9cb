/*
 * Event that carries a newly received push registration ID to EventBus subscribers.
 */
package com.brarator.heavy.broadcast;

/**
 * 功能：推送ID更新
 */

public class EventRegistIDinit {

    String id;

    public EventRegistIDinit(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
