/*
 * Manages downloaded videos: it shows the free space on external storage and lets the user select
 * and delete videos grouped by course. onCreate fills groups and children as parallel lists, where
 * the child list at index i belongs to the group at index i, and hands both to
 * VideoExpandableAdapter. The select-all title text toggles selection through the adapter and
 * updates its own color and the delete button. Deleting needs confirmation in a dialog whose
 * positive button runs VideoDeleteListener.
 */
package com.landelia.fundqualification;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.VideoExpandableAdapter;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoManagementActivity extends BaseActivity {
    VideoExpandableAdapter adapter;
    /**
     * Parallel to groups, with one child list for each group at the same index.
     */
    private List children;
    private Button deleteButton;
    private List groups;
    private ExpandableListView listView;
    private TextView selectAllText;
    private TextView spaceText;
    private ProgressBar spaceProgress;

    public final void setDeleteEnabled(boolean enabled) {
        this.deleteButton.setEnabled(enabled);
    }

    public final void setSelectAllState(boolean isSelectAll) {
        // Selecting all enables delete and turns the text red. Deselecting only turns it black and
        // leaves the delete button's state unchanged.
        if (isSelectAll) {
            setDeleteEnabled(true);
            this.selectAllText.setTextColor(ContextCompat.getColor(this, R.color.font_red));
            return;
        }
        this.selectAllText.setTextColor(ContextCompat.getColor(this, R.color.font_black));
    }

    public final void updateSpaceInfo() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // blockSize is widened to long before multiplying to avoid int overflow. The two integer
        // divisions give whole megabytes; for example, 4096 × 262144 bytes is 1024 MB.
        double freeMegabytes = (long) statFs.getBlockSize() * statFs.getFreeBlocks() / 1024L / 1024L;
        DecimalFormat df = new DecimalFormat("0.00");
        // Above 512 MB the value is shown in GB with two decimals, so 1024 MB reads "1.00 GB".
        // Otherwise it is shown in MB, for example "300.00 MB".
        if (freeMegabytes > 512.0d) {
            spaceText.setText(getString(R.string.left_space, new Object[]{new StringBuilder(String.valueOf(df.format(freeMegabytes / 1024.0d))).append(" GB").toString()}));
        } else {
            spaceText.setText(getString(R.string.left_space, new Object[]{new StringBuilder(String.valueOf(df.format(freeMegabytes))).append(" MB").toString()}));
        }
        // Shows the used share as a percentage with integer division. For example, 250 free blocks
        // out of 1000 gives 25, so the progress is 75.
        spaceProgress.setProgress(100 - (int) (statFs.getFreeBlocks() * 100L / statFs.getBlockCount()));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_delete_video:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
                deleteBuilder.setMessage(R.string.sure_to_delete_videos);
                // Deletion happens only after the user confirms in this dialog.
                deleteBuilder.setPositiveButton(R.string.ok, new VideoDeleteListener(this));
                deleteBuilder.setNegativeButton(R.string.cancel, null);
                deleteBuilder.show();
                return;
            case R.id.side_text_title:
                // toggleSelectAll returns the new state: true means everything is now selected.
                if (this.adapter.toggleSelectAll()) {
                    MobclickAgent.onEvent(this, "DeleteSelectAllVideo");
                    setDeleteEnabled(true);
                    ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.font_red));
                    return;
                }
                setDeleteEnabled(false);
                ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.font_black));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_management);
        initTitleBar();
        enableHomeUp();
        this.spaceText = (TextView) findViewById(R.id.text_left_space);
        this.spaceProgress = (ProgressBar) findViewById(R.id.left_space_progress);
        this.listView = (ExpandableListView) findViewById(R.id.course_listview);
        this.selectAllText = (TextView) findViewById(R.id.side_text_title);
        this.selectAllText.setText(R.string.select_all);
        this.selectAllText.setVisibility(View.VISIBLE);
        this.deleteButton = (Button) findViewById(R.id.button_delete_video);
        updateSpaceInfo();
        this.children = new ArrayList();
        this.groups = new ArrayList();
        for (int i = 0; i < UserSession.getInstance().getEntries().size(); i++) {
            CourseCache.getRoomsByCourse(((CourseProgress) UserSession.getInstance().getEntries().get(i)).getId());
            List list = new ArrayList();
            // Only courses with a non-empty child list become groups, so the two lists stay
            // aligned.
            if (!list.isEmpty()) {
                this.children.add(list);
                this.groups.add(UserSession.getInstance().getEntries().get(i));
            }
        }
        this.adapter = new VideoExpandableAdapter(this, this.groups, this.children);
        this.listView.setAdapter(this.adapter);
    }
}
