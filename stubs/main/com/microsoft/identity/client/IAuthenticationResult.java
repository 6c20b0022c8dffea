// Stand-in for MSAL (com.microsoft.identity.client), which no registry here serves: the result of a granted sign-in.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    IAccount getAccount();

    String getAccessToken();
}
