// Stand-in for HMS Core's ApiException (com.huawei.hms.common), which no registry here serves: the error an HMS call raises.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
