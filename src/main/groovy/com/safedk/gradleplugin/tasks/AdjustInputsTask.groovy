/*
 * Base for tasks whose outputs Gradle must never treat as up to date.
 */
package com.safedk.gradleplugin.tasks

abstract class AdjustInputsTask extends SafedkTask {
    @Override
    void configure() {
        super.configure()
        // Never treat the outputs as up to date
        outputs.upToDateWhen { false }
    }
}
