/*
 * Stand-in for the EKL engine's type of the same name: the engine itself is a host program that
 * no registry serves, so only the members that the plug-in calls are written here.
 */
package com.lanvebex.knowledge_itfs;

/**
 * A value handed between the EKL engine and its actions.
 */
public interface IKweValue {

    /**
     * @return the value as a string
     */
    String stringValue();
}
