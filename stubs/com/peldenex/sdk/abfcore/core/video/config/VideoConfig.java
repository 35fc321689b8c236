/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. A video config type, used only as a name.
 */
package com.peldenex.sdk.abfcore.core.video.config;

public class VideoConfig {
}
