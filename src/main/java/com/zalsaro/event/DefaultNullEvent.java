package com.zalsaro.event;

/**
 * An event nobody posts: the parameter of subscriber methods a class needs only so EventBus accepts
 * its registration.
 */
public class DefaultNullEvent {
}
