// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient), which no registry serves here.
// Written from the app's calls: it holds the callback and status types that the client API uses;
// the calls themselves are on io.rong.imkit.RongIMClientWrapper.
package io.rong.imlib;

/**
 * Callback, error and connection-status types of the chat client.
 */
public class RongIMClient {

    private RongIMClient() {
    }

    /** Why a call failed. */
    public enum ErrorCode {
        /** The discussion id is not known to this client. */
        DISCUSSION_NOT_FOUND("discussion not found"),
        /** The network is not available (RongIM.simulateOffline). */
        RC_NET_UNAVAILABLE("network unavailable");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Result of a call that yields a value. */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of a call that yields nothing. */
    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of RongIM.connect: onSuccess gets the connected user id. */
    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told of every change of the connection. */
    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED,
            /** The same user connected elsewhere; this client is offline. */
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }
}
