// Stand-in for MSAL (com.microsoft.identity.client), which no registry here serves: the error a sign-in call reports.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
