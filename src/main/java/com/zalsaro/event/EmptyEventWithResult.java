package com.zalsaro.event;

/**
 * An event without data; its arrival alone asks the subscriber to refresh.
 */
public class EmptyEventWithResult {
}
