/*
 * Builds the callback message for a destroyed instance: the constructor fixes action to DESTROY,
 * fills the inherited region, az and instance_id, and adds the public IP.
 */
package cn.synoza.throne.steel.common.event;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DestroyInstanceCallbackMessage extends InstanceCallbackMessage {
    private static final String ACTION = "DESTROY";

    @Expose
    private String public_ip;

    public DestroyInstanceCallbackMessage(String region, String az, String instance_id, String public_ip) {
        this.setAction(ACTION);
        this.setRegion(region);
        this.setAz(az);
        this.setInstance_id(instance_id);

        this.public_ip = public_ip;
    }

    /**
     * Leaves every field null, action included, so each must be set afterwards.
     */
    public DestroyInstanceCallbackMessage() {
    }
}
