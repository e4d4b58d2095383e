/*
 * Stand-in for the EKL engine's type of the same name: the engine itself is a host program that
 * no registry serves, so only the members that the plug-in calls are written here.
 */
package com.lanvebex.knowledge_itfs;

/**
 * Thrown when an action cannot be evaluated.
 */
public class KweEvaluationException extends Exception {

    private static final long serialVersionUID = 1L;
}
