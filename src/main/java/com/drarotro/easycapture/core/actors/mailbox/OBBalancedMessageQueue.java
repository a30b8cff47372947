/*
 * Akka message queue that spreads document processing across input ways. A prior
 * ParamsDocumentMessage, and any message of another type, goes into one FIFO priority queue that
 * is always drained first. Other document messages go into one OBInputQueue per input-way path.
 * Once the priority queue is empty, dequeue works in rounds: it takes one message from each input
 * queue, tracked by that queue's alreadyPull flag. When no unpulled queue is left, it clears the
 * flags, drops empty queues and starts a new round. All public methods are synchronized, so the
 * map and the priority queue are read and changed under the instance lock.
 */
package com.drarotro.easycapture.core.actors.mailbox;

import akka.actor.ActorRef;
import akka.dispatch.Envelope;
import akka.dispatch.MessageQueue;

import com.drarotro.easycapture.core.actors.messages.ICaptureQueuSemantic;
import com.drarotro.easycapture.core.actors.messages.ParamsDocumentMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MailBox rééquilibré
 * enqueue : si prioritaire place dans la queue FIFO on la défilera en dernier , sinon on la range dans la bonne liste de queue
 * dequeue : on défile la queue prioritaire en premier si elle n'est pas vide sinon on défile les queues par voie d'entrée
 * hasMessage ou numberOfMessage : on prend en compte les deux
 */
public class OBBalancedMessageQueue implements MessageQueue, ICaptureQueuSemantic {

    /**
     * key : "path Input Way"
     */
    private final Map<String, OBInputQueue> queues = new HashMap<>();
    /**
     * Holds prior documents and all non-document envelopes in arrival order, ahead of every input
     * queue.
     */
    private final Queue<Envelope> priorityQueue = new ConcurrentLinkedQueue<>();

    @Override
    public synchronized void enqueue(ActorRef receiver, Envelope handle) {

        // A null envelope matches neither branch and is silently dropped.
        if (handle != null && handle.message() != null && handle.message() instanceof ParamsDocumentMessage) {
            ParamsDocumentMessage documentMessage = ((ParamsDocumentMessage) handle.message());
            if (documentMessage.isPriorMessage()) {
                priorityQueue.offer(handle);
            } else {
                // Messages with no bean or input way share the queue under the key "".
                String inputPathKey = getPathInputWayFromMessage(documentMessage);
                OBInputQueue inputQueue;
                if (queues.containsKey(inputPathKey)) {
                    inputQueue = queues.get(inputPathKey);
                } else {
                    inputQueue = new OBInputQueue();
                    queues.put(inputPathKey, inputQueue);
                }
                inputQueue.enqueue(handle);
            }
        } else if (handle != null) {
            priorityQueue.offer(handle);
        }
    }

    private String getPathInputWayFromMessage(ParamsDocumentMessage documentMessage) {
        if (documentMessage != null && documentMessage.getBean() != null && documentMessage.getBean().getInputWay() != null) {
            return documentMessage.getBean().getInputWay().getPath();
        }
        return "";
    }

    @Override
    public synchronized Envelope dequeue() {

        if (!priorityQueue.isEmpty()) {
            return priorityQueue.poll();
        }
        // The map can still hold empty queues, which are only removed at a round reset, so this
        // branch can return null.
        if (!queues.isEmpty()) {
            return dequeueFromQueues();
        }
        return null;
    }

    /**
     * Example: queue A holds 2 messages and B holds 1. The first two calls return one message from
     * A, then one from B. The third call finds no unpulled queue, resets A and removes the
     * now-empty B, then returns A's second message. A null can also come from an unpulled but
     * empty queue, which likewise triggers the reset.
     */
    private Envelope dequeueFromQueues() {
        Envelope e = getEnveloppeFromUnpullQueue();
        if (e == null) {
            List<String> keyToRemove = new ArrayList<>();
            for (Map.Entry<String, OBInputQueue> q : queues.entrySet()) {
                if (q.getValue().hasMessages()) {
                    q.getValue().resetalreadyPull();
                } else {
                    keyToRemove.add(q.getKey());
                }
            }
            // Removal is done after the loop, because removing during iteration over entrySet
            // would throw ConcurrentModificationException.
            keyToRemove.forEach(queues::remove);
            // The retry is still null when every queue was empty and has been removed.
            e = getEnveloppeFromUnpullQueue();
        }
        return e;
    }

    /**
     * HashMap order decides which unpulled queue is served next. The order within a round is not
     * arrival order, but each queue is served once.
     */
    private Envelope getEnveloppeFromUnpullQueue() {
        for (Map.Entry<String, OBInputQueue> q : queues.entrySet()) {
            if (!q.getValue().isAlreadyPull()) {
                return q.getValue().dequeue();
            }
        }
        return null;
    }

    @Override
    public synchronized int numberOfMessages() {
        int nbMessages = priorityQueue.size();
        for (Map.Entry<String, OBInputQueue> q : queues.entrySet()) {
            nbMessages += q.getValue().numberOfMessages();
        }
        return nbMessages;
    }

    @Override
    public synchronized boolean hasMessages() {
        if (!priorityQueue.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, OBInputQueue> q : queues.entrySet()) {
            if (q.getValue().hasMessages()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the leftovers to dead letters: the priority queue first, then each input queue.
     */
    @Override
    public synchronized void cleanUp(ActorRef owner, MessageQueue deadLetters) {

        for (Envelope handle : priorityQueue) {
            deadLetters.enqueue(owner, handle);
        }

        for (Map.Entry<String, OBInputQueue> q : queues.entrySet()) {
            for (Envelope handle : q.getValue().getQueue()) {
                deadLetters.enqueue(owner, handle);
            }

        }
    }
}
