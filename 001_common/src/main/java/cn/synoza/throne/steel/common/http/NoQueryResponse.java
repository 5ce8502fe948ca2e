package cn.synoza.throne.steel.common.http;

/**
 * Result type of a call that returns no data.
 */
public class NoQueryResponse {
}
