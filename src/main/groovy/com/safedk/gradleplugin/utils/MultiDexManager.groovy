/*
 * Decides whether the Android project builds as MultiDex and stores that decision in the plugin
 * properties for later builds. createAndApplyLogic builds the manager and runs applyMultiDexLogic
 * at once. That method leaves an already-MultiDex project alone, forces MultiDex on the default
 * config and every product flavor, or follows the stored setMultiDex flag. On a build with no
 * stored flag, a build-finished hook takes the largest dex count across variants and saves true or
 * false for the next build. evaluateMultiDex sets each variant context's isMultiDex and prints
 * upgrade messages, and main prints a dex file's method count.
 */
package com.safedk.gradleplugin.utils

import com.safedk.gradleplugin.GradlePlugin
import com.safedk.gradleplugin.Messages
import com.safedk.gradleplugin.VariantContext

import java.nio.ByteBuffer

import org.gradle.api.Project

class MultiDexManager {
    private static final String MULTIDEX_POLICY_MINIMAL = "minimal-multidex"
    private static final String MULTIDEX_POLICY_SINGLE = "single-dex"

    GradlePlugin plg
    Project project
    PluginProperties pluginProps
    /**
     * Set by forceMultiDexOnAll and read by evaluateMultiDex to decide whether to tell the user
     * the build became MultiDex.
     */
    boolean isMultiDexForced = false
    boolean isFirstTimeBuild = false
    /**
     * Read only inside the build-finished hook; while it is false the method count and the saved
     * decision are skipped.
     */
    boolean isWeavingDone = false

    /**
     * Private, so instances come only from createAndApplyLogic, which always runs
     * applyMultiDexLogic once on the new manager.
     */
    private MultiDexManager(GradlePlugin plugin, Project project) {
        this.plg = plugin
        this.project = project
        this.pluginProps = plugin.pluginProps
    }

    public static MultiDexManager createAndApplyLogic(GradlePlugin plugin, Project project) {
        MultiDexManager multiDexMgr = new MultiDexManager(plugin, project)
        multiDexMgr.applyMultiDexLogic()
        return multiDexMgr
    }

    public void applyMultiDexLogic() {
        //If project already configured for MultiDex - don't need to do anything
        boolean isMultiDexConfigured = isProjectConfiguredForMultidex()
        String setMultiDexProp = pluginProps.getProperty(PluginProperties.SET_MULTIDEX)
        if (isMultiDexConfigured) {
            // Stores false so a later build does not force MultiDex if the user removes the
            // setting; a null property instead means no decision was ever stored.
            setAndSaveMultiDexProperty(false)
            Log.debug("Project is configured as MultiDex")
        } else {
            // First time building the project with the safedk plugin.
            if (setMultiDexProp == null) {
                // Configure the project as MultiDex - all products (applicationId)
                isFirstTimeBuild = true
                forceMultiDexOnAll()

                //After final build execute
                project.gradle.buildFinished {
                    if (isWeavingDone) {
                        // Let's see if the user really needs MultiDex
                        Integer maxRefs = 0
                        Boolean anyVariantAlreadyMultidex = false

                        // The return inside this closure only ends the current variant's step and
                        // does not stop the loop, so every variant's maximum dex count is still
                        // compared before the MultiDex check.
                        plg.androidVariants.each {variant ->
                            int currentRefs = plg.varCtx[variant.name].wrapperOutputReader.dexCounts.findMax()
                            if (currentRefs > maxRefs) {
                                maxRefs = currentRefs
                            }
                            if (plg.varCtx[variant.name].isMultiDex) {
                                anyVariantAlreadyMultidex = true
                                return true
                            }
                        }

                        // A zero maximum stores nothing, so the property stays null and the next
                        // build takes the first-build path again; a count above
                        // plg.MULTIDEX_THRESHOLD saves true, and one equal to or below it saves
                        // false.
                        if (maxRefs == 0) {
                            Log.debug("Dex references could not be evaluated in this build")
                        } else if (maxRefs > plg.MULTIDEX_THRESHOLD) {
                            // Method count over the threshold, the next builds must run as MultiDex.
                            // Saving to the plugin properties, for next build to use
                            Log.debug("Method count over $plg.MULTIDEX_THRESHOLD threshold - next builds will run as MultiDex")
                            setAndSaveMultiDexProperty(true)
                        } else {
                            // Method count under the threshold, no need for MultiDex.
                            // Saving to the plugin properties, for next build to work as configured
                            Log.debug("Method count under $plg.MULTIDEX_THRESHOLD threshold - no need to set MultiDex")
                            setAndSaveMultiDexProperty(false)
                            //Remove MultiDex if needed for previous builds
                            if (anyVariantAlreadyMultidex) {
                                Log.lifecycle(Messages.MULTIDEX_REMOVED)
                            }
                        }
                    } else {
                        Log.debug("Build finished without weaving - not performing method count")
                    }
                }
            } else if (Boolean.parseBoolean(setMultiDexProp)) {
                // Force MultiDex for all products (applicationId)
                Log.debug("setMultiDex flag set to true - trying to change build to MultiDex")
                forceMultiDexOnAll()
            } else {
                //Do nothing, let user setup his environemnt as he pleases
                Log.debug("setMultiDex flag set to false - no need to set MultiDex")
            }
        }
    }

