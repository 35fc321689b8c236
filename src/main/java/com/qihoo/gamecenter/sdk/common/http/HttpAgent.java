/*
 * Contract for GET and POST calls that take an encode key and a cookie string and return the
 * response text.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.util.HashMap;

public interface HttpAgent {


    String get(
            String url,
            String encode,
            String cookie);

    String post(
            HashMap postMap,
            String url,
            String encode,
            String cookie);

}
