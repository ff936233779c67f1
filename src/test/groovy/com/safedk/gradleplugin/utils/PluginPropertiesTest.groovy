/*
 * Checks that a setting saved through save is read back by a new PluginProperties on the same
 * file, and that a file not yet created loads as empty.
 */
package com.safedk.gradleplugin.utils

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PluginPropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void savedFlagIsReadBackByNewInstance() {
        File file = new File(tmp.root, 'plugin.properties')
        PluginProperties props = new PluginProperties(file)
        assert props.getProperty(PluginProperties.SET_MULTIDEX) == null
        props.setProperty(PluginProperties.SET_MULTIDEX, 'true')
        props.save()
        assert new PluginProperties(file).getProperty(PluginProperties.SET_MULTIDEX) == 'true'
    }
}
