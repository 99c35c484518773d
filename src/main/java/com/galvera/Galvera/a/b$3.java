package com.galvera.Galvera.a;

import com.galvera.Galvera.communication.http.ApiCallback;

/**
 * After a user is created, repeats verification without creation; the POST reply is not used.
 */
final class b$3 implements ApiCallback {

    final String val$a;
    b$3(String identifier) {
        this.val$a = identifier;
    }

    @Override
    public final void onError(Exception ex) {
        b.access$1200(ex);
    }

    @Override
    public final void onSuccess(Object o) {
        b.access$1600(val$a);
    }

    @Override
    public final void onProgress(long p) {
    }
}
