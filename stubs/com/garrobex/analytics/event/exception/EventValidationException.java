package com.garrobex.analytics.event.exception;

/**
 * Stand-in for the analytics library's error for an event that breaks its rules.
 */
public class EventValidationException extends Exception {

    public EventValidationException(String message) {
        super(message);
    }
}
