package com.qihoo.gameunionforsdk.hostapi;

/** Stand-in for the game-union plugin: a web page frame the host makes for the plugin. */
public interface IGameUnionPluginWebView {
}
