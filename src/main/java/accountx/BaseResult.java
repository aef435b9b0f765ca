package accountx;

/**
 * Common view of network results. ProgressResult is the one result type that does not extend it.
 */
public abstract class BaseResult {
    public abstract xt getHeaders();

    public abstract HttpLoader.ResponseMode getSource();
}
