/*
 * Rewrites request URLs so a configured server can stand in for the fixed placeholder hosts.
 * resolve reads the property on every call and returns the URL unchanged unless the property is
 * non-empty and the URL's host is one of HOSTS.
 */
package accountx;

import java.net.URI;

/**
 * The setting account.server (a system property such as http://127.0.0.1:8089). When set, it
 * replaces the scheme and authority of the placeholder hosts the code names for its servers;
 * unset, the code's own hosts stand.
 */
public class ServerAddress {

    private static final String[] HOSTS = {"passport.example", "report.passport.example", "sdk.numberauth.example", "collect.logs.example"};

    public static String resolve(String url) {
        String server = System.getProperty("account.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        URI uri = URI.create(url);
        for (String host : HOSTS) {
            // Compared with the parsed host only, so a port or user-info in the URL does not
            // prevent a match, but an unlisted subdomain does.
            if (host.equals(uri.getHost())) {
                String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
                return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
            }
        }
        return url;
    }
}
