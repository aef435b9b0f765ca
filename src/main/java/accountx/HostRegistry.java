/*
 * Exposes one process-wide object that answers both host and theme queries by forwarding each call
 * to a pluggable Host and Theme. A holder class builds the singleton lazily, and its static
 * initializer installs PluginHost, RemoteTheme and BrowserChannelDemand in that order, so the
 * first getInstance call returns a fully wired registry. The fluent setters can swap the Host or
 * Theme later; every forwarding method reads the current field, so a replacement takes effect on
 * the next call.
 */
package accountx;

import android.os.Bundle;

import com.qihoo.browser.host.inferfaces.ChannelDemand;
import com.qihoo.browser.host.inferfaces.Host;
import com.qihoo.browser.host.inferfaces.Theme;

/**
 * 主工程使用的host注册器，可以通过{@link HostRegistry#getInstance()}方法获取实例，也可以使用实现了
 * {@link Host}接口的自定义类来替换{@link #host}对象
 *
 */
public class HostRegistry implements Host, Theme {
    /**
     * Target of every Host method; all of them dereference it, so it must be set before any query.
     */
    private Host host;
    /**
     * Target of the Theme methods; setHost overwrites it when the new host also implements Theme.
     */
    private Theme theme;
    private ChannelDemand channelDemand;

    private HostRegistry() {
    }

    /**
     * The JVM initializes this class on its first access in getInstance, which makes creation lazy
     * and thread-safe without explicit locking.
     */
    private static final class InstanceHolder {
        private static final HostRegistry INSTANCE = new HostRegistry();

        static {
            // setTheme runs after setHost, so RemoteTheme stays in place even if the installed
            // host also implemented Theme.
            INSTANCE.setHost(new PluginHost())
                    .setTheme(new RemoteTheme())
                    .setChannelDemand(new BrowserChannelDemand());
        }
    }

    /**
     * 获取单例实例
     *
     * @return 单例
     */
    public static HostRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so the channel demand can only be set while the holder initializes.
     */
    private HostRegistry setChannelDemand(ChannelDemand channelDemand) {
        this.channelDemand = channelDemand;
        return this;
    }

    /**
     * 设置 Host 实现类，若其同时实现了 Theme 接口，也一并作为 theme 实现类
     *
     * @param host 主工程的部分内容需要通过此接口来获取，部分内容需要在主工程内实现，并在此处将实例类设置进来
     * @return 返回当前对象（设计模式：Builder）
     */
    public HostRegistry setHost(Host host) {
        this.host = host;
        // A host that also implements Theme replaces the current theme; calling setTheme
        // afterwards is how a separate theme is kept.
        if (host instanceof Theme) {
            this.setTheme((Theme) host);
        }
        return this;
    }

    /**
     * 设置 theme 实现类
     *
     * @param theme 主工程的主题夜间模式相关实现类
     * @return 返回当前对象（设计模式：Builder）
     */
    public HostRegistry setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public ChannelDemand getChannelDemand() {
        return channelDemand;
    }

    /**
     * Each Host method below only forwards to host, so values, defaults and failure handling come
     * entirely from the installed implementation.
     */
    @Override
    public int getResourceId(int identity) {
        return host.getResourceId(identity);
    }

    @Override
    public String getM1() {
        return host.getM1();
    }

    @Override
    public String getM2() {
        return host.getM2();
    }

    @Override
    public String getAAid() {
        return host.getAAid();
    }

    @Override
    public String getAID() {
        return host.getAID();
    }

    @Override
    public String getUUID() {
        return host.getUUID();
    }

    @Override
    public String getBid() {
        return host.getBid();
    }

    @Override
    public String getOAID() {
        return host.getOAID();
    }

    @Override
    public String getIMEI() {
        return host.getIMEI();
    }

    @Override
    public String getAndroidId() {
        return host.getAndroidId();
    }

    @Override
    public BuildType getHostBuildType() {
        return host.getHostBuildType();
    }

    @Override
    public BuildFlavor getHostFlavor() {
        return host.getHostFlavor();
    }

    @Override
    public int getHostVersionCode() {
        return host.getHostVersionCode();
    }

    @Override
    public String getHostVersionName() {
        return host.getHostVersionName();
    }

    @Override
    public Bundle getHostMetaData() {
        return host.getHostMetaData();
    }

    @Override
    public String getChannel() {
        return host.getChannel();
    }

    @Override
    public String getVerifyId() {
        return host.getVerifyId();
    }

    @Override
    public String getHostQdasKey() {
        return host.getHostQdasKey();
    }

    @Override
    public boolean isHostLogEnable() {
        return host.isHostLogEnable();
    }

    /**
     * Theme calls forward to theme, which is by default a RemoteTheme that answers over a binder.
     */
    @Override
    public int getNightModeBrightnessValue() {
        return theme.getNightModeBrightnessValue();
    }

    @Override
    public String getThemeColor() {
        return theme.getThemeColor();
    }

    @Override
    public boolean isNightMode() {
        return theme.isNightMode();
    }

    @Override
    public void setNightModeBrightnessValue(int value) {
        theme.setNightModeBrightnessValue(value);
    }

    @Override
    public void setThemeMode(int mode, String themeColor) {
        theme.setThemeMode(mode, themeColor);
    }
}
