package com.bralerix.modularization;

/**
 * Base of the app's optional modules (theme, sound, font, cool font). Each module is an abstract
 * entry point whose implementation is handed in at start-up through an {@link InstanceProvider}.
 */
public abstract class ModuleBase {

    /**
     * Called once when the module's instance has been created.
     */
    public abstract void init();
}
