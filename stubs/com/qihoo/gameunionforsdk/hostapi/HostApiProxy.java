package com.qihoo.gameunionforsdk.hostapi;

/** Stand-in for the game-union plugin: keeps the host's API for the plugin to call. */
public class HostApiProxy {
	private static final HostApiProxy instance = new HostApiProxy();
	private IHostApi hostApi;

	public static HostApiProxy getInstance() {
		return instance;
	}

	public void init(IHostApi hostApi) {
		this.hostApi = hostApi;
	}

	public IHostApi getHostApi() {
		return hostApi;
	}
}
