/*
 * Binds each ReceiveAddress to a recycled row and wires its three actions: setting the default
 * calls back into the owning ReceiveAddressActivity, deleting posts through AddressManager with
 * the caller's deleteHandler, and tapping the row opens AddressInfoActivity with that address. The
 * default row is chosen by defaultAddress when it is set, else by each address's own flag, so a
 * new default passed to setDefaultAddress shows once the list is redrawn.
 */
package com.brarotec.toplife.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.shop.AddressInfoActivity;
import com.brarotec.toplife.activity.shop.ReceiveAddressActivity;
import com.brarotec.toplife.logic.AddressManager;
import com.brarotec.toplife.model.ReceiveAddress;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.List;

/**
 * Address rows with "设为默认" and "删除"; a tap on a row opens its details.
 */
public class ReceiveAddressAdapter extends BaseAdapter {
	private ReceiveAddressActivity activity;
	/**
	 * Held, not copied, so changes the activity makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<ReceiveAddress> list;
	private JsonHttpResponseHandler deleteHandler;
	/**
	 * When null, rows fall back to each address's own default flag.
	 */
	private ReceiveAddress defaultAddress;

	public ReceiveAddressAdapter(ReceiveAddressActivity activity, List<ReceiveAddress> list,
			JsonHttpResponseHandler deleteHandler, ReceiveAddress defaultAddress) {
		this.activity = activity;
		this.list = list;
		this.deleteHandler = deleteHandler;
		this.defaultAddress = defaultAddress;
	}

	public void setDefaultAddress(ReceiveAddress address) {
		defaultAddress = address;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are positions, so they shift when items are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a row's ViewHolder through its tag so findViewById runs only when a row is first
	 * inflated; every listener is set again on each call because a recycled row still holds those
	 * of the address it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.view_address_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.view_address_name);
			holder.tel = (TextView) convertView.findViewById(R.id.view_address_tel);
			holder.address = (TextView) convertView.findViewById(R.id.view_address_text);
			holder.setDefault = (TextView) convertView.findViewById(R.id.view_address_default);
			holder.delete = (TextView) convertView.findViewById(R.id.view_address_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReceiveAddress address = list.get(position);
		holder.name.setText(address.getName());
		holder.tel.setText(address.getTel());
		holder.address.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
		// Without a default passed in, the server's flag marks it.
		boolean isDefault = defaultAddress != null ? defaultAddress.getId() == address.getId() : address.isDefault();
		holder.setDefault.setText(isDefault ? "默认地址" : "设为默认");
		// A default row gets a null listener so a recycled row cannot keep a handler bound to
		// another address.
		holder.setDefault.setOnClickListener(isDefault ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setDefaultAddressWeb(address);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The signed-in user's id is read from the application at tap time, not when the
				// row is bound.
				AddressManager.getInstance().deleteAddress(activity, address.getId(),
						TianNvApplication.getInstance().userInfo.getUserId(), deleteHandler);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddressInfoActivity.class);
				// putExtra with a ReceiveAddress compiles only because it is Serializable or
				// Parcelable; it travels under the key "address".
				intent.putExtra("address", address);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name, tel, address, setDefault, delete;
	}
}
