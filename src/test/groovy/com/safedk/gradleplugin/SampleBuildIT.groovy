/*
 * Integration tests that run a real Gradle build of the sample project in a temporary folder and
 * check what the plugin leaves behind: the ProGuard rules file on both build types, the
 * per-variant versions JSON, the MultiDex messages and the flag stored in plugin.properties. Each
 * test gets its own copy, so no flag stored by one run reaches another.
 */
package com.safedk.gradleplugin

import com.safedk.gradleplugin.utils.PluginProperties

import groovy.json.JsonSlurper
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

// Runs Debian's Gradle on a copy of sample/, which loads the stand-in Android plug-in and the built jar
class SampleBuildIT {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    File sample
    File privateDir

    @Before
    void copySample() {
        // Build outputs, Gradle caches and the private directory are left out, so every test
        // starts with no stored flag and no earlier dex output.
        new AntBuilder().copy(todir: tmp.root) {
            fileset(dir: '.') {
                include(name: 'sample/**')
                include(name: 'stubs/**')
                include(name: 'target/gradleplugin-1.0.jar')
                exclude(name: 'sample/build/**')
                exclude(name: 'sample/.gradle/**')
                exclude(name: 'sample/.gradleplugin/**')
            }
        }
        sample = new File(tmp.root, 'sample')
        privateDir = new File(sample, '.gradleplugin')
        // Appends a task that prints each build type's ProGuard files, so a test can see that the
        // plugin added its rules file.
        new File(sample, 'build.gradle') << '''
task printProguardFiles { doLast { android.buildTypes.each { println "${it.name}: ${it.proguardFiles}" } } }
'''
    }

    String gradle(String... args) {
        // No daemon and a plain console, so each run starts a fresh JVM and its output is plain
        // text to search.
        Process process = (['gradle', '--no-daemon', '--console=plain'] + args.toList()).execute(null, sample)
        StringBuilder out = new StringBuilder()
        process.consumeProcessOutput(out, out)
        // stdout and stderr share one buffer, so a nonzero exit fails with the whole log as the
        // message.
        assert process.waitFor() == 0: out
        return out.toString()
    }

    String storedFlag() {
        return new PluginProperties(new File(privateDir, 'plugin.properties')).getProperty(PluginProperties.SET_MULTIDEX)
    }

    void storeFlag(String value) {
        PluginProperties props = new PluginProperties(new File(privateDir, 'plugin.properties'))
        props.setProperty(PluginProperties.SET_MULTIDEX, value)
        props.save()
    }

    @Test
    void firstBuildWritesRulesAndVersionsThenSavesFalse() {
        String out = gradle('assembleFreeDebug', 'printProguardFiles')

        File rules = new File(privateDir, GradlePlugin.SAFEDK_PROGUARD_FILE)
        assert rules.text.contains('-keep')
        // The rules file must be the first entry in both the debug and release lists.
        assert out.contains("debug: [$rules") && out.contains("release: [$rules")

        def versions = new JsonSlurper().parse(new File(privateDir, 'sdksGradleVersionsFreeDebug.json'))
        assert versions == [[primaryPackage: 'com.google.code.gson', subPackage: 'gson', version: '2.8.9']]

        // With no stored flag, the first build upgrades to MultiDex without the tip, then the
        // method count fits in one dex, so the removal message is shown and false is saved.
        assert out.contains(Messages.MULTIDEX_UPGRADE) && !out.contains(Messages.MULTIDEX_TIP)
        assert out.contains(Messages.MULTIDEX_REMOVED)
        assert storedFlag() == 'false'
    }

    @Test
    void storedFlagDecidesMultiDex() {
        // No dex is written, so no count is made and nothing is stored
        assert gradle('help').contains(Messages.MULTIDEX_UPGRADE)
        assert storedFlag() == null

        storeFlag('true')
        String out = gradle('help')
        assert out.contains(Messages.MULTIDEX_UPGRADE) && out.contains(Messages.MULTIDEX_TIP)

        storeFlag('false')
        // A stored false keeps MultiDex off.
        assert !gradle('help').contains(Messages.MULTIDEX_UPGRADE)

        new File(privateDir, 'plugin.properties').delete()
        // With the properties file gone and -PmultiDex passed, MultiDex stays off and false is
        // still stored, even though no dex is counted.
        assert !gradle('help', '-PmultiDex').contains(Messages.MULTIDEX_UPGRADE)
        assert storedFlag() == 'false'
    }
}
