package accountx;

/**
 * Can't be subclassed, and its only constructor is protected.
 */
public final class DefaultImageRequest extends ImageRequest {
  protected DefaultImageRequest() {
    super(emptyBuilder());
  }

  // Request2 needs a builder with a url, so the default request starts from an empty one.
  private static ImageRequest.Builder emptyBuilder() {
    ImageRequest.Builder builder = new ImageRequest.Builder();
    builder.setUrl("");
    return builder;
  }
}
