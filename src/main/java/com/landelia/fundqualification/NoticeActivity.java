/*
 * Lists messages in one of two modes. A positive INTENT_COURSE_ID shows that course's messages
 * from CourseCache, with no click handling. Otherwise all notices are loaded from DbStore: a tap
 * marks the notice read, updates the stored unread count, reports the read through request 308 and
 * opens its content in a web view for result 7. A long press, or the side title, asks for
 * confirmation before a delete that NoticeDeleteListener carries out.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.CourseMessageAdapter;
import com.landelia.fundqualification.adapter.NoticeListAdapter;
import com.landelia.fundqualification.model.Notice;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message list page
 */
public class NoticeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	ListView listView;

	NoticeListAdapter noticeAdapter;

	/**
	 * Position of the last tapped notice, so it can be marked read again when the web view
	 * returns.
	 */
	private int selectedIndex;

	/**
	 * Filled only in course mode, from CourseCache.
	 */
	private List notices;

	private int courseId;
	
	/**
	 * When isClearAll is true, all notices are meant to be deleted; otherwise which is the list
	 * position. Both values are passed to NoticeDeleteListener for the OK button.
	 */
	private void showConfirmDialog(final boolean isClearAll, final int which,
			int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new NoticeDeleteListener(this, isClearAll, which));
		
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7:
			// Request 7 comes back from the web view. The tapped notice is marked read whatever
			// the result code, and the list is redrawn.
			Notice notice = (Notice) noticeAdapter.getItem(selectedIndex);
			notice.markRead(true);
			noticeAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.side_text_title:
			showConfirmDialog(true, 0,R.string.clear_all_message);

			MobclickAgent.onEvent(this, "DeleteAllNotice");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		courseId = getIntent().getIntExtra("INTENT_COURSE_ID", 0);
		initTitleBar();
		enableHomeUp();
		setSideTitleRes(R.string.clear_all);

		listView = (ListView) findViewById(R.id.message_listview);
		// 如果有课程id，展示课程的消息
		if (courseId > 0) {
			// Course mode hides the clear-all side title and attaches no click listeners, so
			// noticeAdapter stays null in this mode.
			this.setSideTitleVisibility(View.GONE);
			CourseMessageAdapter adapter = new CourseMessageAdapter(this);
			notices = CourseCache.getCourseMessages(courseId);
			adapter.setItems(notices);
			listView.setAdapter(adapter);
			// The empty view is set only when the course has no messages.
			if (adapter.isEmpty()) {
				listView.setEmptyView(findViewById(R.id.empty_view));
			}
		} 
		else{
			noticeAdapter = new NoticeListAdapter(this);
			DbStore.getInstance();
			noticeAdapter.setItems(DbStore.findAllNotices());
			listView.setAdapter(noticeAdapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			
			listView.setEmptyView(findViewById(R.id.empty_view));
			// Clear-all is offered only when there is at least one notice.
			if (noticeAdapter.isEmpty()) {
				this.setSideTitleVisibility(View.GONE);
			} else {
				this.setSideTitleVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.selectedIndex = position;
		Notice notice = (Notice) noticeAdapter.getItem(position);
		// The notice is marked read in memory and in DbStore before the unread count is
		// recomputed, so the stored count already leaves it out.
		notice.markRead(true);
		DbStore.getInstance();
		DbStore.markNoticeRead(notice);
		
		AppUtils appUtils = AppUtils.getInstance();
		DbStore.getInstance();
		appUtils.putIntSetting("PREF_NOTICE_NOT_READ",
				DbStore.countUnreadNotices());

		MobclickAgent.onEvent(this, "LookNotice");
		
		int noticeId = notice.getNoticeId();
		JSONObject json = new JSONObject();
		try {
			JSONArray ids = new JSONArray();
			ids.put(noticeId);
			json.put("message_ids", ids);
			json.put("token", UserSession.getInstance().getToken());
			// Sent as a background request with the single notice id.
			sendBackgroundRequest(json, 308);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The notice content is used as the web view URL, so notices without content open nothing.
		if (!TextUtils.isEmpty(notice.getContent())) {
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("URL", notice.getContent());
			intent.putExtra("INTENT_NOTICE_DETAIL", true);
			startActivityForResult(intent, 7);
		}
	}

	/*
	 * 长按删除消息
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		 // Returning true consumes the long press, so no item click follows it.
		 showConfirmDialog(false, position,R.string.delete_message);
		return true;
	}

	@Override
	public void onResume() {
		// The title is set on every resume, chosen by mode.
		if(courseId > 0){
			this.setTitleRes(R.string.course_message);
		}else{
			this.setTitleRes(R.string.title_activity_notice);
		}
		super.onResume();
	}
	
}
