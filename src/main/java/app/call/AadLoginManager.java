/*
 * Signs the user in through the MSAL single-account client, then uses the resulting token to list
 * applications from Microsoft Graph and looks for one whose web redirect URI carries the
 * collaboration callback path. The host part of that URI is stored as pbxidentify on a new account
 * model, and the model is handed to the login presenter. initMsalAppAsync must finish creating the
 * client first, because login returns silently while the client is null. The client, the cached
 * MSAL account and the Volley queue live on the shared singleton, so later logins reuse the
 * signed-in account and the queue.
 */
package app.call;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ICurrentAccountResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.jaltalin.linkus.business.login.LoginPresenterImpl;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.AccountModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.manager.ErrorReporter;
import app.task.TaskPoolManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import log.Logger;

public class AadLoginManager {
    /**
     * Presenter that receives the finished account model; it is set on every login call, even one
     * that then returns early.
     */
    private LoginPresenterImpl loginPresenter;
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * MSAL account read at init or taken from the last successful authentication; while it is set,
     * login uses acquireToken instead of signIn, and logout clears it.
     */
    private IAccount account;
    /**
     * Created on the first Graph request from the application context and reused afterwards.
     */
    private RequestQueue requestQueue;

    /**
     * Written once under the class lock; volatile makes the double-checked read in getInstance see
     * a fully built instance.
     */
    private static volatile AadLoginManager instance;

    public static AadLoginManager getInstance() {
        if (instance == null) {
            synchronized (AadLoginManager.class) {
                if (instance == null) {
                    instance = new AadLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Interactive token request for the application-read scope, used when an account is already
     * cached; it does nothing before the client exists.
     */
    private void acquireToken(BaseActivity activity) {
        if (msalApp == null) {
            return;
        }
        msalApp.acquireToken(activity, getApplicationScopes(), createAuthCallback(activity));
    }

    /**
     * One callback serves both signIn and acquireToken. Only onSuccess continues the flow; onError
     * and onCancel just log, and no progress dialog has been opened by then.
     */
    private AuthenticationCallback createAuthCallback(BaseActivity activity) {

        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Logger.debug("Successfully authenticated");
                account = authenticationResult.getAccount();

                AccountModel accountModel = new AccountModel();
                accountModel.setLoginMode("lcs");
                accountModel.setLoginName(authenticationResult.getAccount().getUsername());

                // This dialog is closed below only on failure branches, each of which also shows
                // the same failure toast.
                activity.showLargeProgressDialog(R.string.login_logging);

                sendGraphRequest(authenticationResult, activity, "https://graph.microsoft.com/v1.0/applications",
                        response -> {
                            String json = response.toString();
                            Logger.debug("getAADCallback onResponse:" + json);
                            // The whole response is first checked for the callback path in both
                            // forms, because JSONObject.toString escapes each slash as \/ while
                            // raw text may not; a response without the path fails here.
                            if (TextUtils.isEmpty(json)
                                    || !(json.contains("\\/integration\\/callback\\/api\\/collaboration\\/azureactivedirectory\\/")
                                    || json.contains("/integration/callback/api/collaboration/azureactivedirectory/"))) {
                                activity.showToast(R.string.cti_faild);
                                activity.closeProgressDialog();
                                Logger.info("getAADCallback json is null or invalid");
                                return;
                            }
                            try {
                                boolean isFound = false;
                                // getJSONArray throws when "value" is missing, which lands in the
                                // catch below and reports failure.
                                JSONArray jsonArray = response.getJSONArray("value");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        // Applications whose JSON lacks the callback path are
                                        // skipped without reading their fields.
                                        if (!jsonObject.toString().contains("\\/integration\\/callback\\/api\\/collaboration\\/azureactivedirectory\\/")
                                                && !jsonObject.toString().contains("/integration/callback/api/collaboration/azureactivedirectory/")) {
                                            continue;
                                        }
                                        // A matching application without a "web" object or
                                        // "redirectUris" array throws JSONException, which ends
                                        // the whole scan with the failure toast instead of moving
                                        // to the next application.
                                        JSONObject weObject = jsonObject.getJSONObject("web");
                                        JSONArray redirectUrisArray = weObject.getJSONArray("redirectUris");
                                        if (redirectUrisArray == null || redirectUrisArray.length() <= 0) {
                                            continue;
                                        }
                                        isFound = false;
                                        for (int j = 0; j < redirectUrisArray.length(); j++) {
                                            String url = redirectUrisArray.get(j).toString();
                                            if (url.contains("/integration/callback/api/collaboration/azureactivedirectory/")) {
                                                String pbxidentify = url.replace("https://", "")
                                                        .replace("/integration/callback/api/collaboration/azureactivedirectory/", "");
                                                accountModel.setPbxidentify(pbxidentify);
                                                accountModel.setLoginType(4);
                                                // Only the first matching URI of the first matching
                                                // application is used; both loops stop right after
                                                // this call.
                                                loginPresenter.login(activity, accountModel, false, false);
                                                isFound = true;
                                                break;
                                            }
                                        }
                                        if (isFound) {
                                            break;
                                        }
                                    }
                                }
                                // isFound stays false when the list is empty or no redirect URI
                                // contains the path.
                                if (!isFound) {
                                    activity.showToast(R.string.cti_faild);
                                    activity.closeProgressDialog();
                                    Logger.info("getAADCallback no matching redirect uri");
                                }
                            } catch (JSONException e) {
                                activity.showToast(R.string.cti_faild);
                                activity.closeProgressDialog();
                                Logger.error(e, "getAADCallback json");
                            }
                        },
                        error -> {
                            activity.showToast(R.string.cti_faild);
                            activity.closeProgressDialog();
                            Logger.error(error, "getAADCallback Volley get url onErrorResponse");
                        });

            }

            @Override
            public void onError(MsalException exception) {
                Logger.error(exception, "getAADCallback");
            }

            @Override
            public void onCancel() {
                Logger.info("getAADCallback User cancelled login.");
            }
        };
    }

