/*
 * Runs save steps over the listenable bindings one at a time. Each step starts some bindings,
 * waits until every one of them reports a sync, then calls its callback and starts the next queued
 * step. The bindings list and the pending list are shared by all steps, so a step only starts
 * bindings when nothing is still pending.
 */
package com.garrobex.common.ui.contenteditor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class BindingGroup implements ListenableBinder.ChangeListener {

    private final ContentEditor editor;
    private final List<ListenableBinder<?>> bindings = new ArrayList<>();
    private final List<ListenableBinder<?>> pending = new LinkedList<>();
    private final Queue<Step> queue = new LinkedList<>();

    BindingGroup(ContentEditor editor) {
        this.editor = editor;
    }

    public void afterDirty(final ContentEditor.Callback callback) {
        enqueue(new Step() {
            @Override
            public void start() {
                startDirty();
            }

            @Override
            public void finish() {
                callback.onComplete(editor);
            }
        });
    }

    public void afterAll(final ContentEditor.Callback callback) {
        enqueue(new Step() {
            @Override
            public void start() {
                startAll();
            }

            @Override
            public void finish() {
                callback.onComplete(editor);
            }
        });
    }

    public void addBinding(ListenableBinder<?> binding) {
        bindings.add(binding);
        binding.addListener(this);
    }

    public boolean isEmpty() {
        return bindings.isEmpty();
    }

    /**
     * With no bindings the step is dropped and its callback never runs; otherwise a step starts at
     * once only when the queue was empty, and later ones wait for advance().
     */
    private void enqueue(Step step) {
        boolean startNow = bindings.size() > 0;
        if (startNow) {
            queue.add(step);
            if (queue.size() == 1) {
                step.start();
            }
        }
    }

    /**
     * The head of the queue is the running step, so it is removed and finished before the next one
     * is started.
     */
    private void advance() {
        Step current = queue.poll();
        if (current != null) {
            current.finish();
        }
        Step next = queue.peek();
        if (next != null) {
            next.start();
        }
    }

    private void startDirty() {
        if (pending.isEmpty()) {
            boolean started = false;
            for (ListenableBinder<?> binding : bindings) {
                if (binding.isDirty()) {
                    // Each binding joins pending before start() so that a sync reported during
                    // start() can already remove it.
                    pending.add(binding);
                    started = true;
                    binding.start();
                }
            }
            // When nothing is dirty no sync will ever arrive, so the step finishes at once.
            if (!started) {
                advance();
            }
        }
    }

    private void startAll() {
        if (pending.isEmpty()) {
            pending.addAll(bindings);
            for (ListenableBinder<?> binding : bindings) {
                binding.start();
            }
        }
    }

    public boolean hasDirty() {
        boolean dirty = false;
        for (ContentBinder<?> binding : bindings) {
            if (binding.isDirty()) {
                dirty = true;
                break;
            }
        }
        return dirty;
    }

    @Override
    public void onBindingSynced(ListenableBinder<?> binding) {
        // A sync from a binding that was not pending, or a repeated one, removes nothing and so
        // cannot finish the current step.
        boolean removed = pending.remove(binding);
        if (pending.isEmpty() && removed) {
            advance();
        }
    }

    private interface Step {
        void start();
        void finish();
    }
}
