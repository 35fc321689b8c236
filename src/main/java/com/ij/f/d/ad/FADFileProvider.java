package com.ij.f.d.ad;

import android.net.Uri;
import android.support.v4.content.FileProvider;

/**
 * Hands downloaded APKs to the package installer (authority "&lt;package&gt;.FADFileProvider", paths
 * in res/xml/fad_file_paths.xml). The download service names an APK by its URL's hash, without an
 * extension, so a file of no known type is an APK.
 */
public class FADFileProvider extends FileProvider {
    @Override
    public String getType(Uri uri) {
        String type = super.getType(uri);
        return "application/octet-stream".equals(type) ? "application/vnd.android.package-archive" : type;
    }
}
