package brand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.jaltalin.linkus.libs.utils.NetworkUtils2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import log.Logger;
import result.VoidResult;

/**
 * Watches the phone's network through ConnectivityManager's callbacks and tells its listeners,
 * on the main thread, when the network type changes and when the connection comes or goes.
 * The state is read the way NetworkUtils2 reads it, so it matches what the SDK is told.
 */
public final class NetworkMonitor {

    public static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final List<Function<NetworkState, VoidResult>> typeListeners = new CopyOnWriteArrayList<>();
    private final List<Function<Boolean, VoidResult>> connectedListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private volatile NetworkState currentState = new NetworkState(NetworkState.Type.NONE, false);
    private boolean registered;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            postRefresh();
        }

        @Override
        public void onLost(Network network) {
            postRefresh();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            postRefresh();
        }
    };

    private NetworkMonitor() {
    }

    /**
     * Reads the current state and starts listening. A second call only reads the state again.
     */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        currentState = readState();
        if (registered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Logger.warn("NetworkMonitor: no ConnectivityManager");
            return;
        }
        try {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            manager.registerNetworkCallback(request, callback);
            registered = true;
        } catch (RuntimeException e) {
            Logger.error(e, "NetworkMonitor registerNetworkCallback");
        }
    }

    public boolean isConnected() {
        return currentState.isConnected();
    }

    public NetworkState getCurrentState() {
        return currentState;
    }

    /** Called with the new state whenever the network type changes. */
    public void addTypeListener(Function<NetworkState, VoidResult> listener) {
        typeListeners.add(listener);
    }

    /** Called with true or false whenever the network connects or disconnects. */
    public void addConnectedListener(Function<Boolean, VoidResult> listener) {
        connectedListeners.add(listener);
    }

    private void postRefresh() {
        mainHandler.post(this::refresh);
    }

    /**
     * Compares the network now with the last state and tells the listeners what changed: the type
     * listeners first, then the connection listeners.
     */
    private void refresh() {
        if (context == null) {
            return;
        }
        NetworkState newState = readState();
        NetworkState oldState = currentState;
        currentState = newState;
        if (newState.getType() != oldState.getType()) {
            for (Function<NetworkState, VoidResult> listener : typeListeners) {
                listener.apply(newState);
            }
        }
        if (newState.isConnected() != oldState.isConnected()) {
            for (Function<Boolean, VoidResult> listener : connectedListeners) {
                listener.apply(newState.isConnected());
            }
        }
    }

    private NetworkState readState() {
        int type = NetworkUtils2.getNetworkType(context);
        return new NetworkState(NetworkState.Type.of(type), NetworkUtils2.isNetworkConnected(context));
    }
}
