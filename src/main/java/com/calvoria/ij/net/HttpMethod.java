/*
 * Request methods: HttpRequest2 opens POST via connectPost and anything else via connectGet.
 */
package com.calvoria.ij.net;

public enum HttpMethod {
    GET, POST
}
