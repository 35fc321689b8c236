package com.qihoo.gamecenter.sdk.common.security;

/** {@link com.qihoo.gamecenter.sdk.common.crypto.KeyProvider} under this package's name. */
public class KeyProvider extends com.qihoo.gamecenter.sdk.common.crypto.KeyProvider {
	private KeyProvider() {
	}
}
