/*
 * Stand-in for the EKL engine's type of the same name: the engine itself is a host program that
 * no registry serves, so only the members that the plug-in calls are written here.
 */
package com.lanvebex.knowledge_itfs;

/**
 * The interface through which the EKL engine calls an action.
 */
public interface IKweSignatureMethod {

    /**
     * Runs the action.
     *
     * @param pTarget
     *            the object the action is called on
     * @param pInputs
     *            the action's arguments, in the order of its signature
     * @return the action's result
     * @throws KweEvaluationException
     *             when the action cannot be evaluated
     */
    IKweValue executeInternal(Object pTarget, IKweValue[] pInputs) throws KweEvaluationException;
}
