/*
 * Reads AndroidManifest.xml as text and checks that its package, versionCode, versionName and
 * C2D_MESSAGE permission match the generated BuildConfig and Manifest constants.
 */
package net.selvalor;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class ManifestTest {
    @Test
    public void manifestSaysWhatTheConstantsSay() throws Exception {
        // The relative path requires the module directory as the working directory.
        String xml = Files.readString(Paths.get("src/main/AndroidManifest.xml"));
        // These are plain substring checks, so the attribute must be spelled exactly, with double
        // quotes.
        assertTrue(xml.contains("package=\"" + BuildConfig.APPLICATION_ID + "\""));
        assertTrue(xml.contains("android:versionCode=\"" + BuildConfig.VERSION_CODE + "\""));
        assertTrue(xml.contains("android:versionName=\"" + BuildConfig.VERSION_NAME + "\""));
        assertTrue(xml.contains("<permission android:name=\"" + Manifest.permission.C2D_MESSAGE + "\""));
    }
}
