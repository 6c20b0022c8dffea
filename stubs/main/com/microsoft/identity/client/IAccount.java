// Stand-in for MSAL (com.microsoft.identity.client), which no registry here serves: a signed-in account.
package com.microsoft.identity.client;

public interface IAccount {
    String getUsername();
}
