/*
 * Base for the classes that configure one variant of the Android project.
 */
package com.safedk.gradleplugin.configurators

import com.safedk.gradleplugin.GradlePlugin

import org.gradle.api.GradleException

abstract class ConfiguratorBase {
    GradlePlugin plugin
    def variant

    ConfiguratorBase(GradlePlugin plugin, Object variant) {
        this.plugin = plugin
        this.variant = variant
    }

    abstract void configure() throws GradleException
}
