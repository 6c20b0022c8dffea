/*
 * Checks runtime permissions through ContextCompat against one context kept for the checker's
 * lifetime.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether Android runtime permissions are granted to the app.
 */
public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context when there is one, else the given context as it is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean hasPermission(String permission) {
        // Any result but PERMISSION_GRANTED gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
