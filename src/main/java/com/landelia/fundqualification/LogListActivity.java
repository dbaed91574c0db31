/*
 * Lists a mission's practice records and opens a review of the chosen one. loadLogs sends request
 * code 13 with the token and map id, and the reply becomes PracticeRecord items in a
 * PassRecordAdapter. If that request fails, a failure view is shown that offers a reload. Tapping
 * a record sends request code 25 with its log id and question ids. The reply's questions are
 * matched with the user's saved answers, passed on through AppUtils, and shown in
 * MistakeExplainActivity with FROM_TYPE 7.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.PassRecordAdapter;
import com.landelia.fundqualification.model.PracticeRecord;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    private PassRecordAdapter adapter;
    private long missionId;
    /**
     * Records from the last code 13 reply. It stays null until then, which onItemClick checks
     * before reading it.
     */
    private List logs;
    /**
     * Maps question id to QuestionAnswer for the last code 25 reply.
     */
    private LongSparseArray questionsById;
    private void cacheQuestions(JSONArray outqArray){
        // A null array leaves the previous map in place. Otherwise the map is rebuilt, and a
        // repeated id keeps the later question.
        if (outqArray != null) {
            questionsById = new LongSparseArray();
            for (int i = 0; i < outqArray.length(); i++) {
                JSONObject item = outqArray.optJSONObject(i);
                QuestionAnswer question = new QuestionAnswer(item);
                questionsById.put(question.getQuestionId(), question);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_record);
        initTitleBar();
        enableHomeUp();
        listView = (ListView) findViewById(R.id.pass_listview);
        // Read as an int extra with default 0, then widened to the long field.
        missionId = getIntent().getIntExtra("MISSION_ID", 0);
        adapter = new PassRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadLogs();
    }

    private void loadLogs() {
        try {
            JSONObject data = new JSONObject();
            data.put("token", UserSession.getInstance().getToken());
            data.put("map_id", missionId);
            CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                    13,
                    data, this, this);
            // showLoading receives the request before it is queued.
            showLoading(request);
            RequestManager.getInstance().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_reload:
                loadLogs();
                break;
        }
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject)result);
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        // Unlike the other activities here, the base handler runs before the code-specific
        // branches.
        super.handleResponse(request, result);

        switch (request.getCode()) {
            case 13:
                if (result != null) {
                    // The list is rebuilt on each reply. A missing "logs" array gives an empty
                    // list, and entries that fail to parse are skipped.
                    logs = new ArrayList();
                    JSONArray array = result.optJSONArray("logs");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object;
                        try {
                            object = array.getJSONObject(i);
                            PracticeRecord item = new PracticeRecord(object);
                            logs.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("datas.size", "(Record)"+logs.size());
                    adapter.setItems(logs);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 25:{
                try{
                    JSONObject jsonobj = result.optJSONObject("log");
                    JSONArray outqArray=result.optJSONArray("questions");
                    cacheQuestions(outqArray);
                    // The order and the user's answers come from log.data.questions, while the
                    // question content comes from the top-level questions cached just above. Each
                    // entry is matched by its "id".
                    JSONArray questions=result.optJSONObject("log").optJSONObject("data").optJSONArray("questions");
                    List<QuestionAnswer> list=new ArrayList<QuestionAnswer>();
                    for(int i=0;i<questions.length();i++){
                        JSONObject object = questions.getJSONObject(i);
                        QuestionAnswer q=(QuestionAnswer)questionsById.get(object.optLong("id"));
                        // The user's answer is set on the cached QuestionAnswer itself before it
                        // is added to the list.
                        q.setUserAnswer(object.optString("answer"));
                        list.add(q);
                    }
                    AppUtils.getInstance().saveCourses(list);
                    MobclickAgent.onEvent(this, "LogListToExplain");
                    Intent anlyseIntent = new Intent(this, MistakeExplainActivity.class);
                    anlyseIntent.putExtra("MISSION_ID", jsonobj.optInt("map_id"));
                    anlyseIntent.putExtra("FROM_TYPE", 7);
                    anlyseIntent.putExtra("LEVEL_ID", jsonobj.optJSONObject("data").optInt("level_id"));
                    this.startActivity(anlyseIntent);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        switch (request.getCode()) {
            case 13:{
                // Only a failed code 13 request switches the list to the failure view, whose
                // reload button calls loadLogs again.
                listView.setEmptyView(findViewById(R.id.empty_view_fail));
                findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
            break;
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        // Ignores taps before the records have loaded and positions beyond the list.
        if (logs != null && position < logs.size()) {
            PracticeRecord log = (PracticeRecord) logs.get(position);

            JSONObject data = new JSONObject();
            try {
                data.put("token", UserSession.getInstance().getToken());
                data.put("log_id", log.getId());
                JSONArray array = new JSONArray();

                for (int i = 0; i < log.getQuestionIds().length; i++) {
                    array.put(log.getQuestionIds()[i]);
                }
                data.put("question_ids", array);
                // Sent with Request.Method.POST, unlike the code 13 request, which passes no
                // method.
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                        Request.Method.POST,
                        25,
                        data, this, this);
                showLoading(request);
                RequestManager.getInstance().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
