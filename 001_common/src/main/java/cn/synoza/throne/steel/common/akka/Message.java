/*
 * Marker interface with no members that bounds what Event can carry.
 */
package cn.synoza.throne.steel.common.akka;

public interface Message {
}
