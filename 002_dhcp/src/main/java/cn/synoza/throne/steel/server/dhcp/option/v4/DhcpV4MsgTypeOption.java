/*
 * DHCPv4 option 53 holding the message type as a short through BaseUnsignedByteOption. It is named
 * "Option-53(MessageType)" and flagged IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedByteOption;

public class DhcpV4MsgTypeOption extends BaseUnsignedByteOption {

    /**
     * The (short) cast is required because an int literal is not narrowed in a constructor call.
     * The factory uses this form, so the type starts at 0.
     */
    public DhcpV4MsgTypeOption() {
        this((short)0);
    }

    public DhcpV4MsgTypeOption(short v4MsgType) {
        super(v4MsgType);
        setCode(DhcpV4OptionEnum.V4OPTION_MESSAGE_TYPE.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_MESSAGE_TYPE.getDesc() + ")");
        setV4(true);
    }
}
