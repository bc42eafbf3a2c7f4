package com.bralerix.modularization;

/**
 * Creates the implementation of a module the first time its getInstance() is called.
 */
public interface InstanceProvider {
    Object createInstance();
}
