/*
 * The plugin's settings, kept in a properties file so a later build reads back what an earlier
 * one saved.
 */
package com.safedk.gradleplugin.utils

class PluginProperties extends Properties {
    static final String SET_MULTIDEX = 'setMultiDex'

    private final File file

    PluginProperties(File file) {
        this.file = file
        if (file.exists()) {
            file.withInputStream { load(it) }
        }
    }

    void save() {
        file.withOutputStream { store(it, null) }
    }
}
