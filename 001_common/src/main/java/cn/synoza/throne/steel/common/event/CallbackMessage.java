package cn.synoza.throne.steel.common.event;

import cn.synoza.throne.steel.common.akka.Message;

import com.google.gson.annotations.Expose;

import lombok.Data;

/**
 * Base of the callback messages that an Event carries; action names what happened.
 */
@Data
public class CallbackMessage implements Message {
    @Expose
    private String action;
}
