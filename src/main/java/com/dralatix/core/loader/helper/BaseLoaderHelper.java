package com.dralatix.core.loader.helper;

/**
 * What a loader asks of the data it fills: how many items it holds now.
 */
public interface BaseLoaderHelper {

    int getSize();
}
