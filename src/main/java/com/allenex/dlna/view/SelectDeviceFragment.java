/*
 * Lists the UPnP devices found on the network and lets the user pick one. init registers a
 * DeviceRegistryListener that is given this fragment's handler, and the listener's messages add or
 * update (what 0) or remove (what 1) a DeviceDisplay in the adapter. A tap stores the chosen
 * device in DLNALibrary, posts SelectDeviceEvent and pops this fragment. A long press shows the
 * device's details, and the close icon posts HideDeviceFragmentEvent. onDestroy unregisters the
 * listener.
 */
package com.allenex.dlna.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.allenex.dlna.DLNALibrary;
import com.allenex.dlna.R;
import com.allenex.dlna.adapter.GeneralAdapter;
import com.allenex.dlna.bean.HideDeviceFragmentEvent;
import com.allenex.dlna.bean.SelectDeviceEvent;
import com.allenex.dlna.moduls.searchdevice.entity.DeviceDisplay;
import com.allenex.dlna.moduls.searchdevice.listener.DeviceRegistryListener;
import com.allenex.dlna.upnp.UpnpServiceBiz;

import org.greenrobot.eventbus.EventBus;

public class SelectDeviceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private View rootView;
    private TextView find_tv;//查找设备
    private ProgressBar find_pb;
    private ImageView close_iv;
    private ListView list_lv;
    private TextView wifi_tv;
    private GeneralAdapter<DeviceDisplay> adapter;
    private DeviceRegistryListener mListener;
    private UpnpServiceBiz mUpnpServiceBiz;
    /**
     * The handler is bound to the thread that creates the fragment, normally the main thread, so
     * the adapter is changed on the UI thread whichever thread sends the message; msg.obj must be
     * a DeviceDisplay for both codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DeviceDisplay item = (DeviceDisplay) msg.obj;
            switch (msg.what) {
                case 0:
                    //添加设备
                    int pos = adapter.getPosition(item);
                    if (adapter.getPosition(item) >= 0) {
                        adapter.remove(item);
                        adapter.insert(item, pos);
                    } else {
                        adapter.add(item);
                    }
                    break;
                case 1:
                    //移除设备
                    adapter.remove(item);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, for example after
        // returning through the back stack, so init and listener registration run once per
        // fragment instance.
        if(rootView!=null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.dlna_select_device_fragment, null);
        init(rootView);
        return rootView;
    }

    private void init(View root) {
        find_tv = root.findViewById(R.id.dlna_select_device_find_tv);
        find_pb = root.findViewById(R.id.dlna_select_device_find_pb);
        close_iv = root.findViewById(R.id.iv_dlna_device_list_close);
        list_lv = root.findViewById(R.id.dlna_select_device_list_lv);
        wifi_tv = root.findViewById(R.id.dlna_select_device_wifi_tv);
        close_iv.setOnClickListener(this);
        // The adapter starts with null data, and each row shows DeviceDisplay.toString: the
        // friendly name, with " *" while details load.
        adapter = new GeneralAdapter<DeviceDisplay>(getActivity(), R.layout.dlna_device_item_layout, null) {
            @Override
            public void convert(ViewHolder holder, DeviceDisplay device, int position) {
                String deviceName = device.toString();
                holder.setText(R.id.tv_dlna_device, deviceName);
            }

        };
        list_lv.setAdapter(adapter);
        list_lv.setOnItemClickListener(this);
        list_lv.setOnItemLongClickListener(this);

        // The listener is given the handler so that registry callbacks become the add and remove
        // messages handled above; onDestroy removes it again.
        mUpnpServiceBiz = UpnpServiceBiz.newInstance();
        mListener = new DeviceRegistryListener(handler);
        mUpnpServiceBiz.addListener(mListener);
        // Closing is offered only when DLNALibrary already holds a selected device; on first use
        // the user has to pick one from the list.
        if(DLNALibrary.getInstance().getDeviceDisplay()==null){
            close_iv.setVisibility(View.GONE);
        }else{
            close_iv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        // Removes the listener added in init so the registry stops sending messages to this
        // fragment's handler once it is destroyed.
        UpnpServiceBiz.newInstance().removeListener(mListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_dlna_device_list_close) {//关闭设备列表页
            // The event lets the host activity switch back to its controls, and the pop then
            // removes this fragment; the getActivity check skips the pop when the fragment is
            // detached.
            EventBus.getDefault().post(new HideDeviceFragmentEvent());
            if(getActivity()!=null){
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceDisplay item = adapter.getItem(position);
        // The choice is stored in the DLNALibrary singleton before the event is posted, because
        // the event carries no data and the subscriber reads the device from DLNALibrary.
        DLNALibrary.getInstance().setDeviceDisplay(item);
        EventBus.getDefault().post(new SelectDeviceEvent());
        if(getActivity()!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceDisplay item = adapter.getItem(position);
        return showDeviceDetails(item);
    }

    protected boolean showDeviceDetails(DeviceDisplay device) {
        // The message is getDetailsMsg, which gives the description and service types once the
        // device is hydrated and a waiting text before that; the OK button only dismisses the
        // dialog.
        AlertDialog detailsDialog = new AlertDialog.Builder(getActivity()).create();
        detailsDialog.setTitle("设备详情");
        detailsDialog.setMessage(device.getDetailsMsg());
        detailsDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        detailsDialog.show();
        // The message TextView can be looked up only after show(); its size is set in sp, so 12
        // keeps long service-type lists compact.
        TextView textView = detailsDialog.findViewById(android.R.id.message);
        textView.setTextSize(12);
        // A true result tells the ListView that the long press was consumed, so no item click
        // follows it.
        return detailsDialog.isShowing();
    }

}
