package com.zalsaro.entity;

/**
 * A list item that names its own show type, from which adapters pick its layout.
 */
public interface ItemType {
    String getShowType();
}
