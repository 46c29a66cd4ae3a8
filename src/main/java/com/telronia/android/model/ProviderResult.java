package com.telronia.android.model;

/**
 * What a data provider hands back to a page (PageInterface.onProviderResponse).
 */
public class ProviderResult {
}
