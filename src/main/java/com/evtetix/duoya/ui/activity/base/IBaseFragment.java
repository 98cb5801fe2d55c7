/*
 * Empty interface that declares no members for implementers.
 */
package com.evtetix.duoya.ui.activity.base;

public interface IBaseFragment {
}
