/*
 * Holds the region, az and instance_id fields that the create and destroy callback messages share,
 * each marked with Gson's Expose.
 */
package cn.synoza.throne.steel.common.event;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InstanceCallbackMessage extends CallbackMessage {
    @Expose
    private String region;

    @Expose
    private String az;

    @Expose
    private String instance_id;
}
