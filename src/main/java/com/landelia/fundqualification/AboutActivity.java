/*
 * Shows a list of key/value info items taken from the account held by AppUtils, and copies an
 * item's value to the clipboard on a long press. onCreate sets up the list and adapter first. If
 * no account is loaded yet, it requests the startup configuration, and onResponse later passes the
 * reply to handleResponse, which reads the items and fills the list. populateList uses the adapter
 * created in onCreate, so it must not run before that.
 */
package com.landelia.fundqualification;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.landelia.fundqualification.adapter.AboutAdapter;
import com.landelia.fundqualification.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
    private ListView listView;
    private JSONArray infoArray;
    private AboutAdapter adapter;

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        // Any response triggers a refill, but only once an account is present; without one the
        // list is left as it was.
        if (AppUtils.getInstance().getAccount() != null) {
            infoArray = AppUtils.getInstance().getAccount().getAboutItems();
            populateList();
        }
    }

    private void populateList() {
        if (infoArray != null) {
            try {
                // Copies the JSONArray into a plain list for the adapter; because setItems runs
                // after the loop, a JSONException part way through leaves the adapter's current
                // items unchanged.
                ArrayList items = new ArrayList();
                for (int i = 0; i < this.infoArray.length(); i++)
                    items.add(this.infoArray.getJSONObject(i));
                this.adapter.setItems(items);
                this.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();
        enableHomeUp();
        TextView versionView = (TextView) findViewById(R.id.version);
        versionView.setText("v" + AppUtils.getInstance().getVersionName());
        this.listView = ((ListView) findViewById(R.id.listview));
        this.listView.setOnItemLongClickListener(this);
        this.adapter = new AboutAdapter(this);
        this.listView.setAdapter(this.adapter);
        // Without an account the list stays empty until the startup configuration response reaches
        // handleResponse.
        if (AppUtils.getInstance().getAccount() == null) {
            requestStartupConfig(false);
            return;
        }
        this.infoArray = AppUtils.getInstance().getAccount().getAboutItems();
        populateList();
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        JSONObject item = (JSONObject) this.adapter.getItem(position);
        // optString returns an empty string for a missing key, so an item without "value" copies
        // empty text instead of throwing.
        String label = item.optString("key");
        String value = item.optString("value");
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, value));
        showToast(R.string.copied_to_clipboard);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }
}
