/*
 * Stand-in for the EKL engine's type of the same name: the engine itself is a host program that
 * no registry serves, so only the members that the plug-in calls are written here.
 */
package com.lanvebex.knowledge_itfs;

/**
 * The abstract base of the actions that the EKL engine calls.
 */
public abstract class KweSignatureMethodAdapter implements IKweSignatureMethod {
}
