/*
 * FIFO of envelopes for one input way, plus the alreadyPull flag that OBBalancedMessageQueue uses
 * for its rounds. dequeue sets the flag even when it returns null from an empty queue, and
 * resetalreadyPull clears it for the next round.
 */
package com.drarotro.easycapture.core.actors.mailbox;

import akka.dispatch.Envelope;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OBInputQueue {

    private final Queue<Envelope> queue = new ConcurrentLinkedQueue<>();
    private boolean alreadyPull;

    public OBInputQueue() {
        resetalreadyPull();
    }

    public void enqueue(final Envelope handle) {
        queue.offer(handle);
    }

    public Envelope dequeue() {
        alreadyPull = true;
        return queue.poll();
    }

    public boolean hasMessages() {
        return !queue.isEmpty();
    }

    public void resetalreadyPull() {
        alreadyPull = false;
    }

    /**
     * Returns the live queue, not a copy, so callers iterate over the actual contents.
     */
    public Queue<Envelope> getQueue() {
        return queue;
    }

    public int numberOfMessages() {
        return queue.size();
    }

    public boolean isAlreadyPull() {
        return alreadyPull;
    }
}
