/*
 * Groups three public long counters that start at zero. getInstance lazily creates one shared
 * instance, and the public constructor also allows separate ones.
 */
package accountx;

public class UsageCounter
{
    private static UsageCounter instance;

    public long bytesSent;
    public long lastSmsSendTime;
    public long sampleCount;

    public UsageCounter() {
        bytesSent = 0;
        lastSmsSendTime = 0;
        sampleCount = 0;
    }

    public static UsageCounter getInstance() {
        if (instance == null) {
            instance = new UsageCounter();
        }
        return instance;
    }
}
