package com.galvera.Galvera.communication.http;

/**
 * An ApiCallback whose onSuccess receives the reply body as an open InputStream.
 */
public interface ResourceCallback extends ApiCallback {
}
