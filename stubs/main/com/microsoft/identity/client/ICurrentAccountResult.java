// Stand-in for MSAL (com.microsoft.identity.client), which no registry here serves: the account signed in before,
// if any.
package com.microsoft.identity.client;

public interface ICurrentAccountResult {
    IAccount getCurrentAccount();
}
