/*
 * Feeds an ExpandableListView in which each group is a Category row with a checkbox and header
 * text, and each child is one of that category's example strings. Groups are expanded as they are
 * drawn, so example rows appear under every visible header. Ticking or unticking a group checkbox
 * writes the state back into the Category and adds or removes a matching CategoryMain in a
 * selection list, which callers read through getmSelectedCategories.
 */
package com.milara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.milara.R;
import com.milara.dto.CategoryMain;
import com.milara.fragment.categories.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends BaseExpandableListAdapter{

	/**
	 * Backing list shared with the caller; group positions index straight into it.
	 */
	private List<Category> categoryList;
	private LayoutInflater inflater;
	/**
	 * Filled only by checkbox clicks; List.contains and remove compare with CategoryMain.equals,
	 * so duplicates are kept out only as far as that equality treats two wrappers of one Category
	 * as equal.
	 */
	private List<CategoryMain> mSelectedCategories = new ArrayList<>();
	
	public CategoriesAdapter(Context context, List<Category> categories){
		this.categoryList = categories;
		inflater = LayoutInflater.from(context);
	}
	
	public List<CategoryMain> getmSelectedCategories() {
		return mSelectedCategories;
	}

	@Override
	public int getGroupCount() {
		return categoryList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero children when a category has no example list, which also keeps getChild from being
		// called on a null list.
		int size = 0;
		if(categoryList.get(groupPosition).getCatgExample() != null){
			size = categoryList.get(groupPosition).getCatgExample().size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categoryList.get(groupPosition).getCatgName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categoryList.get(groupPosition).getCatgExample().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final String catgHeader = (String) getGroup(groupPosition);
		Category category = categoryList.get(groupPosition);
		// Groups are always shown expanded
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(groupPosition);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_category, parent, false);
            mExpandableListView.expandGroup(groupPosition);
			
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.catg_chckbox);
			// One listener per inflated row; it reads the group index from the checkbox tag
			// instead of capturing groupPosition, because the row may later be recycled for a
			// different group.
			holder.checkbox.setOnClickListener(new View.OnClickListener(){ 
				@Override 
				public void onClick(View v) { 
					CheckBox cb = (CheckBox) v;
					Category catg2Check = categoryList.get((int) v.getTag());
					catg2Check.setIsChecked(cb.isChecked());
                    CategoryMain categoryMain = new CategoryMain(catg2Check);
                    if(cb.isChecked()){
                        if(!mSelectedCategories.contains(categoryMain)){
                            mSelectedCategories.add(categoryMain);
                        }
                    }else{
                        if(mSelectedCategories.contains(categoryMain)){
                            mSelectedCategories.remove(categoryMain);
                        }
                    }
				} 
			}); 

			holder.headline = (TextView) convertView.findViewById(R.id.catg_headertext);
			convertView.setTag(holder);
			
		}else{			
			holder = (ViewHolder) convertView.getTag();
		}
		holder.checkbox.setChecked(category.isChecked());
		holder.headline.setText(catgHeader);
		// Refreshed on every bind so the listener above resolves to the group now shown; the
		// setChecked call just before does not fire an OnClickListener, so restoring state never
		// changes the selection list.
		holder.checkbox.setTag(groupPosition);
		return convertView;
	}

	private class ViewHolder{
		TextView headline;
		CheckBox checkbox;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		final String child = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_category, parent, false);
		}
		TextView childView = (TextView) convertView.findViewById(R.id.catg_example);
		childView.setText(child);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Child rows are display-only examples and never take a selection.
		return false;
	}

}
