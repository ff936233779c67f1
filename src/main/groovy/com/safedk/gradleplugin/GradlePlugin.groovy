/*
 * The start that Gradle calls when an Android application project applies the plugin. apply creates
 * the plugin's private project directory and properties, writes the ProGuard keep rules, runs the
 * MultiDex logic, and joins the ProGuard configurator and the plugin's tasks to every application
 * variant. It reads the android extension as configured, so the plugin is applied after the
 * android block.
 */
package com.safedk.gradleplugin

import com.safedk.gradleplugin.configurators.ProguardConfigurator
import com.safedk.gradleplugin.tasks.AnalyzeSdksVersionsTask
import com.safedk.gradleplugin.tasks.ReadWrapperOutputTask
import com.safedk.gradleplugin.utils.MultiDexManager
import com.safedk.gradleplugin.utils.PluginProperties

import org.gradle.api.Plugin
import org.gradle.api.Project

class GradlePlugin implements Plugin<Project> {
    static final String SAFEDK_PROGUARD_FILE = 'proguard-keep-rules.pro'
    // The 64K method limit of one dex file
    static final int MULTIDEX_THRESHOLD = 65536

    static {
        String.metaClass.concatPath = { String name -> new File(delegate, name).path }
    }

    Project project
    PluginProperties pluginProps
    File projectPrivateDir
    File proguardFile
    def androidVariants
    Map<String, VariantContext> varCtx = [:]

    @Override
    void apply(Project project) {
        this.project = project
        // Kept in the project directory, not under build, so the stored flag outlives a clean
        projectPrivateDir = project.file('.gradleplugin')
        projectPrivateDir.mkdirs()
        pluginProps = new PluginProperties(new File(projectPrivateDir, 'plugin.properties'))
        androidVariants = project.android.applicationVariants

        ProguardConfigurator.configureProguardFile(this)
        MultiDexManager multiDexMgr = MultiDexManager.createAndApplyLogic(this, project)

        androidVariants.all { variant ->
            String suffix = variant.name.capitalize()
            VariantContext ctx = new VariantContext(sdksGradleVersionsFile: new File(projectPrivateDir, "sdksGradleVersions${suffix}.json"))
            varCtx[variant.name] = ctx
            new ProguardConfigurator(this, variant).configure()
            def dexTask = project.tasks.getByName("transformClassesWithDexFor${suffix}")
            def createTask = { String prefix, Class type ->
                def task = project.tasks.create(prefix + suffix, type)
                task.referenceTask = dexTask
                task.ctx = ctx
                task.configure()
                variant.assemble.dependsOn(task)
                return task
            }
            createTask('analyzeSdksVersions', AnalyzeSdksVersionsTask)
            createTask('readWrapperOutput', ReadWrapperOutputTask).multiDexManager = multiDexMgr
        }
        // Runs after the Android plugin's own afterEvaluate, which creates the variants
        project.afterEvaluate { multiDexMgr.evaluateMultiDex() }
    }
}
