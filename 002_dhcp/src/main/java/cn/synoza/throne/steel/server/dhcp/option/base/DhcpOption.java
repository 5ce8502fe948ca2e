/*
 * Contract every DHCP option meets: encode, decode, code, name, length and an IPv4 flag.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

public interface DhcpOption extends Encodable, Decodable {
    public int getCode();
    public String getName();

    public int getLength();
    @Override
    public String toString();
    public boolean isV4();
}
