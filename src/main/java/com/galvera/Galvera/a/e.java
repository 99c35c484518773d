package com.galvera.Galvera.a;

/**
 * Result of a.b.a(service, callback): a() when the service is connected, a(Exception) otherwise.
 */
public interface e {
    void a();

    void a(Exception error);
}
