/*
 * Stand-in for the APICloud engine, which no registry serves: the value that a _sync method hands
 * straight back to the page's JS.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class ModuleResult {
    private final String value;

    public ModuleResult(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
