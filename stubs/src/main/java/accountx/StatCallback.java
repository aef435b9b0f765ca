package accountx;

/**
 * Stand-in for the host statistics SDK's callback: told when a session is ready to take events.
 */
public interface StatCallback {
    void onReady(StatSession statSession);
}
