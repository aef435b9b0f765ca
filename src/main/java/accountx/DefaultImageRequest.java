package accountx;

/**
 * Can't be subclassed, and its only constructor is protected.
 */
public final class DefaultImageRequest extends ImageRequest {
  protected DefaultImageRequest() {
    super(null);
  }
}
