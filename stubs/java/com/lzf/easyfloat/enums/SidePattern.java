/*
 * Small stand-in for com.lzf.easyfloat.enums.SidePattern of the EasyFloat library (not served by any registry
 * here), written from its callers. The stand-in floats are not dragged, so the side pattern is only recorded.
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
	RESULT_SIDE
}
