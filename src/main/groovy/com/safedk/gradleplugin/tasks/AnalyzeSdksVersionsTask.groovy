/*
 * Collects the package and version of each library among the reference task's input files and
 * writes them as a JSON array to the context's versions file. configure copies the reference
 * task's input files into this task's inputs and into filesToTraverse, so it has to run before
 * action. Each path is sorted by the cache layout it contains. Paths in files-2.1 and exploded-aar
 * layouts are split by a three-group pattern, and files-1.1 paths also read the library's
 * AndroidManifest.xml. Paths that match no layout, or whose parsing throws, are skipped.
 */
package com.safedk.gradleplugin.tasks

import groovy.json.StreamingJsonBuilder

class AnalyzeSdksVersionsTask extends SafedkTask {

    def filesToTraverse
    // config constants
    def FILES1 = "files-1.1"
    def FILES1_REGEX = "files-1.1.([\\w|\\.|\\-]*)-(\\w*\\d*[\\d|\\.]*).aar"
    def FILES2 = "files-2.1"
    def FILES2_REGEX = "files-2.1.([\\w|\\.]*).([\\w|\\.|\\-]*).([\\d|\\.]*)"
    def EXPLODED_AAR = "exploded-aar"
    def EXPLODED_AAR_REGEX = ".exploded-aar.([\\w|\\.]*).([\\w|\\.|\\-]*).([\\d|\\.]*)"
    def PATH_SUFFIX = "jars"
    def AAR_ALTERNATIVE_REGEX = ".*-([\\d|\\.]*).aar"
    def ANDROID_MANIFEST = "AndroidManifest.xml"
    def PACKAGE_NAME_REGEX = "package=\\\"([\\w|\\.]*)\\\""
    def VERSION_NAME_REGEX = "versionName=\\\"(.*)\\\""

    @Override
    void action() {
        createSdksGradleVersionsFile()
    }


    @Override
    void configure() {
        super.configure()

        inputs.files(referenceTask.inputs.files)
        filesToTraverse = referenceTask.inputs.files
        outputs.file ctx.sdksGradleVersionsFile
    }

    private File createSdksGradleVersionsFile() {

        def candidatesArray = []
        filesToTraverse.each { file ->
            try {

                def absolutePath = file.absolutePath
                def candidate
                if (absolutePath.contains(FILES2)) {
                    // For example, ".../files-2.1/com.example/lib/1.2.3/..." gives primaryPackage
                    // com.example, subPackage lib and version 1.2.3.
                    candidate = threePartMatch(absolutePath, FILES2_REGEX)
                }
                else if (absolutePath.contains(FILES1)) {
                    def matcher = (absolutePath =~ FILES1_REGEX)
                    def suffixIndex = absolutePath.indexOf(PATH_SUFFIX)
                    // The manifest is expected next to the first "jars" segment. A path without
                    // "jars" gives index -1, the substring throws, and the catch below skips the
                    // file.
                    def manifestPath = absolutePath.substring(0,suffixIndex) + ANDROID_MANIFEST
                    def manifestFile = new File(manifestPath)
                    def manifestFileText = manifestFile.text
                    def packageMatcher = (manifestFileText =~ PACKAGE_NAME_REGEX)
                    def primaryPackage = packageMatcher[0][1]
                    // The version is taken in this order: the file-name group, then the manifest's
                    // versionName when present, then, if the result is "1.0", the digits before
                    // ".aar" in the path.
                    def version = matcher[0][2]
                    def versionMatcher = (manifestFileText=~ VERSION_NAME_REGEX)
                    if (versionMatcher.size() > 0 && versionMatcher[0].size()>1) {
                        version = versionMatcher[0][1]
                    }
                    if (version.equals("1.0")) {
                        def aarMatcher = (absolutePath =~ AAR_ALTERNATIVE_REGEX)
                        if (aarMatcher.size() > 0 && aarMatcher[0].size()>1) {
                            version = aarMatcher[0][1]

                        }
                    }
                    candidate = [primaryPackage : primaryPackage , version : version]
                }
                else if (absolutePath.contains(EXPLODED_AAR)){
                    candidate = threePartMatch(absolutePath, EXPLODED_AAR_REGEX)
                }
                else  {
                    // Returning from the closure only moves on to the next file.
                    return null
                }

                return candidatesArray.add(candidate)

            } catch(Exception e) {
                return null
            }
        }
        // With no candidates, the versions file is not written at all.
        if (candidatesArray.size() > 0) {
            def writer = new StringWriter()
            def json = new StreamingJsonBuilder( writer )
            json(candidatesArray)
            return ctx.sdksGradleVersionsFile.write(writer.toString())
        }
        return null
    }

    public LinkedHashMap<String, Object> threePartMatch(def absolutePath, def regex)    {
        def matcher = (absolutePath =~ regex)
        // Groups 1 to 3 of the first match become the package, sub-package and version.
        return [primaryPackage : matcher[0][1] , subPackage : matcher[0][2], version : matcher[0][3] ]
    }
}
