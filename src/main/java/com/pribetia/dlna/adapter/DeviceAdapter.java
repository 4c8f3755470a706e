/*
 * Binds a list of found casting devices to RecyclerView rows, showing each device's friendly name
 * and marking the chosen one with a last-use label and a distinct background. Row taps are
 * forwarded to a DeviceClickListener with the bound position and the clicked view.
 */
package com.pribetia.dlna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.dlna.bean.SearchDeviceBean;

import java.util.List;
import java.util.Locale;

import org.cybergarage.android.R;

/**
 * @Description 投屏设备
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

    /**
     * 投屏设备列表
     */
    private List<SearchDeviceBean> deviceList;
    private Context context;
    private DeviceClickListener clickListener;

    public DeviceAdapter(List<SearchDeviceBean> deviceList, Context context) {
        // Keeps the caller's list itself, not a copy, so getItemCount and binding read its
        // contents as they are at that moment.
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The chosen flag drives both this label and the background below, so a row shows both or
        // neither.
        holder.tvLastUse.setVisibility(deviceList.get(position).isChosed() ? View.VISIBLE : View.GONE);
        // Formatting with %s turns a null friendly name into the text null rather than throwing.
        holder.textView.setText(String.format(Locale.getDefault(), "%s", deviceList.get(position).getDevice().getFriendlyName()));
        holder.textView.setBackground(deviceList.get(position).isChosed() ?
                ContextCompat.getDrawable(context, R.drawable.device_name_bg_chosed)
                : ContextCompat.getDrawable(context, R.drawable.device_name_bg));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickListener must run
                // before any row can be tapped.
                clickListener.onClickListener(position, v);
            }
        });
    }

    public void setOnItemClickListener(DeviceClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvLastUse;
        TextView textView;

        Holder(View v) {
            super(v);
            tvLastUse =  v.findViewById(R.id.tv_last_use);
            textView = v.findViewById(R.id.tv_device_name);
        }
    }

    /**
     * 接口回调
     */
    public interface DeviceClickListener {
        void onClickListener(int position, View view);
    }

}
