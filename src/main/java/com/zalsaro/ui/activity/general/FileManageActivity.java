/*
 * Lists the material files grouped by subfolder of the material directory and lets the user open
 * or delete them. reloadGroups builds groups, a list of maps that each hold a folder name under
 * "title" and its FileInfo list under "list", and the expandable adapter reads those maps
 * directly. Edit mode, entered with the right button or a long press on a file, shows check boxes
 * whose state is mirrored in selectedFiles. The delete button removes those files, rebuilds the
 * groups and broadcasts a material update. Outside edit mode, a tap opens the file in an external
 * viewer.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManageActivity extends CommonActivity {
    /**
     * When true, file rows show check boxes and taps toggle them instead of opening the file.
     */
    private boolean editMode = false;
    private ExpandableListView listView;
    /**
     * Holds one map per non-empty subfolder, in listFiles order; the adapter indexes it by group
     * position.
     */
    private List<Map<String, Object>> groups;
    private CustomExpandAdapter adapter;
    /**
     * Files checked in edit mode. FileInfo has no equals, so contains and remove match by
     * identity; rebuilt FileInfo objects never match old ones, which is why the selection is
     * cleared whenever the groups are reloaded.
     */
    private List<FileInfo> selectedFiles;
    private Button deleteButton;

    /**
     * Builds one FileInfo per entry of a folder, with formatted size and modification date. An
     * empty folder is deleted on the spot and yields an empty list, so reloadGroups drops it. Ids
     * are groupId * 10000 plus the entry's index; for example, the third file of group 2 gets
     * 20002.
     */
    private List<FileInfo> loadFiles(File folder, int groupId) {
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files.length == 0) {
                folder.delete();
            }
            for (File file : files) {
                FileInfo item = new FileInfo(file.getName(), Utils.formatFileSize(file.length()),
                        file.getPath(), groupId * 10000 + fileList.size(), Utils.formatDate(new Date(file.lastModified())));
                fileList.add(item);
            }
        }

        return fileList;
    }


    /**
     * Visibility follows edit mode and the enabled state follows whether anything is selected, so
     * outside edit mode the button is hidden whatever the selection.
     */
    private void updateDeleteButton() {
        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        if (selectedFiles.size() > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    private void setupList() {
        reloadGroups();
        adapter = new CustomExpandAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds groups from the subfolders of the material directory and ignores plain files at its
     * top level; the selection is cleared too. The group id passed to loadFiles is groups.size(),
     * which is the position the folder takes if it has files, since empty folders are not added.
     */
    private void reloadGroups() {
        groups.clear();
        selectedFiles.clear();

        String path = Utils.getMaterialDir();
        File dirFile = new File(path);
        File[] matDirs = dirFile.listFiles();
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        if (matDirs != null) {
            for (File matDir : matDirs) {
                if (matDir.isDirectory()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", matDir.getName());
                    List<FileInfo> fileList = loadFiles(matDir, groups.size());
                    if (fileList.size() > 0) {
                        map.put("list", fileList);
                        groups.add(map);
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_manage_view;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_title_file);
        // The right button toggles edit mode, and leaving edit mode drops the selection. Each
        // change redraws the list so the check boxes appear or hide.
        setRightButton(R.string.menu_item_choose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    editMode = false;
                    selectedFiles.clear();
                    deleteButton.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    editMode = true;
                    deleteButton.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView = (ExpandableListView) findViewById(R.id.list);
        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes each selected file, then rebuilds the groups from disk. Deleted files
                // vanish, and a folder left empty is deleted by loadFiles. Edit mode then ends,
                // and the broadcast tells listeners that the materials changed.
                for (FileInfo file : selectedFiles) {
                    Utils.deleteFile(new File(file.path));
                }
                selectedFiles.clear();
                reloadGroups();
                editMode = false;
                updateDeleteButton();
                adapter.notifyDataSetChanged();
                sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material"));
            }
        });

        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                FileInfo fileInfo = adapter.getFileInfo(groupPosition, childPosition);
                String path = fileInfo.path;
                // In edit mode the tap goes to the row's check box, whose listener updates the
                // selection. Otherwise an existing file is opened with a view intent typed by its
                // MIME type.
                if (editMode) {
                    CheckBox box = (CheckBox) v.findViewById(R.id.check);
                    box.performClick();
                } else {
                    if (Utils.fileExists(path)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(path);
                        String mimeType = Utils.getMimeType(path);
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        startActivityForResult(intent, 0);
                    }
                }
                updateDeleteButton();
                return true;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The adapter tags file rows true and group rows false, so only a long press on a
                // file enters edit mode. Returning true consumes the event either way.
                boolean isChild = (Boolean) view.getTag();
                if (isChild) {
                    editMode = true;
                    updateDeleteButton();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // Both lists are created here, after their listeners are attached but before setupList
        // reads them; the listeners only run on user input after onCreate returns.
        groups = new ArrayList<Map<String, Object>>();
        selectedFiles = new ArrayList<FileInfo>();
        setupList();
    }

    /**
     * Reads groups and selectedFiles of the enclosing activity directly. Ids are plain positions,
     * and hasStableIds is false.
     */
    public class CustomExpandAdapter extends BaseExpandableListAdapter {
        public FileInfo getFileInfo(int groupPosition, int childPosition) {
            Map<String, Object> map = getGroupData(groupPosition);
            // This cast holds because reloadGroups only adds groups whose "list" holds FileInfo
            // objects.
            List<FileInfo> fileList = (List<FileInfo>) map.get("list");

            return fileList.get(childPosition);
        }

        public Map<String, Object> getGroupData(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getFileInfo(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View v, ViewGroup parent) {
            if (v == null) {
                v = getInflater().inflate(R.layout.list_line_file_child, parent, false);
            }
            // The tag marks this as a file row for the long-click handler.
            v.setTag(true);
            final FileInfo fileInfo = getFileInfo(groupPosition, childPosition);
            CheckBox box = (CheckBox) v.findViewById(R.id.check);
            if (editMode) {
                box.setVisibility(View.VISIBLE);
            } else {
                box.setVisibility(View.GONE);
            }
            // The listener is set before setChecked so that, on a recycled row, setChecked
            // triggers only this file's listener and not the one left over from the file the row
            // showed before.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!selectedFiles.contains(fileInfo)) {
                            selectedFiles.add(fileInfo);
                        }
                    } else {
                        selectedFiles.remove(fileInfo);
                    }
                    updateDeleteButton();
                }
            });
            TextView nameView = (TextView) v.findViewById(R.id.name);
            nameView.setText(fileInfo.name);
            TextView sizeView = (TextView) v.findViewById(R.id.size);
            sizeView.setText(fileInfo.size);
            TextView timeView = (TextView) v.findViewById(R.id.time);
            timeView.setText(Utils.formatTime(fileInfo.modifiedTime));

            // Restores the check state from selectedFiles, because a recycled row still carries
            // its previous state.
            box.setChecked(selectedFiles.contains(fileInfo));
            // Keeping the box unfocusable lets the row itself receive the click.
            box.setFocusable(false);
            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Map<String, Object> map = getGroupData(groupPosition);
            List<FileInfo> fileList = (List<FileInfo>) map.get("list");

            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupData(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
            if (v == null) {
                v = getInflater().inflate(R.layout.list_line_file, parent, false);
            }
            TextView titleView = (TextView) v.findViewById(R.id.title);
            ImageView expandedView = (ImageView) v.findViewById(R.id.expanded);
            //为判断是子项点击，把该项目的tag改为false
            v.setTag(false);

            Map<String, Object> map = getGroupData(groupPosition);
            titleView.setText(String.valueOf(map.get("title")));
            // The arrow drawable follows the group's expanded state.
            expandedView.setBackgroundResource(isExpanded ?
                    R.drawable.arrow_close_blue : R.drawable.arrow_open_blue);

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On its first press, Back leaves edit mode instead of closing the screen. Repeated key
        // events and presses outside edit mode fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (editMode) {
                editMode = false;
                updateDeleteButton();
                adapter.notifyDataSetChanged();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * One material file as a row shows it: display name, formatted size, formatted modified date,
     * path, and the group-based id built in loadFiles.
     */
    public class FileInfo {
        public String name;
        public String size;
        public String modifiedTime;
        public String path;
        public int id;

        public FileInfo(String name, String size, String path, int id, String modifiedTime) {
            this.name = name;
            this.size = size;
            this.path = path;
            this.id = id;
            this.modifiedTime = modifiedTime;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FileManageActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FileManageActivity");
        MobclickAgent.onResume(this);
    }
}
