/*
 * Reads the method counts of the dex files that the reference task wrote into the variant's
 * WrapperOutputReader, then tells the MultiDex manager that the build got that far.
 */
package com.safedk.gradleplugin.tasks

import com.safedk.gradleplugin.utils.MultiDexManager

import org.gradle.api.tasks.Internal

class ReadWrapperOutputTask extends AdjustInputsTask {
    @Internal
    MultiDexManager multiDexManager

    @Override
    void action() {
        ctx.wrapperOutputReader.read(referenceTask.outputs.files)
        multiDexManager.isWeavingDone = true
    }
}
