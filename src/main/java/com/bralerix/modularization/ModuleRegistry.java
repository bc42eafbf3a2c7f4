package com.bralerix.modularization;

import java.util.HashSet;
import java.util.Set;

/**
 * The modules this build holds. The Application registers each module by the class that
 * implements it; a module whose class is not in the build is not supported: its isSupport()
 * answers false and its callers skip it.
 */
public class ModuleRegistry {

    private static final Set<String> sModules = new HashSet<>();

    /**
     * Registers the module implemented by className and returns the provider that creates its
     * instance, or null (the module stays unsupported) when the class is not in the build.
     */
    public static InstanceProvider register(String moduleName, String className) {
        final Class<?> implementation;
        try {
            implementation = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        synchronized (ModuleRegistry.class) {
            sModules.add(moduleName);
        }
        return new InstanceProvider() {
            @Override
            public Object createInstance() {
                try {
                    return implementation.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("Cannot create " + implementation.getName(), e);
                }
            }
        };
    }

    public static synchronized boolean isSupported(String moduleName) {
        return sModules.contains(moduleName);
    }
}
