/*
 * Shows the contacts in two-line rows, name over number, and filters them by text. mContactList is
 * the full list and stays fixed; mShowList is what the rows read, starting as the same list and
 * replaced by each filter result. A tap stores the contact's index in the full list with the
 * contact manager, then calls the activity's doContactSelection.
 */
package com.cysanix.dingweibao.control.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.ContactInfo;
import com.cysanix.dingweibao.view.ContactListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the contact list, name over number. The list's text filter keeps the contacts whose
 * name or number holds the text; a tap picks the contact and returns it through the contact list.
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
	private ContactListActivity mActivity = null;
	private MainApp mContext = null;
	private List<ContactInfo> mContactList = null;
	/**
	 * Row positions index this list, not mContactList; after filtering, row 0 may be the fifth
	 * contact of the full list.
	 */
	private List<ContactInfo> mShowList = null;

	public ContactAdapter(ContactListActivity activity, List<ContactInfo> contactList) {
		mActivity = activity;
		mContext = (MainApp) activity.getApplicationContext();
		mContactList = contactList;
		mShowList = contactList;
	}

	@Override
	public int getCount() {
		return mShowList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		final ContactInfo contactInfo = mShowList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(contactInfo.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(contactInfo.getPhone());
		// The listener is set again on every bind, because a recycled row must not keep the
		// previous contact.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the pick is the position in the manager's whole list
				mContext.mContactManager.setContactPosition(mContactList.indexOf(contactInfo), true);
				mActivity.doContactSelection();
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<ContactInfo> showList = new ArrayList<ContactInfo>();
				for (ContactInfo contactInfo : mContactList) {
					// A null constraint keeps every contact. Otherwise the match is a
					// case-sensitive substring test, so "138" keeps any number holding 138
					// anywhere.
					if (constraint == null || contactInfo.getName().contains(constraint)
							|| contactInfo.getPhone().contains(constraint)) {
						showList.add(contactInfo);
					}
				}
				FilterResults results = new FilterResults();
				results.values = showList;
				results.count = showList.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The filter's results replace the reference instead of changing a list, so
				// mContactList is left untouched for the next filtering.
				mShowList = (List<ContactInfo>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
