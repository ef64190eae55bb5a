/*
 * Lists services as single text rows, each showing the service name with its icon drawn above the
 * text. No Context is stored because inflation uses the parent's context. The ServiceCallback goes
 * to every holder created.
 */
package com.velberex.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceCallback;
import com.velberex.user.holder.ServiceHolder;
import com.velberex.user.model.Service;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceHolder> {

    private ServiceCallback mCallback;
    private List<Service> mServiceList;

    public ServiceAdapter(List<Service> mServiceList, ServiceCallback mCallback) {
        this.mServiceList = mServiceList;
        this.mCallback = mCallback;
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, int position) {
        Service service=mServiceList.get(position);
        holder.mTextViewService.setText(service.getName());
        // getIcon is used as a drawable resource id in the top slot, drawn at its intrinsic size.
        // A 0 in a slot means no drawable, so a service whose icon is 0 shows text alone.
        holder.mTextViewService.setCompoundDrawablesWithIntrinsicBounds(0, service.getIcon(), 0, 0);
    }

    @Override
    public int getItemCount() {
        return mServiceList.size();
    }
}
