// Stand-in for the Sony Ericsson application manager's com.sonyericsson.ams.NoSuchApplicationException
// (not on MicroEmulator's class path): thrown when no installed suite has the given name and vendor.
package com.sonyericsson.ams;

public class NoSuchApplicationException extends RuntimeException {

    public NoSuchApplicationException(String message) {
        super(message);
    }
}
