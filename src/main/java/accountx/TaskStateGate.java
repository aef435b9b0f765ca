package accountx;

/**
 * canEnter reports whether targetState may be entered; enter moves to newState.
 */
public interface TaskStateGate {

    boolean canEnter(int targetState);

    void enter(int newState);
}
