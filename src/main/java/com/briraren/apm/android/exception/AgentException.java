/*
 * A checked exception that carries only a message, so the agent's start code must catch or declare
 * it.
 */
package com.briraren.apm.android.exception;

/**
 * A start-up failure of the agent: no app version, or a version the collector disabled.
 */
public class AgentException extends Exception {
    public AgentException(String message) {
        super(message);
    }
}
