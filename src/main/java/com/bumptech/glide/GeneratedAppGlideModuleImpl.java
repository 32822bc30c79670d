/*
 * Serves as the app's Glide module entry point. It creates one SvgModule and passes options,
 * component registration and the manifest-parsing choice on to it. It excludes no other modules
 * and supplies the factory that creates request managers.
 */
package com.bumptech.glide;

import android.content.Context;

import bo.oei.lenguas.lenguas.helpers.svg.SvgModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class Glide's annotation processor generates for an app module.
 * Glide loads it by this exact name through reflection and hands every call on to SvgModule.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final SvgModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        // One SvgModule per instance, created with this object; every delegated call goes to that
        // same instance.
        appGlideModule = new SvgModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no module is excluded.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // Returns a new factory on each call; the factory keeps no state.
        return new GeneratedRequestManagerFactory();
    }
}
