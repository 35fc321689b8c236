package com.ij.f.d.ad;

import android.support.v4.content.FileProvider;

/**
 * Hands downloaded APKs to the package installer (authority "&lt;package&gt;.FADFileProvider", paths
 * in res/xml/fad_file_paths.xml).
 */
public class FADFileProvider extends FileProvider {
}
