package accountx;

/**
 * @Name:       BackHandler
 */
public interface BackHandler {
    /**
     * 处理返回操作
     *
     * @return 已处理返回 true
     */
    public boolean handleBack();
}
