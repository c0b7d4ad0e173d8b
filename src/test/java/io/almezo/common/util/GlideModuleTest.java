/*
 * Parses the test application's manifest the same way Glide does at startup, and passes if any
 * declared module is a GlideConfigModule.
 */
package io.almezo.common.util;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Glide 3 finds the app's cache settings through the manifest's GlideModule meta-data. */
@RunWith(RobolectricTestRunner.class)
public class GlideModuleTest {
    @Test
    public void manifestDeclaresGlideConfigModule() {
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        boolean found = false;
        // The result is OR-ed over every module, so other modules and their order don't matter.
        for (GlideModule m : modules) found |= m instanceof GlideConfigModule;
        assertTrue(found);
    }
}
