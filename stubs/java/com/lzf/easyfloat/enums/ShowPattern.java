/*
 * Small stand-in for com.lzf.easyfloat.enums.ShowPattern of the EasyFloat library (not served by any registry
 * here), written from its callers: ALL_TIME keeps the float shown in the foreground and the background.
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
	ALL_TIME
}
