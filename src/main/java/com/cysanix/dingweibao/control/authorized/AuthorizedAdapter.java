package com.cysanix.dingweibao.control.authorized;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.utility.MessageCode;

import java.util.List;

/**
 * The rows of the authorized list: name and phone. One row at a time is open, keyed by its phone;
 * the open row shows its delete button, which asks the screen to delete the member (502).
 */
public class AuthorizedAdapter extends BaseAdapter {
	private MainApp mContext = null;
	private String mOpenPhone = null;

	public AuthorizedAdapter(MainApp context) {
		mContext = context;
	}

	private List<AuthorizedInfo> getList() {
		return mContext.mAuthorizedManager.mAuthorizedList;
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isOpened(String phone) {
		return phone != null && phone.equals(mOpenPhone);
	}

	/**
	 * Opens the row of the phone, or closes it when it is the open one
	 */
	public void setOpenPosition(String phone) {
		mOpenPhone = isOpened(phone) ? null : phone;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_authorized_layout,
					parent, false);
		}
		final AuthorizedInfo authorizedInfo = getList().get(position);
		((TextView) convertView.findViewById(R.id.id_name)).setText(authorizedInfo.getName());
		((TextView) convertView.findViewById(R.id.id_phone)).setText(authorizedInfo.getPhone());
		Button deleteButton = (Button) convertView.findViewById(R.id.id_delete);
		deleteButton.setVisibility(isOpened(authorizedInfo.getPhone()) ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOpenPhone = null;
				Bundle bundle = new Bundle();
				bundle.putString("Phone", authorizedInfo.getPhone());
				mContext.mHandlerManager.sendMessage("AuthorizedActivity", MessageCode.MSG_AUTHORIZED_DELETE, bundle);
			}
		});
		return convertView;
	}
}
