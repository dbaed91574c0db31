/*
 * Lists exam score rows, each a JSON object with a type, a total score and the user's score, and
 * shows the type with the total, the score and the percentage.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;

import org.json.JSONObject;

/**
 * 模考结果适配器
 */
public final class ExamResultAdapter extends ItemListAdapter {

    private Context context;

    public ExamResultAdapter(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ExamResultViewHolder holder;
        if (view == null) {
            holder = new ExamResultViewHolder();
            view = this.inflater.inflate(R.layout.item_exam_result_list, parent, false);
            holder.title = (TextView) view.findViewById(R.id.score_title);
            holder.content = (TextView) view.findViewById(R.id.score_content);
            view.setTag(holder);
        } else {
            holder = (ExamResultViewHolder) view.getTag();
        }
        JSONObject jsonObject = (JSONObject) getItem(position);
        int total = jsonObject.optInt("totalScore");
        int score = jsonObject.optInt("myScore");
        holder.title.setText(jsonObject.optString("type"));
        int percent;
        // A zero total, which optInt also gives for a missing key, shows 100% instead of dividing
        // by zero. Otherwise the percentage is an integer: 120 of 150 gives 80.
        if (total == 0) {
            percent = 100;
        } else {
            percent = (score * 100) / total;
        }
        holder.content.setText(this.context.getString(R.string.exam_result_score_detail, total, score, percent));
        return view;
    }
}
