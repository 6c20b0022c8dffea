// Stand-in for MSAL (com.microsoft.identity.client), which no registry here serves. Creating the app works, but
// Microsoft's sign-in service cannot be reached from here: no account is signed in, and every sign-in or token
// request fails through the callback's onError with an MsalException. Sign-in is never granted.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalException;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    private PublicClientApplication() {
    }

    public static ISingleAccountPublicClientApplication createSingleAccountPublicClientApplication(
            Context context, int configFileResourceId) throws InterruptedException, MsalException {
        return new PublicClientApplication();
    }

    @Override
    public ICurrentAccountResult getCurrentAccount() {
        // Nobody was ever signed in, so there is no current account.
        return () -> null;
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        callback.onError(new MsalException("Microsoft sign-in is not available"));
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        callback.onError(new MsalException("Microsoft sign-in is not available"));
    }

    @Override
    public boolean signOut() {
        // No account is ever signed in, so there is nothing to sign out.
        return false;
    }
}
