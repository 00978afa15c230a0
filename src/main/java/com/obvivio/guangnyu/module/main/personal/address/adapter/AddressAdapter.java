package com.obvivio.guangnyu.module.main.personal.address.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.module.main.personal.address.EditAddressActivity;

import java.util.List;

/**
 * Rows of the address list: recipient, phone, a mark on the default address, region and detail,
 * and an edit button that opens
 * EditAddressActivity with extra "id" (the address id). The row itself stays free for the list's
 * item click (picking an address for an order).
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<Address> list;
    private LayoutInflater inflater;

    public AddressAdapter(Context context, List<Address> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // MyAddressFragment looks the address up in its list by position.
        return i;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView isDefault;
        TextView detail;
        TextView edit;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_address, null);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.tv_addressname);
            holder.phone = view.findViewById(R.id.tv_addressphone);
            holder.isDefault = view.findViewById(R.id.tv_default);
            holder.detail = view.findViewById(R.id.tv_addressdizhi);
            holder.edit = view.findViewById(R.id.tv_edit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Address address = list.get(position);
        holder.name.setText(address.getUserName());
        holder.phone.setText(address.getUserPhone());
        holder.isDefault.setVisibility(address.getIsDefault() != null && address.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
        // Region and detail joined as in the picked address, e.g. "A" and "B" give "AB".
        holder.detail.setText(address.getName() + address.getAddress());
        holder.edit.setOnClickListener(v -> {
            Intent intent = new Intent(context, EditAddressActivity.class);
            intent.putExtra("id", address.getAddressId().toString());
            context.startActivity(intent);
        });
        return view;
    }
}
