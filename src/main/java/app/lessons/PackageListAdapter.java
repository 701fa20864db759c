/*
 * Feeds an ExpandableListView from a list of PackageGroup objects: groups become header rows and
 * each group's packages the rows beneath. Counts and items are read straight from the list on
 * every call, so a change to the list shows after notifyDataSetChanged. Both kinds of row go
 * through row, which reuses a recycled view or inflates the layout and sets its single text.
 */
package app.lessons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvenia.R;

import java.util.List;

/**
 * Shows each package group as a header row and its packs as the rows under it.
 */
public class PackageListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<PackageGroup> groups;

    /**
     * listView is the list this adapter is set on.
     */
    public PackageListAdapter(Context context, ExpandableListView listView, List<PackageGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).packages.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).packages.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: the same id can name a
        // different group after the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(R.layout.pack_group_row, convertView, parent, groups.get(groupPosition).packGroupName);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return row(R.layout.pack_row, convertView, parent,
                groups.get(groupPosition).packages.get(childPosition).packName);
    }

    private View row(int layoutId, View convertView, ViewGroup parent, String text) {
        // The cast needs the layout's root to be a TextView; a recycled view is reused as it is
        // and only its text is replaced.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false));
        row.setText(text);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on pack rows reach the list's child click listener.
        return true;
    }
}
