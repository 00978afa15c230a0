/*
 * Lists the current user's saved addresses and has a button that opens AddAddressFragment in the
 * activity's content area. The list is requested again on every onResume. A failed request, status
 * 0, or a null or empty list shows the empty-state layout instead of the list. When the host
 * activity's intent carries type 1, the list acts as a picker: tapping an address hands its id,
 * name plus address, recipient name and phone back to the caller and finishes the activity.
 */
package com.obvivio.guangnyu.module.main.personal.address.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.address.AddressHttpMethods;
import com.obvivio.guangnyu.module.main.personal.address.MyAddressActivity;
import com.obvivio.guangnyu.module.main.personal.address.adapter.AddressAdapter;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAddressFragment extends Fragment {
    private MyAddressActivity context;
    private ConstraintLayout cl_no;
    /**
     * Replaced on each successful load; the picker's item click reads it by position, matching the
     * adapter built from the same list.
     */
    public  List<Address> list;
    private Button addAddress;
    private ListView listView;
    /**
     * Taken from the intent extra "type", -1 when the extra is absent; only 1 turns on picking.
     */
    private int type = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        context = (MyAddressActivity) getActivity();
        type = context.getIntent().getIntExtra("type", -1);
        View view = inflater.inflate(R.layout.fragment_my_address, container, false);
        initView(view);
        // Without this call the framework does not invoke onCreateOptionsMenu, so the add menu
        // would not be inflated.
        setHasOptionsMenu(true);
        return view ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView repeats the request each time the fragment
        // resumes, so the list matches the server at that moment.
        initAddressList();
    }

    private void initView(View view) {
        context.setBarTitle("我的地址");
        cl_no = view.findViewById(R.id.cl_news_no);
        listView = view.findViewById(R.id.lv_address);
        addAddress = view.findViewById(R.id.bt_add_address);

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageChangeUtil.ReplaceFragmentAddBack(context,R.id.activity_content,
                        new AddAddressFragment());
            }
        });

    }

    private void initAddressList() {
        //访问后台
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        Observer<Data<Address>> addressDataObserver = new Observer<Data<Address>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Address> data) {
                // Status 0 and errors both fall back to the empty-state layout; only a non-empty
                // list gets an adapter and becomes visible.
                if(data.getStatus() == 0){
                    cl_no.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else {
                    list = data.getList(Address.class);
                    if(list == null || list.size() == 0){
                        cl_no.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    else{
                        cl_no.setVisibility(View.GONE);
                        AddressAdapter addressAdapter = new AddressAdapter(context,list);
                        listView.setAdapter(addressAdapter);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                cl_no.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                // The picker listener is attached in onComplete, so it is set only after a load
                // that ends without error. Result code 1 is what the caller receives.
                if(type == 1) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Address address = list.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("addId", address.getAddressId().toString());
                            // Name and address are joined with no separator; name "A" and address
                            // "B" give "AB".
                            intent.putExtra("addDetail", address.getName() + address.getAddress());
                            intent.putExtra("addName", address.getUserName());
                            intent.putExtra("addPhone", address.getUserPhone());
                            context.setResult(1, intent);
                            context.finish();
                        }
                    });
                }
            }
        };

        AddressHttpMethods.getInstance().addressList(addressDataObserver,map);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bar_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
