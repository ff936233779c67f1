/*
 * Writes a fixed set of ProGuard keep rules to a file and adds that file to the ProGuard files of
 * the variant's build type. The static configureProguardFile must run before configure on any
 * instance. Only it sets plugin.proguardFile, which configure reads. Each rule uses { *; }, so
 * every member of the matched classes is kept as well.
 */
package com.safedk.gradleplugin.configurators

import com.safedk.gradleplugin.GradlePlugin

import org.gradle.api.GradleException

class ProguardConfigurator extends ConfiguratorBase {

    ProguardConfigurator(GradlePlugin plugin, Object variant) {
        super(plugin, variant)
    }

    static void configureProguardFile(GradlePlugin plugin) {
        // The file sits in the plugin's private project directory under the SAFEDK_PROGUARD_FILE
        // name, and write replaces any earlier contents rather than appending.
        plugin.proguardFile = new File(plugin.projectPrivateDir.path.concatPath(plugin.SAFEDK_PROGUARD_FILE))
        plugin.proguardFile.write(
            '-keep class androidx.** { *; }\n' +
            '-keep class android.support.multidex.** { *; }\n' +
            '-keep class android.support.v4.app.** { *; }\n' +
            '-keep class com.google.android.gms.location.FusedLocationProviderApi { *; }\n' +
            '-keep class com.google.android.gms.location.LocationListener { *; }\n' +
            '-keep class io.fabric.sdk.android.** { *; }\n' +
            '-keep class okio.** { *; }\n' +
            '-keep class retrofit2.** { *; }\n' +
            '-keep class okhttp3.** { *; }\n' +
            '-keep class com.squareup.okhttp.** { *; }\n' +
            '-keep class com.android.volley.** { *; }\n' +
            '-keep class com.flurry.** { *; }\n' +
            '-keep class org.apache.** { *; }\n' +
            '-keep class com.applovin.** { *; }\n' +
            '-keep class com.google.android.gms.ads.** { *; }\n' +
            '-keep class com.ironsource.** { *; }\n' +
            '-keep class com.fyber.inneractive.** { *; }\n' +
            '-keep class com.vungle.** { *; }\n' +
            '-keep class com.unity3d.ads.** { *; }\n' +
            '-keep class com.unity3d.services.** { *; }\n' +
            '-keep class com.mintegral.msdk.** { *; }\n' +
            '-keep class com.mbridge.msdk.** { *; }\n' +
            '-keep class com.adcolony.sdk.** { *; }\n' +
            '-keep class com.inmobi.** { *; }\n' +
            '-keep class com.five_corp.** { *; }\n' +
            '-keep class com.bytedance.** { *; }\n' +
            '-keep class com.smaato.** { *; }\n' +
            '-keep class com.safedk.** { *; }\n' +
            '-keep class com.applovin.quality.** { *; }\n')
    }

    @Override
    void configure() throws GradleException {
        // The build type is looked up by the variant's build type name, so every variant sharing
        // that build type receives the same rule file.
        plugin.project.android.buildTypes.getAt(variant.buildType.name).proguardFile(plugin.proguardFile)
    }
}
