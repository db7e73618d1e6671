/*
 * Shows bookmarks as list rows, each with a label and a checkbox whose clicks write straight back
 * into the item. Besides the list given to the base class, the adapter fills its own list, which
 * getView reads and getListBookmarks returns; clear and remove change both, so rows and the
 * returned list stay in step.
 */
package com.renravik.kieu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarkAdapter extends ArrayAdapter<BookmarkItem> {

	private Context context;
	private ArrayList<BookmarkItem> lsBookmarks;
	
	public BookmarkAdapter(Context context, int resource,ArrayList<BookmarkItem> lsBookmarks) {
		super(context, resource, lsBookmarks);
		this.context = context;
		// Filled here so getView and getListBookmarks work from this list; clear and remove below
		// keep it matching the base class's list.
		this.lsBookmarks = new ArrayList<BookmarkItem>();
		this.lsBookmarks.addAll(lsBookmarks);
	}

	public ArrayList<BookmarkItem> getListBookmarks(){
		return this.lsBookmarks;
	}
	
	private class ViewHolder {
		TextView text;
		CheckBox check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views cached in a holder only when no recycled row is offered;
		// a recycled row brings its holder back through its tag.
		if (convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.bookmark_item, null);
			holder = new ViewHolder();
			
			holder.text = (TextView) convertView.findViewById(R.id.tv_bookmark);
			holder.check = (CheckBox) convertView.findViewById(R.id.ck_checkbookmark);
			convertView.setTag(holder);
			
			// Rows are recycled, so the listener reads its item from the checkbox tag, which every
			// getView call rebinds, instead of holding one fixed item.
			holder.check.setOnClickListener( new View.OnClickListener() {  
				public void onClick(View v) {  
					CheckBox cb = (CheckBox) v;
					BookmarkItem bm = (BookmarkItem) cb.getTag();
					bm.check = cb.isChecked();
				}
			});
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		BookmarkItem bookmark = lsBookmarks.get(position);
		// The page is stored zero-based and shown one-based, so page 0 reads as 1.
		holder.text.setText("Trang "+ (bookmark.page+1) +" - "+ bookmark.note);
		holder.check.setChecked(bookmark.check);
		holder.check.setTag(bookmark);
		
		return convertView;
	}

	
	@Override
	public void clear() {
		super.clear();
		lsBookmarks.clear();
	}

	@Override
	public void remove(BookmarkItem object) {
		super.remove(object);
		lsBookmarks.remove(object);
	}
	
	
}
