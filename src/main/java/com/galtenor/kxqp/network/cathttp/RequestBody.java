package com.galtenor.kxqp.network.cathttp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body that a request writes to the connection.
 */
public interface RequestBody {

    /** The Content-Type header, or null to leave it unset. */
    String contentType();

    void writeTo(OutputStream out) throws IOException;
}
