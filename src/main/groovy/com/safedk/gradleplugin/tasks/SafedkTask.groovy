/*
 * Base of the plugin's per-variant tasks. referenceTask is the variant's Android task that the
 * task works from, and configure must run once both it and ctx are set.
 */
package com.safedk.gradleplugin.tasks

import com.safedk.gradleplugin.VariantContext

import org.gradle.api.DefaultTask
import org.gradle.api.Task
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

abstract class SafedkTask extends DefaultTask {
    @Internal
    Task referenceTask
    @Internal
    VariantContext ctx

    void configure() {
        dependsOn(referenceTask)
    }

    @TaskAction
    void run() {
        action()
    }

    abstract void action()
}
