// Stand-in for vivo push's VivoPushException (com.vivo.push.util), which no registry here serves: raised when the
// push client cannot be initialised.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
