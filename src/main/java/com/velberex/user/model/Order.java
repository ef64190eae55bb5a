/*
 * Groups orders into five lists keyed by status in JSON: packed, pending, delivered, cancelled and
 * shipped, each with its own element type. Getters hand back the stored list itself, so a caller's
 * changes to it show up in this object.
 */
package com.velberex.user.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order {

    @SerializedName("packed")
    @Expose
    private List<Packed> packed = null;
    @SerializedName("pending")
    @Expose
    private List<Pending> pending = null;
    @SerializedName("delivered")
    @Expose
    private List<Delivered> delivered = null;
    @SerializedName("cancelled")
    @Expose
    private List<Cancelled> cancelled = null;
    @SerializedName("shipped")
    @Expose
    private List<Shipped> shipped = null;

    public List<Packed> getPacked() {
        return packed;
    }

    public void setPacked(List<Packed> packed) {
        this.packed = packed;
    }

    public List<Pending> getPending() {
        return pending;
    }

    public void setPending(List<Pending> pending) {
        this.pending = pending;
    }

    public List<Delivered> getDelivered() {
        return delivered;
    }

    public void setDelivered(List<Delivered> delivered) {
        this.delivered = delivered;
    }

    public List<Cancelled> getCancelled() {
        return cancelled;
    }

    public void setCancelled(List<Cancelled> cancelled) {
        this.cancelled = cancelled;
    }

    public List<Shipped> getShipped() {
        return shipped;
    }

    public void setShipped(List<Shipped> shipped) {
        this.shipped = shipped;
    }
}
