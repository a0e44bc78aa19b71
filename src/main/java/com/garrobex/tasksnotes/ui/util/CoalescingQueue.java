package com.garrobex.tasksnotes.ui.util;

import java.util.Deque;
import java.util.LinkedList;

/**
 * A queue that coalesces coalesceable things
 */
public class CoalescingQueue<E extends Coalescable<E>> {
  private Deque<E> queue = new LinkedList<>();

  public CoalescingQueue() {
  }

  /**
   * Adds {@code data} to the queue unless the last queued item absorbs it.
   */
  public boolean enqueue(E data) {
    E last = queue.peekLast();
    // If the last queued item absorbs data, nothing new is queued; an empty queue always appends.
    // The result is always true, since LinkedList.add returns true.
    return (last != null && last.absorb(data)) || queue.add(data);
  }

  /**
   * @return {@code true} iff the queue is empty, {@code false} otherwise
   */
  public boolean isEmpty() {
    return queue.isEmpty();
  }

  /**
   * Dequeues the head of the queue.
   */
  public E dequeue() {
    // Throws NoSuchElementException on an empty queue, so check isEmpty first.
    return queue.removeFirst();
  }

}
