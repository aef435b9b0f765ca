/*
 * Hands out account service entries one at a time and removes each from the caller's list as it is
 * returned, so repeated pickNext calls walk through every candidate. Named pending packages are
 * tried first, in their given order. After that, the choice goes to the earliest nonzero
 * firstSeen, then the earliest nonzero lastUpdated, then the earliest lastChecked. The constructor
 * builds a map from package name to entry. When includeSelf is false, it also drops the app's own
 * package from the list, the map and the pending names. The list passed in is mutated directly, so
 * it is consumed by the selection.
 */
package accountx;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSelector {
    /**
     * A null value marks a package that was already handed out or excluded, so lookups from
     * pending names skip it.
     */
    private Map<String, ServiceCache.ServiceEntry<AccountServiceInfo>> serviceMap;
    private List<ServiceCache.ServiceEntry<AccountServiceInfo>> services;
    /**
     * A private copy, so removing names here leaves the caller's list untouched.
     */
    private List<String> pendingPackages = new ArrayList<>();
    private boolean includeSelf = true;
    private Context context;

    public ServiceSelector(Context context,
            List<ServiceCache.ServiceEntry<AccountServiceInfo>> services,
            List<String> pendingPackages) {
        this(context, services, pendingPackages, true);
    }

    public ServiceSelector(Context context,
            List<ServiceCache.ServiceEntry<AccountServiceInfo>> services,
            List<String> pendingPackages, boolean includeSelf) {
        init(context, services, pendingPackages, includeSelf);
    }

    private void init(Context context,
            List<ServiceCache.ServiceEntry<AccountServiceInfo>> services,
            List<String> pendingPackages, boolean includeSelf) {
        serviceMap = new HashMap<>();
        this.services = services;
        if (pendingPackages != null) {
            this.pendingPackages.addAll(pendingPackages);
        }
        this.includeSelf = includeSelf;
        this.context = context;
        // A null services list is treated as empty here, which leaves the map empty.
        for (ServiceCache.ServiceEntry<AccountServiceInfo> v : services != null ? services : new ArrayList<ServiceCache.ServiceEntry<AccountServiceInfo>>()) {
            serviceMap.put(v.service.packageName, v);
        }
        if (!this.includeSelf) {
            if (services != null) {
                // If the own package has no entry, get returns null and nothing is removed.
                services.remove(serviceMap.get(context.getPackageName()));
            }
            // Mapping to null instead of removing the key keeps the own package from being
            // returned through a pending name.
            serviceMap.put(context.getPackageName(), null);
            this.pendingPackages.remove(context.getPackageName());
        }
    }

    public ServiceCache.ServiceEntry<AccountServiceInfo> pickNext() {
        if (services == null) {
            return null;
        }
        if (services.size() == 0) {
            return null;
        }
        ServiceCache.ServiceEntry<AccountServiceInfo> nextService = null;
        if (pendingPackages != null) {
            while (nextService == null && pendingPackages.size() > 0) {
                // Each pending name is consumed whether or not it maps to an entry. Its map slot
                // is nulled, so this path cannot return it twice.
                final String packageName = pendingPackages.remove(0);
                nextService = serviceMap.get(packageName);
                serviceMap.put(packageName, null);
                if (nextService != null) {
                    break;
                }
            }
        }

        if (nextService != null) {
            // Removing it from services keeps the timestamp scan below from returning the same
            // entry later.
            services.remove(nextService);
            return nextService;
        }

        ServiceCache.ServiceEntry<AccountServiceInfo> selected1st = null;
        ServiceCache.ServiceEntry<AccountServiceInfo> selectedLastUpdated = null;
        ServiceCache.ServiceEntry<AccountServiceInfo> selectedLastChecked = null;
        // Each of the three picks keeps the smallest nonzero timestamp and treats 0 as unknown. It
        // starts with the first entry, then switches to any entry whose value is nonzero and
        // either smaller or replacing a current 0. For firstSeen values 0, 50 and 20, the pick
        // goes 0, then 50, then 20.
        for (ServiceCache.ServiceEntry<AccountServiceInfo> v : services) {
            if (selected1st == null ||
                            v.service.firstSeen != 0
                                    && (v.service.firstSeen < selected1st.service.firstSeen || selected1st.service.firstSeen == 0)) {
                selected1st = v;
            }
            if (selectedLastUpdated == null ||
                            v.service.lastUpdated != 0
                                    && (v.service.lastUpdated < selectedLastUpdated.service.lastUpdated || selectedLastUpdated.service.lastUpdated == 0)) {
                selectedLastUpdated = v;
            }

            if (selectedLastChecked == null ||
                            v.service.lastChecked != 0
                                    && (v.service.lastChecked < selectedLastChecked.service.lastChecked || selectedLastChecked.service.lastChecked == 0)) {
                selectedLastChecked = v;
            }
        }

        // Services is non-empty here, so all three picks are non-null. If every firstSeen is 0,
        // lastUpdated decides. If that is also all 0, the lastChecked pick is used, which is
        // simply the first entry when all its values are 0 too.
        if (selected1st.service.firstSeen != 0) {
            services.remove(selected1st);
            return selected1st;
        }

        if (selectedLastUpdated.service.lastUpdated != 0) {
            services.remove(selectedLastUpdated);
            return selectedLastUpdated;
        }

        services.remove(selectedLastChecked);
        return selectedLastChecked;
    }
}
