/*
 * Builds the callback message for a created instance: the constructor fixes action to CREATE,
 * fills the inherited region, az and instance_id, and adds the public IP.
 */
package cn.synoza.throne.steel.common.event;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CreateInstanceCallbackMessage extends InstanceCallbackMessage {
    private static final String ACTION = "CREATE";

    @Expose
    private String public_ip;

    public CreateInstanceCallbackMessage(String region, String az, String instance_id, String public_ip) {
        this.setAction(ACTION);
        this.setRegion(region);
        this.setAz(az);
        this.setInstance_id(instance_id);

        this.public_ip = public_ip;
    }

    /**
     * Leaves every field null, action included, so each must be set afterwards.
     */
    public CreateInstanceCallbackMessage() {
    }
}