    void evaluateMultiDex() {
        Boolean isSomeVariantMultidex = false
        Boolean isBrotherProjectMultidex = false
        String thisProjectName = project.name
        // Any other project in the same build that has an android extension with multiDexEnabled
        // in its defaultConfig makes every variant here count as MultiDex; the closure's return
        // does not stop the loop.
        project.rootProject.allprojects.each { prj ->
            if (prj.hasProperty('android') && !prj.name.equals(thisProjectName)) {
                Log.debug("brother project detected " + prj)
                if (prj.android.hasProperty('defaultConfig') && prj.android.defaultConfig.multiDexEnabled) {
                    Log.debug("brother project " + prj + " enabled multidex")
                    isBrotherProjectMultidex = true
                    return true
                }
            }
        }
        plg.androidVariants.all { variant ->
            VariantContext varCtx = plg.varCtx[variant.name]
            // A variant is MultiDex if its merged flavor or build type enables it, or if a sibling
            // project does.
            if (variant.mergedFlavor.multiDexEnabled || variant.buildType.multiDexEnabled || isBrotherProjectMultidex) {
                isSomeVariantMultidex = true
                varCtx.isMultiDex = true
                return true
            } else {
                varCtx.isMultiDex = false
                return false
            }
        }
        // Messages appear only when this manager forced MultiDex and at least one variant ended up
        // MultiDex; the tip is left out on the build with no stored flag.
        if (isMultiDexForced && isSomeVariantMultidex) {
            // As the user just started working with SafeDK, we want to make sure that we let him know
            // that his build is now MultiDex.
            Log.lifecycle(Messages.MULTIDEX_UPGRADE)
            if (!isFirstTimeBuild) {
                Log.lifecycle(Messages.MULTIDEX_TIP)
            }
        }
    }

    private boolean isProjectConfiguredForMultidex() {
        // Checks only defaultConfig, so MultiDex enabled only on a flavor or build type does not
        // count as already configured.
        return project.android.defaultConfig.multiDexEnabled
    }

    private void forceMultiDexOnAll() {
        // Handle default config
        project.android.defaultConfig.multiDexEnabled = true

        // Handle all product flavors
        project.android.productFlavors.each { flavor ->
            flavor.multiDexEnabled = true
        }

        isMultiDexForced = true
    }

    private void setAndSaveMultiDexProperty(boolean flag) {
        // Stored as the text "true" or "false", which applyMultiDexLogic reads back with
        // Boolean.parseBoolean; save persists it for the next build.
        pluginProps.setProperty(PluginProperties.SET_MULTIDEX, flag.toString())
        pluginProps.save()
    }

    /**
     * Return the number of method ids in a dex file.
     */
    private static int readNumOfMethods(String dexFileName) {
        File dexFile = new File(dexFileName)
        // Only the header up to the end of method_ids_size (bytes 88-91) is needed
        if (dexFile.length() < 92) {
            // Files too short to hold the field report zero methods.
            return 0
        }
        byte[] header = new byte[92]

        InputStream fin = null
        InputStream bufferedIn = null
        try {
            fin = new FileInputStream(dexFile)
            bufferedIn = new BufferedInputStream(fin)
            int offset = 0
            // A single read may return fewer bytes than requested, so reading repeats until all 92
            // header bytes are filled.
            while (offset < 92) {
                int bytes = bufferedIn.read(header, offset, header.length - offset)
                if (bytes > 0) {
                    offset += bytes
                }
            }
        } finally {
            bufferedIn.close()
            fin.close()
        }

        byte[] methodIdsList = new byte[4]

        // method_ids_size is little-endian, reverse it for ByteBuffer
        for (int i = 0; i < 4; i++) {
            // Bytes 88 to 91 are copied in reverse so the big-endian getInt reads them correctly;
            // for example 0x10 0x27 0x00 0x00 becomes 00 00 27 10, which gives 10000.
            methodIdsList[i] = header[91 - i]
        }

        return ByteBuffer.wrap(methodIdsList).getInt()
    }

    public static void main(String... args) {
        // Without a path argument the tool prints usage and exits with status 1.
        if (args.length < 1) {
            println("First argument must contain path to dex file")
            System.exit(1)
        }

        String dexFileName = args[0]
        println("Number of methods in dex file $dexFileName: ${readNumOfMethods(dexFileName)}")
    }
}
