/*
 * Lets the user pick a country code from a sectioned list with a sidebar index. onCreate builds a
 * CountryListLoader that, once the main thread is idle, first fills the list from cached JSON and
 * then asks the server for the current list, caching it when it parses. Tapping a country, but not
 * a section header, sends it to the target fragment under the "data" extra and goes back.
 */
package accountx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.CountryListAdapter;
import com.qihoo360.accounts.ui.LoadingDialog;
import com.qihoo360.accounts.ui.widget.Sidebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectFragment extends BaseLoginViewFragment
        implements View.OnClickListener {
    /**
     * countryAdapter starts with no countries; parseCountryList fills it later.
     */
    View rootView;    CountryListAdapter countryAdapter;
    ListView countryList;
    Sidebar sidebar;
    View backButton;
    View loadingView;
    View rightButton;
    TextView titleView;
    CountryListLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_fragment_country_select, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        titleView = (TextView) view.findViewById(R.id.qihoo_accounts_top_title);
        backButton = view.findViewById(R.id.qihoo_accounts_top_back);
        backButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.qihoo_accounts_top_right);
        rightButton.setOnClickListener(this);
        loadingView = view.findViewById(R.id.qihoo_accounts_top_loading);

        String showTitle = getString(R.string.qihoo_accounts_select_countrys_top_title);
        titleView.setText(showTitle);

        countryList = (ListView) rootView.findViewById(R.id.qihoo_accounts_select_country_list);
        sidebar = (Sidebar) rootView.findViewById(R.id.side_bar);
        sidebar.setListView(countryList);
        sidebar.setHeader((TextView) rootView.findViewById(R.id.touch_char));
        // No sections until parseCountryList supplies the names.
        sidebar.setSections(null);
        countryAdapter = new CountryListAdapter(getActivity(), null);
        countryList.setAdapter(countryAdapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {
                CountryCode country = countryAdapter.getCountry(position);
                // Section header rows are the CountryCode items that parseCountryList inserts
                // before each group.
                if (country == null || country.isGroupHeader()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", country);
                // The result goes to the target fragment with its request code and RESULT_OK, then the screen
                // pops.
                android.support.v4.app.Fragment target = getTargetFragment();
                if (target != null) {
                    target.onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, intent);
                }
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values from savedInstanceState overwrite same-named keys of the bundle from getArguments().
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
        // The loader is made in onCreate, but its work is put off until the main queue is idle.
        loader = new CountryListLoader();
        loader.init(args);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.qihoo_accounts_top_back) {
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                getActivity().onBackPressed();
            }
        }
        else if (id == R.id.qihoo_accounts_top_right) {
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                AddAccountActivity activity = (AddAccountActivity) getActivity();
                activity.finishWithAnimation(Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the loading dialog if the network request is still running when the view goes
        // away.
        DialogUtil.dismissDialogSafely(getActivity(), loader.loadingDialog);
    }

    /**
     * Triggers the load and also receives its response as the ApiCallback.
     */
    class CountryListLoader implements ApiCallback {
        LoadingDialog loadingDialog;
        List<String> sectionNames;
        List<CountryCode> countryItems;

        public void loadCountryList() {
            // The dialog is shown only when the cache gave no countries, so a cached list
            // refreshes without blocking the user.
            if (countryItems == null || countryItems.size() <= 0) {
                loadingDialog = LoadingDialogManager.getInstance()
                        .showLoadingDialogWithCallback(getActivity(),
                                8,
                                null);
                loadingDialog.show();
            }
            AccountRequester countryRequester = new AccountRequester(getActivity(),
                    AccountConfig.getInstance(), this);
            Map<String, String> params = new HashMap<String, String>();
            // The language sent comes from a string resource, so the list follows the app's
            // locale.
            params.put("language", getString(R.string.language));
            countryRequester.request("CommonAccount.getSortStateList", params, null, null,
                    AccountApi.ResponseTemplate.RESPONSE_STRING, "data");
        }

        @Override
        public void onError(int errorType, int errorCode, String reason, GenericResponse resp) {
            DialogUtil.dismissDialogSafely(getActivity(), loadingDialog);
            ToastUtil.showToast(
                    getActivity(), ErrorMessages.getErrorMessage(getActivity(), errorType, errorCode, reason));
        }

        @Override
        public void onSuccess(GenericResponse resp) {
            // The cache is written only after parsing succeeds; an exception skips the save and
            // the list stays as before.
            DialogUtil.dismissDialogSafely(getActivity(), loadingDialog);
            String jsondata = resp.getStringValue();
            try {
                parseCountryList(jsondata);
                CountryStore.saveCountryJson(getActivity(), jsondata);
            } catch (Exception ex) {
            }
        }

        public void init(Bundle savedState) {
            sectionNames = new ArrayList<String>();
            countryItems = new ArrayList<CountryCode>();
            // Returning false makes the idle handler run once. The cache is parsed first, and a
            // JSONException from it is ignored so that the network load still runs.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    try {
                        parseCountryList(CountryStore.loadCountryJson(getActivity()));
                    } catch (JSONException e) {
                    }
                    loadCountryList();
                    return false;
                }
            });

        }

        /**
         * Each array entry is a zone with a key and its countries. Zone keys become section names,
         * except the first, which is removed. The flat list puts a header item before each group:
         * zones A with a1, a2 and B with b1 give [A, a1, a2, B, b1] and sections [B].
         */
        void parseCountryList(String countryJson) throws JSONException {
            JSONArray json = new JSONArray(countryJson);
            List<ZoneConfig> zones = new ArrayList<ZoneConfig>();
            sectionNames.clear();
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                ZoneConfig zone = new ZoneConfig();
                zone.parse(item);
                sectionNames.add(zone.getKey());
                zones.add(zone);
            }
            sectionNames.remove(0);
            // countryItems is cleared only after the whole array has parsed, so a JSON error
            // leaves the previous items in place.
            countryItems.clear();
            for (ZoneConfig zone : zones) {
                countryItems.add(new CountryCode(zone.getKey()));
                countryItems.addAll(zone.getZones());
            }
            // The adapter and sidebar are updated only if they exist.
            if (countryAdapter != null) {
                countryAdapter.setCountries(countryItems);
                countryAdapter.notifyDataSetChanged();
            }
            if (sidebar != null) {
                sidebar.setSections(sectionNames);
                sidebar.refresh();
            }
        }
    }
}