    /**
     * Runs on the task pool through initMsalAppAsync, since creating the client and
     * getCurrentAccount are blocking MSAL calls. Failures are reported and swallowed, leaving
     * msalApp null or account unset; the finally block always removes the pool's SDK task entry.
     * Returns null only to fit the Callable shape of the FutureTask.
     */
    private Void initMsalApp(final BaseActivity activity) throws Exception {
        try {
            msalApp = PublicClientApplication.createSingleAccountPublicClientApplication(activity, R.raw.auth_config_single_account);

            if (msalApp != null) {
                ICurrentAccountResult result = msalApp.getCurrentAccount();
                if (result != null) {
                    // Restores an account signed in earlier, so the next login skips the
                    // interactive sign-in.
                    account = result.getCurrentAccount();
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "LoginByAADManager init");
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        return null;
    }

    public void initMsalAppAsync(final BaseActivity activity) {
        // Submission returns at once, so msalApp may still be null when login is called shortly
        // after.
        FutureTask futureTask = new FutureTask(() -> initMsalApp(activity));
        TaskPoolManager.getInstance().submitDataSync(futureTask);
    }

    /**
     * Checks run in order network, client, presenter; only the network failure gives the user
     * feedback, the other two return silently.
     */
    public void login(BaseActivity activity, LoginPresenterImpl loginPresenter) {
        this.loginPresenter = loginPresenter;
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.nonetworktip_error);
            return;
        }

        if (msalApp == null) {
            return;
        }

        if (loginPresenter == null) {
            return;
        }

        // A cached account goes straight to a token request for the application scope; otherwise
        // signIn requests only the user.read scope.
        if (account != null) {
            acquireToken(activity);
        } else {
            msalApp.signIn(activity, null, getLoginScopes(), createAuthCallback(activity));
        }
    }

    /**
     * Returns false when the client is missing, no account is cached, or signOut throws.
     */
    public boolean logout() {
        if (msalApp == null || account == null) {
            return false;
        }
        try {
            // The account is cleared before signOut, so it stays cleared even if signOut fails.
            account = null;
            return msalApp.signOut();
        } catch (MsalException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lower-cases and splits on spaces, so "user.read" becomes the one-element array
     * ["user.read"].
     */
    private String[] getLoginScopes() {
        return "user.read".toLowerCase().split(" ");
    }

    /**
     * Likewise yields the one-element array ["application.read.all"].
     */
    private String[] getApplicationScopes() {
        return "Application.Read.All".toLowerCase().split(" ");
    }

    /**
     * Sends an authenticated GET; with a null or empty access token it returns without calling
     * either listener.
     */
    private void sendGraphRequest(IAuthenticationResult authenticationResult, Context context, String url,
            @NonNull Response.Listener<JSONObject> listener, @NonNull Response.ErrorListener errorListener) {
        if (authenticationResult == null || authenticationResult.getAccessToken() == null || authenticationResult.getAccessToken().length() == 0) {
            Logger.info("authenticationResult is null");
            return;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("key", "value");
        } catch (Exception e) {
            Logger.debug("Failed to put parameters: " + e.toString());
        }

        // The anonymous subclass supplies headers per request, reading the token from the result
        // each time getHeaders runs.
        Request request = new JsonObjectRequest(Request.Method.GET, url, parameters, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authenticationResult.getAccessToken());
                // ConsistencyLevel eventual is the header Microsoft Graph requires for its
                // advanced queries.
                headers.put("ConsistencyLevel", "eventual");
                return headers;
            }
        };

        Logger.debug("Adding HTTP GET to Queue, Request: " + request.toString());

        // 3000 ms timeout and one retry; with multiplier 1.0 the retry's timeout grows by 3000 ms
        // to 6000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));

        requestQueue.add(request);
    }
}
